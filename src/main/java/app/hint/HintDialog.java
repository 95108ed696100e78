/*
 * Hosts the hint sequence as a dialog whose content area shows one child fragment page at a time.
 * The page order lives in an insertion-ordered map from key to builder. HintViewModel publishes
 * the current page index, and pageObserver turns that index into a key with keyAt and swaps the
 * matching fragment into the container. The observer is attached in onResume and removed in
 * onPause. stateSaved is raised in onSaveInstanceState and cleared on resume or view creation, and
 * onDismiss consults it. Back presses are handed to the view model.
 */
package app.hint;

import app.resource.LayoutIds;
import app.resource.ViewIds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.model.ObjectBuilder;

import app.NowPlayingState;

import app.viewmodel.HintViewModel;

import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;

/**
 * Hint 对话框
 */
public class HintDialog extends ImmersiveDialogFragment {
    /**
     * TAG
     */
    public static final String TAG = "q1.a0";

    /**
     * 使用小字体的语言
     */
    public static final List<String> LANGUAGES = Arrays.asList(
            "日本語",
            "Deutsch",
            "Français",
            "Русский"
    );

    /**
     * HINT 页面构造器, 按页面顺序排列
     */
    public final LinkedHashMap<String, ObjectBuilder<Fragment>> pages;

    // 是否已经保存实例状态
    public boolean stateSaved;

    // 内容容器
    public FrameLayout contentContainer;

    /**
     * 当前显示页面的 KEY
     */
    public String currentKey;

    // 页面 VIEWMODEL
    public HintViewModel viewModel;

    /**
     * 配置 (无操作)
     */
    private void config(Bundle savedInstanceState) {
    }

    /**
     * 注入 VIEW
     *
     * @param rootView Root View
     */
    private void findView(View rootView) {
        contentContainer = rootView.findViewById(ViewIds.fl_content);
    }

    /**
     * 初始化
     */
    {
        // Insertion order is the page order: index 0 to 2 are the first three pages, 3 to 7 the
        // detail layouts 4 to 8, and 8 the last page, nine in all.
        pages = new LinkedHashMap<String, ObjectBuilder<Fragment>>() {{
            put(FirstHintFragment.TAG, FirstHintFragment::new);

            put(SecondHintFragment.TAG, SecondHintFragment::new);

            put(ThirdHintFragment.TAG, ThirdHintFragment::new);

            String detailTag = HintDetailFragment.TAG;
            // Detail pages share one class and tag, so a suffix keeps their keys unique; each
            // builder call returns a new fragment.
            put(detailTag + "4", () -> HintDetailFragment.newInstance(LayoutIds.fragment_hint4));

            put(detailTag + "5", () -> HintDetailFragment.newInstance(LayoutIds.fragment_hint5));

            put(detailTag + "6", () -> HintDetailFragment.newInstance(LayoutIds.fragment_hint6));

            put(detailTag + "7", () -> HintDetailFragment.newInstance(LayoutIds.fragment_hint7));

            put(detailTag + "8", () -> HintDetailFragment.newInstance(LayoutIds.fragment_hint8));

            put(LastHintFragment.TAG, LastHintFragment::new);
        }};
    }

    /**
     * 暂停 VIEWMODEL
     */
    private void pauseViewModel() {
        viewModel.currentPage.removeObserver(pageObserver);
    }

    /**
     * 恢复 VIEWMODEL
     */
    private void resumeViewModel() {
        // Bound to this fragment's lifecycle. A LiveData observer added while active receives the
        // latest value, so resuming shows the page for the current index.
        viewModel.currentPage.observe(this, pageObserver);
    }

    /**
     * 初始化 VIEWMODEL
     */
    private void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(HintViewModel.class);
        }
    }

    /**
     * 页面显示观察者的方法
     */
    public final Observer<Integer> pageObserver = index -> {
        // 仅处理 非空
        if (index == null) {
            return;
        }

        // 页面容器对否为空, 值是否越界
        if (contentContainer == null || index < 0 || index >= pages.size()) {
            // Indices outside 0..size-1 are ignored, e.g. index 9 with nine pages.
            return;
        }

        // 页面的 KEY 是否为 空
        String key = keyAt(index);
        if (TextUtils.isEmpty(key)) {
            // 退出
            return;
        }

        // 当前显示页面是否为此页面
        if (TextUtils.equals(key, currentKey)) {
            // 退出
            return;
        }

        // 取得相应页面的构造器
        ObjectBuilder<Fragment> builder = pages.get(key);

        // A repeated index for the page already shown returns early above, so that page is not
        // rebuilt. Only a new key replaces the container's fragment, and the new fragment is
        // tagged with that key.
        if (builder != null) {
            // 替换对应页面
            getChildFragmentManager().beginTransaction().replace(ViewIds.fl_content, builder.build(), key).commit();
        }

        // currentKey is not saved with the instance state, so a recreated dialog starts from null
        // and rebuilds the page for the current index.
        currentKey = key;
    };

    /**
     * 根据页面索引, 返回相对应的页面的 KEY
     *
     * @param position 页面索引
     *
     * @return 页面的 KEY
     */
    public final String keyAt(int position) {
        // Walks the map in order and counts entries, e.g. keyAt(3) returns the detail tag with
        // suffix 4; a position past the end returns null.
        int counter = 0;

        for (Map.Entry<String, ObjectBuilder<Fragment>> entry : pages.entrySet()) {
            if (counter == position) {
                return entry.getKey();
            }

            ++counter;
        }

        return null;
    }

    /**
     * 当用户按了返回按键
     */
    public boolean onBackPressed() {
        return viewModel != null && viewModel.handleBackPressed();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Passes onBackPressed to the base class's dialog factory as the back handler.
        return createDialogWithBackFunc(this::onBackPressed);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.dialog_hint, container, false);

        // 状态还没保存
        stateSaved = false;

        findView(rootView);
        setupViewModel();
        config(savedInstanceState);

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // showAppHint is cleared and the view model notified only when no state was saved. A
        // dismissal that follows onSaveInstanceState is therefore not treated as the user closing
        // the hint.
        super.onDismiss(dialog);

        // 仅在实例状态未保存时处理
        if (!stateSaved) {
            // 将 showAppHint 设为 null
            NowPlayingState.getInstance().showAppHint.postValue(null);

            // 通知 VIEWMODEL 对话框已关闭
            viewModel.onDialogDismissed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the observer first means no fragment transaction is committed after the dialog
        // leaves the resumed state.
        pauseViewModel();
        viewModel.hideView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 当 Dialog 恢复时
        // 状态还没保存
        stateSaved = false;
        // Clearing stateSaved on resume means a save before a pause no longer blocks the dismissal
        // handling in onDismiss.
        viewModel.showView();
        resumeViewModel();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // 状态已经被保存
        stateSaved = true;
    }
}
