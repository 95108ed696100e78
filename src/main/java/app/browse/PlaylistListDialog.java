/*
 * Shows the ordering choices for the browse request currently selected as the VELTABEX sort item,
 * one row per OrderField, inside a list dialog. onCreateView clears stateSaved, finds the
 * RecyclerView, takes the activity-scoped BrowseViewModel3 and then fills the list, in that order,
 * because config needs both the view and the view model. Rows highlight the field that is
 * identical to the view model's current VELTABEX sort order and pass clicks to onSortOrderClick.
 * Touch down and touch up are reported to the view model's item-touch tracking. stateSaved is set
 * by onSaveInstanceState and cleared by onResume, and it decides whether onDismiss resets the view
 * model.
 */
package app.browse;

import app.browse2.BrowseRequest2;
import app.browse2.MediaItem;
import app.browse3.BrowseViewModel3;
import app.NowPlayingState;
import app.veltabex.mapper.VeltabexBrowser;
import app.resource.ColorIds;
import app.resource.LayoutIds;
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
import android.widget.ImageView;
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
import java.util.List;

import util.log.UiUtils;

/**
 * Dialog listing the ordering choices for the current VELTABEX sort item. Opening it posts true to
 * showVeltabexOrderListPopUp; a dismissal that does not follow a state save posts false.
 */
public class PlaylistListDialog extends ImmersiveDialogFragment {
    public static final String TAG = "n1.e7";
    /**
     * Obtained from the activity's ViewModelProvider, so every fragment of the same activity that
     * asks for BrowseViewModel3 shares this one instance.
     */
    public BrowseViewModel3 viewModel;

    public RecyclerView recyclerView;

