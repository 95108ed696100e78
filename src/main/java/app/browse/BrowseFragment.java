/*
 * Runs the browse screen. It binds a view model shared across the activity to a header with sort
 * tabs, a search/filter field, a title, order, random and back buttons, and a multi-select bar,
 * and it swaps in one child fragment for the selected sort and display type. onCreateView must
 * call findView, then setupViewModel, then config, because listeners and observers dereference
 * both the views and the view model. The observers declared as fields are attached together in
 * resumeViewModel and detached together in pauseViewModel, and the isObserving flag keeps the two
 * calls paired. Many observers react to one-shot events from the app settings, NowPlayingState or
 * the view model, and post null back so the event does not repeat.
 */
package app.browse;

import app.browse2.TorleniaEntry;
import app.browse2.BrowsePage;
import app.browse2.BrowseRequest;
import app.browse2.BrowseRequest2;
import app.browse2.LocalItem;
import app.browse2.MediaItem;
import app.browse2.PlaylistRecord;
import app.browse3.BrowseViewModel3;
import app.model.Listener;
import app.model.SearchMode;
import app.model.SubscriptionType;
import app.resource.ColorIds;
import app.resource.DimensionIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ThemeColors;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import app.ConfigManager;
import app.NowPlayingState;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.view.DummyFragment;
import com.drataro.upnpcontroller.widget.BrowseSortBar;
import com.drataro.upnpcontroller.widget.BrowseSwitchBar;
import com.drataro.upnpcontroller.widget.BrowseSwitchBar.BrowseType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import util.log.DisplayUtils;
import util.log.Logger2;
import util.log.UiUtils;

/**
 * Implements Listener so that a hosting pager can report when this page is hidden or shown. Both
 * callbacks start or stop observation and are then passed on to the current child fragment when
 * that fragment is also a Listener.
 */
public class BrowseFragment extends Fragment implements Listener {
    /**
     * Log tag used with Logger2 in the editor-action handler and in onPageShown.
     */
    public static final String TAG = "n1.p3";

    /**
     * Comes from an activity-scoped ViewModelProvider in setupViewModel, so every fragment of the
     * same activity that asks for BrowseViewModel3 gets this instance. It is assigned only when
     * getActivity() returns an activity.
     */
    public BrowseViewModel3 viewModel;

    /**
     * Set only by markReadyToResume and never cleared here. On tablets, onResume starts
     * observation only after this flag is true.
     */
    public boolean resumeReady;
    /**
     * True between resumeViewModel and pauseViewModel. It stops the long observe and remove
     * sequences from running twice in a row when several lifecycle and page callbacks fire for the
     * same transition.
     */
    public boolean isObserving;
    /**
     * Read from config in onCreateView. It picks the tablet layout, lets the max button swap
     * icons, and makes onPause and onResume drive observation.
     */
    public boolean isTablet;

    /**
     * Each view reference below is filled by findView from the inflated layout. backButtonLayout,
     * backButtonIcon, undoBackButton and the now-playing padding views are null-checked where they
     * are used, so code that touches them must keep those checks.
     */
    public View touchView;
    public ImageView maxButton;
    public ImageView settingButton;
    public View bottomShadow;
    public View inputButton;
    /**
     * inputSelected and usbSelected mirror the selected state of the input and USB buttons, which
     * sit outside the sort bar. They are set by the button clicks and by inputSortObserver. They
     * are cleared when the sort bar reports another change or when sortListObserver finds the sort
     * no longer available.
     */
    public boolean inputSelected;
    public View usbButton;
    public boolean usbSelected;
    public BrowseSortBar sortBar;
    public BrowseSwitchBar switchBar;
    public TextInputLayout filterLayout;
    public EditText filterEdit;
    public ImageView searchFilterIcon;
    public View searchPrevButton;
    public View searchNextButton;
    public ImageView backButton;
    public ImageView orderButton;
    public TextView titleText;
    public TextView titleButton;
    public View progressGroup;
    public ImageView randomButton;
    public View randomGroup;
    public View multiSelectLayout;
    public View playNowButton;
    public View playNextButton;
    public View playLaterButton;
    public View replaceButton;
    public View selectAllButton;
    public View cancelButton;
    public View backButtonLayout;
    public View backButtonIcon;
    public View backButtonBackground;
    public View undoBackButton;
    public View undoBackButtonBackground;
    public View nowPlayingPaddingTop;
    public View nowPlayingPaddingBottom;
    public View nowPlayingExPaddingBottom;

    /**
     * The child fragment most recently built by showSortFragment. switchSort treats a
     * DummyFragment here as "nothing real shown", and the page hidden and shown callbacks are
     * forwarded to it.
     */
    public Fragment currentSortFragment;

    /**
     * lastSearchTime and lastSearchText let the editor-action handler drop a repeated search. The
     * time is taken from SystemClock.elapsedRealtime, in milliseconds.
     */
    public long lastSearchTime;
    public String lastSearchText;

    /**
     * Each dialog reference is non-null only while its dialog exists. Its dismiss listener sets it
     * back to null, so the next show event builds a fresh dialog instead of reusing a dismissed
     * one.
     */
    public Dialog replaceDialog;
    public Dialog randomQueueDialog;

    /**
     * progressBar and progressText belong to progressDialog's inflated view. All three are cleared
     * together on dismiss, and later updates null-check the two child views.
     */
    public Dialog progressDialog;
    public ProgressBar progressBar;
    public TextView progressText;

    /**
     * Ignores the emitted value and asks the view model to recompute the search mode.
     * serverSearchObserver below does the same for the server-search switch.
     */
    public final Observer<Integer> searchModeObserver = v -> {
        viewModel.updateSearchMode();
    };

    public final Observer<Boolean> serverSearchObserver = v -> {
        viewModel.updateSearchMode();
    };

    /**
     * Passes the emitted progress straight through rather than reading the LiveData again.
     * updateDbProgress is the path that reads the stored value.
     */
    public final Observer<AppSettings.ServerDbProgress> dbProgressObserver = db -> {
        updateLoadingIndicator(viewModel.displaySort, db);
    };

    /**
     * A null value is skipped, so only real true or false changes reach the view model. The next
     * few observers follow the same null guard.
     */
    public final Observer<Boolean> dbProcessingObserver = db -> {
        if (db != null) viewModel.onDbProcessingChanged();
    };

    public final Observer<Boolean> upnpOnlyObserver = v -> {
        if (v != null) viewModel.onUpnpOnlyChanged();
    };

    public final Observer<Integer> groupAlbumObserver = v -> {
        if (v != null) viewModel.setGroupAlbumByArtistType(v);
    };

    public final Observer<Boolean> composerTabObserver = v -> {
        if (v != null) viewModel.setShowComposerTab(v);
    };

    public final Observer<Boolean> offlineModeObserver = v -> {
        updateTitle(viewModel.displaySort);
    };

    /**
     * Applies only on tablets with the max button present. TRUE shows the contract icon; FALSE or
     * null shows the expand icon. Both icons are resolved from theme attributes.
     */
    public final Observer<Boolean> tabletFullScreenObserver = full -> {
        Context context = getContext();
        if (isTablet && maxButton != null && context != null) {
            int maxIconId = UiUtils.getThemeResourceId(context, full == Boolean.TRUE ?
                    ColorIds.button_icon_contract : ColorIds.button_icon_expand);
            maxButton.setImageResource(maxIconId);
        }
    };

    /**
     * Unlike most observers here, this one acts only on a null value and ignores any non-null
     * string.
     */
    public final Observer<String> doubleCheckObserver = text -> {
        if (text == null) viewModel.doubleCheckData();
    };

    /**
     * Any change to the renderer's current media rebuilds the title, because the INPUT title
     * includes the name of a LocalItem that is currently playing.
     */
    public final Observer<MediaItem> rendererMediaObserver = f -> {
        updateTitle(viewModel.displaySort);
    };

    public final Observer<Boolean> backButtonLayoutObserver = v -> {
        updateBackButtonVisibility();
    };

    /**
     * Handles a one-shot event. LiveData redelivers its latest value to an observer that becomes
     * active again, so without posting null a reload would repeat on every resumeViewModel. The
     * null that follows is filtered out by the check above.
     */
    public final Observer<String> serverReloadObserver = id -> {
        if (id != null) {
            viewModel.reloadServerData(id);
            ConfigManager.getInstance().getAppConfig().reloadServerDataEvent.postValue(null);
        }
    };

    /**
     * A non-null value rebuilds the displayed fragment only when setTrackGrouping returns true.
     * That keeps the child fragment in place when the grouping value is unchanged.
     */
    public final Observer<Boolean> trackGroupingObserver = v -> {
        if (v == null) {
            ConfigManager.getInstance().getAppConfig().getTrackGroupingMode();
        } else {
            if (viewModel.setTrackGrouping(v)) {
                switchSort(viewModel.displaySort);
            }
        }
    };

