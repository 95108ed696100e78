/*
 * Keeps the state behind a playlist picker that adds the current browse screen's content to a
 * named playlist. load() stores a TIDAL or VELTABEX request, takes that source's cached playlist
 * list into dataItems, and rebuilds keys from it in the same order, so a row position indexes both
 * lists. The row holder calls isPressed/release to allow one pressed row at a time, isSelected to
 * mark the row matching the request payload, and onItemClick, which leads through playByName to
 * playTidal or playVeltabex. Those add to an existing playlist when the clicked name matches one,
 * or else create a playlist with that name.
 */
package app.browse3;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.NowPlayingState;

import app.browse2.AlbumEntry;
import app.browse2.AlbumRef;
import app.browse2.AlbumRequest;
import app.browse2.AlbumSummary;
import app.browse2.ArtistRequest;
import app.browse2.BrowsePage;
import app.browse2.MediaItem;
import app.browse2.PlaylistItem;
import app.browse2.PlaylistRequest;

import app.model.Callback2;

import app.playback.DataLoader;

import app.playlist.StringViewHolder;

import app.veltabex.mapper.VeltabexBrowser;

import com.drataro.upnpcontroller.data.EBrowseSort;

import java.util.ArrayList;
import java.util.Collections;

/**
 * UI state holder for the browser screen.
 */
