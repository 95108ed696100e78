/*
 * Shows the playlists that a pending browse source can be added to, taking that source from
 * NowPlayingState.showPlaylistListPopUp. onCreateView gets the activity-scoped BrowseViewModel3,
 * and config asks it to start loading for the source. Results come back through itemsLive, and the
 * observer copies them into items only while the fragment is resumed. SourceItemHolder binds each
 * row, and a click adds the source to that playlist or hands it to showPlaylistAddItemPopUp.
 * stateSaved tells a dismissal caused by saving state apart from a real one, so the shared state
 * can survive recreation.
 */
package app.browse;

import app.NowPlayingState;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem;
import app.browse2.PlaylistRequest;
import app.browse3.BrowseViewModel3;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import util.log.UiUtils;

import java.util.ArrayList;

/**
 * Dialog listing playlists that the pending source from showPlaylistListPopUp can be added to. A leading null
 * row stands for "create new".
 */
public class MusicSourceDialog extends ImmersiveDialogFragment {

    public static final String TAG = "n1.y6";

    public RecyclerView recyclerView;

    /**
     * Row data for the SortableAdapter. The observer refills it in place and passes it to the
     * adapter on every non-empty update.
     */
    public ArrayList items = new ArrayList<>();

    /**
     * Comes from the activity's ViewModelProvider, so every fragment of the same activity shares
     * this instance and its loading state.
     */
    public BrowseViewModel3 viewModel;

    /**
     * True from onSaveInstanceState until the next onResume or onCreateView. onDismiss reads it to
     * decide whether to clear shared state.
     */
    public boolean stateSaved;

    /**
     * The source read by config. A null value makes config dismiss the dialog without loading
     * anything.
     */
    public NowPlayingState.BrowseRequest selectedSource;

    public MusicSourceDialog() {
    }

    private void findView(View view) {
        recyclerView = view.findViewById(ViewIds.rv_list);
    }