    /**
     * Bound to the view model's pageChangedEvent. On each emission it recomputes whether the
     * random button shows and which panel padding applies.
     */
    public final Observer<String> usbServerObserver = id -> {
        updateRandomButton(viewModel.displaySort);
        updatePanelPadding();
    };

    public final Observer<String> usbServerUuidObserver = id -> {
        viewModel.setUsbServerUuid(id);
    };

    /**
     * Runs each time the set of available sorts changes. An empty set hides the sort bar with
     * INVISIBLE, which keeps its layout space. The input and USB buttons appear only when their
     * sort is in the set. If a selected one disappears, it is deselected and the view model
     * switches to no sort. Afterwards the displayed sort itself is checked against the new set.
     */
    public final Observer<ArrayList> sortListObserver = items -> {
        if (items != null) {
            sortBar.setAvailable(items);
            sortBar.setVisibility(items.isEmpty() ? View.INVISIBLE : View.VISIBLE);

            if (items.contains(EBrowseSort.INPUT)) {
                inputButton.setVisibility(View.VISIBLE);
            } else {
                inputButton.setVisibility(View.GONE);
                if (inputSelected) {
                    inputSelected = false;
                    inputButton.setSelected(false);
                    viewModel.switchSort(null, false);
                }
            }

            if (items.contains(EBrowseSort.USB)) {
                usbButton.setVisibility(View.VISIBLE);
            } else {
                usbButton.setVisibility(View.GONE);
                if (usbSelected) {
                    usbSelected = false;
                    usbButton.setSelected(false);
                    viewModel.switchSort(null, false);
                }
            }

            // When the shown sort has vanished, the displayed sort is cleared, the title is
            // emptied, and a forced showSortFragment installs a DummyFragment, because a null sort
            // maps to it. updateDbProgress then hides the loading bar, since it is given a null
            // sort.
            if (!viewModel.isDisplaySortAvailable()) {
                viewModel.displaySort = null;
                updateTitle(null);
                showSortFragment(true);
                updateDbProgress(viewModel.displaySort);
            }

            updateRandomButton(viewModel.displaySort);
        }
    };

    /**
     * Runs when the view model selects a sort. A button is highlighted only if its sort matches
     * and the button is currently VISIBLE, so a hidden input or USB button never shows as
     * selected. The sort bar, child fragment, find buttons and back button are then brought in
     * line with the new sort.
     */
    public final Observer<EBrowseSort> inputSortObserver = sort -> {
        if (sort == EBrowseSort.INPUT && inputButton.getVisibility() == View.VISIBLE) {
            inputSelected = true;
            inputButton.setSelected(true);
        } else {
            inputSelected = false;
            inputButton.setSelected(false);
        }

        if (sort == EBrowseSort.USB && usbButton.getVisibility() == View.VISIBLE) {
            usbSelected = true;
            usbButton.setSelected(true);
        } else {
            usbSelected = false;
            usbButton.setSelected(false);
        }

        sortBar.setSelected(sort);
        sortBar.scrollToSelected();
        switchSort(sort);
        updateSearchButtons();
        updateBackButtonVisibility();
    };

    /**
     * A null mode hides both the field and its icon with INVISIBLE, so the header keeps its
     * layout. A non-null mode picks the icon with getTabIconRes, sets a hint for Search, Filter or
     * Find, and rebuilds the title, because the "filtered" suffix depends on the mode. Nothing
     * changes when the fragment has no context.
     */
    public final Observer<SearchMode> searchStateObserver = state -> {
        Context context = getContext();
        if (context != null) {
            if (state == null) {
                filterLayout.setVisibility(View.INVISIBLE);
                searchFilterIcon.setVisibility(View.INVISIBLE);
            } else {
                EBrowseSort sort = viewModel.displaySort;
                int iconId = getTabIconRes(context, sort, state);
                searchFilterIcon.setImageResource(iconId);

                switch (state) {
                    case Search:
                        filterEdit.setHint(StringResources.search);
                        break;

                    case Filter:
                        filterEdit.setHint(StringResources.filter);
                        break;

                    case Find:
                        filterEdit.setHint(StringResources.find);
                        break;
                }

                filterLayout.setVisibility(View.VISIBLE);
                searchFilterIcon.setVisibility(View.VISIBLE);
                updateTitle(sort);
            }
            updateSearchButtons();
        }
    };

    /**
     * Uses the first colour when the error flag is TRUE and the second colour for FALSE or null.
     * The find buttons are recomputed because an error hides them.
     */
    public final Observer<Boolean> searchColorObserver = hasError -> {
        filterEdit.setTextColor(hasError == Boolean.TRUE ? 0xffff0000 : 0xff888888);
        updateSearchButtons();
    };

    /**
     * setText fires the TextWatcher's afterTextChanged, which stores the text under the displayed
     * sort. Posting null then consumes the event, and that null is filtered out when it comes
     * back.
     */
    public final Observer<String> searchTextObserver = text -> {
        if (text != null) {
            filterEdit.setText(text);
            viewModel.searchTextEvent.postValue(null);
        }
    };

    /**
     * Ignores pages that belong to a different sort than the one displayed, so a late page from an
     * earlier tab cannot change the title or the fragment. For a matching page it refreshes the
     * title, rebuilds the fragment if the view model asks for it, and updates the random button.
     */
    public final Observer<BrowsePage> playStateObserver = state -> {
        if (state != null) {
            EBrowseSort sort = state.sort;
            if (sort != null && viewModel.displaySort == sort) {
                updateTitle(sort);

                if (viewModel.shouldRefreshSort(viewModel.displaySort)) {
                    switchSort(viewModel.displaySort);
                }

                updateRandomButton(viewModel.displaySort);
            }
        }
    };

    /**
     * This observer and the next several handle one-shot NowPlayingState events. Each acts on a
     * non-null value, then posts null to its source so the request is not replayed when
     * observation resumes.
     */
    public final Observer<MediaItem> dbUpdateObserver = item -> {
        if (item != null) {
            viewModel.openItem(item);
            NowPlayingState.getInstance().openBrowseItem.postValue(null);
        }
    };

    public final Observer<EBrowseSort> sortChangeObserver = sort -> {
        if (sort != null) {
            viewModel.switchSort(sort, false);
            NowPlayingState.getInstance().switchBrowseSort.postValue(null);
        }
    };

    public final Observer<EBrowseSort> sortRefreshObserver = sort -> {
        if (sort != null) {
            viewModel.refreshSort(sort);
            NowPlayingState.getInstance().refreshBrowseSort.postValue(null);
        }
    };

    /**
     * The switch bar is aligned with the view model's browse type before showSortFragment reads
     * getSelected, so the fragment tag matches that type. The call is not forced, so a child
     * already attached under that tag stays in place.
     */
    public final Observer<Boolean> refreshObserver = refresh -> {
        if (refresh != null) {
            BrowseType type = viewModel.getBrowseType(viewModel.displaySort);
            if (switchBar.getSelected() != type) switchBar.setSelected(type);

            showSortFragment(false);
            viewModel.refreshSwitchEvent.postValue(null);
        }
    };

    public final Observer<Boolean> dbReloadObserver = reload -> {
        if (reload != null) {
            viewModel.reloadData();
            NowPlayingState.getInstance().reloadBrowseData.postValue(null);
        }
    };

    /**
     * Attached to two login-popup events in resumeViewModel. It resets the browse state whenever
     * the value is not TRUE, which includes null and FALSE.
     */
    public final Observer<Boolean> offlineObserver = connected -> {
        if (connected != Boolean.TRUE) {
            viewModel.resetBrowse();
        }
    };

    /**
     * Resets only on a null value. clearFilterObserver below follows the same rule for the
     * web-page event.
     */
    public final Observer<String> clearListObserver = text -> {
        if (text == null) {
            viewModel.resetBrowse();
        }
    };

    public final Observer<String> clearFilterObserver = text -> {
        if (text == null) {
            viewModel.resetBrowse();
        }
    };

    public final Observer<EBrowseSort> sortHeaderObserver = sort -> {
        if (sort != null) {
            viewModel.refreshHeader(sort);
            NowPlayingState.getInstance().refreshBrowseHeader.postValue(null);
        }
    };

    /**
     * Only TRUE triggers a contract. Posting null afterwards means the event must be re-posted
     * with TRUE to act again.
     */
    public final Observer<Boolean> contractObserver = contracted -> {
        if (contracted == Boolean.TRUE) {
            viewModel.contract();
            NowPlayingState.getInstance().contractBrowse.postValue(null);
        }
    };

    /**
     * A non-null value reapplies the shadow and both padding rules. These depend on whether the
     * music panel sits at the bottom and whether it is shown full screen.
     */
    public final Observer<Boolean> musicPanelObserver = v -> {
        if (v != null) {
            setBottomShadowVisible(v);
            updatePanelPadding();
            updateNowPlayingPadding();
        }
    };

