/*
 * Serves as one reusable page of the hint sequence whose layout is picked by an id stored in its
 * arguments; HintDialog creates five of these through newInstance, one per detail layout.
 * onCreateView first reads that id with loadLayoutId, then inflates, binds the next, previous and
 * skip controls, fetches the activity-scoped HintViewModel and wires the clicks to it. For
 * languages in HintDialog.LANGUAGES it also shrinks a fixed set of labels that may or may not
 * exist in the chosen layout.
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

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;
import java.util.List;

import app.viewmodel.HintViewModel;

public class HintDetailFragment extends Fragment {
    /**
     * TAG
     */
    public static final String TAG = "q1.e0";

    /**
     * 资源编号
     */
    @LayoutRes
    public int layoutId;

    // 根 VIEW
    public View rootView;

    // 下一步按钮
    public TextView nextView;

    // 上一步图标
    public View prevIconView;

    // 跳过按钮
    public TextView skipView;

    // VIEW 模型
    public HintViewModel viewModel;

    /**
     * Requires findView to have run, since nextView, prevIconView and skipView are used without
     * null checks. Each click handler reads viewModel only when tapped.
     */
    private void config(Bundle savedInstanceState) {
        // 配置下一步按钮
        nextView.setOnClickListener(v -> viewModel.showNext());

        // 配置上一步按钮
        prevIconView.setOnClickListener(v -> viewModel.showPrevious());

        // 配置略过的按钮
        skipView.setOnClickListener(v -> viewModel.skip());

        // 如果语言需要小字体
        Context context = getContext();
        if (context != null) {
            // 当前语言是否在小字体语言中
            String lang = context.getString(StringResources.cur_lang);
            if (HintDialog.LANGUAGES.contains(lang)) {
                // 将字体设为小字体
                List<Integer> ids = Arrays.asList(
                        ViewIds.tv_song,
                        ViewIds.tv_album,
                        ViewIds.tv_artist,
                        ViewIds.tv_genre,
                        ViewIds.tv_year,
                        ViewIds.tv_new,
                        ViewIds.tv_hint_sub_content,
                        ViewIds.tv_hint_sub_content2,
                        ViewIds.tv_hint_sub_content_ref,
                        ViewIds.tv_hint_sub_content2_ref
                );

                // The same id list serves every detail layout. An id absent from the inflated
                // layout makes findViewById return null, which the instanceof test skips.
                for (Integer id : ids) {
                    if (id != null) {
                        View childView = rootView.findViewById(id);
                        if (childView instanceof TextView) {
                            ((TextView) childView).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimensionIds.hint_small_text_size));
                        }
                    }
                }

                View hintContent = rootView.findViewById(ViewIds.tv_hint_content);
                if (hintContent instanceof TextView) {
                    ((TextView) hintContent).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimensionIds.hint_small_title_size));
                }

                // Pixel sizes come from getDimension already scaled for the display, so
                // COMPLEX_UNIT_PX avoids scaling them a second time.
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
        nextView = rootView.findViewById(ViewIds.tv_next);
        prevIconView = rootView.findViewById(ViewIds.iv_prev_icon);
        skipView = rootView.findViewById(ViewIds.tv_skip);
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

    /**
     * 创建使用指定布局的实例
     */
    public static HintDetailFragment newInstance(int layoutId) {
        HintDetailFragment instance = new HintDetailFragment();
        Bundle bundle = new Bundle();

        // Kept in the arguments Bundle so the framework restores it when it recreates the
        // fragment; the key must match the one read in loadLayoutId.
        bundle.putInt("LAYOUT_ID", layoutId);
        instance.setArguments(bundle);

        return instance;
    }

    /**
     * 加载资源ID
     */
    public final void loadLayoutId() {
        // 得到存放的引数
        Bundle args = getArguments();
        // Without arguments, or without the key, the first page's layout is used as the fallback.
        if (args != null) {
            // 取得布局编号
            layoutId = args.getInt("LAYOUT_ID", LayoutIds.fragment_hint1);
        } else {
            // 使用默认的 FRAGMENT 布局编号
            layoutId = LayoutIds.fragment_hint1;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载资源编号, 这个函数必须在 inflate 之前
        loadLayoutId();
        // layoutId holds its default of 0 until loadLayoutId runs, so that call must come before
        // inflating.
        View view = inflater.inflate(layoutId, container, false);
        findView(view);
        setupViewModel();
        // config comes last because it uses the views from findView and the model obtained just
        // above.
        config(savedInstanceState);
        return view;
    }
}
