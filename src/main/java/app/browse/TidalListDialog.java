/*
 * Shows a pop-up list of the sort keys that fit the item currently picked for TIDAL sorting, and
 * lets a tap choose one through the shared view model. config clears the view model state, raises
 * the TIDAL pop-up flag and works out the item type, with playlists counting as PLAYLIST_TRACK. It
 * then fills the list with that type's sort keys. Each row highlights the key that is the view
 * model's current TIDAL sort order, and shows the key's title and icon for the same item type.
 * onDismiss clears the state and lowers the flag, unless onSaveInstanceState ran since the last
 * resume or view creation.
 */
package app.browse;

import app.resource.ColorIds;
import app.resource.LayoutIds;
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
import android.widget.ImageView;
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

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.util.ArrayList;
import java.util.List;

import app.browse2.BrowseRequest;
import app.browse2.MediaItem;
import app.browse2.PlaylistRequest;

import util.log.UiUtils;

public class TidalListDialog extends ImmersiveDialogFragment {

    public static final String TAG = "n1.n7";

    public BrowseViewModel3 viewModel;

    public RecyclerView recyclerView;

    /** 是否已經 onSaveInstanceState, 這種情況下 onDismiss 時不重設排序狀態 */
    public boolean stateSaved;


    private void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Activity-scoped, so this dialog shares one view model instance with the other
            // fragments of the activity.
            viewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);
        }
    }

    private void findView(View rootView) {
        recyclerView = rootView.findViewById(ViewIds.rv_list);
    }

    private void config(Bundle savedInstanceState) {
        viewModel.resetState();
        // TRUE is posted before any early return below, so the flag is raised even when no list
        // gets filled.
        NowPlayingState.getInstance().showTidalOrderListPopUp.postValue(Boolean.TRUE);

        MediaItem mediaItem = viewModel.getSortItem(EBrowseSort.TIDAL);
        // An item that is not a BrowseRequest yields no sort keys, and the list stays empty.
        if (!(mediaItem instanceof BrowseRequest)) return;
        BrowseRequest browseRequest = (BrowseRequest) mediaItem;
        // A PlaylistRequest always counts as PLAYLIST_TRACK, whatever itemType it carries. bind
        // repeats this rule, and the two must stay in step.
        BrowseRequest.ItemType itemType = (mediaItem instanceof PlaylistRequest) ? BrowseRequest.ItemType.PLAYLIST_TRACK: browseRequest.itemType;
        if (itemType == null) return;

        // Unchecked cast of the value from the shared sortKeysByItemType map. A type with no entry
        // gives null and leaves the list empty.
        List<BrowseRequest.SortKey> sortKeyList = (List<BrowseRequest.SortKey>) BrowseRequest.sortKeysByItemType.get(itemType);
        if (sortKeyList == null) return;
        // Copies the keys into a new list, so the adapter holds its own list rather than the map's
        // entry.
        ArrayList<BrowseRequest.SortKey> sortList = new ArrayList<>(sortKeyList);

        Context context = getContext();
        if (context != null) {
            recyclerView.setAdapter(new SortableAdapter<>(sortList, new TidalViewHolder.Factory(context, viewModel)));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        if (result.getWindow() != null) {
            // FEATURE_NO_TITLE must be requested before the dialog's content is set, so it is done
            // here on the newly created dialog.
            result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return result;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.dialog_general_list, container, false);

        // Cleared on each new view, so a stale saved-state flag cannot block the reset in
        // onDismiss.
        stateSaved = false;

        findView(rootView);
        // Must come before config, which uses viewModel without a null check.
        setupViewModel();
        config(savedInstanceState);

        return rootView;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // When onSaveInstanceState has run since the last resume, the view model state and the
        // TRUE pop-up flag are kept. Otherwise both are reset and FALSE is posted.
        if (!stateSaved) {
            viewModel.resetState();
            NowPlayingState.getInstance().showTidalOrderListPopUp.postValue(Boolean.FALSE);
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

    public static class TidalViewHolder extends BaseViewHolder {

        public final Context context;
        public final BrowseViewModel3 viewModel;

        public final View rootLayout;
        public final TextView dataText;
        public final ImageView dataImage;
        public final View coverView;

        public TidalViewHolder(Context context, BrowseViewModel3 viewModel, @NonNull ViewGroup parent, @LayoutRes int layoutId) {
            super(context, parent, layoutId);
            this.context = context;
            this.viewModel = viewModel;
            rootLayout = rootView.findViewById(ViewIds.cl_root);
            dataText = rootView.findViewById(ViewIds.tv_data);
            dataImage = rootView.findViewById(ViewIds.iv_data);
            coverView = rootView.findViewById(ViewIds.v_cover);
        }

        @Override
        public void setItem(Object obj, int position) {
            bind((BrowseRequest.SortKey) obj, position);
        }

        public void bind(BrowseRequest.SortKey sortKey, int position) {

            if (context != null) {
                // Compared by reference with the view model's current TIDAL sort order, so a key
                // is highlighted only if it is that very object.
                boolean selected = viewModel.getSortOrder(EBrowseSort.TIDAL) == sortKey;
                rootLayout.setBackgroundColor(UiUtils.getThemeInt(context, selected ? ColorIds.selectedCellColor : ColorIds.settingCellColor));
                if (UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color)) {
                    dataText.setTextColor(UiUtils.getThemeColorStateList(context, selected ? ColorIds.general_high_light_text_color : ColorIds.settingCellTextFontColor));
                }
            }

            if (context != null) {
                // The item type is recomputed on every bind from the current sort item. If it
                // can't be found, the text and icon keep whatever this recycled row showed before.
                MediaItem mediaItem = viewModel.getSortItem(EBrowseSort.TIDAL);
                if (mediaItem instanceof BrowseRequest) {
                    BrowseRequest browseRequest = (BrowseRequest) mediaItem;
                    BrowseRequest.ItemType itemType = (mediaItem instanceof PlaylistRequest) ? BrowseRequest.ItemType.PLAYLIST_TRACK: browseRequest.itemType;
                    if (itemType != null) {
                        dataText.setText(UiUtils.getSortTitle(context, sortKey, itemType));
                        dataImage.setImageResource(UiUtils.getSortTabIcon(context, sortKey, itemType));
                    }
                }
            }

            // Shown whether or not an icon was set above.
            dataImage.setVisibility(View.VISIBLE);

            // A tap hands this row's key to the view model.
            rootView.setOnClickListener(v -> viewModel.selectSortKey(sortKey));

            rootView.setOnTouchListener((View v, MotionEvent event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // If startItemTouch returns true, the cover shows and the press is not
                    // consumed, so the click can fire. If it returns false, the cover hides and
                    // consuming the press blocks the click.
                    if (viewModel.startItemTouch(EBrowseSort.UNSORTED, position)) {
                        coverView.setVisibility(View.VISIBLE);
                        return false;
                    }
                    coverView.setVisibility(View.GONE);
                    return true;
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    // Up, cancel and outside touches all end the item touch for this position,
                    // without consuming the event.
                    viewModel.endItemTouch(EBrowseSort.UNSORTED, position);
                }
                return false;
            });
        }

        public static class Factory implements SortableAdapter.ViewHolderFactory<TidalViewHolder> {

            public final Context context;
            public final BrowseViewModel3 viewModel;

            public Factory(Context context, BrowseViewModel3 viewModel) {
                this.context = context;
                this.viewModel = viewModel;
            }

            @Override
            public TidalViewHolder createViewHolder(@NonNull ViewGroup parent) {
                // Every row uses the same general list layout and the dialog's context and view
                // model.
                return new TidalViewHolder(context, viewModel, parent, LayoutIds.view_holder_general_list);
            }
        }
    }
}
