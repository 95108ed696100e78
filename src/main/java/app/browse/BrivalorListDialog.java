/*
 * Shows a pop-up list of BRIVALOR sort items and lets a tap pick one through the shared view
 * model. onCreateView finds the list view, fetches the activity-scoped view model and then runs
 * config. config clears the view model state, raises the pop-up flag in NowPlayingState and fills
 * the list in reversed order. onDismiss clears the state and lowers the flag again, unless
 * onSaveInstanceState has run since the last onResume or view creation. Each row is built by the
 * nested factory and takes its highlight, label, click and touch handling from the same view
 * model.
 */
package app.browse;

import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.NowPlayingState;
import app.browse3.BrowseViewModel3;
import app.browse2.MediaItem;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;
import java.util.Collections;

import util.log.UiUtils;

/**
 * Dialog listing the BRIVALOR sort items from the activity-scoped BrowseViewModel3, so the chosen
 * item is shared with the browse screen. The rows are shown in reverse order.
 */
public class BrivalorListDialog extends ImmersiveDialogFragment {

    public static final String TAG = "n1.l6";

    public BrowseViewModel3 viewModel;

    public RecyclerView recyclerView;

    /** 是否已經 onSaveInstanceState, 這種情況下 onDismiss 時不重設排序狀態 */
    public boolean stateSaved;


    /**
     * Uses the activity as the ViewModelProvider owner, so every fragment of that activity gets
     * the same BrowseViewModel3 instance. If the fragment has no activity, viewModel stays null.
     */
    private void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);
        }
    }

    private void findView(View rootView) {
        recyclerView = rootView.findViewById(ViewIds.rv_list);
    }

    private void config(Bundle savedInstanceState) {
        // Clears the view model state before the list is shown, then posts TRUE so observers of
        // the pop-up flag learn the list is open. postValue delivers on the main thread later, not
        // during this call.
        viewModel.resetState();
        NowPlayingState.getInstance().showBrivalorHistoryListPopUp.postValue(Boolean.TRUE);

        ArrayList<MediaItem> list = viewModel.getSortList(EBrowseSort.BRIVALOR);
        // Reverses the returned list in place, so the last sort item appears at the top. bind
        // mirrors the sort position to match this order.
        Collections.reverse(list);

        Context context = getContext();
        // Without a context, no adapter or layout manager is set and the list stays empty.
        if (context != null) {
            recyclerView.setAdapter(new SortableAdapter<>(list, new BrivalorViewHolder.Factory(context, viewModel)));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before the dialog's content is set, so it is done on
        // the freshly created dialog, before the view is inflated.
        Dialog result = super.onCreateDialog(savedInstanceState);
        if (result.getWindow() != null) {
            result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.dialog_general_list, container, false);

        // Cleared on each new view, so a flag left from an earlier saved state cannot stop
        // onDismiss from resetting.
        stateSaved = false;

        findView(rootView);
        // setupViewModel has to run before config, which dereferences viewModel straight away.
        setupViewModel();
        config(savedInstanceState);

        return rootView;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // When onSaveInstanceState has run since the last resume, the view model state and the
        // TRUE pop-up flag are left as they are. Otherwise both are reset and FALSE is posted.
        if (!stateSaved) {
            viewModel.resetState();
            NowPlayingState.getInstance().showBrivalorHistoryListPopUp.postValue(Boolean.FALSE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the dialog is back in the foreground, a later dismiss must reset the state again.
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    public static class BrivalorViewHolder extends BaseViewHolder {

        public final Context context;
        public final BrowseViewModel3 viewModel;

        public final View rootLayout;
        public final TextView dataText;
        public final View coverView;

        public BrivalorViewHolder(Context context, BrowseViewModel3 viewModel, @NonNull ViewGroup parent, @LayoutRes int layoutId) {
            super(context, parent, layoutId);
            this.context = context;
            this.viewModel = viewModel;
            rootLayout = rootView.findViewById(ViewIds.cl_root);
            dataText = rootView.findViewById(ViewIds.tv_data);
            coverView = rootView.findViewById(ViewIds.v_cover);
        }

        @Override
        public void setItem(Object obj, int position) {
            bind((MediaItem) obj, position);
        }

        public void bind(MediaItem mediaItem, int position) {

            if (parentAdapter != null && context != null) {
                // Maps the view model's sort position into the reversed list. With 5 rows and sort
                // position 0, row 4 (the bottom one) is highlighted. A sort position outside 0..4
                // highlights nothing.
                int selectedPosition = (parentAdapter.getItemCount() - 1) - viewModel.getSortPosition(EBrowseSort.BRIVALOR);
                boolean selected = selectedPosition == position;
                rootLayout.setBackgroundColor(UiUtils.getThemeInt(context, selected ? ColorIds.selectedCellColor : ColorIds.settingCellColor));
                // The text colour is switched only when the theme reports support for highlight
                // text colours; otherwise the layout's colour stays.
                if (UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color)) {
                    dataText.setTextColor(UiUtils.getThemeColorStateList(context, selected ? ColorIds.general_high_light_text_color : ColorIds.settingCellTextFontColor));
                }
            }

            // A null item shows the BRIVALOR label. If the context is also null, the text is empty.
            String data = "";
            if (mediaItem != null) {
                data = UiUtils.getDisplayTitle(context, mediaItem);
            } else if (context != null) {
                data = context.getString(StringResources.brivalor);
            }
            dataText.setText(data);

            // Hands the bound item, possibly null, to the view model as the BRIVALOR choice.
            rootView.setOnClickListener(v -> viewModel.selectSortItem(EBrowseSort.BRIVALOR, mediaItem));

            rootView.setOnTouchListener((View v, MotionEvent event) -> {
                // On press, startItemTouch decides what happens. If it returns true, the cover is
                // shown and the event is not consumed, so the click can still fire. If it returns
                // false, the cover is hidden and returning true consumes the press, so no click
                // follows.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (viewModel.startItemTouch(EBrowseSort.UNSORTED, position)) {
                        coverView.setVisibility(View.VISIBLE);
                        return false;
                    }
                    coverView.setVisibility(View.GONE);
                    return true;
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    // Any end of the gesture, including cancel and outside touches, ends the item
                    // touch for this position. The event is still not consumed.
                    viewModel.endItemTouch(EBrowseSort.UNSORTED, position);
                }
                return false;
            });
        }

        public static class Factory implements SortableAdapter.ViewHolderFactory<BrivalorViewHolder> {

            public final Context context;
            public final BrowseViewModel3 viewModel;

            public Factory(Context context, BrowseViewModel3 viewModel) {
                this.context = context;
                this.viewModel = viewModel;
            }

            @Override
            public BrivalorViewHolder createViewHolder(@NonNull ViewGroup parent) {
                // Every row inflates the same general list layout and shares the dialog's context
                // and view model.
                return new BrivalorViewHolder(context, viewModel, parent, LayoutIds.view_holder_general_list);
            }
        }
    }
}