    /**
     * True between onSaveInstanceState and the next onResume. While it is set, onDismiss skips
     * both its reset and its false post.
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
     * Resets the view model's state and announces the popup before building rows. The adapter is
     * set only when three things hold: VeltabexBrowser reports the VELTABEX sort item as
     * browsable, its source type and type yield a non-null ordering list, and a context is
     * available. Otherwise the list stays empty. savedInstanceState is not read.
     */
    private void config(Bundle savedInstanceState) {
        viewModel.resetState();
        NowPlayingState.getInstance().showVeltabexOrderListPopUp.postValue(true);
        MediaItem tabObject = viewModel.getSortItem(EBrowseSort.VELTABEX);
        if (VeltabexBrowser.getInstance().isBrowsable(tabObject)) {
            BrowseRequest2 browseRequest = (BrowseRequest2) tabObject;
            // The available orderings depend on both the source type and the request type of the
            // selected request.
            List<BrowseRequest2.OrderField> orderFields = BrowseRequest2.orderingsFor(browseRequest.sourceType, browseRequest.type);
            if (orderFields != null) {
                // The orderings are copied into a new ArrayList before the adapter gets them, so
                // the adapter does not hold the list returned by orderingsFor.
                ArrayList<BrowseRequest2.OrderField> list = new ArrayList<>(orderFields);
                Context context = getContext();
                if (context != null) {
                    recyclerView.setAdapter(new SortableAdapter(list, new PlaylistViewHolder.PlaylistViewHolderFactory(context, viewModel)));
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                }
            }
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

    public PlaylistListDialog() {
        //NOP
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.dialog_general_list, container, false);

        // Cleared for each new view, so a flag left from an earlier state save does not suppress
        // the cleanup of the next dismissal.
        stateSaved = false;
        findView(v);
        setupViewModel();
        config(savedInstanceState);

        return v;
    }

    /**
     * Runs for every dismissal, including one that follows onSaveInstanceState. Only a dismissal
     * while stateSaved is false resets the view model and posts false, which pairs with the true
     * posted in config.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!stateSaved) {
            viewModel.resetState();
            NowPlayingState.getInstance().showVeltabexOrderListPopUp.postValue(false);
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
     * Row holder for one OrderField. PlaylistViewHolderFactory builds it with the dialog's context
     * and view model, and the adapter binds it through setItem.
     */
    public static class PlaylistViewHolder extends BaseViewHolder {
        public final Context context;
        public final BrowseViewModel3 viewModel;

        public final View cellView;
        public final TextView titleView;
        public final ImageView imageView;
        public final View coverView;

        public PlaylistViewHolder(Context context, BrowseViewModel3 viewModel, ViewGroup parent, int layoutId) {
            super(context, parent, layoutId);
            this.context = context;
            this.viewModel = viewModel;

            cellView = rootView.findViewById(ViewIds.cl_root);
            titleView = rootView.findViewById(ViewIds.tv_data);
            imageView = rootView.findViewById(ViewIds.iv_data);
            coverView = rootView.findViewById(ViewIds.v_cover);
        }

        /**
         * Sets the highlight colours, title and icon, then attaches the click and touch listeners;
         * position is used only for touch tracking. The highlight uses ==, so a row matches only
         * the identical OrderField instance that getSortOrder returns.
         */
        public void bind(final BrowseRequest2.OrderField orderField, final int position) {
            if (context != null) {
                boolean selected = viewModel.getSortOrder(EBrowseSort.VELTABEX) == orderField;
                // Selected rows use selectedCellColor, and also general_high_light_text_color when
                // the theme supports highlighted text. Other rows use the setting-cell colours, so
                // rebinding a recycled view overwrites the colours of its previous item.
                int color = UiUtils.getThemeInt(context, selected ? ColorIds.selectedCellColor : ColorIds.settingCellColor);
                cellView.setBackgroundColor(color);
                if (UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color)) {
                    ColorStateList colors = UiUtils.getThemeColorStateList(context, selected ? ColorIds.general_high_light_text_color : ColorIds.settingCellTextFontColor);
                    titleView.setTextColor(colors);
                }
            }

            if (context != null) {
                MediaItem tabObject = viewModel.getSortItem(EBrowseSort.VELTABEX);
                if (tabObject instanceof BrowseRequest2) {
                    BrowseRequest2 browseRequest = (BrowseRequest2) tabObject;
                    // Picks the key for the title and icon. A USER_PLAYLIST source always uses
                    // USER_PLAYLIST, and an ARTIST source uses ALBUM. Any other source uses the
                    // request's own type; for example, every request whose source is ARTIST gets
                    // album-style order titles and icons whatever its type.
                    BrowseRequest2.RequestType requestType;
                    if (browseRequest.sourceType != BrowseRequest2.RequestType.USER_PLAYLIST) {
                        if (browseRequest.sourceType == BrowseRequest2.RequestType.ARTIST) {
                            requestType = BrowseRequest2.RequestType.ALBUM;
                        } else {
                            requestType = browseRequest.type;
                        }
                    } else {
                        requestType = BrowseRequest2.RequestType.USER_PLAYLIST;
                    }
                    // A null type leaves the title and icon from the previous binding in place.
                    if (requestType != null) {
                        titleView.setText(UiUtils.getOrderTitle(context, orderField, requestType));
                        imageView.setImageResource(UiUtils.getOrderTabIcon(context, orderField, requestType));
                    }
                }
            }
            imageView.setVisibility(View.VISIBLE);

            // A click hands the field to the view model; the dialog does not dismiss itself here.
            rootView.setOnClickListener(view -> viewModel.onSortOrderClick(orderField));

            // On touch down, startItemTouch decides. If it accepts, the cover view is shown and
            // false lets the view's own press handling continue. If it refuses, the cover is
            // hidden and true consumes the down event. Up, cancel and outside events end the touch
            // for the same position.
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
            // The adapter passes untyped items, and the cast throws ClassCastException for
            // anything that is not an OrderField.
            bind((BrowseRequest2.OrderField) item, position);
        }

        /**
         * Supplies SortableAdapter with holders inflated from view_holder_general_list, each
         * sharing the dialog's context and view model.
         */
        public static class PlaylistViewHolderFactory implements SortableAdapter.ViewHolderFactory {
            public final Context context;
            public final BrowseViewModel3 viewModel;

            public PlaylistViewHolderFactory(Context context, BrowseViewModel3 viewModel) {
                this.context = context;
                this.viewModel = viewModel;
            }

            @Override
            public PlaylistViewHolder createViewHolder(ViewGroup parent) {
                return new PlaylistViewHolder(context, viewModel, parent, LayoutIds.view_holder_general_list);
            }
        }
    }
}