    public final Observer<Boolean> fullScreenObserver = v -> {
        if (v != null) {
            updateNowPlayingPadding();
        }
    };

    /**
     * TRUE builds and shows the confirmation only when none is open, so repeated TRUE emissions do
     * not stack dialogs. Any other value dismisses an open one. The dismiss listener also runs
     * after OK or Cancel, because AlertDialog buttons dismiss the dialog. It resets the view model
     * flag so the dialog does not reappear on re-observation.
     */
    public final Observer<Boolean> replaceDialogObserver = show -> {
        if (show == Boolean.TRUE) {
            Context context = getContext();
            if (replaceDialog == null && context != null) {
                int theme = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
                builder.setTitle(StringResources.replace);
                builder.setMessage(StringResources.replace_current_playlist_q);
                builder.setCancelable(true);
                builder.setPositiveButton(StringResources.ok, (dialog, which) -> viewModel.replacePlaylist());
                builder.setNegativeButton(StringResources.cancel, null);

                replaceDialog = builder.create();
                replaceDialog.setOnDismissListener(dialog -> {
                    replaceDialog = null;
                    viewModel.showReplaceDialog.postValue(null);
                });
                replaceDialog.show();
            }
        } else {
            if (replaceDialog != null) replaceDialog.dismiss();
        }
    };

    /**
     * Whether to show the dialog is decided by canCreateRandomQueue for the emitted sort, not by
     * the value being non-null. The message differs when the queue is built from albums. As with
     * the replace dialog, dismissing clears the reference and posts null to the view model flag.
     */
    public final Observer<EBrowseSort> randomQueueObserver = sort -> {
        if (viewModel.canCreateRandomQueue(sort)) {
            Context context = getContext();
            if (randomQueueDialog == null && context != null) {
                int theme = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
                builder.setTitle(StringResources.create_random_play_queue);

                if (viewModel.isRandomAlbumQueue(sort)) {
                    builder.setMessage(StringResources.confirm_create_random_album_queue);
                } else {
                    builder.setMessage(StringResources.confirm_create_random_play_queue);
                }

                builder.setCancelable(true);
                builder.setPositiveButton(StringResources.ok, (dialog, which) -> viewModel.createRandomQueue());
                builder.setNegativeButton(StringResources.cancel, null);

                randomQueueDialog = builder.create();
                randomQueueDialog.setOnDismissListener(dialog -> {
                    randomQueueDialog = null;
                    viewModel.showRandomQueueDialog.postValue(null);
                });
                randomQueueDialog.show();
            }
        } else {
            if (randomQueueDialog != null) randomQueueDialog.dismiss();
        }
    };

    /**
     * Both pair elements are cast to int, so they must be Integer. first is the progress and
     * second is the maximum. For (3, 10) the dialog shows "3/10" with the bar at 3 of 10. (10, 10)
     * or (0, 0) closes it, because second <= first. The empty label can only appear when first is
     * negative, for example (-1, 0).
     */
    public final Observer<Pair> progressDialogObserver = pair -> {
        EBrowseSort sort = viewModel.displaySort;
        Object itemCount = viewModel.getSortOrder(sort);

        // Progress is shown only for VELTABEX with a sort order set. Any other case closes the
        // dialog.
        if (sort != EBrowseSort.VELTABEX || itemCount == null) pair = null;
        if (pair != null && (int)pair.second <= (int)pair.first) pair = null;

        if (pair != null) {
            Context context = getContext();
            if (context != null) {
                String progressInfo = (int)pair.second <= 0 ? "" : pair.first + "/" + pair.second;

                // The first qualifying emission builds the dialog. Later ones only update the
                // existing bar and label, so an open dialog is never rebuilt while progress
                // advances.
                if (progressDialog == null) {
                    int theme = UiUtils.getThemeResourceId(context, ColorIds.dialog_theme);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
                    builder.setCancelable(true);

                    LayoutInflater inflater = LayoutInflater.from(context);
                    View dialogView = inflater.inflate(LayoutIds.dialog_item_progress, null, false);

                    progressBar = dialogView.findViewById(ViewIds.pb_progress);
                    progressText = dialogView.findViewById(ViewIds.tv_progress);
                    progressBar.setMax((int)pair.second);
                    progressBar.setProgress((int)pair.first);
                    progressText.setText(progressInfo);

                    builder.setView(dialogView);

                    progressDialog = builder.create();
                    progressDialog.setOnDismissListener(dialog -> {
                        progressDialog = null;
                        progressBar = null;
                        progressText = null;
                    });
                    progressDialog.show();
                } else {
                    if (progressBar != null) {
                        progressBar.setMax((int)pair.second);
                        progressBar.setProgress((int)pair.first);
                    }
                    if (progressText != null) progressText.setText(progressInfo);
                }
            }
        } else {
            if (progressDialog != null) progressDialog.dismiss();
        }
    };

    /**
     * Bound to showBackButton. It toggles the back icon and its background together, then
     * recomputes the layout's overall visibility, which also depends on the undo button.
     */
    public final Observer<Boolean> searchVisibilityObserver = show -> {
        if (backButtonIcon != null) {
            int visible = show == Boolean.TRUE ? View.VISIBLE : View.INVISIBLE;
            backButtonIcon.setVisibility(visible);
            backButtonBackground.setVisibility(visible);
        }
        updateBackButtonVisibility();
    };

    /**
     * Bound to showUndoBackButton. It mirrors the observer above for the undo button and its
     * background.
     */
    public final Observer<Boolean> backButtonObserver = show -> {
        if (undoBackButton != null) {
            int visible = show == Boolean.TRUE ? View.VISIBLE : View.INVISIBLE;
            undoBackButton.setVisibility(visible);
            undoBackButtonBackground.setVisibility(visible);
        }
        updateBackButtonVisibility();
    };

    /**
     * Maps sorts to theme attributes that are later resolved with getThemeResourceId. ARTIST and
     * ALBUM_ARTIST share one icon. Sorts missing from this map, such as UPNP, fall through to the
     * folder or search icon in getTabIconRes.
     */
    public HashMap<EBrowseSort, Integer> tabIconMap = new HashMap<EBrowseSort, Integer>() {
        {
            put(EBrowseSort.SONG, ColorIds.tab_icon_song);
            put(EBrowseSort.ALBUM, ColorIds.tab_icon_album);
            put(EBrowseSort.YEAR, ColorIds.tab_icon_year);
            put(EBrowseSort.GENRE, ColorIds.tab_icon_genre);
            put(EBrowseSort.ARTIST, ColorIds.tab_icon_artist);
            put(EBrowseSort.ALBUM_ARTIST, ColorIds.tab_icon_artist);
            put(EBrowseSort.COMPOSER, ColorIds.tab_icon_composer);
            put(EBrowseSort.LAST_MOD, ColorIds.tab_icon_latest_added);
            put(EBrowseSort.RADIO, ColorIds.tab_icon_radio);
            put(EBrowseSort.TIDAL, ColorIds.tab_icon_tidal);
            put(EBrowseSort.VELTABEX, ColorIds.tab_icon_veltabex);
            put(EBrowseSort.BRIVALOR, ColorIds.tab_icon_brivalor);
            put(EBrowseSort.AMAZON, ColorIds.tab_icon_amazon);
        }
    };

    /**
     * -1 marks that no navigation item is shown. updateTitle compares this with getCurrentItemHash
     * to detect when navigation moves to another item, so the filter is cleared once per move.
     */
    public int lastTitleHash = -1;

    /**
     * Appends the selection size for this sort when at least one item is selected. For 3 selected
     * items, "Song: 42" becomes "Song: 42, Selected: 3", with the middle word taken from the
     * selected string resource. A missing map, a missing entry or an empty list leaves the title
     * unchanged.
     */
    public final String appendSelectedCount(String title, EBrowseSort sort) {
        HashMap<EBrowseSort, ArrayList<Integer>> selectedItemMap = viewModel.selectedItems.getValue();
        Context context = getContext();

        if (selectedItemMap != null && context != null) {
            ArrayList<Integer> selectedItemList = selectedItemMap.get(sort);
            if (selectedItemList != null && !selectedItemList.isEmpty()) {
                title += ", " + context.getString(StringResources.selected) + ": " + selectedItemList.size();
            }
        }

        return title;
    }

