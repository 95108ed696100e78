/*
 * Shows two playlists in one screen: the renderer queue in recyclerView and a second list in
 * amazonRecyclerView. Both are driven by LiveData from the shared AppSettings, from
 * NowPlayingState and from an activity-scoped PlaylistViewModel. resumeViewModel subscribes every
 * observer field to the view lifecycle owner, and pauseViewModel removes them; the observing flag
 * pairs the two. Most observers either forward a value to the view model or recompute the toolbar:
 * edit, clear, swap, save and load groups, plus the two "n/total" counters. Each list's adapter is
 * built lazily on its first delivered list, restoring scroll state kept on the view model.
 * overlapChecker hides the swap group whenever it would overlap the buttons to its left.
 */
package com.drataro.upnpcontroller.view.playlist;

import app.ConfigManager;
import app.NowPlayingState;
import app.device.SourceType;
import app.drag.DragSwipeCallback;
import app.drag.ItemMoveAdapter;
import app.browse2.MediaItem;
import app.browse2.QueueItem;
import app.model.Listener;
import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import util.log.Logger2;
import util.log.UiUtils;
import app.playlist.AlbumViewHolder;
import app.playlist.PlaylistAlbumViewHolder;
import app.playlist.PlaylistSongViewHolder;
import app.playlist.PlaylistSongViewHolder2;
import app.playlist2.PlaylistViewModel;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drataro.upnpcontroller.widget.ExtendPressView;
import com.drataro.upnpcontroller.widget.LuminFastScrollRecyclerView;
import com.drataro.upnpcontroller.widget.MultiTypeAdapter;
import com.drataro.upnpcontroller.widget.BooleanStateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Objects;

public class PlaylistFragment extends Fragment implements Listener {
    /**
     * Log tag passed to every Logger2 call in this class.
     */
    public static final String TAG = "com.drataro.upnpcontroller.view.playlist.b1";

    /**
     * Optional spacer views; the padding helpers check them for null before use, so layouts
     * without them still work.
     */
    public View nowPlayingPaddingTop;
    public View nowPlayingPaddingBottom;
    public View nowPlayingExPaddingBottom;
    /**
     * setTopControlsHidden always shows exactly one of these two groups and hides the other with
     * GONE.
     */
    public View topControlGroup;
    public View bottomControlGroup;

    /**
     * Its global layout callback, registered in registerLayoutListener, reruns overlapChecker once
     * this marker has a non-zero width.
     */
    public View leftBtnMarker;    // for layout calculation
    /**
     * Generation number for layout listeners: each registration captures a new value, and
     * bumpRefreshCounter makes every earlier listener stale so it removes itself.
     */
    public int refreshCounter;
    /**
     * Each helper is created together with its list's adapter, because the view holder factories
     * receive it before it is attached to the RecyclerView.
     */
    public ItemTouchHelper listTouchHelper;
    public ItemTouchHelper amazonTouchHelper;

    public RecyclerView recyclerView;
    public RecyclerView amazonRecyclerView;

    public ImageView editButton;
    public View editGroup;
    public ExtendPressView editExtendPress;
    public ImageView clearButton;
    public View clearGroup;
    public ExtendPressView clearExtendPress;
    public ImageView swapButton;
    public ImageView swapButton2;
    public View swapBackground;
    public View swapGroup;
    public ExtendPressView swapExtendPress;
    public ImageView saveButton;
    public View saveGroup;
    public ExtendPressView saveExtendPress;
    public ImageView loadButton;
    public View loadGroup;
    public ExtendPressView loadExtendPress;
    public TextView nowPlayingText;
    public View nowPlayingGroup;
    public ExtendPressView nowPlayingExtendPress;
    public TextView amazonPlayingText;
    public View amazonPlayingGroup;

    /**
     * Both stay null until their list first arrives; after that, new lists go through setItems
     * instead of a rebuild, unless the RecyclerView lost its adapter.
     */
    public MultiTypeAdapter listAdapter;
    public MultiTypeAdapter amazonAdapter;

    /**
     * Bundle keys for the two layout manager states, written in onSaveInstanceState and read back
     * in restoreListStates.
     */
    public final String listSaveKey = "LIST_TABLE_SAVE_KEY";
    public final String amazonListSaveKey = "AMAZON_LIST_TABLE_SAVE_KEY";
    /**
     * Only read by onResume on tablets; this class only ever sets it to true, through
     * markPendingResume.
     */
    public boolean pendingResume;
    /**
     * True while the observers are registered, so resumeViewModel cannot add them twice and
     * pauseViewModel does nothing when they are absent.
     */
    public boolean observing;
    public PlaylistViewModel viewModel;
    public Dialog clearDialog;
    public Dialog amazonClearDialog;
    /**
     * Last playlistUpdated value acted on. It starts at 0, so a first delivered value of 0
     * triggers no reload.
     */
    public int playlistVersion;
    /**
     * Set in config from showTabletUI; on tablets onPause and onResume also stop and start
     * observation.
     */
    public boolean isTablet;
    /**
     * Carries the Boolean overlap result from overlapChecker to overlapObserver; swapOverlapping
     * holds the last value posted.
     */
    public final MutableLiveData swapOverlapLive = new MutableLiveData();
    public boolean swapOverlapping;
    /**
     * Finds the right edge (left plus measured width) of the furthest visible load, save or edit
     * button and flags overlap when the swap button starts before it. Example: load at left 10,
     * width 40 gives 50; save at left 60, width 40 gives 100; a swap button at left 90 overlaps,
     * since 0 < 90 < 100.
     */
    public Runnable overlapChecker = () -> {
        View vMark0 = loadButton;
        View vMark1 = saveButton;
        View vMark2 = editButton;
        int iClearMark = 0;
        for (View v : Arrays.asList(vMark0, vMark1, vMark2)) {
            if (v != null) {
                if (v.getVisibility() == View.VISIBLE) {
                    int x = v.getLeft() + v.getMeasuredWidth();
                    // Edges at or below 0 come from views not laid out yet and are ignored, so
                    // iClearMark stays 0 when nothing is measured.
                    if (x > 0) {
                        if (x > iClearMark) {
                            iClearMark = x;
                        }
                    }
                }
            }
        }
        int x = swapButton.getLeft();
        Logger2.debug(TAG, "btn mark x:" + iClearMark + " ivSwap x:" + x);
        // A swap button at x 0 (not laid out) never counts as overlapping, which also covers the
        // case where iClearMark is 0.
        final boolean overlap = x > 0 && x < iClearMark;
        // Posts only on a change, so repeated calls from the update methods do not keep re-firing
        // overlapObserver and updateSwapVisibility.
        if (overlap != swapOverlapping) {
            swapOverlapping = overlap;
            swapOverlapLive.postValue(overlap);
        }
    };

