/*
 * Shows the third page of the hint sequence and wires its next, previous and skip controls to the
 * activity-scoped HintViewModel shared by the dialog and the other pages. onCreateView binds the
 * views, fetches the model and then calls config, which depends on both. config turns a settings
 * hint string into a styled subtitle, with an icon over the "%s" placeholder and up to two
 * coloured phrases. It also shrinks the title and button texts for languages in
 * HintDialog.LANGUAGES.
 */
package app.hint;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.resource.StringResources;
import app.resource.DimensionIds;
import app.resource.ColorIds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import util.log.UiUtils;

import app.viewmodel.HintViewModel;

public class ThirdHintFragment extends Fragment {
    public static final String TAG = "q1.k";

    // 根 VIEW
    public View rootView;

    // 副标题 VIEW
    public TextView subtitleView;

    // 下一步按钮
    public TextView nextView;

    // 上一步图标
    public View prevIconView;

    // 跳过按钮
    public TextView skipView;

    // VIEW 模型
    public HintViewModel viewModel;

    /**
     * Needs findView to have run. With no attached Context the subtitle stays as inflated and no
     * font change happens, but the click handlers are still set.
     */
    private void config(Bundle savedInstanceState) {
        Context context = getContext();
        if (context != null) {
            // 设置图标的 SPAN
            int color = UiUtils.getThemeResourceId(context, ColorIds.hint_setting_icon);

            // The resource id comes from the theme, so the icon changes with the theme; the draw
            // override aligns it to the line bottom instead of the baseline.
            ImageSpan settings = new ImageSpan(context, color, ImageSpan.ALIGN_BASELINE) {
                @Override
                public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
                    Drawable drawable = getDrawable();

                    // save and restore confine the translation to this icon.
                    canvas.save();

                    // Distance from the drawable's bottom edge to the line bottom; bottom 50 with
                    // bounds 0..36 gives 14, placing the icon at 14..50.
                    int transY = bottom - drawable.getBounds().bottom;

                    canvas.translate(x, transY);

                    drawable.draw(canvas);

                    canvas.restore();
                }
            };

            String indicator = context.getString(StringResources.log_in_to_tidal_and_veltabex_in_s_settings__gt__player_options_then_access_music_with_these_tabs);

            SpannableString spannableString = new SpannableString(indicator);

            int index = indicator.indexOf("%s");

            // Because the string is not formatted, "%s" is still there and the image span covers
            // its two characters; strings without it show no icon.
            if (index >= 0) {
                spannableString.setSpan(settings, index, index + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            String text = context.getString(StringResources.hint_highlight);

            index = indicator.indexOf(text);

            if (index >= 0) {
                int intColor = UiUtils.getThemeInt(context, ColorIds.hint_content_text_highlight_color);
                spannableString.setSpan(new ForegroundColorSpan(intColor), index, index + text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            text = context.getString(StringResources.hint_highlight3);

            // The second phrase is also looked up in the full indicator; only its first match is
            // coloured, and no span is added when it is missing.
            index = indicator.indexOf(text);

            if (index >= 0) {
                int intColor = UiUtils.getThemeInt(context, ColorIds.hint_content_text_highlight_color);
                spannableString.setSpan(new ForegroundColorSpan(intColor), index, index + text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            subtitleView.setText(spannableString);
        }

        // 配置下一步按钮
        nextView.setOnClickListener(v -> viewModel.showNext());

        // 配置上一步按钮
        prevIconView.setOnClickListener(v -> viewModel.showPrevious());

        // 配置略过的按钮
        skipView.setOnClickListener(v -> viewModel.skip());

        // 判断语言是否需要小字体
        if (context != null) {
            // 获取当前语言
            final String lang = context.getString(StringResources.cur_lang);

            // 当前语言是否在小字体语言中
            if (HintDialog.LANGUAGES.contains(lang)) {
                // 将字体设为小字体
                View hintContent = rootView.findViewById(ViewIds.tv_hint_content);

                // A null lookup or a non-TextView view is skipped by instanceof.
                if (hintContent instanceof TextView) {
                    ((TextView) hintContent).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimensionIds.hint_small_title_size));
                }

                // Values from getDimension are already in pixels, hence COMPLEX_UNIT_PX.
                nextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimensionIds.hint_small_text_size));
                skipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimensionIds.hint_small_btn_size));
            }
        }
    }

    /**
     * 注入 VIEW
     *
     * @param rootView ROOT VIEW
     */
    private void findView(View rootView) {
        this.rootView = rootView;
        subtitleView = rootView.findViewById(ViewIds.tv_hint_sub_content);
        nextView = rootView.findViewById(ViewIds.tv_next);
        prevIconView = rootView.findViewById(ViewIds.iv_prev_icon);
        skipView = rootView.findViewById(ViewIds.tv_skip);
    }

    /**
     * 设置 VIEWMODEL
     */
    private void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(HintViewModel.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_hint3, container, false);
        findView(view);
        setupViewModel();
        // config comes last, since it reads the bound views and, on each click, the model set just
        // before.
        config(savedInstanceState);

        return view;
    }
}
