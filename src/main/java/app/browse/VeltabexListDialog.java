/*
 * Shows the entries of the VELTABEX sort list in reverse order in a list dialog and lets the user
 * pick one, which is passed to selectSortItem of the activity-scoped BrowseViewModel3.
 * onCreateView clears stateSaved, finds the RecyclerView, fetches the view model and then builds
 * the adapter, in that order, because config needs both. The row holder highlights the row that
 * matches the view model's VELTABEX sort position, mapped through the reversal. It also reports
 * touch down and touch up to the view model's item-touch tracking.
 */
package app.browse;

import app.browse2.MediaItem;
import app.browse3.BrowseViewModel3;
import app.NowPlayingState;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;
import java.util.Collections;

import util.log.UiUtils;

/**
 * Dialog listing the items of the VELTABEX sort list, newest order reversed. Opening it posts true to
 * showVeltabexHistoryListPopUp; a dismissal that does not follow a state save posts false.
 */
public class VeltabexListDialog extends ImmersiveDialogFragment {
    public static final String TAG = "n1.b7";
    public BrowseViewModel3 viewModel;

    public RecyclerView recyclerView;

    /**
     * True from onSaveInstanceState until the next onResume. onDismiss checks it so a dismissal
     * that follows a state save neither resets touch tracking nor posts false to showVeltabexHistoryListPopUp.
     */
    public boolean stateSaved;

    private void findView(View v) {
        recyclerView = v.findViewById(ViewIds.rv_list);
    }

    private void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);
        }
    }

    /**
     * Resets touch tracking and posts true before the list is built. Collections.reverse reorders
     * the list returned by getSortList in place, so the last entry becomes row 0. Without a
     * context, no adapter is set and the dialog shows an empty list.
     */
    private void config(Bundle savedInstanceState) {
        viewModel.resetState();
        NowPlayingState.getInstance().showVeltabexHistoryListPopUp.postValue(true);
        ArrayList<MediaItem> list = viewModel.getSortList(EBrowseSort.VELTABEX);
        Collections.reverse(list);
        Context context = getContext();
        if (context != null) {
            recyclerView.setAdapter(new SortableAdapter(list, new VeltabexViewHolder.ViewHolderFactory(context, viewModel)));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // hide the title bar
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    public VeltabexListDialog() {
        //NOP
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.dialog_general_list, container, false);

        // Cleared for each new view, so an earlier state save does not block the cleanup of the
        // next dismissal.
        stateSaved = false;
        findView(v);
        setupViewModel();
        config(savedInstanceState);

        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for every dismissal. Cleanup happens only when stateSaved is false, so the false
        // posted here pairs with the true posted in config.
        super.onDismiss(dialog);
        if (!stateSaved) {
            viewModel.resetState();
            NowPlayingState.getInstance().showVeltabexHistoryListPopUp.postValue(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground, a later dismissal again counts as a real close.
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * Row holder for one MediaItem of the reversed list. ViewHolderFactory creates it, and the
     * adapter binds it through setItem.
     */
    public static class VeltabexViewHolder extends BaseViewHolder {
        public final Context context;
        public final BrowseViewModel3 viewModel;

        public final View cellView;
        public final TextView titleView;
        public final View coverView;

        public VeltabexViewHolder(Context context, BrowseViewModel3 viewModel, ViewGroup parent, int layoutId) {
            super(context, parent, layoutId);
            this.context = context;
            this.viewModel = viewModel;

            cellView = rootView.findViewById(ViewIds.cl_root);
            titleView = rootView.findViewById(ViewIds.tv_data);
            coverView = rootView.findViewById(ViewIds.v_cover);
        }

        /**
         * Highlighting reverses the sort position to match the reversed list. For example, with 5
         * items and sort position 1, the highlighted row is 5-1-1 = 3. Without parentAdapter or
         * context, the colours from the view's previous binding stay in place. A null item shows
         * the plain veltabex string as its title.
         */
        public void bind(final MediaItem veltabexItem, final int position) {
            String title;
            if (parentAdapter != null && context != null) {
                // A sort position outside 0..count-1 maps to no row. For example, with 5 items an
                // index of 5 gives 5-1-5 = -1, so nothing is highlighted.
                int index = viewModel.getSortPosition(EBrowseSort.VELTABEX);
                boolean selected = parentAdapter.getItemCount() - 1 - index == position;
                int color = UiUtils.getThemeInt(context, selected ? ColorIds.selectedCellColor : ColorIds.settingCellColor);
                cellView.setBackgroundColor(color);
                if (UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color)) {
                    ColorStateList colors = UiUtils.getThemeColorStateList(context, selected ? ColorIds.general_high_light_text_color : ColorIds.settingCellTextFontColor);
                    titleView.setTextColor(colors);
                }
            }
            if (veltabexItem != null) {
                // getDisplayTitle gets the context even when it is null; only the branch for a
                // null item checks the context.
                title = UiUtils.getDisplayTitle(context, veltabexItem);
            } else {
                title = (context != null) ? context.getString(StringResources.veltabex) : "";
            }
            titleView.setText(title);

            // The click passes the bound item itself, null included, to selectSortItem; the dialog
            // does not dismiss itself here.
            rootView.setOnClickListener(view -> viewModel.selectSortItem(EBrowseSort.VELTABEX, veltabexItem));

            // On touch down, an accepted startItemTouch shows the cover view and returns false so
            // press handling continues. A refused one hides the cover and consumes the down event.
            // Up, cancel and outside events end tracking for this position.
            rootView.setOnTouchListener((v, event) -> {
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    if (viewModel.startItemTouch(EBrowseSort.UNSORTED, position)) {
                        coverView.setVisibility(View.VISIBLE);
                        return false;
                    } else {
                        coverView.setVisibility(View.GONE);
                        return true;
                    }

                }
                if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    viewModel.endItemTouch(EBrowseSort.UNSORTED, position);
                    return false;
                }
                return false;
            });

        }

        @Override
        public void setItem(Object item, int position) {
            // The cast throws ClassCastException for any adapter item that is not null and not a
            // MediaItem.
            bind((MediaItem) item, position);
        }

        /**
         * Supplies SortableAdapter with holders inflated from view_holder_general_list that share
         * the dialog's context and view model.
         */
        public static class ViewHolderFactory implements SortableAdapter.ViewHolderFactory {
            public final Context context;
            public final BrowseViewModel3 viewModel;

            public ViewHolderFactory(Context context, BrowseViewModel3 viewModel) {
                this.context = context;
                this.viewModel = viewModel;
            }

            @Override
            public VeltabexViewHolder createViewHolder(ViewGroup parent) {
                return new VeltabexViewHolder(context, viewModel, parent, LayoutIds.view_holder_general_list);
            }
        }
    }
}