    /**
     * The item list is copied while holding its lock, so the count loop runs without holding it.
     * Only PlaylistRecord items add their trackNumber. For records with 12 and 8 plus any other
     * items, the title gains "20".
     */
    public final String appendSongCount(String title, EBrowseSort sort) {
        BrowsePage bs = viewModel.browsePage.getValue();

        if (bs != null) {
            ArrayList<MediaItem> items;
            synchronized (bs.items) {
                items = new ArrayList<>(bs.items);
            }

            // Counts appear only while the page for this sort has its ready flag set. Otherwise
            // the title ends at ": ".
            if (bs.sort == sort && bs.ready) {
                int songCount = 0;

                for (MediaItem item : items) {
                    if (item instanceof PlaylistRecord) {
                        PlaylistRecord pr = (PlaylistRecord)item;
                        songCount += pr.trackNumber;
                    }
                }

                title += songCount;
            }
        }

        return title;
    }

    /**
     * Appends the raw size of the page's items, read under the items lock, but only when the page
     * is ready and belongs to this sort.
     */
    public final String appendAlbumCount(String title, EBrowseSort sort) {
        BrowsePage bs = viewModel.browsePage.getValue();

        if (bs != null) {
            if (bs.sort == sort && bs.ready) {
                synchronized (bs.items) {
                    title += bs.items.size();
                }
            }
        }

        return title;
    }

    /**
     * Counts the page's pending list, not its items, and reads it under the pending list's own
     * lock. Like the other counters, it needs a ready page for the same sort.
     */
    public final String appendTrackCount(String title, EBrowseSort sort) {
        BrowsePage bs = viewModel.browsePage.getValue();

        if (bs != null) {
            if (bs.sort == sort && bs.ready) {
                synchronized (bs.pending) {
                    title += bs.pending.size();
                }
            }
        }

        return title;
    }

    /**
     * Adds a parenthesised count only when the view model enables it for this sort and the page is
     * ready. A null title becomes an empty string first, so the result is then " (25 items)" for
     * 25 entries, using the items string resource.
     */
    public final String appendItemCount(Context context, String title, EBrowseSort sort) {
        BrowsePage bs = viewModel.browsePage.getValue();

        if (bs != null) {
            if (viewModel.showItemCount(sort)) {
                if (bs.sort == sort && bs.ready) {
                    if (title == null) title = "";
                    title += " (" + bs.size() + " " + context.getString(StringResources.items) + ")";
                }
            }
        }

        return title;
    }

    /**
     * maxYearIndex ends at the last non-empty section and minYearIndex at the first. For sections
     * ["", "2001", "", "1999"] they are 3 and 1, giving "1999-2001". A single non-empty section
     * prints only that value, and no non-empty section leaves the title unchanged.
     */
    public final String appendYearRange(String title, EBrowseSort sort) {
        BrowsePage bs = viewModel.browsePage.getValue();

        if (bs != null) {
            if (bs.sort == sort && bs.ready && bs.sections != null) {
                int minYearIndex = -1;
                int maxYearIndex = -1;

                for (int i = 0; i < bs.sections.size(); i++) {
                    if (!TextUtils.isEmpty(bs.sections.get(i))) maxYearIndex = i;
                }

                for (int i = bs.sections.size() - 1; i >= 0; i--) {
                    if (!TextUtils.isEmpty(bs.sections.get(i))) minYearIndex = i;
                }

                if (maxYearIndex >= 0 && minYearIndex >= 0) {
                    String yearString;

                    // Multi-year
                    if (maxYearIndex != minYearIndex) {
                        yearString = bs.sections.get(maxYearIndex) + "-" + bs.sections.get(minYearIndex);
                        title += yearString;
                    } else {
                        title += bs.sections.get(minYearIndex);
                    }
                }
            }
        }

        return title;
    }

    /**
     * A sort present in tabIconMap always uses its own icon, whatever the search mode. Only sorts
     * missing from the map fall back: UPNP in a mode other than Search, null included, shows the
     * folder icon; everything else shows the search icon.
     */
    public final int getTabIconRes(Context context, EBrowseSort sort, SearchMode searchMode) {
        Integer iconId = tabIconMap.get(sort);
        if (iconId != null) return UiUtils.getThemeResourceId(context, iconId);

        // The UPNP tab shows a folder icon unless the search mode is Search
        if (sort == EBrowseSort.UPNP && searchMode != SearchMode.Search) {
            iconId = ColorIds.tab_icon_folder;
        } else {
            iconId = ColorIds.tab_icon_search;
        }
        return UiUtils.getThemeResourceId(context, iconId);
    }

    /**
     * Returns true when the switch bar offers no options, or when none of the four list, album or
     * loading child tags is attached. Spotify and dummy fragments are not checked, so they count
     * as no overlay. switchSort relies on this result to decide whether a fragment is already on
     * screen.
     */
    public final boolean isNoOverlayShown() {
        if (switchBar.getAvailableCount() <= 0) return true;

        return getChildFragmentManager().findFragmentByTag(DbLoadingFragment.TAG) == null &&
                getChildFragmentManager().findFragmentByTag(BrowseListFragment2.TAG) == null &&
                getChildFragmentManager().findFragmentByTag(AlbumBrowseFragment.TAG) == null &&
                getChildFragmentManager().findFragmentByTag(BrowseListFragment.TAG) == null;
    }

    /**
     * Arms the tablet path in onResume. Until it is called, onResume on a tablet only repositions
     * the back button.
     */
    public void markReadyToResume() {
        resumeReady = true;
    }

    /**
     * Outside the view model's padding condition, it passes null, which hides both padding views.
     * Inside it, the music panel position picks the top or the bottom view.
     */
    private void updatePanelPadding() {
        Boolean atBottom = null;

        if (viewModel.showPanelPadding()) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            atBottom = config.getMusicPanelAtBottom();
        }