    /**
     * null means no renderer: the view model is reset, mode cleared and the lists emptied. Any
     * non-null UUID, even an empty one, turns the filter off and reloads the playlist.
     */
    public final Observer rendererUuidObserver = (Observer<String>) s -> {
        if (s == null) {
            viewModel.reset();
            viewModel.clearAmazonMode();
            viewModel.clearAll();
        } else {
            viewModel.setFilterOff();
            viewModel.loadPlaylistData();
        }
        updateLoadSaveVisibility();
        // Must be set before updateMusicPanelPadding, which reads rendererActive. An empty string
        // reaches the reload branch above yet leaves rendererActive false, so the padding stays
        // hidden.
        viewModel.rendererActive = !TextUtils.isEmpty(s);
        updateMusicPanelPadding();
    };

    /**
     * o is an Integer compared with the int playlistVersion, so it is unboxed and compared by
     * value. The view model reloads only when the version number actually changes.
     */
    public final Observer playlistUpdatedObserver = (Observer<Integer>) o -> {
        if(o != null) {
            if (o != playlistVersion) {
                Logger2.debug(TAG, "playlistUpdatedObserver");
                playlistVersion = o;
                viewModel.loadPlaylistData();
            }
        }
    };

    /**
     * A new current media item and a new renderer song id both only ask the view model to resync
     * the current index, which later arrives through currentIndexLive.
     */
    public final Observer currentMediaObserver = (Observer<MediaItem>) mediaItem -> {
        viewModel.syncCurrentIndex();
    };

    public final Observer rendererSongIdObserver = (Observer<Integer>) integer ->
            viewModel.syncCurrentIndex();

    /**
     * null values are skipped; only an explicit true or false reaches the view model.
     */
    public final Observer groupByAlbumObserver = (Observer<Boolean>) aBoolean -> {
        if (aBoolean != null) {
            viewModel.setGroupByAlbum(aBoolean);
        }
    };