    private void setupViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);
        }
    }

    /**
     * Runs on each itemsLive change while registered. A non-empty list replaces the rows and shows
     * the list, and a null or empty one clears the rows and hides it.
     */
    public final Observer observer = new Observer<ArrayList>() {
        @Override
        public void onChanged(ArrayList subItems) {
            if (subItems != null && subItems.size() != 0) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                items.clear();
                items.addAll(subItems);
                // a leading null entry stands for "create new"
                if (items.size() > 0 && items.get(0) != null) {
                    items.add(0, null);
                }

                // An existing adapter is reused. Otherwise one is built on the first update that
                // has a context. Without a context nothing is attached yet, but the list is still
                // made visible.
                if (adapter instanceof SortableAdapter) {
                    ((SortableAdapter)adapter).setItems(items);
                } else {
                    Context context = getContext();
                    if (context != null) {
                        recyclerView.setAdapter(new SortableAdapter(items,
                                new SourceItemHolder.SourceItemHolderFactory(context, viewModel)));
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    }
                }
                recyclerView.setVisibility(View.VISIBLE);

            } else {
                items.clear();
                recyclerView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Uses the fragment as lifecycle owner. LiveData then hands over the latest value on
     * registration, so a result posted while paused appears on resume.
     */
    private void resumeViewModel() {
        viewModel.itemsLive.observe(this, observer);
    }

    /**
     * Paired with resumeViewModel so that no list update reaches the views between onPause and
     * onResume.
     */
    private void pauseViewModel() {
        viewModel.itemsLive.removeObserver(observer);
    }

    /**
     * Must run after setupViewModel. It resets the view model, then tries to load for the pending
     * source. The dialog is dismissed when there is no source or when startLoading returns false.
     * If getDialog returns null, neither happens.
     */
    private void config(Bundle bundle) {
        viewModel.resetState();
        // Clears a list left over from an earlier load. postValue delivers later on the main
        // thread, so it is seen before any result the new load posts afterward.
        viewModel.itemsLive.postValue(null);

        Dialog dialog = getDialog();
        NowPlayingState nowPlayingState = NowPlayingState.getInstance();
        selectedSource = (NowPlayingState.BrowseRequest) nowPlayingState.showPlaylistListPopUp.getValue();
        if (selectedSource != null && dialog != null) {
            boolean isLoadingStart = viewModel.startLoading(selectedSource);
            if (!isLoadingStart) {
                dialog.dismiss();
            }
        } else if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is attached, and DialogFragment
        // attaches the view only after onCreateDialog returns.
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.dialog_general_list, container, false);

        // The order matters: config dereferences viewModel, so setupViewModel has to come first.
        stateSaved = false;
        findView(view);
        setupViewModel();
        config(savedInstanceState);

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A real dismissal clears showPlaylistListPopUp as well as the view model. After a state save, both
        // are kept so that config can read the same source again on recreation.
        if (!stateSaved) {
            viewModel.resetState();
            NowPlayingState nowPlayingState = NowPlayingState.getInstance();
            nowPlayingState.showPlaylistListPopUp.postValue(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        resumeViewModel();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that a later onDismiss comes from saving state, so onDismiss keeps the source and
        // the view model's state.
        stateSaved = true;
    }

    /**
     * Binds one row. A null item is the "create new" row, and any other item is a MediaItem whose
     * name is shown.
     */
    public static class SourceItemHolder extends BaseViewHolder {

        public final Context context;
        public final BrowseViewModel3 viewModel;
        public final View cellLayout;
        public final TextView titleText;
        public final ImageView iconView;
        public final View coverView;

        public final NowPlayingState.BrowseRequest selectedSource;

        @SuppressLint("ClickableViewAccessibility")
        public SourceItemHolder(@NonNull Context context, @NonNull BrowseViewModel3 viewModel,
                                @NonNull ViewGroup parent, @LayoutRes int layoutRes) {
            super(context, parent, layoutRes);
            this.context = context;
            this.viewModel = viewModel;

            cellLayout = rootView.findViewById(ViewIds.cl_root);
            titleText = rootView.findViewById(ViewIds.tv_data);
            iconView = rootView.findViewById(ViewIds.iv_data);
            coverView = rootView.findViewById(ViewIds.v_cover);

            NowPlayingState nowPlayingState = NowPlayingState.getInstance();
            // The source is captured once, when the holder is built. A holder keeps it even if
            // showPlaylistListPopUp changes afterward.
            selectedSource = (NowPlayingState.BrowseRequest) nowPlayingState.showPlaylistListPopUp.getValue();
        }

        /**
         * Sets the text and icon, picks the highlight, and wires the click and touch listeners
         * again on each bind, because recycled holders are rebound to other positions.
         */
        public void bind(MediaItem item, final int position) {
            if (item != null) {
                titleText.setText(item.name);
                iconView.setVisibility(View.GONE);
            } else {
                titleText.setText(StringResources.create_new);

                @DrawableRes int addCircleOutlineIconRes = UiUtils.getThemeResourceId(context, ColorIds.add_circle_outline);
                iconView.setImageResource(addCircleOutlineIconRes);
                iconView.setVisibility(View.VISIBLE);
            }

            // For example, with a Long payload of 7, only a PlaylistItem whose playlistId is 7 is
            // drawn highlighted. Every other row, including the "create new" row, gets the normal
            // colours.
            boolean highlight = false;
            if (selectedSource != null) {
                // A Long payload is matched against a playlist's playlistId. A String payload is
                // matched against a request's playlist name, and TextUtils.equals treats two nulls
                // as equal. A payload can satisfy at most one of the two checks.
                if (selectedSource.payload instanceof Long) {
                    if (item instanceof PlaylistItem) {
                        long playlistId = (long) selectedSource.payload;
                        PlaylistItem playlistItem = (PlaylistItem) item;
                        if (playlistItem.playlistId == playlistId) {
                            highlight = true;
                        }
                    }
                }
            }
            if (selectedSource != null) {
                if (selectedSource.payload instanceof String) {
                    if (item instanceof PlaylistRequest) {
                        String firstName = (String) selectedSource.payload;
                        PlaylistRequest firstItem = (PlaylistRequest) item;
                        if (TextUtils.equals(firstItem.playlistName, firstName)) {
                            highlight = true;
                        }
                    }
                }
            }

            // Both colours are theme attributes resolved at bind time. The text colour is set only
            // when the theme turns on support_high_light_text_color. Otherwise the title keeps
            // whatever colour it already has.
            @AttrRes int tempBgColor = ColorIds.settingCellColor;
            if (highlight) {
                tempBgColor = ColorIds.selectedCellColor;
            }
            int bgColor = UiUtils.getThemeInt(context, tempBgColor);
            cellLayout.setBackgroundColor(bgColor);
            boolean isSupportHighlightTextColor = UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color);
            if (isSupportHighlightTextColor) {
                @AttrRes int tempTextColor = ColorIds.settingCellTextFontColor;
                if (highlight) {
                    tempTextColor = ColorIds.general_high_light_text_color;
                }
                ColorStateList textColorStateList = UiUtils.getThemeColorStateList(context, tempTextColor);
                titleText.setTextColor(textColorStateList);
            }

            // A playlist is added by id and a request by name, with the captured source's screen.
            // Each of these paths then posts null to showPlaylistListPopUp. For the "create new"
            // row with any other sort, the tap does nothing.
            rootView.setOnClickListener(view -> {
                if (selectedSource != null && item instanceof PlaylistItem) {
                    long playlistId = ((PlaylistItem)item).playlistId;
                    viewModel.addToPlaylist(selectedSource.screen, playlistId);
                    NowPlayingState nowPlayingState = NowPlayingState.getInstance();
                    nowPlayingState.showPlaylistListPopUp.postValue(null);
                } else if (selectedSource != null && item instanceof PlaylistRequest) {
                    String playlistName = ((PlaylistRequest)item).playlistName;
                    viewModel.addToPlaylist(selectedSource.screen, playlistName);
                    NowPlayingState nowPlayingState = NowPlayingState.getInstance();
                    nowPlayingState.showPlaylistListPopUp.postValue(null);
                } else if (selectedSource != null && item == null) {
                    // "create new" is only offered for VELTABEX and TIDAL
                    if (selectedSource.sort == EBrowseSort.VELTABEX || selectedSource.sort == EBrowseSort.TIDAL) {
                        NowPlayingState nowPlayingState = NowPlayingState.getInstance();
                        nowPlayingState.showPlaylistAddItemPopUp.postValue(selectedSource);
                        nowPlayingState.showPlaylistListPopUp.postValue(null);
                    }
                }
            });
            // On ACTION_DOWN, startItemTouch decides the outcome. If it returns true, the cover
            // shows and false lets the click go through. If it returns false, returning true
            // consumes the gesture, so the click listener never fires. Up, cancel and outside all
            // end the touch.
            rootView.setOnTouchListener((view, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (viewModel.startItemTouch(EBrowseSort.UNSORTED, position)) {
                        coverView.setVisibility(View.VISIBLE);
                        return false;
                    } else {
                        coverView.setVisibility(View.GONE);
                        return true;
                    }
                } else if (MotionEvent.ACTION_UP == event.getAction()
                        || MotionEvent.ACTION_CANCEL == event.getAction()
                        || MotionEvent.ACTION_OUTSIDE == event.getAction()) {
                    viewModel.endItemTouch(EBrowseSort.UNSORTED, position);
                }
                return false;
            });
        }

        @Override
        public void setItem(Object obj, int position) {
            MediaItem item = (MediaItem) obj;
            bind(item, position);
        }

        /**
         * Gives every holder the same context and view model, and inflates each row from
         * view_holder_general_list.
         */
        public static class SourceItemHolderFactory implements SortableAdapter.ViewHolderFactory {

            public final Context context;
            public final BrowseViewModel3 viewModel;

            public SourceItemHolderFactory(@NonNull Context context, @NonNull BrowseViewModel3 viewModel) {
                this.context = context;
                this.viewModel = viewModel;
            }

            @Override
            public SourceItemHolder createViewHolder(@NonNull ViewGroup parent) {
                return new SourceItemHolder(context, viewModel, parent, LayoutIds.view_holder_general_list);
            }
        }
    }
}