        applyPanelPadding(atBottom);
    }

    /**
     * The check waits until the layout is measured, so on-screen positions are valid. The right
     * boundary is the multi-select layout's x. When select-all is GONE, it moves left by the
     * button's layout width minus its right margin; for x=600, width 48 and margin 8, that gives
     * 560. If the back layout's right edge reaches the boundary, the layout is shifted by the
     * dimension; otherwise the shift is 0.
     */
    public final void updateBackButtonPosition() {
        Context context = getContext();

        if (backButtonLayout != null && context != null) {
            UiUtils.runWhenMeasured(backButtonLayout, () -> {
                Point backButtonLoc = UiUtils.getLocationOnScreen(backButtonLayout);
                Point backRightLoc = UiUtils.getLocationOnScreen(multiSelectLayout);

                int tX = 0;

                if (selectAllButton.getVisibility() == View.GONE) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)selectAllButton.getLayoutParams();
                    backRightLoc.x -= (lp.width - lp.rightMargin);
                }

                if (backButtonLoc.x + backButtonLayout.getMeasuredWidth() >= backRightLoc.x) {
                    tX = (int)context.getResources().getDimension(DimensionIds.browse_black_button_layout_shift_y);
                }

                backButtonLayout.setTranslationY(tX);
            });
        }
    }

    /**
     * The layout shows only when the setting enables it and at least one of the back or undo flags
     * is TRUE. A null flag counts as false. INVISIBLE rather than GONE keeps its place in the
     * layout.
     */
    public final void updateBackButtonVisibility() {
        if (backButtonLayout != null) {
            boolean enable = ConfigManager.getInstance().getAppConfig().getShowBackButtonLayout();
            boolean p1 = viewModel.showBackButton.getValue() == Boolean.TRUE;
            boolean p2 = viewModel.showUndoBackButton.getValue() == Boolean.TRUE;
            boolean visible = enable && (p1 || p2);
            backButtonLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * USB has no view of its own here and is shown as UPNP. The switch bar appears only when the
     * resolved sort offers more than one browse type; with one type or none it is INVISIBLE.
     */
    public final void switchSort(EBrowseSort targetSort) {
        if (targetSort == EBrowseSort.USB) targetSort = EBrowseSort.UPNP;

        // Resolve the sort to show
        EBrowseSort newSort = viewModel.resolveSort(targetSort);
        List<BrowseSwitchBar.BrowseType> types = viewModel.getBrowseTypes(newSort);
        boolean displayList = types != null && types.size() > 1;
        int listVisibility = displayList ? View.VISIBLE : View.INVISIBLE;

        // Same sort and options already shown: keep the current fragment
        if (newSort == viewModel.displaySort && !isNoOverlayShown() &&
                switchBar.matchesAvailable(types) && switchBar.getVisibility() == listVisibility) {
            // An early return happens only when the sort, the bar's options and the bar's
            // visibility all match and a real child fragment is on screen. A DummyFragment or a
            // null child always falls through, so the screen is rebuilt.
            if (currentSortFragment != null &&
                    !(currentSortFragment instanceof DummyFragment)) return;
        }

        switchBar.setVisibility(listVisibility);
        switchBar.setAvailable(types, viewModel.getBrowseType(newSort));
        updateTitle(newSort);
        // Clearing focus and resetting the text colour drop any error colouring left from
        // searchColorObserver on the previous sort. Without a context, the second fixed colour is
        // used.
        filterEdit.clearFocus();

        Context context = getContext();
        if (context != null) {
            int c = ContextCompat.getColor(context, ThemeColors.edit_text_cursor_color);
            filterEdit.setTextColor(c);
        } else {
            filterEdit.setTextColor(0xff888888);
        }

        if (viewModel.displaySort != newSort) {
            // displaySort must change before setText, because setText fires afterTextChanged and
            // that stores the text under viewModel.displaySort. With the old order, the restored
            // text would be saved under the previous sort.
            viewModel.displaySort = newSort;

            String search = viewModel.getSearchText(newSort);
            filterEdit.setText(search);
        }

        // Forces a replace so that the child fragment matches the new sort even when a fragment
        // with the same tag exists from an earlier sort.
        showSortFragment(true);
        updateDbProgress(viewModel.displaySort);
        updateRandomButton(viewModel.displaySort);
    }

    /**
     * Chooses the child from the sort first and from the switch bar's selected type second. Null
     * and UNSORTED give a DummyFragment; LOADING and SPOTIFY give their own fragments; SONG, ALBUM
     * and HEADER types give their list or grid fragments; any other type gives a dummy. Without
     * force, an attached fragment with the same tag is kept and no transaction runs.
     */
    public final void showSortFragment(boolean force) {
        String tag;
        EBrowseSort sort = viewModel.displaySort;
        BrowseType displayType = switchBar.getSelected();

        if (sort == null || sort == EBrowseSort.UNSORTED) {
            currentSortFragment = new DummyFragment();
            tag = DummyFragment.FRAGMENT_TAG;
        } else if (sort == EBrowseSort.LOADING) {
            currentSortFragment = new DbLoadingFragment();
            tag = DbLoadingFragment.TAG;
        } else if (sort == EBrowseSort.SPOTIFY) {
            currentSortFragment = new SpotifyFragment();
            tag = SpotifyFragment.TAG;
        } else if (displayType == BrowseType.SONG) {
            currentSortFragment = BrowseListFragment2.newInstance(sort);
            tag = BrowseListFragment2.TAG;
        } else if (displayType == BrowseType.ALBUM) {
            currentSortFragment = AlbumBrowseFragment.newInstance(sort);
            tag = AlbumBrowseFragment.TAG;
        } else if (displayType == BrowseType.HEADER) {
            currentSortFragment = BrowseListFragment.newInstance(sort);
            tag = BrowseListFragment.TAG;
        } else {
            currentSortFragment = new DummyFragment();
            tag = DummyFragment.FRAGMENT_TAG;
        }

        if (getChildFragmentManager().findFragmentByTag(tag) == null || force) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(ViewIds.fl_browse, currentSortFragment, tag);
            transaction.commit();

            // onFragmentShown is skipped for the dummy placeholder, so the view model hears about
            // a fragment only when real content is shown for a sort.
            if (!DummyFragment.FRAGMENT_TAG.equals(tag)) {
                viewModel.onFragmentShown(sort, displayType);
            }
        }
    }

    /**
     * The previous and next buttons appear only when find is available for the displayed sort, the
     * mode is Find, there is no error flag, and the stored text is not empty. GONE frees their
     * space for the field.
     */
    public final void updateSearchButtons() {
        SearchMode mode = viewModel.searchMode.getValue();
        Boolean error = viewModel.searchError.getValue();

        String search = viewModel.getSearchText(viewModel.displaySort);
        boolean findAvailable = viewModel.isFindAvailable(viewModel.displaySort);
        boolean findSearching = findAvailable && mode == SearchMode.Find && error != Boolean.TRUE &&
                !TextUtils.isEmpty(search);
        searchPrevButton.setVisibility(findSearching ? View.VISIBLE : View.GONE);
        searchNextButton.setVisibility(findSearching ? View.VISIBLE : View.GONE);
    }

    /**
     * Treats the flag as three states. null hides both views, true shows only the bottom padding,
     * and false shows only the top padding. It does nothing when either view is absent from the
     * layout.
     */
    public final void applyPanelPadding(Boolean atBottom) {
        if (nowPlayingPaddingTop == null || nowPlayingPaddingBottom == null) return;

        if (atBottom == null) {
            nowPlayingPaddingTop.setVisibility(View.GONE);
            nowPlayingPaddingBottom.setVisibility(View.GONE);
        } else {
            if (atBottom) {
                nowPlayingPaddingTop.setVisibility(View.GONE);
                nowPlayingPaddingBottom.setVisibility(View.VISIBLE);
            } else {
                nowPlayingPaddingTop.setVisibility(View.VISIBLE);
                nowPlayingPaddingBottom.setVisibility(View.GONE);
            }
        }
    }

    private void setBottomShadowVisible(boolean showBottomBar) {
        bottomShadow.setVisibility(showBottomBar ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Wires every listener and applies the initial shadow and padding. It needs findView to have
     * run, and it needs setupViewModel to have assigned viewModel, because updatePanelPadding
     * reads the view model straight away.
     */
    private void config(Bundle savedInstanceState) {
        // Reports each ACTION_DOWN to the view model and returns false, so the same touch still
        // reaches the views underneath.
        touchView.setOnTouchListener((v, event) -> {
            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                viewModel.onTouchDown();
            }

            // Don't consume the touch
            return false;
        });

        maxButton.setOnClickListener(v -> {
            viewModel.onMaxClicked();
        });

        settingButton.setOnClickListener(v -> {
            viewModel.onSettingClicked();
        });

        setBottomShadowVisible(ConfigManager.getInstance().getAppConfig().getMusicPanelAtBottom());

        // A null sort sent by a programmatic change while input or USB is selected is ignored, so
        // the sort bar clearing itself does not cancel a selection made outside it. A null with
        // both flags set is always ignored. Any other change clears both outside buttons before
        // telling the view model.
        sortBar.setOnSortChangedListener((sort, userAction) -> {
            if (sort == null && (inputSelected || usbSelected) && !userAction) return;
            if (sort == null && inputSelected && usbSelected) return;

            if (inputSelected) {
                inputSelected = false;
                inputButton.setSelected(false);
            }

            if (usbSelected) {
                usbSelected = false;
                usbButton.setSelected(false);
            }

            // The supplier is called lazily by the view model. It returns false when the fragment
            // has no context, and otherwise reports whether the given package is installed.
            viewModel.onSortChanged(sort, userAction, () -> {
                Context context = getContext();
                return context != null && DisplayUtils.isPackageInstalled(context, "com.spotify.music");
            });
        });

        switchBar.setOnOptionClickedListener(type -> {
            viewModel.onSwitchOptionClicked(type);
        });

        // Highlights the button and sort bar locally at once, then asks the view model to switch
        // with userAction true. The view model's selectedSort later re-confirms the choice through
        // inputSortObserver.
        inputButton.setOnClickListener(v -> {
            inputSelected = true;
            inputButton.setSelected(true);
            sortBar.setSelected(EBrowseSort.INPUT);
            viewModel.switchSort(EBrowseSort.INPUT, true);
        });

        // Same flow as the input button, for the USB sort. switchSort later displays USB as UPNP.
        usbButton.setOnClickListener(v -> {
            usbSelected = true;
            usbButton.setSelected(true);
            sortBar.setSelected(EBrowseSort.USB);
            viewModel.switchSort(EBrowseSort.USB, true);
        });

        backButton.setOnClickListener(v -> {
            viewModel.onBackClicked();
        });

        titleButton.setOnClickListener(v -> {
            viewModel.onTitleClicked();
        });

        orderButton.setOnClickListener(v -> {
            viewModel.onOrderClicked();
        });

        playNowButton.setOnClickListener(v -> {
            viewModel.playNow();
        });

        playNextButton.setOnClickListener(v -> {
            viewModel.playNext();
        });

        playLaterButton.setOnClickListener(v -> {
            viewModel.playLater();
        });

        replaceButton.setOnClickListener(v -> {
            viewModel.replaceSelected();
        });

        selectAllButton.setOnClickListener(v -> {
            viewModel.selectAll();
        });

        cancelButton.setOnClickListener(v -> {
            viewModel.cancelSelection();
        });

        randomButton.setOnClickListener(v -> {
            viewModel.onRandomClicked();
        });

        // Done, Search and Next actions, and Enter key-down, all run the same search. Each returns
        // true so the keyboard does not run its default action.
        filterEdit.setOnEditorActionListener((v, actionId, event) -> {
            try {
                long thisTime = SystemClock.elapsedRealtime();

                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_NEXT) {
                    String content = filterEdit.getText().toString();

                    // Ignore multiple searches in a short period of time
                    if (thisTime - lastSearchTime > 1000L || !TextUtils.equals(lastSearchText, content)) {
                        viewModel.search(viewModel.displaySort, filterEdit.getText().toString());
                        lastSearchTime = thisTime;
                        lastSearchText = content;
                    }

                    return true;
                }

                // Reached only for other action ids, where the key event is read. Any exception
                // here, including one raised from a null event, is logged, and the action is
                // reported as not handled.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = filterEdit.getText().toString();

                    // Ignore multiple searches in a short period of time
                    if (thisTime - lastSearchTime > 1000L || !TextUtils.equals(lastSearchText, content)) {
                        viewModel.search(viewModel.displaySort, filterEdit.getText().toString());
                        lastSearchTime = thisTime;
                        lastSearchText = content;
                    }

                    return true;
                }
            } catch (Exception e) {
                Logger2.error(TAG, e.toString());
            }

            return false;
        });

        // Every change, including programmatic setText calls from observers, switchSort and
        // updateTitle, stores the text under the sort displayed at that moment and re-evaluates
        // the find buttons.
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = filterEdit.getText().toString();
                viewModel.setSearchText(viewModel.displaySort, text);
                updateSearchButtons();
            }
        });

        // Tapping the mode icon posts TRUE to a shared NowPlayingState event. Another component
        // shows the search popup from there.
        searchFilterIcon.setOnClickListener(v -> NowPlayingState.getInstance().showBrowseSearchPopUp.postValue(true));

        searchNextButton.setOnClickListener(v -> {
            viewModel.findNext();
        });

        searchPrevButton.setOnClickListener(v -> {
            viewModel.findPrevious();
        });

        // The back icon, undo button and back layout are optional in the layout, so their
        // listeners are attached only when findView found them.
        if (backButtonIcon != null) {
            backButtonIcon.setOnClickListener(v -> {
                viewModel.onBackButtonClicked();
            });
        }

        if (undoBackButton != null) {
            undoBackButton.setOnClickListener(v -> {
                viewModel.onUndoBackClicked();
            });
        }

        if (backButtonLayout != null) {
            backButtonLayout.setOnClickListener(v -> {
                // Just swallow all click events behind the background
            });
        }

        // Sets the padding views once at start-up. After that, musicPanelObserver and
        // fullScreenObserver keep them current.
        updatePanelPadding();
        updateNowPlayingPadding();
    }

    /**
     * Assigns every view field by id from the inflated root. It must run before config and before
     * any observer, since those use the fields.
     */
    private void findView(View root) {
        touchView = root.findViewById(ViewIds.v_touch);
        maxButton = root.findViewById(ViewIds.iv_max);
        settingButton = root.findViewById(ViewIds.iv_setting);
        bottomShadow = root.findViewById(ViewIds.v_bottom_view_shadow);
        inputButton = root.findViewById(ViewIds.iv_input);
        usbButton = root.findViewById(ViewIds.iv_usb);
        sortBar = root.findViewById(ViewIds.bsb_sort);
        switchBar = root.findViewById(ViewIds.bsb_switch);
        filterLayout = root.findViewById(ViewIds.til_filter);
        filterEdit = root.findViewById(ViewIds.et_filter);
        searchFilterIcon = root.findViewById(ViewIds.iv_search_filter);
        searchPrevButton = root.findViewById(ViewIds.iv_search_prev);
        searchNextButton = root.findViewById(ViewIds.iv_search_next);
        backButton = root.findViewById(ViewIds.iv_back);
        orderButton = root.findViewById(ViewIds.iv_order);
        titleText = root.findViewById(ViewIds.tv_title);
        titleButton = root.findViewById(ViewIds.tv_title_button);
        progressGroup = root.findViewById(ViewIds.group_pb);
        randomButton = root.findViewById(ViewIds.iv_random_btn);
        randomGroup = root.findViewById(ViewIds.group_random_btn);
        multiSelectLayout = root.findViewById(ViewIds.l_multi_select);
        playNowButton = root.findViewById(ViewIds.iv_multi_sel_play_now);
        playNextButton = root.findViewById(ViewIds.iv_multi_sel_play_next);
        playLaterButton = root.findViewById(ViewIds.iv_multi_sel_play_later);
        replaceButton = root.findViewById(ViewIds.iv_multi_sel_replace);
        selectAllButton = root.findViewById(ViewIds.iv_multi_sel_select_all);
        cancelButton = root.findViewById(ViewIds.iv_multi_sel_cancel);
        backButtonLayout = root.findViewById(ViewIds.l_back_button);
        backButtonIcon = root.findViewById(ViewIds.iv_back_button);
        backButtonBackground = root.findViewById(ViewIds.v_back_button_background);
        undoBackButton = root.findViewById(ViewIds.iv_undo_back_button);
        undoBackButtonBackground = root.findViewById(ViewIds.v_undo_back_button_background);
        nowPlayingPaddingTop = root.findViewById(ViewIds.v_now_playing_padding_top);
        nowPlayingPaddingBottom = root.findViewById(ViewIds.v_now_playing_padding_bottom);
        nowPlayingExPaddingBottom = root.findViewById(ViewIds.v_now_playing_ex_padding_bottom);
    }

    /**
     * Removes exactly the observers that resumeViewModel adds, from the same sources. An observer
     * added in one method must be added to the other as well, or it would stay registered or never
     * return. hideView runs only when observation was active.
     */
    private void pauseViewModel() {
        if (isObserving) {
            AppSettings config = ConfigManager.getInstance().getAppConfig();
            config.musicPanelAtBottomLive.removeObserver(musicPanelObserver);
            config.showFullScreenNowPlaying.removeObserver(fullScreenObserver);
            config.settingSearchModeLive.removeObserver(searchModeObserver);
            config.serverSearchOnOffLive.removeObserver(serverSearchObserver);
            config.currentServerDBProgressLive.removeObserver(dbProgressObserver);
            config.currentServerDBIsProcessingLive.removeObserver(dbProcessingObserver);
            config.currentServerIsUpnpOnlyLive.removeObserver(upnpOnlyObserver);
            config.groupAlbumByArtistTypeLive.removeObserver(groupAlbumObserver);
            config.showComposerTabLive.removeObserver(composerTabObserver);
            config.currentServerIsOfflineModeLive.removeObserver(offlineModeObserver);
            config.tabletFullScreenLive.removeObserver(tabletFullScreenObserver);
            config.doubleCheckDBDataLive.removeObserver(doubleCheckObserver);
            config.rendererCurrentMedia.removeObserver(rendererMediaObserver);
            config.showBackButtonLayout.removeObserver(backButtonLayoutObserver);
            config.reloadServerDataEvent.removeObserver(serverReloadObserver);
            config.trackGroupingModeLive.removeObserver(trackGroupingObserver);
            config.currentRendererUSBServerUUID.removeObserver(usbServerUuidObserver);

            NowPlayingState.getInstance().openBrowseItem.removeObserver(dbUpdateObserver);
            NowPlayingState.getInstance().switchBrowseSort.removeObserver(sortChangeObserver);
            NowPlayingState.getInstance().refreshBrowseSort.removeObserver(sortRefreshObserver);
            NowPlayingState.getInstance().reloadBrowseData.removeObserver(dbReloadObserver);
            // offlineObserver is registered on two separate login events, so it must be removed
            // from both.
            NowPlayingState.getInstance().showTidalLoginPopUp.removeObserver(offlineObserver);
            NowPlayingState.getInstance().showVeltabexLoginPopUp.removeObserver(offlineObserver);
            NowPlayingState.getInstance().showVeltabexLoginErrorPopUp.removeObserver(clearListObserver);
            NowPlayingState.getInstance().showWebPage.removeObserver(clearFilterObserver);
            NowPlayingState.getInstance().contractBrowse.removeObserver(contractObserver);
            NowPlayingState.getInstance().refreshBrowseHeader.removeObserver(sortHeaderObserver);

            viewModel.pageChangedEvent.removeObserver(usbServerObserver);
            viewModel.availableSorts.removeObserver(sortListObserver);
            viewModel.selectedSort.removeObserver(inputSortObserver);
            viewModel.searchMode.removeObserver(searchStateObserver);
            viewModel.searchError.removeObserver(searchColorObserver);
            viewModel.searchTextEvent.removeObserver(searchTextObserver);
            viewModel.browsePage.removeObserver(playStateObserver);
            viewModel.refreshSwitchEvent.removeObserver(refreshObserver);
            viewModel.selectedItems.removeObserver(sortCountObserver);
            viewModel.showReplaceDialog.removeObserver(replaceDialogObserver);
            viewModel.showRandomQueueDialog.removeObserver(randomQueueObserver);
            viewModel.loadProgress.removeObserver(progressDialogObserver);
            viewModel.showBackButton.removeObserver(searchVisibilityObserver);
            viewModel.showUndoBackButton.removeObserver(backButtonObserver);

            isObserving = false;
            viewModel.hideView();
        }
    }

    /**
     * Observers are bound to the view lifecycle owner, so they are also detached automatically
     * when the view is destroyed. getViewLifecycleOwner throws IllegalStateException when the
     * fragment has no view. Each LiveData with a value delivers it as soon as the owner is active,
     * which is why one-shot events are reset to null after handling.
     */
    private void resumeViewModel() {
        if (!isObserving) {
            LifecycleOwner owner = getViewLifecycleOwner();

            AppSettings config = ConfigManager.getInstance().getAppConfig();
            config.musicPanelAtBottomLive.observe(owner, musicPanelObserver);
            config.showFullScreenNowPlaying.observe(owner, fullScreenObserver);
            config.settingSearchModeLive.observe(owner, searchModeObserver);
            config.serverSearchOnOffLive.observe(owner, serverSearchObserver);
            config.currentServerDBProgressLive.observe(owner, dbProgressObserver);
            config.currentServerDBIsProcessingLive.observe(owner, dbProcessingObserver);
            config.currentServerIsUpnpOnlyLive.observe(owner, upnpOnlyObserver);
            config.groupAlbumByArtistTypeLive.observe(owner, groupAlbumObserver);
            config.showComposerTabLive.observe(owner, composerTabObserver);
            config.currentServerIsOfflineModeLive.observe(owner, offlineModeObserver);
            config.tabletFullScreenLive.observe(owner, tabletFullScreenObserver);
            config.doubleCheckDBDataLive.observe(owner, doubleCheckObserver);
            config.rendererCurrentMedia.observe(owner, rendererMediaObserver);
            config.showBackButtonLayout.observe(owner, backButtonLayoutObserver);
            config.reloadServerDataEvent.observe(owner, serverReloadObserver);
            config.trackGroupingModeLive.observe(owner, trackGroupingObserver);
            config.currentRendererUSBServerUUID.observe(owner, usbServerUuidObserver);

            NowPlayingState.getInstance().openBrowseItem.observe(owner, dbUpdateObserver);
            NowPlayingState.getInstance().switchBrowseSort.observe(owner, sortChangeObserver);
            NowPlayingState.getInstance().refreshBrowseSort.observe(owner, sortRefreshObserver);
            NowPlayingState.getInstance().reloadBrowseData.observe(owner, dbReloadObserver);
            NowPlayingState.getInstance().showTidalLoginPopUp.observe(owner, offlineObserver);
            NowPlayingState.getInstance().showVeltabexLoginPopUp.observe(owner, offlineObserver);
            NowPlayingState.getInstance().showVeltabexLoginErrorPopUp.observe(owner, clearListObserver);
            NowPlayingState.getInstance().showWebPage.observe(owner, clearFilterObserver);
            NowPlayingState.getInstance().refreshBrowseHeader.observe(owner, sortHeaderObserver);
            NowPlayingState.getInstance().contractBrowse.observe(owner, contractObserver);

            viewModel.pageChangedEvent.observe(owner, usbServerObserver);
            viewModel.availableSorts.observe(owner, sortListObserver);
            viewModel.selectedSort.observe(owner, inputSortObserver);
            viewModel.searchMode.observe(owner, searchStateObserver);
            viewModel.searchError.observe(owner, searchColorObserver);
            viewModel.searchTextEvent.observe(owner, searchTextObserver);
            viewModel.browsePage.observe(owner, playStateObserver);
            viewModel.refreshSwitchEvent.observe(owner, refreshObserver);
            viewModel.selectedItems.observe(owner, sortCountObserver);
            viewModel.showReplaceDialog.observe(owner, replaceDialogObserver);
            viewModel.showRandomQueueDialog.observe(owner, randomQueueObserver);
            viewModel.loadProgress.observe(owner, progressDialogObserver);
            viewModel.showBackButton.observe(owner, searchVisibilityObserver);
            viewModel.showUndoBackButton.observe(owner, backButtonObserver);

            isObserving = true;
            viewModel.showView();

            // Records the screen for analysis only on a real start of observation, not on repeated
            // resume calls.
            config.setAnalysisScreen("browse", BrowseFragment.class.getSimpleName());
        }
    }

    /**
     * Looks only at the list for the displayed sort. An empty list hides the bar. A missing map or
     * missing entry also hides it, returning early without touching the title. Select-all
     * visibility is recomputed only while the bar is visible, and the title is rebuilt so its
     * selected count matches.
     */
    public final Observer<HashMap<EBrowseSort, ArrayList<Integer>>> sortCountObserver = selectedItemMap -> {
        if (selectedItemMap != null) {
            ArrayList<Integer> selectedItemList = selectedItemMap.get(viewModel.displaySort);
            if (selectedItemList != null) {
                int layoutVisibility = selectedItemList.isEmpty() ? View.INVISIBLE : View.VISIBLE;
                multiSelectLayout.setVisibility(layoutVisibility);

                if (layoutVisibility == View.VISIBLE) {
                    int selectAllVisibility =
                            viewModel.canSelectAll() ? View.VISIBLE : View.GONE;
                    selectAllButton.setVisibility(selectAllVisibility);
                }

                updateTitle(viewModel.displaySort);
                return;
            }
        }

        multiSelectLayout.setVisibility(View.INVISIBLE);
    };

    private void setupViewModel() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(BrowseViewModel3.class);

            // Start observing right away when the activity is already resumed
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                // When the activity is not yet resumed, observation starts later from onResume or
                // onPageShown.
                resumeViewModel();
            }
        }
    }

    /**
     * GONE removes the random group from the layout when the view model cannot build a random
     * queue for this sort.
     */
    public final void updateRandomButton(EBrowseSort sort) {
        randomGroup.setVisibility(viewModel.canCreateRandomQueue(sort) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a label per sort, then takes either the navigation path (title button, plus back when
     * not at the root) or the plain title text. Next it adds the order button when a sort order
     * exists. Finally it hands the four candidates and the chosen subset to
     * UiUtils.setVisibleGoneExcept. It does nothing without a context.
     */
    public final void updateTitle(EBrowseSort sort) {
        Context context = getContext();
        if (context != null) {
            List<View> candidates = Arrays.asList(backButton, orderButton, titleText, titleButton);
            List<View> visible = new ArrayList<>();

            String title = "";

            if (sort != null) {
                switch (sort) {
                    // UNSORTED, LOADING and a null sort leave the title empty. A sort missing from
                    // this switch also reaches default with an empty string.
                    case UNSORTED:
                    case LOADING:
                        break;

                    case INPUT:
                        title = getString(StringResources.input);

                        // Try to display its current media title!
                        MediaItem inputMedia = ConfigManager.getInstance().getAppConfig().rendererCurrentMedia.getValue();

                        if (inputMedia instanceof LocalItem) {
                            title += ": " + inputMedia.name;
                        }
                        break;

                    // Library tabs share one pattern: a label with ": ", a count once the page is
                    // ready, a "filtered" suffix when filtering, and the selected count. With a
                    // page not yet ready the title is only "Song: ", or the equivalent label.
                    case SONG:
                        title = getString(StringResources.song) + ": ";
                        title = appendSongCount(title, sort);
                        title = appendFilteredSuffix(context, title, sort);
                        title = appendSelectedCount(title, sort);
                        break;


                    case ALBUM:
                        title = getString(StringResources.album) + ": ";
                        title = appendAlbumCount(title, sort);
                        title = appendFilteredSuffix(context, title, sort);
                        title = appendSelectedCount(title, sort);
                        break;

                    case LAST_MOD:
                    case YEAR:
                        title = getString(sort == EBrowseSort.YEAR ? StringResources.year : StringResources.last_modified) + ": ";
                        title = appendYearRange(title, sort);
                        title = appendFilteredSuffix(context, title, sort);
                        title = appendSelectedCount(title, sort);
                        break;

                    case GENRE:
                        title = getString(StringResources.genre) + ": ";
                        title = appendTrackCount(title, sort);
                        title = appendFilteredSuffix(context, title, sort);
                        title = appendSelectedCount(title, sort);
                        break;

                    case ARTIST:
                        title = getString(StringResources.song_artist) + ": ";
                        title = appendTrackCount(title, sort);
                        title = appendFilteredSuffix(context, title, sort);
                        title = appendSelectedCount(title, sort);
                        break;

                    case ALBUM_ARTIST:
                        title = getString(StringResources.album_artist) + ": ";
                        title = appendTrackCount(title, sort);
                        title = appendFilteredSuffix(context, title, sort);
                        title = appendSelectedCount(title, sort);
                        break;

                    case COMPOSER:
                        title = getString(StringResources.composer) + ": ";
                        title = appendTrackCount(title, sort);
                        title = appendFilteredSuffix(context, title, sort);
                        title = appendSelectedCount(title, sort);
                        break;

                    case RADIO:
                        title = getString(StringResources.internet_radio) + ": ";
                        BrowsePage bs = viewModel.browsePage.getValue();
                        // Radio shows its size whether or not the page is ready, unlike the
                        // library tabs.
                        if (bs != null && bs.sort == sort) title += bs.size();
                        break;

                    case UPNP:
                        title = viewModel.getUpnpTitle();
                        break;

                    case TIDAL:
                        title = getString(StringResources.tidal);
                        break;

                    case VELTABEX:
                        title = getString(StringResources.veltabex);
                        break;

                    case BRIVALOR:
                        title = getString(StringResources.brivalor);
                        break;

                    case AMAZON:
                        // Picks one of four subscription labels. A null subscription, or any value
                        // not listed, falls back to the generic label.
                        SubscriptionType subscription = viewModel.getAmazonSubscription();
                        if (subscription == SubscriptionType.FREE) {
                            title = getString(StringResources.amazon_music_free);
                        } else if (subscription == SubscriptionType.AMAZON_PRIME) {
                            title = getString(StringResources.amazon_music_prime);
                        } else if (subscription == SubscriptionType.UNLIMITED) {
                            title = getString(StringResources.amazon_music_unlimited);
                        } else if (subscription == SubscriptionType.STANDARD) {
                            title = getString(StringResources.amazon_music_standard);
                        } else {
                            title = getString(StringResources.amazon);
                        }
                        break;

                    default:
                        break;
                }
            }

            // When the sort is inside a navigation item, the button shows that item's title,
            // prefixed with the search label for search results. A null title from a TorleniaEntry
            // leaves the button empty and hidden, but back can still appear.
            if (viewModel.hasNavigationItem(sort)) {
                // Display title
                MediaItem item = viewModel.getCurrentItem(sort);
                String navTitle = UiUtils.getDisplayTitle(context, item);
                boolean emptyTitle = false;

                if (viewModel.isSearchResult(sort)) {
                    navTitle = context.getString(StringResources.search) + ": " + navTitle;
                } else {
                    if (item instanceof TorleniaEntry) {
                        String torleniaTitle = ((TorleniaEntry)item).title;
                        // A null Torlenia title hides the title button. Titles from other item
                        // types are kept.
                        if (torleniaTitle == null) {
                            emptyTitle = true;
                        } else {
                            navTitle = torleniaTitle;
                        }
                    }
                }

                // appendItemCount can turn a null title into a count-only string. If the title is
                // still null, the filter suffix is added to the sort label built above instead, so
                // the button is never given null.
                navTitle = appendItemCount(context, navTitle, sort);
                navTitle = appendFilteredSuffix(context, navTitle != null ? navTitle : title, sort);

                titleButton.setText(emptyTitle ? "" : navTitle);
                if (!TextUtils.isEmpty(navTitle) && !emptyTitle) visible.add(titleButton);
                if (!viewModel.isAtRoot(sort)) visible.add(backButton);

                int titleHash = viewModel.getCurrentItemHash(sort);
                // Comparing hashes means the filter is cleared only when the navigation item
                // changes, not on each title refresh. setText("") also stores an empty filter for
                // the sort through the TextWatcher, before onNavigationChanged runs.
                if (lastTitleHash != titleHash) {
                    // Cleanup
                    filterEdit.setText("");
                    viewModel.onNavigationChanged(sort);
                    lastTitleHash = titleHash;
                }
            } else {
                // Outside navigation, the plain title is shown. Offline sorts get an "(offline)"
                // prefix and a dimmed colour, and any other sort restores the normal title colour.
                visible.add(titleText);

                if (viewModel.isOffline(sort)) {
                    title = "(" + context.getString(StringResources.offline) + ") " + title;
                    titleText.setTextColor(UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor));
                } else {
                    titleText.setTextColor(UiUtils.getThemeInt(context, ColorIds.browseTitleFontColor));
                }

                titleText.setText(title);
                // Resetting to -1 makes the next navigation item count as a change, so its filter
                // is cleared on entry.
                lastTitleHash = -1;
            }

            // Update order button
            Object sortKey = viewModel.getSortOrder(sort);

            // The order button appears whenever the view model reports a sort order. Its icon is
            // set only when the current item and the key are one of the two matching request and
            // key types; otherwise the previous icon stays.
            if (sortKey != null) {
                visible.add(orderButton);

                MediaItem item = viewModel.getCurrentItem(sort);
                if (item instanceof BrowseRequest &&
                        sortKey instanceof BrowseRequest.SortKey) {
                    BrowseRequest request = (BrowseRequest)item;
                    int iconId = UiUtils.getSortTabIcon(context, (BrowseRequest.SortKey)sortKey, request.itemType);
                    orderButton.setImageResource(iconId);
                } else if (item instanceof BrowseRequest2 &&
                        sortKey instanceof BrowseRequest2.OrderField) {
                    BrowseRequest2 request = (BrowseRequest2)item;
                    // Special case: album on artist tab
                    BrowseRequest2.RequestType requestType = request.sourceType == BrowseRequest2.RequestType.ARTIST ?
                            BrowseRequest2.RequestType.ALBUM : request.type;
                    int iconId = UiUtils.getOrderTabIcon(context, (BrowseRequest2.OrderField)sortKey, requestType);
                    orderButton.setImageResource(iconId);
                }
            }

            UiUtils.setVisibleGoneExcept(candidates, visible);
        }
    }

    /**
     * Adds the "filtered" marker only in Filter mode with non-empty text, and not while the
     * current page is refreshing. The marker therefore drops out while a reload is still in
     * progress.
     */
    public final String appendFilteredSuffix(Context context, String title, EBrowseSort sort) {
        BrowsePage bp = viewModel.browsePage.getValue();
        boolean loading = bp != null && bp.refreshing;

        if (!TextUtils.isEmpty(viewModel.getSearchText(sort)) &&
                viewModel.searchMode.getValue() == SearchMode.Filter && !loading) {
            title += " (" + context.getString(StringResources.filtered) + ")";
        }

        return title;
    }

    /**
     * Reads the stored database progress and shares the visibility rule with dbProgressObserver.
     */
    public final void updateDbProgress(EBrowseSort sort) {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        AppSettings.ServerDbProgress progress = config.currentServerDBProgressLive.getValue();
        updateLoadingIndicator(sort, progress);
    }

    /**
     * The loading bar shows only when progress is known, the sort uses the server database, and
     * background processing is running. A null sort is passed through to usesServerDb unchanged.
     */
    public final void updateLoadingIndicator(EBrowseSort sort, AppSettings.ServerDbProgress progress) {
        boolean enableLoadingBar = progress != null && viewModel.usesServerDb(sort) && progress.backgroundProcessing;
        int group = enableLoadingBar ? View.VISIBLE : View.GONE;
        progressGroup.setVisibility(group);
    }

    /**
     * The extra bottom padding shows only when the panel is at the bottom and full-screen
     * now-playing is on. It is skipped when the layout has no such view.
     */
    public final void updateNowPlayingPadding() {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        boolean atBottom = config.getMusicPanelAtBottom();
        boolean panelExpanded = config.getShowFullScreenNowPlaying();

        if (nowPlayingExPaddingBottom != null) {
            nowPlayingExPaddingBottom.setVisibility(atBottom && panelExpanded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stops observing before forwarding, so the child is told only after this fragment has stopped
     * reacting to events.
     */
    @Override
    public void onPageHidden() {
        pauseViewModel();

        if (currentSortFragment instanceof Listener) ((Listener)currentSortFragment).onPageHidden();
    }

    /**
     * resumeViewModel can throw IllegalStateException from getViewLifecycleOwner when the page is
     * shown without a view. It is logged, and the child is still notified.
     */
    @Override
    public void onPageShown() {
        try {
            resumeViewModel();
            updateBackButtonPosition();
        } catch (IllegalStateException e) {
            Logger2.warn(TAG, e.toString());
        }

        if (currentSortFragment instanceof Listener) ((Listener)currentSortFragment).onPageShown();
    }


    /**
     * Chooses the layout from the tablet setting. It then assigns the views, obtains the view
     * model (starting observation if the activity is already resumed), and wires listeners, in
     * that order.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        AppSettings config = ConfigManager.getInstance().getAppConfig();
        isTablet = config.showTabletUI();

        int layoutId = isTablet ? LayoutIds.fragment_browse_tablet : LayoutIds.fragment_browse;
        View view = inflater.inflate(layoutId, container, false);
        findView(view);
        setupViewModel();
        config(savedInstanceState);

        return view;
    }

    /**
     * Pairs with the view owner's own detach. It resets isObserving and calls hideView so that a
     * later view starts observation again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        pauseViewModel();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only tablets tie observation to onPause. Other layouts rely on onPageHidden.
        if (isTablet) {
            pauseViewModel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tablets start observing here only after markReadyToResume. Other layouts rely on
        // onPageShown.
        if (isTablet && resumeReady) {
            resumeViewModel();
        }

        // Runs on every resume for all layouts, because the button's overlap with the multi-select
        // bar can change with the window size.
        updateBackButtonPosition();
    }
}