public class BrowseViewModel4 extends ViewModel implements StringViewHolder.OnItemClickListener,
        StringViewHolder.SelectionChecker, StringViewHolder.TouchActionListener {

    /**
     * -1 means no row is pressed. isPressed claims a free slot for the first non-negative
     * position, and release frees it only for that same position: after isPressed(3), isPressed(5)
     * returns false until release(3).
     */
    public int selectedIndex = -1;

    /** Item keys list. */
    public ArrayList<String> keys;

    /** Screen request state. */
    public NowPlayingState.BrowseRequest screenRequest;

    /** Data list. */
    public ArrayList<? extends MediaItem> dataItems;

    /**
     * This class only posts true here, from the callbacks that load registers when no cached list
     * exists.
     */
    public MutableLiveData<Boolean> isBusy = new MutableLiveData<>();

    @Override
    public boolean isPressed(int position) {
        if (selectedIndex == -1) {
            if (position >= 0) {
                selectedIndex = position;
                return true;
            }
        }
        return false;
    }

    @Override
    public void release(int position) {
        if (selectedIndex == position) {
            selectedIndex = -1;
        }
    }

    /**
     * The position is ignored, so the playlist is chosen by its name alone.
     */
    @Override
    public void onItemClick(String name, int position) {
        playByName(name);
    }

    /**
     * The position indexes dataItems, which lines up with the row keys because load builds keys
     * from dataItems in order.
     */
    @Override
    public boolean isSelected(String name, int position) {
        if (dataItems == null) {
            return false;
        }
        if (position >= 0 && position < dataItems.size()) {
            MediaItem item = dataItems.get(position);
            boolean matched = false;
            // A Long target matches a PlaylistItem by playlistId, and a String target matches a
            // PlaylistRequest by playlistName. A null list or an out-of-range position gives
            // false.
            if (screenRequest != null && screenRequest.payload instanceof Long
                    && item instanceof PlaylistItem) {
                long targetId = (Long) screenRequest.payload;
                if (((PlaylistItem) item).playlistId == targetId) {
                    matched = true;
                }
            }

            // The String branch returns directly. payload cannot be both a Long and a
            // String, so the two checks never both apply.
            if (screenRequest != null && screenRequest.payload instanceof String
                    && item instanceof PlaylistRequest) {
                String targetName = (String) screenRequest.payload;
                return TextUtils.equals(((PlaylistRequest) item).playlistName, targetName);
            }
            return matched;
        }
        return false;
    }

    /**
     * Frees the pressed slot regardless of which row holds it, unlike release.
     */
    public void resetSelection() {
        selectedIndex = -1;
    }

    /**
     * An empty or null name returns before anything is posted.
     */
    public void playByName(String nameItem) {
        if (TextUtils.isEmpty(nameItem)) {
            return;
        }
        // Needs screenRequest to have been set by load(). hideKeyBoard is posted even when the
        // sort is neither TIDAL nor VELTABEX.
        NowPlayingState.getInstance().hideKeyBoard.postValue(true);

        // playTidal and playVeltabex always return true, so showPlaylistAddItemPopUp is always cleared for these
        // two sorts.
        if (screenRequest.sort == EBrowseSort.TIDAL) {
            if (playTidal(nameItem)) {
                NowPlayingState.getInstance().showPlaylistAddItemPopUp.postValue(null);
            }
        } else if (screenRequest.sort == EBrowseSort.VELTABEX) {
            if (playVeltabex(nameItem)) {
                NowPlayingState.getInstance().showPlaylistAddItemPopUp.postValue(null);
            }
        }

    }

    public final boolean playVeltabex(String nameItem) {
        // Looks up an existing playlist by name among PlaylistItem entries and uses its playlistId
        // as the id. With duplicate names, the first match wins.
        Long selectedUuid = null;
        if (dataItems != null) {
            for (MediaItem pInfo : dataItems) {
                if ((pInfo instanceof PlaylistItem)
                        && nameItem.equals(pInfo.name)) {
                    selectedUuid = ((PlaylistItem) pInfo).playlistId;
                    break;
                }
            }
        }
        // An existing playlist was found, so the tracks are added to it by id and errors reach
        // showApiError through the listener.
        if (selectedUuid != null) {
            long selectedId = selectedUuid;
            // Posts the result string to showApiError and drops null results.
            Callback2<String> listener = s -> {
                if (s != null) {
                    NowPlayingState.getInstance().showApiError.postValue(s);
                }
            };

            // The screen type decides the call. An ArtistRequest acts only when isTrack() holds,
            // and any other screen type does nothing yet still returns true.
            if (screenRequest.screen instanceof AlbumEntry) {
                VeltabexBrowser.getInstance().addTrackToPlaylist(selectedId, (AlbumEntry) screenRequest.screen, listener);
            } else if (screenRequest.screen instanceof AlbumRequest) {
                VeltabexBrowser.getInstance().loadAlbumTracks(selectedId, (AlbumRequest) screenRequest.screen, listener);
            } else if (screenRequest.screen instanceof ArtistRequest) {
                ArtistRequest req = (ArtistRequest) screenRequest.screen;
                if (req.isTrack()) {
                    // The tracks are fetched first, and the add happens in the callback. A null
                    // page adds nothing.
                    VeltabexBrowser.getInstance().loadBrowseItem(screenRequest.screen, page -> {
                        BrowsePage resp = (BrowsePage) page;
                        if (resp != null) {
                            VeltabexBrowser.getInstance().addTracksById(selectedId, resp.items, listener);
                        }
                    });
                }
            }
        } else {
            // No playlist has this name, so a new one is created under it from the same screen
            // content. No listener is given, so errors are not posted here.
            if (screenRequest.screen instanceof AlbumEntry) {
                VeltabexBrowser.getInstance().createPlaylist(nameItem, Collections.singletonList(screenRequest.screen));
            } else if (screenRequest.screen instanceof AlbumRequest) {
                VeltabexBrowser.getInstance().createPlaylistFromAlbum(nameItem, (AlbumRequest) screenRequest.screen);
            } else if (screenRequest.screen instanceof ArtistRequest) {
                ArtistRequest req = (ArtistRequest) screenRequest.screen;
                if (req.isTrack()) {
                    VeltabexBrowser.getInstance().loadBrowseItem(screenRequest.screen, page -> {
                        BrowsePage resp = (BrowsePage) page;
                        if (resp != null) {
                            VeltabexBrowser.getInstance().createPlaylist(nameItem, resp.items);
                        }
                    });
                }
            }
        }
        return true;
    }

    /**
     * Matches a PlaylistRequest by name and passes its playlistName to DataLoader as the playlist
     * id.
     */
    public final boolean playTidal(String nameItem) {
        String selectedUuid = null;
        if (dataItems != null) {
            for (MediaItem pInfo : dataItems) {
                if ((pInfo instanceof PlaylistRequest)
                        && nameItem.equals(pInfo.name)) {
                    selectedUuid = ((PlaylistRequest) pInfo).playlistName;
                    break;
                }
            }
        }
        if (selectedUuid != null) {
            if (screenRequest.screen instanceof AlbumRef) {
                DataLoader.getActiveInstance().addSingleTrack(selectedUuid, (AlbumRef) screenRequest.screen);
            } else if (screenRequest.screen instanceof AlbumSummary) {
                DataLoader.getActiveInstance().loadPlaylist(selectedUuid, (AlbumSummary) screenRequest.screen);
            }
        } else {
            // No match, so requestAll creates a playlist named nameItem. The callback reads
            // screenRequest when it runs, so a load() that happened in between changes which
            // screen is added. A null createdId adds nothing.
            DataLoader.getActiveInstance().requestAll(nameItem, null, createdId -> {
                if (createdId != null) {
                    if (screenRequest.screen instanceof AlbumRef) {
                        DataLoader.getActiveInstance().addSingleTrack(createdId, (AlbumRef) screenRequest.screen);
                    } else if (screenRequest.screen instanceof AlbumSummary) {
                        DataLoader.getActiveInstance().loadPlaylist(createdId, (AlbumSummary) screenRequest.screen);
                    }
                }
            });
        }
        return true;
    }

    public ArrayList<String> getItemKeys() {
        return keys;
    }

    /**
     * Null until load has accepted a request.
     */
    public EBrowseSort getSort() {
        return screenRequest != null ? screenRequest.sort : null;
    }

    public void hideLoading() {
        NowPlayingState.getInstance().showPlaylistAddItemPopUp.postValue(null);
    }

    public void load(NowPlayingState.BrowseRequest state) {
        // A rejected request leaves screenRequest and dataItems as they were, and only closes the
        // popup. keys are then rebuilt below from the old list.
        if (state == null || state.screen == null || (state.sort != EBrowseSort.VELTABEX && state.sort != EBrowseSort.TIDAL)) {
            NowPlayingState.getInstance().showPlaylistAddItemPopUp.postValue(null);
        } else {
            screenRequest = state;
            // Cleared first so a stale list is not kept when the new source returns null.
            dataItems = null;
            if (state.sort == EBrowseSort.TIDAL) {
                dataItems = DataLoader.getActiveInstance().getCachedItems();
                // A fetch is registered only when there is no cached list and DataLoader reports
                // nothing playing. The VELTABEX branch checks DataLoader too.
                if (dataItems == null && DataLoader.getActiveInstance().getPlaying() == null) {
                    DataLoader.getActiveInstance().onUiListenerAdded(data -> isBusy.postValue(true));
                }
            } else if (state.sort == EBrowseSort.VELTABEX) {
                dataItems = VeltabexBrowser.getInstance().getCurrentResults();
                if (dataItems == null && DataLoader.getActiveInstance().getPlaying() == null) {
                    VeltabexBrowser.getInstance().loadUserPlaylists(data -> isBusy.postValue(true));
                }

            }
        }

        // A null item keeps its slot as a null key, so positions stay aligned: [A, null, B] gives
        // keys ["A", null, "B"].
        if (dataItems != null) {
            keys = new ArrayList<>();
            for (MediaItem item : dataItems) {
                keys.add(item != null ? item.name : null);
            }
        } else {
            keys = null;
        }

    }


}
