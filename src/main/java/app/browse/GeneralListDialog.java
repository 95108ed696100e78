/*
 * Shows a dialog whose rows come from the shared view model's sort list for one fixed sort type.
 * On view creation config resets view-model state, posts true to showTidalHistoryListPopUp,
 * reverses the list and attaches a SortableAdapter built with TidalHolderFactory. Each
 * TidalCellHolder row highlights the view model's selected entry and sends clicks and touches back
 * to the view model. savingState, set in onSaveInstanceState and cleared in onResume and
 * onCreateView, tells onDismiss whether to clean up.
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

import app.NowPlayingState;
import app.browse2.MediaItem;
import app.browse3.BrowseViewModel3;
import util.log.UiUtils;

/**
 * Dialog listing the TIDAL sort entries in reverse order. showTidalHistoryListPopUp is true while it is open and
 * is reset to false on a real dismissal.
 */
public class GeneralListDialog extends ImmersiveDialogFragment {
    public final static String TAG = "n1.k7";

    public GeneralListDialog() {
        super();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog =  super.onCreateDialog(savedInstanceState);

        // The window may be null; the no-title feature must be requested before content is set,
        // which is why it happens here and not in onCreateView.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        int layoutId = LayoutIds.dialog_general_list;

        View view = inflater.inflate(layoutId, container, false);

        // Reset on each view creation so later dismissals count as real ones.
        savingState = false;
        findView(view);
        setupViewModel();
        config(savedInstanceState);

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // A dismissal that follows onSaveInstanceState with no onResume since skips the cleanup,
        // so the open flag stays true.
        if (!savingState) {
            viewModel.resetState();
            NowPlayingState.getInstance().showTidalHistoryListPopUp.postValue(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        savingState = false;
    }

    @Override
    public void onSaveInstanceState(final Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);

        savingState = true;
    }

    private void config(final Bundle savedInstanceState) {
        viewModel.resetState();
        NowPlayingState.getInstance().showTidalHistoryListPopUp.postValue(true);

        ArrayList<MediaItem> items = viewModel.getSortList(EBrowseSort.TIDAL);

        // Reverses in place the list object getSortList returns, so row i shows entry size-1-i of
        // the original order; bindItem relies on this to find the selected row.
        Collections.reverse(items);

        final Context context = getContext();

        if (context != null) {
            final TidalCellHolder.TidalHolderFactory factory =
                    new TidalCellHolder.TidalHolderFactory(context, viewModel);
            final SortableAdapter adapter = new SortableAdapter(items, factory);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    private void findView(final View view) {
        recyclerView = view.findViewById(ViewIds.rv_list);
    }

    private void setupViewModel() {
        final FragmentActivity activity = getActivity();

        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);
        }
    }

    /**
     * One row of the dialog: label, background and touch cover, bound through setItem by the
     * SortableAdapter.
     */
    public static class TidalCellHolder extends BaseViewHolder {
        private final Context context;
        private final BrowseViewModel3 viewModel;
        private final View rootCell;
        private final TextView labelView;
        private final View coverView;

        public TidalCellHolder(final Context context, final BrowseViewModel3 viewModel,
                        final ViewGroup parent, int layoutId) {
            super(context, parent, layoutId);

            this.context = context;
            this.viewModel = viewModel;
            this.rootCell = rootView.findViewById(ViewIds.cl_root);
            this.labelView = rootView.findViewById(ViewIds.tv_data);
            this.coverView = rootView.findViewById(ViewIds.v_cover);
        }

        public void bindItem(final MediaItem item, final int holderIndex) {
            if (parentAdapter != null && context != null) {
                // The selection index refers to the unreversed order and is mapped onto the row
                // index. Example: 5 rows and selection 1 highlight holderIndex 3.
                final int selection = viewModel.getSortPosition(EBrowseSort.TIDAL);
                final boolean selected = ((parentAdapter.getItemCount() - 1 - selection) == holderIndex);

                rootCell.setBackgroundColor(UiUtils.getThemeInt(context,
                        selected ? ColorIds.selectedCellColor : ColorIds.settingCellColor));

                // The text color changes only when the theme supports highlight text colors.
                if (UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color))
                {
                    labelView.setTextColor(UiUtils.getThemeColorStateList(context,
                            selected ? ColorIds.general_high_light_text_color : ColorIds.settingCellTextFontColor));
                }

            }

            // Label used when the item is null.
            String desc = context != null ? context.getString(StringResources.tidal) : "";

            if (item != null) {
                desc = UiUtils.getDisplayTitle(context, item);
            }

            labelView.setText(desc);

            rootView.setOnClickListener(view -> viewModel.selectSortItem(EBrowseSort.TIDAL,item));
            // On ACTION_DOWN an accepted startItemTouch shows the cover and passes the event on,
            // so the click can still fire; a refused touch hides the cover and consumes the event,
            // so no click follows. UP, CANCEL and OUTSIDE end the touch.
            rootView.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (viewModel.startItemTouch(EBrowseSort.UNSORTED, holderIndex)) {
                        coverView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    coverView.setVisibility(View.GONE);

                    return true;
                } else if (MotionEvent.ACTION_UP == event.getAction() ||
                        MotionEvent.ACTION_CANCEL == event.getAction() ||
                        MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    viewModel.endItemTouch(EBrowseSort.UNSORTED, holderIndex);
                }

                return false;
            });
        }

        @Override
        public void setItem(Object holderItem, int holderIndex) {
            // Adapter entry point; the item is cast to MediaItem.
            bindItem((MediaItem) holderItem, holderIndex);
        }

        /**
         * Carries the context and view model into every row the adapter creates.
         */
        public static class TidalHolderFactory implements SortableAdapter.ViewHolderFactory {
            private final Context context;
            private final BrowseViewModel3 viewModel;

            public TidalHolderFactory(final Context context, final BrowseViewModel3 viewModel) {
                this.context = context;
                this.viewModel = viewModel;
            }

            @Override
            public TidalCellHolder createViewHolder(final ViewGroup parent) {
                return new TidalCellHolder(context, viewModel, parent,
                        LayoutIds.view_holder_general_list);
            }
        }
    }

    private BrowseViewModel3 viewModel;
    private RecyclerView recyclerView;
    /**
     * True from onSaveInstanceState until onResume or the next onCreateView; read by onDismiss.
     */
    private boolean savingState;
}
