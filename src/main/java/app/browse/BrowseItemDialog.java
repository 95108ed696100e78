/*
 * Shows a floating pop-up for one browsed media item: a cover image, a row of play buttons and a
 * list of menu rows built from the item's concrete class. The item, title and source type reach it
 * through arguments and fields in ConfigManager's app config written by newInstance, which
 * readArguments hands to a fragment-scoped BrowseViewModel2. Button and row clicks call that view
 * model or the activity-scoped BrowseViewModel3. Observers on LiveData are attached in onResume
 * and removed in onPause. They redraw the cover and rows on refresh and drive a confirmation
 * dialog before the queue is replaced.
 */
package app.browse;

import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;
import com.drataro.upnpcontroller.manager.torlenia.models.ESourceSupplier;
import com.drataro.upnpcontroller.widget.ImmersiveDialogFragment;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.ConfigManager;
import app.NowPlayingState;
import app.browse2.TorleniaEntry;
import app.browse2.AlbumEntry;
import app.browse2.AlbumFilter;
import app.browse2.AlbumItem;
import app.browse2.AlbumRef;
import app.browse2.AlbumRequest;
import app.browse2.AlbumSummary;
import app.browse2.ArtistGroup;
import app.browse2.ArtistItem;
import app.browse2.ArtistRequest;
import app.browse2.BaseItem;
import app.browse2.BrowseRequest;
import app.browse2.ContainerItem;
import app.browse2.DefaultItem;
import app.browse2.IndexedEntry;
import app.browse2.InputSource;
import app.browse2.LinkEntry;
import app.browse2.LocalItem;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem;
import app.browse2.PlaylistItem2;
import app.browse2.PlaylistRecord;
import app.browse2.RequestBase;
import app.browse2.TrackItem;
import app.browse3.BrowseViewModel2;
import app.browse3.BrowseViewModel3;
import app.menu.MenuItem;
import app.model.MediaType;
import app.model.UpnpClass;
import kotlin.Pair;
import ui.browse.TrackGroupItem;
import util.log.ArtworkLoader;
import util.log.Logger2;
import util.log.UiUtils;

/**
 * A DialogFragment placed at an x/y offset from the window's top-left corner. Views are bound in
 * onCreateView, then the view models are wired and the content configured, in that order.
 */
public class BrowseItemDialog extends ImmersiveDialogFragment {
    public static final String TAG = "n1.j5";

    /**
     * Bundle keys that newInstance writes and readArguments reads back. They must stay in step on
     * both sides.
     */
    private final static String POSITION_X_KEY = "POSITION_X_KEY";
    private final static String POSITION_Y_KEY = "POSITION_Y_KEY";
    private final static String TYPE_KEY = "TYPE_KEY";

    private final static String NOW_PLAYING_MODE = "NOW_PLAYING_MODE";

    /**
     * Views bound by findView. They are null until onCreateView has run, so any method that
     * touches them must run after it.
     */
    public View rootView;
    public ImageView coverArtView;
    public ImageView playButton;
    public ImageView playNowButton;
    public ImageView playNextButton;
    public ImageView playLaterButton;
    public ImageView playReplaceButton;
    public RecyclerView listView;
    /**
     * The open replace-confirmation dialog, or null. A non-null value stops replaceObserver from
     * opening a second one.
     */
    public Dialog replaceDialog;

    /**
     * Offsets read from the arguments in readArguments and applied to the window in onStart.
     */
    public int positionX;
    public int positionY;

    /**
     * All five play buttons, and a one-element list holding only playButton. These are passed to
     * the UiUtils visibility helpers as the full set and the exception set.
     */
    public List<View> playButtons;
    public List<View> singlePlayButtons;

    public BrowseViewModel2 viewModel;
    public BrowseViewModel3 mainViewModel;

    /**
     * True after onSaveInstanceState. A dismiss caused by the fragment being saved then leaves the
     * shared pop-up state untouched. It is reset in onCreateView and onResume.
     */
    public boolean isSavingState;