    /**
     * The same instance observes doubleTapPlaylistLive, playlistShowTrackNumLive,
     * artworkShadowLive and groupingLive. Any non-null change redraws every row of both lists,
     * because each of these alters how a row is bound.
     */
    public final Observer playlistLayoutObserver = (Observer<Boolean>) aBoolean -> {
        if (aBoolean != null) {
            RecyclerView.Adapter adapter = listAdapter;
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        if (aBoolean != null) {
            RecyclerView.Adapter adapter = amazonAdapter;
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    };

    /**
     * Same full redraw of both lists, triggered by steamIconLocationLive.
     */
    public final Observer steamIconObserver = (Observer<Integer>) info -> {
        if(info != null) {
            RecyclerView.Adapter adapter = listAdapter;
            if(adapter != null) adapter.notifyDataSetChanged();
        }
        if(info != null) {
            RecyclerView.Adapter adapter = amazonAdapter;
            if(adapter != null) adapter.notifyDataSetChanged();
        }
    };

    /**
     * true (panel at bottom) shows the top controls and hides the bottom ones; both padding
     * helpers then re-read the setting from AppSettings rather than using this value.
     */
    public final Observer musicPanelObserver = (Observer<Boolean>) aBoolean -> {
        if(aBoolean != null) {
            setTopControlsHidden(!aBoolean);
            updateMusicPanelPadding();
            updateExPaddingVisibility();
        }
    };

    public final Observer fullScreenObserver = (Observer<Boolean>) aBoolean -> {
        if(aBoolean != null) {
            updateExPaddingVisibility();
        }
    };

    /**
     * Runs on any change of playlistSavePresentLive, null included, because the load button
     * depends on whether a saved playlist exists.
     */
    public final Observer playlistSaveObserver = (Observer<Boolean>) aBoolean -> {
        updateLoadSaveVisibility();
    };

    /**
     * Renders the view model's item list. The copy gives the adapter its own ArrayList, separate
     * from the LiveData value. When no context is attached, the adapter step is skipped but the
     * toolbar below is still refreshed.
     */
    public final Observer localPlaylistObserver = (Observer<ArrayList>) mediaItemArrayList -> {
        Context context = getContext();
        if(context != null) {
            ArrayList<MediaItem> items = mediaItemArrayList == null ? null : new ArrayList<>(mediaItemArrayList);
            // After onDestroyView the listAdapter field survives while the new RecyclerView has no
            // adapter, so this check makes the else branch rebuild everything for the new view.
            if (listAdapter != null && recyclerView.getAdapter() != null) {
                Logger2.debug(TAG, "albumSongListObserver redraw");
                listAdapter.setItems(items);
            } else {
                Logger2.debug(TAG, "albumSongListObserver init");
                // Handed to DragSwipeCallback. When it runs, it clears viewModel.detached and
                // passes the adapter's getSize and getItemCount2 to moveItem before refreshing the
                // rows.
                Runnable completeCallback = new Runnable() {
                    @Override
                    public void run() {
                        // notify view model
                        viewModel.detached = false;
                        ItemMoveAdapter adapter = listAdapter;
                        if (Objects.nonNull(adapter)) {
                            viewModel.moveItem(adapter.getSize(), adapter.getItemCount2());
                            adapter.notifyDataChanged();
                        }
                    }
                };
                // The helper is created first because createLocalViewHolders passes it into every
                // view holder factory.
                listTouchHelper = new ItemTouchHelper(new DragSwipeCallback(completeCallback));
                MultiTypeAdapter adapter = new MultiTypeAdapter(items, createLocalViewHolders(context, viewModel, listTouchHelper));
                listAdapter = adapter;
                RecyclerView rv = recyclerView;
                rv.setAdapter(adapter);
                LinearLayoutManager lm = new LinearLayoutManager(context);
                // State comes from restoreListStates or a previous view and is applied before
                // setLayoutManager, so the first layout already uses the restored scroll position.
                Parcelable state = viewModel.savedState;
                if (state != null) {
                    lm.onRestoreInstanceState(state);
                }
                rv.setLayoutManager(lm);
                // Attached only after the adapter and layout manager are set on rv.
                listTouchHelper.attachToRecyclerView(rv);
            }
        }
        updateEditGroupVisibility(mediaItemArrayList);
        updateClearButtonVisibility();
        updateLoadSaveVisibility();
        // The counter total uses rawItems, not the displayed list, which can contain group header
        // items. Example: 12 raw songs with index 3 shows "4/12".
        ArrayList<MediaItem> valid = viewModel.rawItems;
        updateNowPlayingCounter(viewModel.currentIndexLive.getValue(), valid == null ? null : valid.size());
        updateSourceIcons();
        updateSwapVisibility();
    };

    /**
     * Redraws every row, not only the old and new ones, so the current row marking moves, then
     * updates the counter.
     */
    public final Observer playlistIndexObserver = (Observer<Integer>) o -> {
        RecyclerView.Adapter adapter = listAdapter;
        if (adapter != null) adapter.notifyDataSetChanged();
        ArrayList<MediaItem> valid = viewModel.rawItems;
        updateNowPlayingCounter(o, valid == null ? null : valid.size());
    };

    /**
     * Runs on filterVisibleLive; rows are redrawn and every toolbar group that depends on that
     * flag is recomputed.
     */
    public final Observer editModeObserver = (Observer<Boolean>) aBoolean -> {
        RecyclerView.Adapter adapter = listAdapter;
        if (adapter != null) adapter.notifyDataSetChanged();
        updateClearButtonVisibility();
        updateLoadSaveVisibility();
        updateSourceIcons();
        updateSwapVisibility();
    };

    /**
     * Scroll request for the local list, observed on viewModel.amazonIndexLive. When the target
     * has a group header above it and the group fits on screen, it scrolls to the header instead.
     */
    public final Observer scrollToIndexObserver = (Observer<Integer>) integer -> {
        if (integer != null) {
            if (integer >= 0 && listAdapter != null && integer < listAdapter.getItemCount()) {
                int iActionIndex = integer;
                int i = viewModel.groupIndexAt(integer);
                if (i >= 0 && i < integer) {
                    // if the group from its header down to the target fits on screen, scroll to the header instead
                    RecyclerView rv = recyclerView;
                    ArrayList<MediaItem> list = (ArrayList<MediaItem>) viewModel.itemsLive.getValue();
                    // h is 0 before the first measure pass, and then the plain target index is
                    // used.
                    int h = rv == null ? 0 : rv.getMeasuredHeight();
                    if (list != null && h > 0) {
                        float groupHeight = 0;
                        Resources rr = getResources();
                        float shorterHeight = rr.getDimension(DimensionIds.playlist_shorter_item_height);
                        float itemHeight = rr.getDimension(DimensionIds.playlist_item_height);
                        MediaItem item = list.get(i);
                        // Height estimate: the header row counts as a full item, and each later
                        // row up to the target adds a full item when its album is non-empty and
                        // differs from the header's, or a shorter one otherwise. Example: item 72,
                        // shorter 56, header at 5, target 8, same album gives 72 + 3 * 56 = 240.
                        if (item instanceof QueueItem) {
                            String album = item.albumName;
                            groupHeight = itemHeight;
                            for (int j = i + 1; j <= integer; ++j) {
                                MediaItem m = list.get(j);
                                String a = m.albumName;
                                if (!TextUtils.isEmpty(a) && !a.equals(album)) {
                                    groupHeight += itemHeight;
                                } else {
                                    groupHeight += shorterHeight;
                                }
                            }
                        }
                        // A header that is not a QueueItem leaves groupHeight at 0, so the target
                        // itself is used. Half a short row of slack is allowed, so with h 600, 240
                        // <= 628 and the scroll goes to the header.
                        if (groupHeight != 0) {
                            if (groupHeight <= h + shorterHeight / 2) {
                                iActionIndex = i;
                            }
                        }
                    }
                }
                RecyclerView rv = recyclerView;
                RecyclerView.LayoutManager lm = rv != null ? rv.getLayoutManager() : null;
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(iActionIndex, 0);
                }
            }
            // Posting null consumes the request, so re-registration, which redelivers the last
            // value, does not scroll again; the null that comes back is ignored by the outer
            // check.
            viewModel.amazonIndexLive.postValue(null);
        }
    };

    /**
     * Only Boolean.TRUE shows the confirmation, and the clearDialog guard keeps it to one at a
     * time; any other value dismisses an open one.
     */
    public final Observer clearDialogObserver = (Observer<Boolean>) aBoolean -> {
        Context context = getContext();
        if(context == null) return;
        final boolean showDialog = aBoolean == Boolean.TRUE;
        if(showDialog) {
            if(clearDialog == null) {
                int theme = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
                builder.setMessage(StringResources.clear_playlist_q);
                builder.setCancelable(true);
                builder.setNegativeButton(StringResources.no, null);
                builder.setPositiveButton(StringResources.yes, (dialog, which) -> {
                    viewModel.onClearPlaylist();
                });
                clearDialog = builder.create();
                // Runs after either button, since an AlertDialog dismisses itself on a button
                // click, and on cancel. It resets the request to null so a later redelivery does
                // not reopen the dialog.
                clearDialog.setOnDismissListener(dialogInterface -> {
                    clearDialog = null;
                    viewModel.confirmClearLive.postValue(null);
                });
                clearDialog.show();
            }
        } else {
            if(clearDialog != null) clearDialog.dismiss();
        }
    };

    /**
     * Same confirmation flow as clearDialogObserver, but for the second list through
     * confirmClearAmazonLive and onClearAmazonPlaylist.
     */
    public final Observer clearAmazonDialogObserver = (Observer<Boolean>) aBoolean -> {
        Context context = getContext();
        if(context == null) return;
        final boolean showDialog = aBoolean == Boolean.TRUE;
        if(showDialog) {
            if(amazonClearDialog == null) {
                int theme = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
                builder.setMessage(StringResources.clear_amazon_playlist_q);
                builder.setCancelable(true);
                builder.setNegativeButton(StringResources.no, null);
                builder.setPositiveButton(StringResources.yes, (dialog, which) -> {
                    viewModel.onClearAmazonPlaylist();
                });
                amazonClearDialog = builder.create();
                amazonClearDialog.setOnDismissListener(dialogInterface -> {
                    amazonClearDialog = null;
                    viewModel.confirmClearAmazonLive.postValue(null);
                });
                amazonClearDialog.show();
            }
        } else {
            if(amazonClearDialog != null) amazonClearDialog.dismiss();
        }
    };

    public final Observer overlapObserver = (Observer<Boolean>) aBoolean -> {
        updateSwapVisibility();
    };

    /**
     * Runs on NowPlayingState.volumeDragging; null counts as false. Only lists whose class
     * implements BooleanStateListener are told.
     */
    public final Observer scrollableObserver = (Observer<Boolean>) aBoolean -> {
        if(recyclerView instanceof BooleanStateListener) {
            ((BooleanStateListener) recyclerView).onStateChanged(aBoolean == Boolean.TRUE);
        }
        if(amazonRecyclerView instanceof BooleanStateListener) {
            ((BooleanStateListener) amazonRecyclerView).onStateChanged(aBoolean == Boolean.TRUE);
        }
    };

    public final Observer sourceObserver = (Observer<SourceType>) sourceType -> {
        viewModel.notifySourceChanged(sourceType);
    };

    /**
     * Switching between the two lists changes almost every toolbar group, so each one is
     * recomputed here, along with both counters and which list is visible.
     */
    public final Observer amazonSwapObserver = (Observer<Boolean>) aBoolean -> {
        boolean amazonMode = aBoolean == Boolean.TRUE;
        updateEditGroupVisibility((ArrayList<MediaItem>) viewModel.itemsLive.getValue());
        updateLoadSaveVisibility();
        updateClearButtonVisibility();
        ArrayList<MediaItem> valid = viewModel.rawItems;
        updateNowPlayingCounter(viewModel.currentIndexLive.getValue(), valid == null ? null : valid.size());
        // The second counter reads the list and index straight from AppSettings, not from the view
        // model.
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        ArrayList<MediaItem> amazonList = settings.amazonCurrentPlaylist.getValue();
        updateAmazonCounter(
                settings.amazonCurrentPlaylistIndex.getValue(),
                amazonList == null ? null : amazonList.size());
        updateListVisibility(amazonMode, viewModel.isFilterActive());
        updateSourceIcons();
        updateSwapVisibility();
    };

    /**
     * Observes shuffleLive; its non-null value is passed as the filterActive argument of
     * updateListVisibility and re-runs the same refresh as amazonSwapObserver.
     */
    public final Observer filterActiveObserver = (Observer<Boolean>) aBoolean -> {
        if (aBoolean != null) {
            updateListVisibility(viewModel.amazonModeLive.getValue() == Boolean.TRUE, aBoolean == Boolean.TRUE);
            ArrayList<MediaItem> valid = viewModel.rawItems;
            updateNowPlayingCounter(viewModel.currentIndexLive.getValue(), valid == null ? null : valid.size());
            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            ArrayList<MediaItem> playlist = settings.amazonCurrentPlaylist.getValue();
            updateAmazonCounter(
                    settings.amazonCurrentPlaylistIndex.getValue(),
                    playlist == null ? null : playlist.size());
            updateSourceIcons();
            updateSwapVisibility();
            updateEditGroupVisibility((ArrayList<MediaItem>) viewModel.itemsLive.getValue());
            updateLoadSaveVisibility();
            updateClearButtonVisibility();
        }
    };

    /**
     * Only forwards the raw settings list; the view model publishes its result on amazonItemsLive,
     * which amazonPlaylistLoadedObserver renders.
     */
    public final Observer amazonPlaylistObserver = (Observer<ArrayList>) mediaItemList -> {
        // ask view model to load the list
        viewModel.updateAmazonPlaylist(mediaItemList);
    };

    /**
     * Builds or refreshes the second list the same way localPlaylistObserver does, using
     * savedAmazonState and the second touch helper.
     */
    public final Observer amazonPlaylistLoadedObserver = (Observer<ArrayList>) mediaItemArrayList -> {
        Context context = getContext();
        if(context != null) {
            ArrayList<MediaItem> items = mediaItemArrayList == null ? null : new ArrayList<>(mediaItemArrayList);
            if (amazonAdapter != null && amazonRecyclerView.getAdapter() != null) {
                amazonAdapter.setItems(items);
            } else {
                Logger2.debug(TAG, "amazonCurrentPlaylistObserver init");
                Runnable completeCallback = new Runnable() {
                    @Override
                    public void run() {
                        // reordering is not reported for this list
                    }
                };
                amazonTouchHelper = new ItemTouchHelper(new DragSwipeCallback(completeCallback));
                MultiTypeAdapter adapter = new MultiTypeAdapter(items, createAmazonViewHolders(context, viewModel, amazonTouchHelper));
                amazonAdapter = adapter;
                RecyclerView rv = amazonRecyclerView;
                rv.setAdapter(adapter);
                LinearLayoutManager lm = new LinearLayoutManager(context);
                Parcelable state = viewModel.savedAmazonState;
                if (state != null) {
                    lm.onRestoreInstanceState(state);
                }
                rv.setLayoutManager(lm);
                amazonTouchHelper.attachToRecyclerView(rv);
            }
        }
        // The counter total is the settings list size, not the size of amazonItemsLive.
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        ArrayList<MediaItem> valid = settings.amazonCurrentPlaylist.getValue();
        updateAmazonCounter(settings.amazonCurrentPlaylistIndex.getValue(), valid == null ? null : valid.size());
        updateSourceIcons();
        updateSwapVisibility();
        updateClearButtonVisibility();
    };

    /**
     * A null index shows no counter and is sent to setPosition as -1. The full redraw moves the
     * current row marking.
     */
    public final Observer amazonIndexObserver = (Observer<Integer>) o -> {
        ArrayList<MediaItem> valid = ConfigManager.getInstance().getAppConfig().amazonCurrentPlaylist.getValue();

        updateAmazonCounter(o, valid == null ? null : valid.size());

        RecyclerView.Adapter adapter = amazonAdapter;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        viewModel.setPosition(o != null ? o.intValue() : -1);

        updateSourceIcons();
        updateSwapVisibility();
    };

    /**
     * Only an explicit FALSE leaves the second-list mode; null keeps the current mode.
     */
    public final Observer amazonSupportObserver = (Observer<Boolean>) aBoolean -> {
        if(aBoolean == Boolean.FALSE) {
            viewModel.clearAmazonMode();
        }
        updateSwapVisibility();
    };

    /**
     * Same header-aware scrolling as scrollToIndexObserver, applied to the second list through
     * amazonGroupIndex and amazonItemsLive; the request is consumed through amazonPositionLive.
     */
    public final Observer amazonScrollObserver = (Observer<Integer>) integer -> {
        if (integer != null) {
            if (integer >= 0 && amazonAdapter != null && integer < amazonAdapter.getItemCount()) {
                int iActionIndex = integer;
                int i = viewModel.amazonGroupIndex(integer);
                if (i >= 0 && i < integer) {
                    // if the group from its header down to the target fits on screen, scroll to the header instead
                    RecyclerView rv = amazonRecyclerView;
                    ArrayList<MediaItem> list = (ArrayList<MediaItem>) viewModel.amazonItemsLive.getValue();
                    int h = rv == null ? 0 : rv.getMeasuredHeight();
                    if (list != null && h > 0) {
                        float groupHeight = 0;
                        Resources rr = getResources();
                        float shorterHeight = rr.getDimension(DimensionIds.playlist_shorter_item_height);
                        float itemHeight = rr.getDimension(DimensionIds.playlist_item_height);
                        MediaItem item = list.get(i);
                        if (item instanceof QueueItem) {
                            String album = item.albumName;
                            groupHeight = itemHeight;
                            for (int j = i + 1; j <= integer; ++j) {
                                MediaItem m = list.get(j);
                                String a = m.albumName;
                                if (!TextUtils.isEmpty(a) && !a.equals(album)) {
                                    groupHeight += itemHeight;
                                } else {
                                    groupHeight += shorterHeight;
                                }
                            }
                        }
                        if (groupHeight != 0) {
                            if (groupHeight <= h + shorterHeight / 2) {
                                iActionIndex = i;
                            }
                        }
                    }
                }
                RecyclerView rv = amazonRecyclerView;
                RecyclerView.LayoutManager lm = rv != null ? rv.getLayoutManager() : null;
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(iActionIndex, 0);
                }
            }
            viewModel.amazonPositionLive.postValue(null);
        }
    };

