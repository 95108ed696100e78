/*
 * Shows the closing page of the hint sequence, with more, close and previous controls instead of
 * next and skip; each click calls the shared activity-scoped HintViewModel. onCreateView inflates
 * its fixed layout, binds the views, fetches the model and then runs config, which needs the bound
 * views. For languages in HintDialog.LANGUAGES the more label, the title and the sub-content text
 * are shrunk.
 */
package app.hint;

import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.resource.StringResources;
import app.resource.DimensionIds;

import android.content.Context;
import android.os.Bundle;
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

import app.viewmodel.HintViewModel;

public class LastHintFragment extends Fragment {
    // TAG
    public static final String TAG = "q1.o";

    // 根 VIEW
    public View rootView;

    // 更多 VIEW
    public View moreView;

    // 关闭按钮
    public View closeView;

    // 上一步图标
    public View prevIconView;

    // VIEW 模型
    public HintViewModel viewModel;

    /**
     * moreView, closeView and prevIconView are used without null checks, so the layout must
     * contain all three ids.
     */
    private void config(Bundle savedInstanceState) {
        // 配置"更多"的按钮
        moreView.setOnClickListener(v -> viewModel.showMore());

        // 配置关闭按钮的点击器
        closeView.setOnClickListener(v -> viewModel.close());

        // 配置上一步按钮
        prevIconView.setOnClickListener(v -> viewModel.showPrevious());

        // 判断语言是否需要小字体
        Context context = getContext();
        // Without an attached Context the font step is skipped, while the click handlers stay set.
        if (context != null) {
            // 获取当前语言
            final String lang = context.getString(StringResources.cur_lang);

            // 当前语言是否在小字体语言中
            if (HintDialog.LANGUAGES.contains(lang)) {
                // 将字体设为小字体
                if (moreView instanceof TextView) {
                    ((TextView) moreView).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimensionIds.hint_small_text_size));
                }

                // The title and sub-content are looked up here rather than bound in findView. The
                // instanceof checks skip either one when the layout lacks it or it is not a
                // TextView.
                View hintContent = rootView.findViewById(ViewIds.tv_hint_content);

                if (hintContent instanceof TextView) {
                    ((TextView) hintContent).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimensionIds.hint_small_title_size));
                }

                View subContent = rootView.findViewById(ViewIds.tv_hint_sub_content);

                if (subContent instanceof TextView) {
                    ((TextView) subContent).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimensionIds.hint_small_text_size));
                }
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
        moreView = rootView.findViewById(ViewIds.tv_more);
        closeView = rootView.findViewById(ViewIds.tv_close);
        prevIconView = rootView.findViewById(ViewIds.iv_prev_icon);
    }

    /**
     * 设置 VIEW 模型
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
        // This page always uses its own layout; HintDialog places it last in the page map.
        View view = inflater.inflate(LayoutIds.fragment_hint9, container, false);
        findView(view);
        setupViewModel();
        config(savedInstanceState);

        return view;
    }
}