    /**
     * Static accessor used by ReplaceClickListener to reach the fragment-scoped view model.
     */
    public static BrowseViewModel2 getViewModel(BrowseItemDialog dialog) {
        return dialog.viewModel;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            // The no-title feature is requested on the window before any content is set, so the
            // dialog has no title bar above the custom layout.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.dialog_browse_item, container, false);

        // Cleared here so a fragment recreated after a save starts out able to report its
        // dismissal.
        isSavingState = false;
        // Order matters. findView binds the views that config uses, and setupViewModel creates the
        // viewModel that config and readArguments write to.
        findView(view);
        setupViewModel();
        config(savedInstanceState);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // In tablet UI the window wraps its content but is at least the configured minimum
                // width. Otherwise it spans the full width, and a minimum of 1 clears any minimum
                // set earlier.
                if (ConfigManager.getInstance().getAppConfig().showTabletUI()) {
                    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    float minWidth = getContext().getResources().getDimension(DimensionIds.dialog_browse_min_width);
                    rootView.setMinimumWidth((int) minWidth);
                } else {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rootView.setMinimumWidth(1);
                }
                // With top-left gravity, params.x and params.y are offsets in pixels from the
                // top-left corner. For example, positionX 120 and positionY 300 put the dialog's
                // corner 120 px right of and 300 px below that corner.
                window.setGravity(Gravity.TOP | Gravity.LEFT);
                WindowManager.LayoutParams params = window.getAttributes();
                params.x = positionX;
                params.y = positionY;
                window.setAttributes(params);
                // A null background drops the default dialog frame, so only the inflated layout is
                // drawn.
                window.setBackgroundDrawable(null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the LiveData observers so nothing redraws while paused. They are attached again
        // in onResume.
        pauseViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        isSavingState = false;
        resumeViewModel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss during a save belongs to a configuration change, so the shared
        // showBrowseItemPopUp value is kept. In every other case a null is posted to it.
        if (!isSavingState) {
            NowPlayingState.getInstance().showBrowseItemPopUp.postValue(null);
        }
        // Clears the current item. The fragment-scoped view model then holds no stale item after a
        // dismiss.
        if (viewModel != null) viewModel.setCurrentItem(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after the super call. The onDismiss that may follow then sees that the fragment is
        // being saved.
        isSavingState = true;
    }

    private void config(Bundle savedInstanceState) {
        // readArguments must run first, because init and loadCoverArt read the source type and
        // item it stores.
        readArguments();
        viewModel.init();
        loadCoverArt();

        // The visibility branches are checked in this order, and the first match wins. The radio,
        // input, mix, playlist, song and plain playlist source types come before the item-based
        // checks for container entries, unflagged folders and the default case.
        MediaType sourceType = viewModel.getSourceType();
        if (sourceType == MediaType.RADIO) {
            coverArtView.setVisibility(View.VISIBLE);
            UiUtils.setVisibleInvisibleExceptHidden(playButtons, singlePlayButtons);

        } else if (sourceType == MediaType.INPUT) {
            coverArtView.setVisibility(View.GONE);
            UiUtils.setVisibleGoneExcept(playButtons, null);

        } else if (sourceType == MediaType.AMAZON_MIX || sourceType == MediaType.AMAZON_PLAYLIST) {
            coverArtView.setVisibility(View.VISIBLE);
            // For the mix and playlist types the play buttons depend on playability. A playlist or
            // album also needs a track to be available.
            if (viewModel.isAmazonPlayable()) {
                if (viewModel.isPlaylistOrAlbum()) {
                    if (viewModel.isAmazonTrackAvailable())
                        UiUtils.setVisibleInvisibleExceptHidden(playButtons, singlePlayButtons);
                    else
                        UiUtils.setVisibleGoneExcept(playButtons, null);
                } else UiUtils.setVisibleInvisibleExceptHidden(playButtons, singlePlayButtons);
            } else UiUtils.setVisibleGoneExcept(playButtons, null);

        } else if (sourceType == MediaType.AMAZON_SONG) {
            coverArtView.setVisibility(View.VISIBLE);
            if (viewModel.isAmazonPlayable())
                UiUtils.setVisibleInvisibleExceptHidden(playButtons, singlePlayButtons);
            else UiUtils.setVisibleGoneExcept(playButtons, null);

        } else if (sourceType == MediaType.PLAYLIST) {
            coverArtView.setVisibility(View.VISIBLE);
            UiUtils.setVisibleGoneExcept(playButtons, null);

        } else if (viewModel.isContainerEntry()) {
            coverArtView.setVisibility(View.VISIBLE);
            // Container entries get play buttons only when the view model reports them as
            // queueable.
            if (viewModel.isQueueable()) {
                UiUtils.setVisibleInvisibleExcept(playButtons, singlePlayButtons);
            } else {
                UiUtils.setVisibleGoneExcept(playButtons, null);
            }

        } else if (viewModel.isFolder() && !viewModel.isFlagged()) {
            coverArtView.setVisibility(View.VISIBLE);
            UiUtils.setVisibleGoneExcept(playButtons, null);

        } else {
            coverArtView.setVisibility(View.VISIBLE);
            UiUtils.setVisibleInvisibleExcept(playButtons, singlePlayButtons);
        }

        // The pending flag, set from NOW_PLAYING_MODE, overrides whichever visibility the branches
        // above chose.
        if (viewModel.pending) {
            UiUtils.setVisibleGoneExcept(playButtons, null);
        }

        // Each click only forwards to the view model. Queue and playback work is done there, not
        // in this fragment.
        coverArtView.setOnClickListener(v -> viewModel.addAlbumToPlaylist());
        playButton.setOnClickListener(v -> viewModel.playEntry());
        playNowButton.setOnClickListener(v -> viewModel.playNow());
        playNextButton.setOnClickListener(v -> viewModel.playNext());
        playLaterButton.setOnClickListener(v -> viewModel.addToQueue());
        // The replace button only asks for confirmation. The queue is cleared only once
        // replaceObserver's dialog is accepted through ReplaceClickListener.
        playReplaceButton.setOnClickListener(v -> viewModel.requestClearQueue());

        // Builds the first set of menu rows. refreshObserver rebuilds them whenever the view model
        // reports new data.
        updateAdapter(buildMenuItems());
    }

    private void findView(View view) {
        rootView = view.findViewById(ViewIds.cl_root);
        coverArtView = view.findViewById(ViewIds.iv_cover_art);
        playButton = view.findViewById(ViewIds.iv_play);
        playNowButton = view.findViewById(ViewIds.iv_play_now);
        playNextButton = view.findViewById(ViewIds.iv_play_next);
        playLaterButton = view.findViewById(ViewIds.iv_play_later);
        playReplaceButton = view.findViewById(ViewIds.iv_play_replace);
        listView = view.findViewById(ViewIds.rv_list);

        // Arrays.asList gives a fixed-size list over the five buttons, and singletonList gives an
        // immutable one. The helpers receive them but must not add or remove elements.
        playButtons = Arrays.asList(playButton, playNowButton, playNextButton, playLaterButton, playReplaceButton);
        singlePlayButtons = Collections.singletonList(playButton);
    }

    public static BrowseItemDialog newInstance(NowPlayingState.HistoryConfig config) {
        BrowseItemDialog dialog = new BrowseItemDialog();

        Bundle args = new Bundle();
        // config.position becomes the x offset and config.lastPosition the y offset.
        args.putInt(POSITION_X_KEY, config.position);
        args.putInt(POSITION_Y_KEY, config.lastPosition);
        // With no entry, the type and mode keys are not written, so readArguments falls back to
        // type code 1 and a false pending flag.
        if (config.entry != null) {
            args.putInt(TYPE_KEY, config.entry.getCode());
            args.putBoolean(NOW_PLAYING_MODE, config.flagged);
        }

        // The item and title go into the shared app config, not the Bundle. readArguments reads
        // these fields back later, so a second newInstance call before then replaces what the
        // first dialog will show.
        ConfigManager.getInstance().getAppConfig().showingPopUpBrowseItem = config.screen;
        ConfigManager.getInstance().getAppConfig().showingPopUpBrowseItemServerUUID = config.title;

        dialog.setArguments(args);

        return dialog;
    }

    public final void loadCoverArt() {
        final Context context = getContext();

        // Without a context the cover is left as it is, for example when called after the fragment
        // is detached.
        if (context == null) return;

        // The placeholder depends on the source type. A radio item gets the radio artwork and
        // every other type gets the blank cover.
        int placeHolder = viewModel.getSourceType() == MediaType.RADIO ?
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_radio_150x150) :
                UiUtils.getThemeResourceId(context, ColorIds.cover_art_blank_40x40);

        String albumId = viewModel.getItemTitle();
        String albumName = viewModel.getSearchTitle();
        InputSource entryInfo = viewModel.getEntryInfo();
        // When entry info is present, the loader is chosen by whether a search title exists.
        // Without entry info, an empty search title makes Glide load the item title directly, and
        // a non-empty one goes through loadAlbumArt with the item title as the id.
        if (entryInfo != null) {
            if (TextUtils.isEmpty(albumName)) {
                ArtworkLoader.loadArtworkShadow(context, coverArtView, entryInfo, placeHolder, false);
            } else {
                ArtworkLoader.loadPlayableArtwork(context, coverArtView, albumName, entryInfo, placeHolder, false);
            }
        } else {
            if (TextUtils.isEmpty(albumName)) {
                Glide.with(context).load(albumId).placeholder(placeHolder).into(coverArtView);
            } else {
                ArtworkLoader.loadAlbumArt(context, coverArtView, albumName, albumId, placeHolder, placeHolder);
            }
        }
    }

    public final void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            positionX = args.getInt(POSITION_X_KEY, 0);
            positionY = args.getInt(POSITION_Y_KEY, 0);
            // The type code defaults to 1 when TYPE_KEY is absent, which is the case when
            // newInstance had no entry.
            MediaType entryType = MediaType.fromCode(args.getInt(TYPE_KEY, 1));
            // The item is taken from the shared app config that newInstance wrote, not from the
            // Bundle.
            MediaItem item = ConfigManager.getInstance().getAppConfig().showingPopUpBrowseItem;

            viewModel.setSourceType(entryType);
            viewModel.title = ConfigManager.getInstance().getAppConfig().showingPopUpBrowseItemServerUUID;
            viewModel.setCurrentItem(item);

            // Stored on the view model so config and later refreshes can use it.
            viewModel.pending = args.getBoolean(NOW_PLAYING_MODE, false);
        }
    }

    private void setupViewModel() {
        // Scoped to this fragment, so each dialog instance gets its own BrowseViewModel2. It
        // survives recreation of the same fragment.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        viewModel = viewModelProvider.get(BrowseViewModel2.class);

        FragmentActivity fragActivity = getActivity();
        if (fragActivity != null) {
            // Activity-scoped, so the BrowseViewModel3 is shared with the activity. Its browse
            // manager is handed to the fragment's view model. Without an activity, mainViewModel
            // stays null, and pauseViewModel and resumeViewModel would then dereference null.
            ViewModelProvider activityProvider = new ViewModelProvider(fragActivity);
            mainViewModel = activityProvider.get(BrowseViewModel3.class);
            viewModel.setProvider(mainViewModel.getBrowseManager());
        }
    }

    private void pauseViewModel() {
        // Each removal matches an observe call in resumeViewModel. The two must stay paired so no
        // observer is attached twice.
        viewModel.refreshNeeded.removeObserver(refreshObserver);
        viewModel.confirmClearRequest.removeObserver(replaceObserver);

        mainViewModel.selectedItem.removeObserver(selectedItemObserver);
    }

    private void resumeViewModel() {
        // The fragment is the lifecycle owner, and the observers are attached in onResume. An
        // update posted while paused is therefore delivered on resume.
        viewModel.refreshNeeded.observe(this, refreshObserver);
        viewModel.confirmClearRequest.observe(this, replaceObserver);

        mainViewModel.selectedItem.observe(this, selectedItemObserver);
    }

    public final Observer<Boolean> refreshObserver = (Observer<Boolean>) refresh -> {
        // A null value is the reset that this observer posts itself at the end. Ignoring it stops
        // a refresh from triggering another refresh.
        if (refresh == null) return;

        loadCoverArt();
        updateAdapter(buildMenuItems());

        // A folder's buttons are set again here because its flagged state can change after
        // loading. Unflagged folders use setVisibleGoneExcept, and flagged ones use
        // setVisibleInvisibleExcept with playButton excepted.
        if (viewModel.isFolder()) {
            if (!viewModel.isFlagged()) {
                coverArtView.setVisibility(View.VISIBLE);
                UiUtils.setVisibleGoneExcept(playButtons, null);

            } else {
                coverArtView.setVisibility(View.VISIBLE);
                UiUtils.setVisibleInvisibleExcept(playButtons, singlePlayButtons);
            }
        }

        // Applies the same track-availability rule as config for playable playlists and albums,
        // now using the refreshed data.
        if (viewModel.isPlaylistOrAlbum() && viewModel.isAmazonPlayable()) {
            if (viewModel.isAmazonTrackAvailable()) {
                UiUtils.setVisibleInvisibleExceptHidden(playButtons, singlePlayButtons);
            } else {
                UiUtils.setVisibleGoneExcept(playButtons, null);
            }
        }

        // The value is reset to null after handling, so the same Boolean is not handled again when
        // the observer is next attached.
        viewModel.refreshNeeded.postValue(null);
    };

    public final Observer<Boolean> replaceObserver = (Observer<Boolean>) ask -> {
        // TRUE opens a confirmation dialog. Any other value closes the dialog if one is open.
        if (ask == Boolean.TRUE) {
            Context context = getContext();
            // Both the null check on replaceDialog and a live context are required, so repeated
            // TRUE values show only one dialog.
            if (replaceDialog == null && context != null) {
                int theme = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);

                AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
                builder.setTitle(StringResources.replace);
                builder.setMessage(StringResources.replace_current_playlist_q);
                builder.setCancelable(true);
                builder.setPositiveButton(StringResources.ok, new ReplaceClickListener(this));
                builder.setNegativeButton(StringResources.cancel, null);

                replaceDialog = builder.create();
                // A dismiss by OK, Cancel or a back press clears the field and posts null. The
                // request is then treated as handled, and a later TRUE opens a fresh dialog.
                replaceDialog.setOnDismissListener(dialog -> {
                    replaceDialog = null;
                    viewModel.confirmClearRequest.postValue(null);
                });

                replaceDialog.show();
            }

        } else if (replaceDialog != null) {
            replaceDialog.dismiss();
        }
    };

    public final Observer<MediaItem> selectedItemObserver = (Observer<MediaItem>) selectedItem -> {
        // Passes the activity-wide selection into the fragment's view model, which then decides
        // whether to refresh.
        viewModel.onItemRefreshed(selectedItem);
    };

    public final ArrayList<MenuItem> buildMenuItems() {
        final MediaItem item = viewModel.getItem();
        ArrayList<MenuItem> items = new ArrayList<>();

        // IndexedEntry and LocalItem return early with only their own rows, so none of the
        // provider rows below are added for them.
        if (item instanceof IndexedEntry) {
            items.add(new MenuItem(MenuItem.ItemType.RADIO, ((MediaItem) item).name));
            return items;

        } else if (item instanceof LocalItem) {
            items.add(new MenuItem(MenuItem.ItemType.UNKNOWN, ((MediaItem) item).name));
            items.add(new MenuItem(MenuItem.ItemType.EDIT_NAME, StringResources.edit_input_name, () -> viewModel.publishSelectedItem()));
            return items;
        }

        if (item != null) {
            // An item counts as an album when it is a PlaylistRecord or when its remark maps to
            // UpnpClass.AUDIO_ALBUM. The UPNP branch below then leaves out the SONG row.
            boolean isAlbum = item instanceof PlaylistRecord ||
                    UpnpClass.fromLabel(item.remark) == UpnpClass.AUDIO_ALBUM;

            // Only the first matching branch adds the album row. For example, an item with a
            // non-empty albumName gets that name, even if it is also an AlbumRequest.
            if (isAlbum) {
                items.add(new MenuItem(MenuItem.ItemType.ALBUM, item.name));
            } else if (!TextUtils.isEmpty(item.albumName)) {
                items.add(new MenuItem(MenuItem.ItemType.ALBUM, item.albumName));
            } else if (item instanceof AlbumFilter || item instanceof ContainerItem) {
                // AlbumFilter and ContainerItem items with an empty albumName get no album row,
                // only a debug log.
                Logger2.debug(TAG, "Volume but album is empty!");
            } else if (item instanceof AlbumRequest || item instanceof AlbumSummary
                    || item instanceof AlbumItem) {
                items.add(new MenuItem(MenuItem.ItemType.ALBUM, item.name));
            } else if (item instanceof TorleniaEntry && ((TorleniaEntry) item).entryType == EEntryType.ALBUM) {
                items.add(new MenuItem(MenuItem.ItemType.ALBUM, item.name));
            } else if (item instanceof TorleniaEntry && ((TorleniaEntry) item).entryType == EEntryType.MIX) {
                items.add(new MenuItem(MenuItem.ItemType.AMAZON_MISC, item.name));
            } else if (item instanceof TorleniaEntry && ((TorleniaEntry) item).entryType == EEntryType.PLAYLIST) {
                items.add(new MenuItem(MenuItem.ItemType.AMAZON_MISC, item.name));
            }

            // The instanceof order decides the provider, so a class matching several checks gets
            // the first branch. Torlenia entries from a source other than Amazon get no extra rows.
            if (item instanceof RequestBase) {
                addVeltabexItems(items, (RequestBase) item);

            } else if (item instanceof TorleniaEntry) {
                if (((TorleniaEntry) item).source == ESourceSupplier.AMAZON) {
                    addAmazonItems(items, (TorleniaEntry) item);
                }

            } else if (item instanceof MediaContainer) {
                addTidalItems(items, (MediaContainer) item);

            } else if (item instanceof BaseItem) {
                addBrivalorItems(items, (BaseItem) item);

            } else { // UPNP
                if (viewModel.getSourceType() == MediaType.UPNP_CONTAINER) {
                    addUpnpItems(items, item);
                } else {
                    if (!isAlbum) items.add(new MenuItem(MenuItem.ItemType.SONG, item.name));

                    addArtistItems(items, item);

                    // The genre rows are skipped in one case: the label is non-null and lacks
                    // "genre", and files holds exactly one entry equal to "Unknown", ignoring
                    // case. Otherwise each non-empty file value becomes a GENRE row that browses
                    // that genre.
                    if (item.files != null) {
                        if (item.label != null && !item.label.contains("genre")
                                && item.files.size() == 1 && "Unknown".equalsIgnoreCase(item.files.get(0))) {
                            Logger2.debug(TAG, "special skip genre");
                        } else {
                            for (String value : item.files) {
                                if (!TextUtils.isEmpty(value)) {
                                    items.add(new MenuItem(MenuItem.ItemType.GENRE, value, () -> viewModel.browseGenre(value)));
                                }
                            }
                        }
                    }

                    // The year is the text before the first dash. For example, "2004-05-01" has
                    // the dash at index 4, giving "2004". A value with no dash is used whole.
                    int index = item.releaseDate != null ? item.releaseDate.indexOf("-") : -1;
                    String year = item.releaseDate;
                    if (index >= 0) {
                        year = year.substring(0, index);
                    }
                    if (!TextUtils.isEmpty(year)) {
                        String selectedYear = year;
                        items.add(new MenuItem(MenuItem.ItemType.YEAR, year, () -> viewModel.browseYear(selectedYear)));
                    } else {
                        // The fallback year row comes from getBackdropUrl, but only when that
                        // value is not null, "0" or "-1".
                        String year2 = viewModel.getBackdropUrl();
                        if (year2 != null && !TextUtils.equals(year2, "0") && !TextUtils.equals(year2, "-1")) {
                            items.add(new MenuItem(MenuItem.ItemType.YEAR, year2, () -> viewModel.browseYear(year2)));
                        }
                    }

                    String coverUrl = viewModel.getCoverUrl();
                    if (!TextUtils.isEmpty(coverUrl)) {
                        items.add(new MenuItem(MenuItem.ItemType.MOD_TIME, coverUrl, () -> viewModel.browseLastModified(coverUrl)));
                    }

                    // The file-info row is added only when the view model allows playing the item
                    // as a song.
                    if (viewModel.canPlayAsSong()) {
                        items.add(new MenuItem(MenuItem.ItemType.FILE_INFO, StringResources.file_info, () -> viewModel.publishQueueItem()));
                    }

                    // Only pairs with a non-empty link make a row. The label is shown when
                    // present, and otherwise the link itself. At most five such rows are added,
                    // and empty links do not count toward the five.
                    ArrayList<Pair<String, String>> descriptions = viewModel.getDescriptionLinks();
                    if (descriptions != null) {
                        int linkCount = 0;
                        for (Pair<String, String> pair : descriptions) {
                            String label = pair.getFirst();
                            String link = pair.getSecond();
                            if (!TextUtils.isEmpty(link)) {
                                items.add(new MenuItem(MenuItem.ItemType.FILE_INFO, TextUtils.isEmpty(label) ? link : label,
                                        () -> viewModel.showSearchText(link)));
                                if (++linkCount >= 5) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return items;
    }

    public final void addArtistItems(ArrayList<MenuItem> items, MediaItem item) {
        boolean done = false;

        // Each genre becomes an ARTIST row.
        if (item.genres != null && !item.genres.isEmpty()) {
            for (String genre : item.genres) {
                items.add(new MenuItem(MenuItem.ItemType.ARTIST, genre));
            }
            done = true;
        }

        if (item.tags != null && !item.tags.isEmpty()) {
            for (String tag : item.tags) {
                // Tags already present among the genres are skipped. For example, genres [A, B]
                // and tags [B, C] give the rows A, B, C.
                if (item.genres != null && item.genres.contains(tag)) continue;

                items.add(new MenuItem(MenuItem.ItemType.ARTIST, tag));
            }
            done = true;
        }

        // The item's own name is the fallback row only when neither list had entries and the item
        // is artist-like. An Torlenia ARTIST entry always adds its name, even after the lists.
        if ((!done && (canShowRelatedArtists(item)
                || item instanceof ArtistGroup || item instanceof ArtistItem))
                || (item instanceof TorleniaEntry && ((TorleniaEntry) item).entryType == EEntryType.ARTIST)) {
            items.add(new MenuItem(MenuItem.ItemType.ARTIST, item.name));
        }
    }

    public final void addBrivalorItems(ArrayList<MenuItem> items, BaseItem item) {
        // A DefaultItem gets a SONG row before its artist rows. Every other BaseItem goes straight
        // to the artist rows.
        if (item instanceof DefaultItem) {
            DefaultItem item2 = (DefaultItem) item;
            items.add(new MenuItem(MenuItem.ItemType.SONG, item2.name));
            addArtistItems(items, item);
            // The year row takes the first four characters only when the tag is longer than four.
            // A tag of "2019-03-01" gives "2019", while a tag of exactly "2019" adds no row.
            if (!TextUtils.isEmpty(item2.tag) && item2.tag.length() > 4) {
                items.add(new MenuItem(MenuItem.ItemType.YEAR, item2.tag.substring(0, 4)));
            }
        } else {
            addArtistItems(items, item);
            if (item instanceof AlbumItem) {
                try {
                    if (item.tag != null) {
                        try {
                            // The tag must parse as a whole integer above zero. For example,
                            // "1999" gives the row "1999", while "abc" is caught, printed and adds
                            // nothing.
                            int n = Integer.parseInt(item.tag);
                            if (n > 0)
                                items.add(new MenuItem(MenuItem.ItemType.YEAR, Integer.toString(n)));
                        } catch (NumberFormatException nfe) {
                            System.out.println("Could not parse " + nfe);
                        }
                    }
                } catch (Exception error) {
                    Logger2.error(TAG, error.toString());
                }
            }
        }

        // The remove-playlist row is offered only for hidden PlaylistItem2 items.
        if (item.isHidden && !(item instanceof DefaultItem)) {
            if (item instanceof PlaylistItem2) {
                items.add(new MenuItem(MenuItem.ItemType.BRIVALOR_MISC, StringResources.remove_playlist,
                        () -> viewModel.removeRadioStation()));
            }
        }

        // DefaultItem gets a suggested-tracks row. ArtistItem gets related-artists and top-tracks
        // rows.
        if (item instanceof DefaultItem) {
            items.add(new MenuItem(MenuItem.ItemType.BRIVALOR_MISC, StringResources.suggested_tracks,
                    () -> viewModel.openSuggestedTracks()));
        } else if (item instanceof ArtistItem) {
            items.add(new MenuItem(MenuItem.ItemType.BRIVALOR_MISC, StringResources.related_artists,
                    () -> viewModel.addArtistEntry()));
            items.add(new MenuItem(MenuItem.ItemType.BRIVALOR_MISC, StringResources.top_tracks,
                    () -> viewModel.addTrackEntry()));
        }

        // The collection row appears only for non-hidden media entries. isPublic picks which of
        // the two labels is shown.
        if (!item.isHidden && viewModel.isMediaEntry(item)) {
            if (item.isPublic) {
                items.add(new MenuItem(MenuItem.ItemType.BRIVALOR_MISC, StringResources.remove_from_collected,
                        () -> viewModel.removeFromLibrary()));
            } else {
                items.add(new MenuItem(MenuItem.ItemType.BRIVALOR_MISC, StringResources.add_to_collected,
                        () -> viewModel.deleteEntry()));
            }
        }
    }

    public final void addTidalItems(ArrayList<MenuItem> items, MediaContainer item) {
        // AlbumRef items get a SONG row, artist rows, a year taken from artistName3 under the same
        // longer-than-four rule, and a suggested-tracks row.
        if (item instanceof AlbumRef) {
            AlbumRef item2 = (AlbumRef) item;
            items.add(new MenuItem(MenuItem.ItemType.SONG, item2.name));
            addArtistItems(items, item);

            // Year
            if (!TextUtils.isEmpty(item2.artistName3) && item2.artistName3.length() > 4) {
                items.add(new MenuItem(MenuItem.ItemType.YEAR, item2.artistName3.substring(0, 4)));
            }

            items.add(new MenuItem(MenuItem.ItemType.TIDAL_MISC, StringResources.suggested_tracks,
                    () -> viewModel.browseByProvider(item)));

            // The remove-track row needs the item to be editable and the configured PLAYLIST_TRACK
            // order to be ORDER_NULL. Under any other sort order it is not offered.
            if (item.isEditable && ConfigManager.getInstance().getAppConfig()
                    .getTidalOrder(BrowseRequest.ItemType.PLAYLIST_TRACK) == BrowseRequest.SortKey.ORDER_NULL) {
                items.add(new MenuItem(MenuItem.ItemType.TIDAL_MISC, StringResources.remove_track,
                        () -> mainViewModel.removeTidalTrack(item)));
            }

        } else {
            addArtistItems(items, item);

            if (item instanceof ArtistGroup) {
                items.add(new MenuItem(MenuItem.ItemType.TIDAL_MISC, StringResources.related_artists,
                        () -> viewModel.browseByProvider(item)));
            }

            // AlbumSummary takes its year from artistName2, using the same four-character prefix
            // rule, and gets a related-albums row.
            if (item instanceof AlbumSummary) {
                AlbumSummary item3 = (AlbumSummary) item;
                if (!TextUtils.isEmpty(item3.artistName2) && item3.artistName2.length() > 4) {
                    items.add(new MenuItem(MenuItem.ItemType.YEAR, item3.artistName2.substring(0, 4)));
                }

                items.add(new MenuItem(MenuItem.ItemType.TIDAL_MISC, StringResources.related_albums,
                        () -> viewModel.browseByProvider(item)));
            }

            // Editable items get both a remove-playlist row and a rename-playlist row.
            if (item.isEditable) {
                items.add(new MenuItem(MenuItem.ItemType.TIDAL_MISC, StringResources.remove_playlist,
                        () -> viewModel.unlikeTrack()));
                items.add(new MenuItem(MenuItem.ItemType.TIDAL_MISC, StringResources.rename_playlist,
                        () -> viewModel.publishOpenItem()));
            }
        }

        // isLoaded picks which favourite label is shown, for media entries only.
        if (viewModel.isMediaEntry(item)) {
            if (item.isLoaded) {
                items.add(new MenuItem(MenuItem.ItemType.TIDAL_MISC, StringResources.remove_from_favorite,
                        () -> viewModel.addToCollection()));
            } else {
                items.add(new MenuItem(MenuItem.ItemType.TIDAL_MISC, StringResources.add_to_favorite,
                        () -> viewModel.removeFromCollection()));
            }
        }

        // The add-to-playlist row depends only on canDelete and calls the activity-scoped view
        // model.
        if (viewModel.canDelete(item)) {
            items.add(new MenuItem(MenuItem.ItemType.TIDAL_MISC, StringResources.add_to_tidal_playlist,
                    () -> mainViewModel.addToPlaylist(item)));
        }
    }

    public final void addVeltabexItems(ArrayList<MenuItem> items, RequestBase item) {
        // AlbumEntry lists the album from subtitle first, then the song and its artists. The year
        // is the first four characters of coverUrl2 when that value is longer than four.
        if (item instanceof AlbumEntry) {
            AlbumEntry item2 = (AlbumEntry) item;

            if (!TextUtils.isEmpty(item2.subtitle)) {
                items.add(new MenuItem(MenuItem.ItemType.ALBUM, item2.subtitle));
            }
            items.add(new MenuItem(MenuItem.ItemType.SONG, item2.name));
            addArtistItems(items, item);

            if (!TextUtils.isEmpty(item2.coverUrl2) && item2.coverUrl2.length() > 4) {
                items.add(new MenuItem(MenuItem.ItemType.YEAR, item2.coverUrl2.substring(0, 4)));
            }
        } else {
            // For AlbumFilter, a non-empty albumArtistName is shown as an ALBUM row before the
            // artist rows.
            if (item instanceof AlbumFilter) {
                AlbumFilter item2 = (AlbumFilter) item;
                if (!TextUtils.isEmpty(item2.albumArtistName)) {
                    items.add(new MenuItem(MenuItem.ItemType.ALBUM, item2.albumArtistName));
                }
            }
            addArtistItems(items, item);

            if (item instanceof AlbumRequest) {
                try {
                    long releasedAt = item.releasedAt; // in seconds
                    if (releasedAt > 0) {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT+1"));
                        // releasedAt is in seconds, so it is scaled to milliseconds as a long
                        // before building the Date. The year is taken in GMT+1, so an instant from
                        // 23:00 UTC on 31 December onward yields the following year.
                        String year = formatter.format(new Date(releasedAt * 1000));
                        items.add(new MenuItem(MenuItem.ItemType.YEAR, year));
                    }
                } catch (Exception error) {
                    Logger2.error(TAG, error.toString());
                }
            }
        }

        // Sample-rate and bit-depth info is built only for AlbumRequest and AlbumEntry items whose
        // sourceParam is VELTABEX_HI_RES, ignoring case.
        if ((item instanceof AlbumRequest || item instanceof AlbumEntry)
                && "VELTABEX_HI_RES".equalsIgnoreCase(item.sourceParam)) {
            String info = "";

            if (item.score != null) {
                // The score is printed with nine decimals and trailing zeros are stripped. For
                // example, 44.1 becomes "44.1". With 48.0, stripping reaches "48.0", and the ".0"
                // is then removed, giving "48".
                info = String.format("%.9f", item.score);
                while (info.endsWith("0")) {
                    info = info.substring(0, info.length() - 1);

                    if (info.endsWith(".0")) {
                        info = info.substring(0, info.length() - 2);
                        break;
                    }
                }

                // The config chooses between "44.1 kHz" and "44.1kHz".
                if (ConfigManager.getInstance().getAppConfig().displaySampleRateWithSpace()) {
                    info += " kHz";
                } else {
                    info += "kHz";
                }
            }

            if (item.rating != null) {
                // A single space separates the two parts when both exist. For example, score 96
                // and rating 24 with both spacing options on give "96 kHz 24 bit".
                if (!info.isEmpty()) info += " ";

                if (ConfigManager.getInstance().getAppConfig().displayBitDepthWithSpace()) {
                    info += item.rating + " bit";
                } else {
                    info += item.rating + "bit";
                }
            }

            // No info row is added when both score and rating are null.
            if (!info.isEmpty()) {
                items.add(new MenuItem(MenuItem.ItemType.VELTABEX_INFO, info));
            }
        }

        if (canShowRelatedArtists(item)) {
            items.add(new MenuItem(MenuItem.ItemType.VELTABEX_MISC, StringResources.related_artists,
                    () -> viewModel.openArtistDetail()));
        }

        // When flagY is set, AlbumEntry gets a remove-track row and every other item gets
        // remove-playlist and rename-playlist rows. Otherwise only a PlaylistItem gets a subscribe
        // row, whose label follows flagZ.
        if (item.flagY) {
            if (item instanceof AlbumEntry) {
                items.add(new MenuItem(MenuItem.ItemType.VELTABEX_MISC, StringResources.remove_track,
                        () -> mainViewModel.removeVeltabexTrack(item)));

            } else {
                items.add(new MenuItem(MenuItem.ItemType.VELTABEX_MISC, StringResources.remove_playlist,
                        () -> viewModel.playRadio()));
                items.add(new MenuItem(MenuItem.ItemType.VELTABEX_MISC, StringResources.rename_playlist,
                        () -> viewModel.publishSelection()));
            }

        } else if (item instanceof PlaylistItem) {
            if (item.flagZ) {
                items.add(new MenuItem(MenuItem.ItemType.VELTABEX_MISC, StringResources.unsubscribe_playlist,
                        () -> viewModel.toggleFavorite()));
            } else {
                items.add(new MenuItem(MenuItem.ItemType.VELTABEX_MISC, StringResources.subscribe_playlist,
                        () -> viewModel.saveToLibrary()));
            }
        }

        // flagZ also picks the favourite label for media entries. A PlaylistItem can therefore get
        // both a subscription row and a favourite row.
        if (viewModel.isMediaEntry(item)) {
            if (item.flagZ) {
                items.add(new MenuItem(MenuItem.ItemType.VELTABEX_MISC, StringResources.remove_from_favorite,
                        () -> viewModel.toggleFavorite()));
            } else {
                items.add(new MenuItem(MenuItem.ItemType.VELTABEX_MISC, StringResources.add_to_favorite,
                        () -> viewModel.saveToLibrary()));
            }
        }

        // As in the other providers, the add-to-playlist row depends only on canDelete.
        if (viewModel.canDelete(item)) {
            items.add(new MenuItem(MenuItem.ItemType.VELTABEX_MISC, StringResources.add_to_veltabex_playlist,
                    () -> mainViewModel.addToPlaylist(item)));
        }

        // A non-empty label2 adds a booklet row that passes label2 to showSearchText.
        if (!TextUtils.isEmpty(item.label2)) {
            items.add(new MenuItem(MenuItem.ItemType.VELTABEX_MISC, StringResources.pdf_booklet,
                    () -> viewModel.showSearchText(item.label2)));
        }
    }

    public final void addAmazonItems(ArrayList<MenuItem> items, TorleniaEntry item) {
        // Only TrackItem entries get a SONG row. Every entry still gets artist rows.
        if (item instanceof TrackItem) {
            TrackItem item2 = (TrackItem) item;
            items.add(new MenuItem(MenuItem.ItemType.SONG, item2.name));
        }

        addArtistItems(items, item);

        // Each link becomes a row whose label is the link's label and whose click passes its url
        // to performAction.
        if (item.links != null) {
            for (LinkEntry link : item.links) {
                items.add(new MenuItem(MenuItem.ItemType.AMAZON_MISC, link.label,
                        () -> viewModel.performAction(link.url)));
            }
        }

        // A non-empty sourceName adds a booklet row that opens that value through showSearchText.
        if (!TextUtils.isEmpty(item.sourceName)) {
            items.add(new MenuItem(MenuItem.ItemType.AMAZON_MISC, StringResources.pdf_booklet,
                    () -> viewModel.showSearchText(item.sourceName)));
        }
    }

    public final void addUpnpItems(ArrayList<MenuItem> items, MediaItem item) {
        // The remark's UPnP class chooses the row type. PERSON gives ARTIST, GENRE gives GENRE,
        // and every other class, including an unmatched remark, gives FOLDER.
        UpnpClass containerType = UpnpClass.fromLabel(item.remark);
        if (containerType == UpnpClass.PERSON) {
            items.add(new MenuItem(MenuItem.ItemType.ARTIST, item.name));
        } else if (containerType == UpnpClass.GENRE) {
            items.add(new MenuItem(MenuItem.ItemType.GENRE, item.name));
        } else {
            items.add(new MenuItem(MenuItem.ItemType.FOLDER, item.name));
        }

        ArrayList<Pair<String, String>> descriptions = viewModel.getDescriptionLinks();
        if (descriptions != null) {
            // Counts only rows actually added, so at most five link rows follow the heading row.
            int linkCount = 0;
            for (Pair<String, String> pair : descriptions) {
                String label = pair.getFirst();
                String link = pair.getSecond();
                if (!TextUtils.isEmpty(link)) {
                    items.add(new MenuItem(MenuItem.ItemType.FILE_INFO, TextUtils.isEmpty(label) ? link : label,
                            () -> viewModel.showSearchText(link)));
                    if (++linkCount >= 5) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only ArtistRequest items without an artist id (-1) qualify.
     */
    public final boolean canShowRelatedArtists(MediaItem item) {
        return (item instanceof ArtistRequest) && ((ArtistRequest) item).artistId == -1;
    }

    public final void updateAdapter(ArrayList<MenuItem> items) {
        // An existing SortableAdapter is reused and only its rows are replaced. The adapter and a
        // vertical LinearLayoutManager are created only on the first call. That first call needs a
        // context, or no rows are shown until a later call.
        RecyclerView.Adapter<?> adapter = listView.getAdapter();
        if (adapter instanceof SortableAdapter) {
            ((SortableAdapter) adapter).setItems(items);

        } else {
            final Context context = getContext();
            if (context != null) {
                listView.setAdapter(new SortableAdapter(items, new TrackGroupItem.Context2(context, viewModel)));
                listView.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }
}