    /**
     * Maps item class to view holder factory: QueueItem rows get the album factory and the null
     * key holds the other factory. A LinkedHashMap accepts the null key and keeps this insertion
     * order.
     */
    public LinkedHashMap createLocalViewHolders(Context context, PlaylistViewModel viewModel, ItemTouchHelper touchHelper) {
        LinkedHashMap map = new LinkedHashMap();
        map.put(QueueItem.class, new AlbumViewHolder.AlbumViewHolderFactory(context, viewModel, touchHelper));
        map.put(null, new PlaylistSongViewHolder2.GroupedViewHolderFactory(context, viewModel, touchHelper));
        return map;
    }

    /**
     * Same map shape as createLocalViewHolders, but with the PlaylistAlbumViewHolder and
     * PlaylistSongViewHolder factories for the second list.
     */
    public LinkedHashMap createAmazonViewHolders(Context context, PlaylistViewModel viewModel, ItemTouchHelper touchHelper) {
        LinkedHashMap map = new LinkedHashMap();
        map.put(QueueItem.class, new PlaylistAlbumViewHolder.PlaylistAlbumViewHolderFactory(context, viewModel, touchHelper));
        map.put(null, new PlaylistSongViewHolder.PlaylistSongViewHolderFactory(context, viewModel, touchHelper));
        return map;
    }

    /**
     * Saved states are parked on the view model, which outlives this view, until the list
     * observers build their layout managers. getParcelable returns null for an absent key, and
     * then no restore happens.
     */
    public final void restoreListStates(Bundle savedInstanceState) {
        viewModel.savedState = savedInstanceState.getParcelable(listSaveKey);
        viewModel.savedAmazonState = savedInstanceState.getParcelable(amazonListSaveKey);
    }

    /**
     * Shows the current mode's icon by sliding icons with translationY: the active one sits at 0
     * while the other is moved up by the list's height and has its drawable cleared. Before the
     * list is measured the height is 0, so both icons sit at 0.
     */
    public final void updateSourceIcons() {
        final boolean amazonMode = viewModel.isAmazonPlaylistActive();
        Context context = getContext();
        if (context != null) {
            if (!amazonMode) {
                swapButton.setImageDrawable(null);
                swapButton2.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.tab_icon_amazon));
                swapButton2.setTranslationY(0.0F);
                swapButton.setTranslationY(-recyclerView.getMeasuredHeight());
                swapBackground.setTranslationY(-recyclerView.getMeasuredHeight());
            } else {
                swapButton.setImageResource(UiUtils.getThemeResourceId(context, ColorIds.button_icon_view_song));
                swapButton2.setImageDrawable(null);
                swapButton2.setTranslationY(-recyclerView.getMeasuredHeight());
                swapButton.setTranslationY(0.0F);
                swapBackground.setTranslationY(0.0F);
            }
        }
    }

    @Override
    public void onPageHidden() {
        // Stops observation before hideView, so no observer runs while the page is hidden.
        pauseViewModel();
        viewModel.hideView();
    }

    public void markPendingResume() {
        pendingResume = true;
    }

    /**
     * Null-checked because not every layout has both groups.
     */
    public void setTopControlsHidden(boolean hidden) {
        if (topControlGroup != null) {
            topControlGroup.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        if (bottomControlGroup != null) {
            bottomControlGroup.setVisibility(hidden ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes null when no renderer is active, which hides both spacers; otherwise the
     * musicPanelAtBottom setting picks the spacer.
     */
    private void updateMusicPanelPadding() {
        Boolean show = viewModel.rendererActive ? Boolean.valueOf(ConfigManager.getInstance().getAppConfig().getMusicPanelAtBottom()) : null;
        updatePaddingVisibility(show);
    }

    /**
     * null hides both spacers; true shows only the bottom one; false shows only the top one.
     * Nothing happens if either view is missing.
     */
    private void updatePaddingVisibility(Boolean atBottom) {
        if (nowPlayingPaddingTop == null || nowPlayingPaddingBottom == null) {
            return;
        }
        if (atBottom == null) {
            nowPlayingPaddingTop.setVisibility(View.GONE);
            nowPlayingPaddingBottom.setVisibility(View.GONE);
            return;
        }
        if (atBottom.booleanValue()) {
            nowPlayingPaddingTop.setVisibility(View.GONE);
            nowPlayingPaddingBottom.setVisibility(View.VISIBLE);
        } else {
            nowPlayingPaddingTop.setVisibility(View.VISIBLE);
            nowPlayingPaddingBottom.setVisibility(View.GONE);
        }
    }

    /**
     * The extra bottom spacer is visible only when the panel is at the bottom and full screen now
     * playing is enabled.
     */
    private void updateExPaddingVisibility() {
        AppSettings appSettings = ConfigManager.getInstance().getAppConfig();
        boolean musicPanelAtBottom = appSettings.getMusicPanelAtBottom();
        boolean fullScreenNowPlaying = appSettings.getShowFullScreenNowPlaying();
        View pad = nowPlayingExPaddingBottom;
        if(pad != null) {
            pad.setVisibility(musicPanelAtBottom && fullScreenNowPlaying ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPageShown() {
        // getViewLifecycleOwner throws IllegalStateException when the fragment has no view, so
        // showing a page before its view exists is logged rather than crashing, and showView still
        // runs.
        try {
            resumeViewModel();
        } catch (IllegalStateException e) {
            Logger2.warn(TAG, e.toString());
        }
        viewModel.showView();
    }

    /**
     * Example of the generation check: onResume registers listener 1, onPause bumps the counter to
     * 2, and the next onResume registers listener 3. On the next layout pass, listener 1 sees 1 !=
     * 3 and removes itself, and only listener 3 keeps running overlapChecker.
     */
    public final void registerLayoutListener() {
        if(leftBtnMarker != null) {
            try {
                int refreshCount = ++refreshCounter;
                leftBtnMarker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // a newer listener has been registered, drop this one
                        if (refreshCount != refreshCounter) {
                            try {
                                leftBtnMarker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } catch (Exception e) {
                                Logger2.error(TAG, e.toString());
                            }
                        } else {
                            final int w = leftBtnMarker.getMeasuredWidth();
                            if (w > 0) {
                                overlapChecker.run();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                Logger2.error(TAG, e.toString());
            }
        }
    }

    /**
     * Invalidates the current layout listener without registering a new one; it detaches itself on
     * the next layout pass.
     */
    public final void bumpRefreshCounter() {
        if (leftBtnMarker != null) {
            ++refreshCounter;
        }
    }

    /**
     * Edit controls appear only for a non-empty local list while the second list is not active.
     * INVISIBLE keeps their space, and overlapChecker reruns because the edit button's visibility
     * feeds it.
     */
    public final void updateEditGroupVisibility(ArrayList<MediaItem> list) {
        final boolean amazonMode = viewModel.amazonModeLive.getValue() == Boolean.TRUE;
        boolean show = list != null && !list.isEmpty() && !viewModel.isAmazonPlaylistActive();

        editGroup.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        overlapChecker.run();
    }

    /**
     * With no filter, toAmazon selects amazonRecyclerView. With the filter active the choice is
     * reversed, so toAmazon true shows recyclerView. INVISIBLE keeps both lists measured, and
     * updateSourceIcons relies on that height.
     */
    public final void updateListVisibility(boolean toAmazon, boolean filterActive) {
        if (!filterActive) {
            recyclerView.setVisibility(toAmazon ? View.INVISIBLE : View.VISIBLE);
            amazonRecyclerView.setVisibility(toAmazon ? View.VISIBLE : View.INVISIBLE);
        } else {
            recyclerView.setVisibility(toAmazon ? View.VISIBLE: View.INVISIBLE);
            amazonRecyclerView.setVisibility(toAmazon ? View.INVISIBLE : View.VISIBLE);
        }
        overlapChecker.run();
    }

    /**
     * Shows the 1-based position over the total, with the position text in the
     * playlist_playing_font_size size. Examples: index 3 of 12 gives "4/12"; an out-of-range index
     * 11 of 5 falls back to "1/5"; a count of 0 gives "1/0". A null on either side clears and
     * hides the counter.
     */
    public final void updateNowPlayingCounter(Integer currentIndex, Integer count) {
        View grpCounter = nowPlayingGroup;
        TextView tvCounter = nowPlayingText;
        if(currentIndex != null && count != null) {
            int total = count;
            if(total < 0) {
                total = 0;
            }
            int cur = currentIndex;
            if(cur < 0 || cur >= total) {
                cur = 0;
            }
            cur += 1;
            String s = Integer.toString(cur);
            final int iQueueIndexLength = s.length();
            s += "/" + total;
            SpannableString ss = new SpannableString(s);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan((int) getResources().getDimension(DimensionIds.playlist_playing_font_size));
            ss.setSpan(span, 0, iQueueIndexLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvCounter.setText(ss);
            // Counter text is still set when the second list is active, but the group is hidden
            // then.
            grpCounter.setVisibility(viewModel.isAmazonPlaylistActive() ? View.INVISIBLE : View.VISIBLE);
        } else {
            tvCounter.setText("");
            grpCounter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same formatting as updateNowPlayingCounter, for the second list; its group is visible only
     * while that list is active.
     */
    public final void updateAmazonCounter(Integer currentIndex, Integer count) {
        View grpCounter = amazonPlayingGroup;
        TextView tvCounter = amazonPlayingText;
        if(currentIndex != null && count != null) {
            int total = count;
            if(total < 0) {
                total = 0;
            }
            int cur = currentIndex;
            if(cur < 0 || cur >= total) {
                cur = 0;
            }
            cur += 1;
            String s = Integer.toString(cur);
            final int iQueueIndexLength = s.length();
            s += "/" + total;
            SpannableString ss = new SpannableString(s);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan((int) getResources().getDimension(DimensionIds.playlist_playing_font_size));
            ss.setSpan(span, 0, iQueueIndexLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvCounter.setText(ss);
            grpCounter.setVisibility(viewModel.isAmazonPlaylistActive() ? View.VISIBLE : View.INVISIBLE);
        } else {
            tvCounter.setText("");
            grpCounter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An overlap always hides the swap group. Otherwise it shows when the renderer feature is
     * enabled with a non-empty settings list, or while the second list is already active so the
     * user can switch back.
     */
    public final void updateSwapVisibility() {
        final boolean amazonMode = viewModel.amazonModeLive.getValue() == Boolean.TRUE;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        ArrayList<MediaItem> amazonPlaylist = settings.amazonCurrentPlaylist.getValue();
        boolean amazonEnabled = settings.isRendererAmazonEnable();
        boolean dataReady = amazonEnabled && amazonPlaylist != null && !amazonPlaylist.isEmpty();
        if(swapOverlapping) {
            Logger2.debug(TAG, "updateSwapBtnVisibility : vSwap overlap need hide");
            swapGroup.setVisibility(View.INVISIBLE);
        } else {
            Logger2.debug(TAG, "updateSwapBtnVisibility : dataReady=" + dataReady);
            swapGroup.setVisibility(dataReady || viewModel.isAmazonPlaylistActive() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * For the second list, the clear group hides only when its list is empty. For the local list,
     * it also hides while filterVisibleLive is TRUE. GONE frees the space, so overlapChecker
     * reruns.
     */
    public final void updateClearButtonVisibility() {
        boolean editMode = viewModel.filterVisibleLive.getValue() == Boolean.TRUE;
        boolean hideEditBtn;
        final boolean amazonMode = viewModel.amazonModeLive.getValue() == Boolean.TRUE;
        if(viewModel.isAmazonPlaylistActive()) {
            ArrayList<MediaItem> list = (ArrayList<MediaItem>) viewModel.amazonItemsLive.getValue();
            hideEditBtn = list == null || list.isEmpty();
        } else {
            ArrayList<MediaItem> list = (ArrayList<MediaItem>) viewModel.itemsLive.getValue();
            hideEditBtn = list == null || list.isEmpty() || editMode;
        }
        Logger2.debug(TAG, "updateClearBtnVisibility : hideEditButton=" + hideEditBtn);
        clearGroup.setVisibility(hideEditBtn ? View.GONE : View.VISIBLE);
        overlapChecker.run();
    }

    /**
     * Save needs the local list active, a renderer UUID, filterVisibleLive not TRUE and a
     * non-empty list. Load needs the same except a saved playlist instead of a non-empty list.
     * Both use INVISIBLE, then overlapChecker reruns.
     */
    public final void updateLoadSaveVisibility() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        final boolean editMode = viewModel.filterVisibleLive.getValue() == Boolean.TRUE;
        boolean rendererReady = settings.currentRendererUUID.getValue() != null && !editMode;
        ArrayList<MediaItem> list = (ArrayList<MediaItem>) viewModel.itemsLive.getValue();
        boolean listEmpty = list == null || list.isEmpty();
        boolean hasSaved = viewModel.isPlaylistSaved();
        final boolean amazonMode = viewModel.amazonModeLive.getValue() == Boolean.TRUE;
        boolean amazonActive = viewModel.isAmazonPlaylistActive();
        saveGroup.setVisibility(!amazonActive && rendererReady && !listEmpty ? View.VISIBLE : View.INVISIBLE);
        loadGroup.setVisibility(amazonActive || !rendererReady || !hasSaved ? View.INVISIBLE : View.VISIBLE);
        overlapChecker.run();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tablet and phone layouts are chosen by the same showTabletUI setting that config
        // stores in isTablet.
        View ret = inflater.inflate(ConfigManager.getInstance().getAppConfig().showTabletUI() ?
                LayoutIds.fragment_playlist_tablet : LayoutIds.fragment_playlist, container, false);
        // Order matters: config uses both the views found here and the view model obtained in
        // setupViewModel.
        findView(ret);
        setupViewModel();
        config(savedInstanceState);
        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observers are bound to the destroyed view's owner. Removing them and clearing the
        // observing flag lets resumeViewModel register them again for the next view.
        pauseViewModel();
        viewModel.hideView();
        // Keep the pending request so the next view shows the dialog again.
        if (clearDialog != null) {
            clearDialog.setOnDismissListener(null);
            clearDialog.dismiss();
            // Clearing the field lets the next view's clearDialogObserver create a fresh dialog
            // when the kept request is redelivered.
            clearDialog = null;
        }
        if (amazonClearDialog != null) {
            amazonClearDialog.setOnDismissListener(null);
            amazonClearDialog.dismiss();
            amazonClearDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only tablets stop observing here; phones use onPageHidden and onPageShown. Every pause
        // invalidates the current layout listener.
        if(isTablet) {
            pauseViewModel();
            viewModel.hideView();
        }
        bumpRefreshCounter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On tablets observation restarts only after markPendingResume was called; a fresh layout
        // listener is registered on every resume.
        if(isTablet && pendingResume) {
            resumeViewModel();
            viewModel.showView();
        }
        registerLayoutListener();
    }

    /**
     * Each list's scroll state is saved only once it has a layout manager, which is set on its
     * first delivered list; otherwise its key is left out of the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle args) {
        RecyclerView rv = recyclerView;
        if(rv != null) {
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            if(lm != null) {
                Parcelable state = rv.getLayoutManager().onSaveInstanceState();
                args.putParcelable(listSaveKey, state);
            }
        }
        rv = amazonRecyclerView;
        if(rv != null) {
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            if(lm != null) {
                Parcelable state = rv.getLayoutManager().onSaveInstanceState();
                args.putParcelable(amazonListSaveKey, state);
            }
        }
        super.onSaveInstanceState(args);
    }

    /**
     * Views absent from the chosen layout come back null; code using the extend-press, padding and
     * control-group views checks for that.
     */
    public void findView(View v) {
        recyclerView = v.findViewById(ViewIds.rv_list);
        amazonRecyclerView = v.findViewById(ViewIds.rv_amazon_list);

        editButton = v.findViewById(ViewIds.iv_edit);
        editGroup = v.findViewById(ViewIds.group_edit);
        editExtendPress = v.findViewById(ViewIds.v_edit_extend_press);

        clearButton = v.findViewById(ViewIds.iv_clear);
        clearGroup = v.findViewById(ViewIds.group_clear);
        clearExtendPress = v.findViewById(ViewIds.v_clear_extend_press);

        swapButton = v.findViewById(ViewIds.iv_swap);
        swapButton2 = v.findViewById(ViewIds.iv_swap2);
        swapBackground = v.findViewById(ViewIds.v_swap_bk);
        swapGroup = v.findViewById(ViewIds.group_swap);
        swapExtendPress = v.findViewById(ViewIds.v_swap_extend_press);

        saveButton = v.findViewById(ViewIds.iv_save);
        saveGroup = v.findViewById(ViewIds.group_save);
        saveExtendPress = v.findViewById(ViewIds.v_save_extend_press);
        loadButton = v.findViewById(ViewIds.iv_load);
        loadGroup = v.findViewById(ViewIds.group_load);
        loadExtendPress = v.findViewById(ViewIds.v_load_extend_press);

        nowPlayingText = v.findViewById(ViewIds.tv_now_playing);
        nowPlayingGroup = v.findViewById(ViewIds.group_now_playing);
        nowPlayingExtendPress = v.findViewById(ViewIds.v_now_playing_extend_press);
        amazonPlayingText = v.findViewById(ViewIds.tv_amazon_playing);
        amazonPlayingGroup = v.findViewById(ViewIds.group_amazon_playing);

        topControlGroup = v.findViewById(ViewIds.group_top_control);
        bottomControlGroup = v.findViewById(ViewIds.group_bottom_control);

        nowPlayingPaddingTop = v.findViewById(ViewIds.v_now_playing_padding_top);
        nowPlayingPaddingBottom = v.findViewById(ViewIds.v_now_playing_padding_bottom);
        nowPlayingExPaddingBottom = v.findViewById(ViewIds.v_now_playing_ex_padding_bottom);

        leftBtnMarker = v.findViewById(ViewIds.v_left_btn_marker);

    }

    public void config(Bundle savedInstanceState) {
        // setupViewModel may already have registered observers, but LiveData does not deliver
        // until the view owner is started, so these states are in place before any list is built.
        if(savedInstanceState != null) {
            restoreListStates(savedInstanceState);
        }
        if(recyclerView instanceof LuminFastScrollRecyclerView) {
            ((LuminFastScrollRecyclerView) recyclerView).setFastScrollEnabled(true);
        }
        isTablet = ConfigManager.getInstance().getAppConfig().showTabletUI();

        // Needs the view model set by setupViewModel, which does so only when an activity is
        // attached.
        viewModel.init();

        editButton.setOnClickListener(view -> {
            viewModel.toggleFilterVisibility();
        });
        // Each optional extend-press view is handed the button it belongs to.
        if(editExtendPress != null) {
            editExtendPress.setExtendView(editButton);
        }
        clearButton.setOnClickListener(view -> {
            viewModel.onClearPlaylistClick();
        });
        if(clearExtendPress != null) {
            clearExtendPress.setExtendView(clearButton);
        }
        swapButton.setOnClickListener(view -> { viewModel.toggleShuffle(); });
        if(swapExtendPress != null) {
            swapExtendPress.setExtendView(swapButton);
        }
        saveButton.setOnClickListener(view -> {
            viewModel.notifyPlaylistReady();
        });
        if(saveExtendPress != null) {
            saveExtendPress.setExtendView(saveButton);
        }
        loadButton.setOnClickListener(view -> {
            viewModel.notifyPlaylistAction();
        });
        if(loadExtendPress != null) {
            loadExtendPress.setExtendView(loadButton);
        }
        nowPlayingText.setOnClickListener(view -> {
            viewModel.syncCurrent();
        });
        if(nowPlayingExtendPress != null) {
            nowPlayingExtendPress.setExtendView(nowPlayingText);
        }
        amazonPlayingText.setOnClickListener(view -> {
            viewModel.scrollToCurrent();
        });

        // Sets the initial spacers and icons before any observer has delivered a value.
        updateMusicPanelPadding();
        updateExPaddingVisibility();

        updateSourceIcons();
    }

    /**
     * The provider is scoped to the activity, so the view model and its saved list states outlive
     * this view. When the activity is already resumed, observation starts at once, since no later
     * page-shown call may come.
     */
    public void setupViewModel() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            viewModel = new ViewModelProvider(activity).get(PlaylistViewModel.class);
            final boolean observeImmediately = activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
            if (observeImmediately) {
                resumeViewModel();
                viewModel.showView();
            }
        }
        // Top controls are shown when the music panel is at the bottom, matching
        // musicPanelObserver.
        setTopControlsHidden(!ConfigManager.getInstance().getAppConfig().getMusicPanelAtBottom());
    }

    /**
     * Must remove exactly the instances added in resumeViewModel; the observer fields are final,
     * so identity stays stable. playlistLayoutObserver is removed from each of its four sources.
     */
    public void pauseViewModel() {
        if(observing) {
            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            settings.currentRendererUUID.removeObserver(rendererUuidObserver);
            settings.playlistUpdated.removeObserver(playlistUpdatedObserver);
            settings.rendererCurrentMedia.removeObserver(currentMediaObserver);
            settings.rendererSongId.removeObserver(rendererSongIdObserver);
            settings.groupByAlbumInPlaylistLive.removeObserver(groupByAlbumObserver);
            settings.doubleTapPlaylistLive.removeObserver(playlistLayoutObserver);
            settings.playlistShowTrackNumLive.removeObserver(playlistLayoutObserver);
            settings.artworkShadowLive.removeObserver(playlistLayoutObserver);
            settings.steamIconLocationLive.removeObserver(steamIconObserver);
            settings.musicPanelAtBottomLive.removeObserver(musicPanelObserver);
            settings.showFullScreenNowPlaying.removeObserver(fullScreenObserver);
            settings.playlistSavePresentLive.removeObserver(playlistSaveObserver);
            settings.currentSource.removeObserver(sourceObserver);
            settings.amazonCurrentPlaylist.removeObserver(amazonPlaylistObserver);
            settings.amazonCurrentPlaylistIndex.removeObserver(amazonIndexObserver);
            settings.currentRendererAmazonSupportAndEnable.removeObserver(amazonSupportObserver);

            viewModel.itemsLive.removeObserver(localPlaylistObserver);
            viewModel.currentIndexLive.removeObserver(playlistIndexObserver);
            viewModel.filterVisibleLive.removeObserver(editModeObserver);
            viewModel.amazonIndexLive.removeObserver(scrollToIndexObserver);
            viewModel.confirmClearLive.removeObserver(clearDialogObserver);
            viewModel.confirmClearAmazonLive.removeObserver(clearAmazonDialogObserver);

            viewModel.groupingLive.removeObserver(playlistLayoutObserver);
            viewModel.amazonModeLive.removeObserver(amazonSwapObserver);
            viewModel.shuffleLive.removeObserver(filterActiveObserver);
            viewModel.amazonItemsLive.removeObserver(amazonPlaylistLoadedObserver);
            viewModel.amazonPositionLive.removeObserver(amazonScrollObserver);

            NowPlayingState.getInstance().volumeDragging.removeObserver(scrollableObserver);
            swapOverlapLive.removeObserver(overlapObserver);

            observing = false;
        }
    }

    /**
     * Uses the view lifecycle owner, so observers stop with the view. When an owner becomes
     * active, LiveData delivers each source's latest value, which is why one-shot requests are
     * reset to null after use.
     */
    public void resumeViewModel() {
        if(!observing) {
            LifecycleOwner uiOwner = getViewLifecycleOwner();

            AppSettings settings = ConfigManager.getInstance().getAppConfig();
            settings.currentRendererUUID.observe(uiOwner, rendererUuidObserver);
            settings.playlistUpdated.observe(uiOwner, playlistUpdatedObserver);
            settings.rendererCurrentMedia.observe(uiOwner, currentMediaObserver);
            settings.rendererSongId.observe(uiOwner, rendererSongIdObserver);
            settings.groupByAlbumInPlaylistLive.observe(uiOwner, groupByAlbumObserver);
            settings.doubleTapPlaylistLive.observe(uiOwner, playlistLayoutObserver);
            settings.playlistShowTrackNumLive.observe(uiOwner, playlistLayoutObserver);
            settings.artworkShadowLive.observe(uiOwner, playlistLayoutObserver);
            settings.steamIconLocationLive.observe(uiOwner, steamIconObserver);
            settings.musicPanelAtBottomLive.observe(uiOwner, musicPanelObserver);
            settings.showFullScreenNowPlaying.observe(uiOwner, fullScreenObserver);
            settings.playlistSavePresentLive.observe(uiOwner, playlistSaveObserver);
            settings.currentSource.observe(uiOwner, sourceObserver);
            settings.amazonCurrentPlaylist.observe(uiOwner, amazonPlaylistObserver);
            settings.amazonCurrentPlaylistIndex.observe(uiOwner, amazonIndexObserver);
            settings.currentRendererAmazonSupportAndEnable.observe(uiOwner, amazonSupportObserver);

            viewModel.itemsLive.observe(uiOwner, localPlaylistObserver);
            viewModel.currentIndexLive.observe(uiOwner, playlistIndexObserver);
            viewModel.filterVisibleLive.observe(uiOwner, editModeObserver);
            viewModel.amazonIndexLive.observe(uiOwner, scrollToIndexObserver);
            viewModel.confirmClearLive.observe(uiOwner, clearDialogObserver);
            viewModel.confirmClearAmazonLive.observe(uiOwner, clearAmazonDialogObserver);

            viewModel.groupingLive.observe(uiOwner, playlistLayoutObserver);
            viewModel.amazonModeLive.observe(uiOwner, amazonSwapObserver);
            viewModel.shuffleLive.observe(uiOwner, filterActiveObserver);
            viewModel.amazonItemsLive.observe(uiOwner, amazonPlaylistLoadedObserver);
            viewModel.amazonPositionLive.observe(uiOwner, amazonScrollObserver);

            NowPlayingState.getInstance().volumeDragging.observe(uiOwner, scrollableObserver);
            swapOverlapLive.observe(uiOwner, overlapObserver);

            observing = true;
        }
    }
}
