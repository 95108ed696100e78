/*
 * Binds one entry of a browse list (album, section, group, track, song or an unknown type) to a
 * recycled row, and turns touches on the row into calls on the shared browse view model. bind
 * clears what the last binding left, hands the item to a type-specific bindXxx method, colours the
 * row by selection, then installs a gesture detector plus touch and long-click listeners. Those
 * listeners share touchedPosition, tapEnabled, touchX/touchY and the coverView highlight, and
 * onDetached reads touchedPosition to close a press the row never finished. The app's direct-play
 * setting decides which tap gesture calls selectItem and which calls playItem.
 */
package ui.browse;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.LuminFastScrollRecyclerView;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import app.ConfigManager;
import app.browse2.TorleniaEntry;
import app.browse2.AlbumFilter;
import app.browse2.BaseItem;
import app.browse2.BrowsableItem;
import app.browse2.BrowsePage;
import app.browse2.ContainerItem;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.PlaylistRecord;
import app.browse2.RequestBase;
import app.browse2.StreamService;
import app.browse3.BrowseViewModel3;
import app.model.ArtworkMode;
import app.resource.ColorIds;
import app.resource.LayoutIds;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import util.log.ArtworkLoader;
import util.log.Logger2;
import util.log.UiUtils;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BrowseItemViewHolder2 extends BaseViewHolder {
  public static final String TAG = "p1.j";

  public final BrowseViewModel3 viewModel;
  public final EBrowseSort sortMode;
  public final Context context;

  public final View contentRoot;
  public final ImageView coverImage;
  public final ImageView titleIcon;
  public final ImageView mqaIcon;
  public final TextView titleText;
  public final TextView durationText;
  public final View heightRef;
  public final View divider;
  public final View coverView;
  /**
   * Screen coordinates of the last down that startItemTouch accepted; the long-click listener
   * passes them to showItemMenu.
   */
  public int touchX;
  public int touchY;

  /**
   * Image request from the last bind, kept so the next bind on this recycled row can clear it
   * before loading a new cover. It stays null for rows that load no cover.
   */
  public Target coverRequest;
  /**
   * False from a down until a gesture callback, long click or cancel sets it back to true. On
   * release it chooses between hiding the highlight at once and hiding it after a delay.
   */
  public boolean tapEnabled = true;

  /**
   * Position of the row while a press is in progress, -1 otherwise.
   */
  public int touchedPosition = -1;
  /**
   * Incremented on each bind call.
   */
  public int boundCount;

  public BrowseItemViewHolder2(Context context, BrowseViewModel3 viewModel, EBrowseSort sortMode, ViewGroup parent, int layoutResourceId) {
    super(context, parent, layoutResourceId);

    this.context = context;
    this.viewModel = viewModel;
    this.sortMode = sortMode;

    // Child views are looked up once from the inflated row, so bind only changes their content and
    // visibility.
    this.contentRoot = this.rootView.findViewById(ViewIds.cl_root);
    this.coverImage = this.rootView.findViewById(ViewIds.iv_data);
    this.titleText = this.rootView.findViewById(ViewIds.tv_data);
    this.durationText = this.rootView.findViewById(ViewIds.tv_duration);
    this.mqaIcon = this.rootView.findViewById(ViewIds.iv_mqa_icon);
    this.titleIcon = this.rootView.findViewById(ViewIds.iv_title_icon);
    this.heightRef = this.rootView.findViewById(ViewIds.v_height_ref);
    this.divider = this.rootView.findViewById(ViewIds.v_divider);
    this.coverView = this.rootView.findViewById(ViewIds.v_cover);
  }

  /**
   * Builds every row with the album/song layout and hands each one the same context, view model
   * and sort mode, so all rows report their actions to one model.
   */
  public static class ViewHolderFactory implements SortableAdapter.ViewHolderFactory {
    public final Context context;
    public final BrowseViewModel3 viewModel;
    public final EBrowseSort sortMode;

    public ViewHolderFactory(Context context, BrowseViewModel3 viewModel, EBrowseSort sortMode) {
      this.context = context;
      this.viewModel = viewModel;
      this.sortMode = sortMode;
    }

    @Override
    public BrowseItemViewHolder2 createViewHolder(ViewGroup parent) {
      return new BrowseItemViewHolder2(context, viewModel, sortMode, parent, LayoutIds.view_holder_browse_all_song_album_item);
    }
  }

  /**
   * Failures are printed and swallowed so that a tap still reaches the view model.
   */
  private void playSoundEffect() {
    try {
      this.rootView.playSoundEffect(SoundEffectConstants.CLICK);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void performHaptic() {
    try {
      this.rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The pending delayed hide is removed first. Otherwise a hide posted by an earlier release could
   * hide a highlight that a newer press has just turned on. If coverView is null, the call does
   * nothing.
   */
  private void setHighlight(boolean on) {
    View view = this.coverView;
    if (view != null) {
      try {
        view.removeCallbacks(this.hideRunnable);
      } catch (Exception e) {
        Logger2.error(TAG, e.toString());
      }
      if (on) {
        this.coverView.setVisibility(View.VISIBLE);
      } else {
        this.coverView.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * A single instance, so removeCallbacks can find and cancel the runnable that an earlier
   * postDelayed queued.
   */
  public final Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      if (BrowseItemViewHolder2.this.coverView != null) {
        BrowseItemViewHolder2.this.coverView.setVisibility(View.INVISIBLE);
      }
    }
  };

  /**
   * A delay of 0 hides the highlight at once. A delay of 300 leaves it visible for 300 ms, unless
   * a later setHighlight or scheduleHide cancels the hide first.
   */
  private void scheduleHide(long delayMs) {
    try {
      this.coverView.removeCallbacks(this.hideRunnable);
    } catch (Exception e) {
      Logger2.error(TAG, e.toString());
    }
    if (delayMs > 0) {
      this.coverView.postDelayed(this.hideRunnable, delayMs);
    } else {
      this.coverView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Returns null unless the parent adapter is a SortableAdapter. In that case the touch listener
   * skips its scrollbar check.
   */
  public final RecyclerView getRecyclerView() {
    if (this.parentAdapter instanceof SortableAdapter) {
      return ((SortableAdapter) this.parentAdapter).getRecyclerView();
    }
    return null;
  }

  /**
   * May run many times on one holder as rows recycle. Every visibility and colour it sets must be
   * set again here, or the previous item's state shows through.
   */
  public void bind(final MediaItem item, final int position) {
    this.boundCount++;
    AppSettings prefs = ConfigManager.getInstance().getAppConfig();

    // Cancel the previous cover request of the recycled view
    if (this.coverRequest != null) {
      try { Glide.with(this.context).clear(this.coverRequest); } catch (Exception e) { e.printStackTrace(); }
      this.coverRequest = null;
    }
    // The badge icons start GONE because the bind helpers only ever make them VISIBLE.
    setHighlight(false);
    this.titleIcon.setVisibility(View.GONE);
    this.mqaIcon.setVisibility(View.GONE);

    boolean preventTapOnSingleOrDouble;
    // selected can turn true only for album rows, so every other row gets the plain header
    // background.
    boolean selected = false;
    // An album is tapped and shown selected by its index in the page, as Select all selects; its
    // position in this list counts the songs above it too.
    int index = position;
    PlaylistRecord mp;
    if (item instanceof PlaylistRecord) {
        mp = (PlaylistRecord) item;
        bindAlbumItem(mp);
        ArrayList<BrowsableItem> tracks = mp.getTracks();
        if (!tracks.isEmpty()) {
            // An album with no tracks keeps its list position as index and stays unselected. If
            // the first track's year2 is 3 while the row sits at position 7, selection and taps
            // both use 3.
            selected = this.viewModel.isPositionSelected(index = tracks.get(0).year2);
        }
        this.coverImage.setVisibility(View.VISIBLE);
        this.durationText.setVisibility(View.VISIBLE);
        this.heightRef.setVisibility(View.VISIBLE);
        this.divider.setVisibility(View.GONE);
        // True when direct play is off. The detector below reads it to decide whether a tap
        // selects or plays.
        preventTapOnSingleOrDouble = !prefs.getDirectPlay();
      } else if (item instanceof RequestBase) {
        this.coverImage.setVisibility(View.VISIBLE);
        RequestBase srb = (RequestBase) item;
        bindSectionItem(srb);
        preventTapOnSingleOrDouble = !prefs.getDirectPlay();
        this.durationText.setVisibility(View.GONE);
      } else if (item instanceof MediaContainer) {
        this.coverImage.setVisibility(View.VISIBLE);
        MediaContainer group = (MediaContainer) item;
        bindGroupItem(group);
        preventTapOnSingleOrDouble = !prefs.getDirectPlay();
        this.durationText.setVisibility(View.GONE);
      } else if (item instanceof BaseItem) {
        this.coverImage.setVisibility(View.VISIBLE);
        BaseItem ti = (BaseItem) item;
        bindTrackItem(ti);
        preventTapOnSingleOrDouble = !prefs.getDirectPlay();
        this.durationText.setVisibility(View.GONE);
      } else if (item instanceof TorleniaEntry) {
        this.coverImage.setVisibility(View.VISIBLE);
        TorleniaEntry rbo = (TorleniaEntry) item;
        bindSongItem(rbo);
        preventTapOnSingleOrDouble = !prefs.getDirectPlay();
        this.durationText.setVisibility(View.GONE);
      } else {
        // An item of unknown type shows blank text. The cover is made INVISIBLE rather than GONE,
        // so the row keeps its height. Its taps go straight to playItem.
        this.titleText.setText("");
        this.durationText.setText("");
        this.coverImage.setVisibility(View.INVISIBLE);
        this.durationText.setVisibility(View.VISIBLE);
        this.heightRef.setVisibility(View.VISIBLE);
        this.divider.setVisibility(View.GONE);
        this.heightRef.setVisibility(View.VISIBLE);
        this.divider.setVisibility(View.GONE);
        preventTapOnSingleOrDouble = false;
      }

    // Apply theme colors
    int bg = UiUtils.getThemeInt(this.context, selected ? ColorIds.selectedCellColor : ColorIds.allSongHeaderColor);
    // Only album rows can be selected, so only they switch to the selected cell colour.
    this.contentRoot.setBackgroundColor(bg);
    // Text colours change only when the theme supports highlighted text. Otherwise the colour
    // already on the views is left as it is.
    if (UiUtils.getThemeBoolean(this.context, ColorIds.support_high_light_text_color)) {
      List<View> txts = Collections.singletonList(this.titleText);
      UiUtils.applyThemeTextColor(this.context, txts, selected ? ColorIds.general_high_light_text_color : ColorIds.allSongHeaderTitleFontColor);
      List<View> durs = Collections.singletonList(this.durationText);
      UiUtils.applyThemeTextColor(this.context, durs, selected ? ColorIds.general_high_light_text_color : ColorIds.allSongHeaderFontColor);
    }

    // Without direct play a single tap opens the item; with it a single tap selects and a double tap opens
    final boolean directCapture = preventTapOnSingleOrDouble;
    // Taps and selection use this index. The long-click and touch listeners below use the raw list
    // position instead.
    final int selectIndex = index;
    // A new detector is built on each bind and captured by the touch listener below, so gestures
    // always act on the item bound last.
    final GestureDetector detector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        // This fires only after the double-tap timeout passes with no second tap, so with direct
        // play off a lone tap selects the item without playing it.
        if (directCapture) {
          playTapEffect(BrowseItemViewHolder2.this);
          getActions(BrowseItemViewHolder2.this).selectItem(getSortMode(BrowseItemViewHolder2.this), selectIndex, item);
          // Selecting ends the press, so the highlight is cleared here rather than on the delayed
          // hide.
          setHighlightFor(BrowseItemViewHolder2.this, false);
          setTapEnabled(BrowseItemViewHolder2.this, true);
          return true;
        }
        return false;
      }

      @Override
      public boolean onDoubleTap(MotionEvent e) {
        if (directCapture) {
          playTapEffect(BrowseItemViewHolder2.this);
          getActions(BrowseItemViewHolder2.this).playItem(getSortMode(BrowseItemViewHolder2.this), selectIndex, item);
          setTapEnabled(BrowseItemViewHolder2.this, true);
          return true;
        }
        return false;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        // onSingleTapUp fires on every tap's release, before any second tap is known. With direct
        // play on, it plays at once. Otherwise it returns false and leaves the work to the
        // confirmed-tap and double-tap callbacks.
        if (!directCapture) {
          playTapEffect(BrowseItemViewHolder2.this);
          getActions(BrowseItemViewHolder2.this).playItem(getSortMode(BrowseItemViewHolder2.this), selectIndex, item);
          setTapEnabled(BrowseItemViewHolder2.this, true);
          return true;
        }
        return false;
      }
    });

    // The menu uses touchX/touchY from the last accepted down. If no down was accepted since the
    // holder was built, both are 0.
    this.rootView.setOnLongClickListener(v -> {
      performHaptic();
      getActions(this).showItemMenu(getSortMode(this), position, item, this.touchX, this.touchY);
      setHighlight(false);
      this.tapEnabled = true;
      return true;
    });

    // Handles the row's own press state. The detector above decides which action runs.
    this.rootView.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Scrollbar intercept
        RecyclerView rv = getRecyclerView();
        // A down on the fast-scroll bar is consumed here. Neither the detector nor startItemTouch
        // sees it, and tapEnabled keeps its old value.
        if (rv instanceof LuminFastScrollRecyclerView) {
          if (((LuminFastScrollRecyclerView) rv).isTouchOnScrollbar(v, event)) {
            return true;
          }
        }
        // Reset before the detector sees this down, so a double tap handled on it stays handled.
        this.tapEnabled = false;
      }
      // Each event reaches the detector, including cancel and outside, so it can drop a gesture in
      // progress.
      detector.onTouchEvent(event);
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // This is set before startItemTouch is asked. A refused down still leaves the position set
        // until an up or a cancel resets it.
        this.touchedPosition = position;
        boolean ok = getActions(this).startItemTouch(getSortMode(this), position);
        if (ok) {
          android.graphics.Point p = UiUtils.getLocationOnScreen(v);
          // This is the screen position of the touch, the view origin plus the offset inside it. A
          // row at (0, 420) touched at (35, 12) gives (35, 432). It is passed to
          // showItemMenu.
          this.touchX = p.x + (int) event.getX();
          this.touchY = p.y + (int) event.getY();
          setHighlight(true);
          // Returning false lets the view's own touch handling run, which is what fires the
          // long-click listener.
          return false;
        }
        // A refused press is consumed, so the view never starts its own press or long click for
        // it.
        setHighlight(false);
        return true;
      }
      // Moves and ups land here. Cancel and outside fall through to the reset below.
      if (MotionEvent.ACTION_CANCEL != event.getAction() && MotionEvent.ACTION_OUTSIDE != event.getAction()) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
          this.touchedPosition = -1;
          getActions(this).endItemTouch(getSortMode(this), position);
          // On the up, the detector runs first. With direct play on, onSingleTapUp has already set
          // tapEnabled to true, so the highlight goes at once. Otherwise it stays up to 300 ms
          // while a confirmed or double tap is still pending.
          if (this.tapEnabled) {
            scheduleHide(0);
          } else {
            scheduleHide(300);
          }
        }
        return false;
      }
      // A cancelled or outside gesture ends the press and resets every piece of touch state, so
      // the next down starts clean.
      this.touchedPosition = -1;
      getActions(this).endItemTouch(getSortMode(this), position);
      setHighlight(false);
      this.tapEnabled = true;
      return false;
    });
  }

  /**
   * An item with an empty artistName asks the view model for artwork, and the loader is still
   * started with the empty value. A null sourceParam matches none of the names and gives None,
   * because equalsIgnoreCase returns false for null. The badge goes by the setting: the TITLE code
   * shows the logo beside the title, the ALBUM_ART code shows the tab icon over the cover, and any
   * other code shows no badge.
   */
  public final void bindTrackItem(final BaseItem item) {
    if (TextUtils.isEmpty(item.artistName)) {
      this.viewModel.requestArtwork(item);
    }
    this.coverRequest = ArtworkLoader.loadImage(this.context, this.coverImage, item.artistName,
                                                 UiUtils.getThemeResourceId(this.context, ColorIds.cover_art_blank_150x150),
                                                 UiUtils.getThemeResourceId(this.context, ColorIds.cover_art_blank_with_shadow));
    this.titleText.setText(item.name);
    int icon = ConfigManager.getInstance().getAppConfig().getSteamIconLocation();
    StreamService ss;
    if ("VELTABEX_HI_RES".equalsIgnoreCase(item.sourceParam)) {
        ss = StreamService.HiRes;
    } else if ("TIDAL_HI_RES_LOSSLESS".equalsIgnoreCase(item.sourceParam)) {
        ss = StreamService.TidalMax;
    } else if ("MQA_HI_RES".equalsIgnoreCase(item.sourceParam)) {
        ss = StreamService.MQA;
    } else {
        ss = StreamService.None;
    }
    if (icon == ArtworkMode.TITLE.getCode() && ss != StreamService.None) {
        this.titleIcon.setImageResource(ss.getLogo(context));
        this.titleIcon.setVisibility(View.VISIBLE);
    } else if (icon == ArtworkMode.ALBUM_ART.getCode() && ss != StreamService.None) {
        this.mqaIcon.setImageResource(ss.getTabIcon(context));
        this.mqaIcon.setVisibility(View.VISIBLE);
    }

    this.heightRef.setVisibility(View.VISIBLE);
    this.divider.setVisibility(View.VISIBLE);
  }
  /**
   * AlbumFilter items are drawn as bare title rows, with the cover, height reference and divider
   * GONE. They start no image request, so coverRequest stays null from bind's reset. Other section
   * items follow the same steps as bindTrackItem.
   */
  public final void bindSectionItem(final RequestBase item) {
    if (item instanceof AlbumFilter) {
      this.titleText.setText(UiUtils.getDisplayTitle(this.context, item));
      this.coverImage.setVisibility(View.GONE);
      this.heightRef.setVisibility(View.GONE);
      this.divider.setVisibility(View.GONE);
      return;
    }
    if (TextUtils.isEmpty(item.artistName)) {
      this.viewModel.requestArtwork(item);
    }
    this.coverRequest = ArtworkLoader.loadImage(this.context, this.coverImage, item.artistName,
                                                 UiUtils.getThemeResourceId(this.context, ColorIds.cover_art_blank_150x150),
                                                 UiUtils.getThemeResourceId(this.context, ColorIds.cover_art_blank_with_shadow));
    this.titleText.setText(item.name);
    int icon = ConfigManager.getInstance().getAppConfig().getSteamIconLocation();
    StreamService ss;
    if ("VELTABEX_HI_RES".equalsIgnoreCase(item.sourceParam)) {
        ss = StreamService.HiRes;
    } else if ("TIDAL_HI_RES_LOSSLESS".equalsIgnoreCase(item.sourceParam)) {
        ss = StreamService.TidalMax;
    } else if ("MQA_HI_RES".equalsIgnoreCase(item.sourceParam)) {
        ss = StreamService.MQA;
    } else {
        ss = StreamService.None;
    }
    if (icon == ArtworkMode.TITLE.getCode() && ss != StreamService.None) {
        this.titleIcon.setImageResource(ss.getLogo(context));
        this.titleIcon.setVisibility(View.VISIBLE);
    } else if (icon == ArtworkMode.ALBUM_ART.getCode() && ss != StreamService.None) {
        this.mqaIcon.setImageResource(ss.getTabIcon(context));
        this.mqaIcon.setVisibility(View.VISIBLE);
    }

    this.heightRef.setVisibility(View.VISIBLE);
    this.divider.setVisibility(View.VISIBLE);
  }

  /**
   * ContainerItem groups are drawn as bare title rows, like AlbumFilter sections. Any other group
   * loads a cover and a stream badge the way bindTrackItem does.
   */
  public final void bindGroupItem(final MediaContainer item) {
    if (item instanceof ContainerItem) {
      this.titleText.setText(UiUtils.getDisplayTitle(this.context, item));
      this.coverImage.setVisibility(View.GONE);
      this.heightRef.setVisibility(View.GONE);
      this.divider.setVisibility(View.GONE);
      return;
    }
    if (TextUtils.isEmpty(item.artistName)) {
      this.viewModel.requestArtwork(item);
    }
    this.coverRequest = ArtworkLoader.loadImage(this.context, this.coverImage, item.artistName,
                                                 UiUtils.getThemeResourceId(this.context, ColorIds.cover_art_blank_150x150),
                                                 UiUtils.getThemeResourceId(this.context, ColorIds.cover_art_blank_with_shadow));
    this.titleText.setText(item.name);
    int icon = ConfigManager.getInstance().getAppConfig().getSteamIconLocation();
    StreamService ss;
    if ("VELTABEX_HI_RES".equalsIgnoreCase(item.sourceParam)) {
        ss = StreamService.HiRes;
    } else if ("TIDAL_HI_RES_LOSSLESS".equalsIgnoreCase(item.sourceParam)) {
        ss = StreamService.TidalMax;
    } else if ("MQA_HI_RES".equalsIgnoreCase(item.sourceParam)) {
        ss = StreamService.MQA;
    } else {
        ss = StreamService.None;
    }
    if (icon == ArtworkMode.TITLE.getCode() && ss != StreamService.None) {
        this.titleIcon.setImageResource(ss.getLogo(context));
        this.titleIcon.setVisibility(View.VISIBLE);
    } else if (icon == ArtworkMode.ALBUM_ART.getCode() && ss != StreamService.None) {
        this.mqaIcon.setImageResource(ss.getTabIcon(context));
        this.mqaIcon.setVisibility(View.VISIBLE);
    }

    this.heightRef.setVisibility(View.VISIBLE);
    this.divider.setVisibility(View.VISIBLE);
  }

  public final void bindAlbumItem(final PlaylistRecord item) {
    // Details are requested on each bind, before any missing field is filled in.
    this.viewModel.requestDetails(item);

    // When missing, take the value from the page's item at the same index
    if (item.artistName == null) {
        BrowsePage page = this.viewModel.browsePage.getValue();
        if (page != null) {
            boolean isPending = false;
            synchronized (page.pending) {
                isPending = page.pending.contains(item);
            }
            if (isPending) {
                MediaItem mi = null;
                synchronized (page.items) {
                    if (item.year2 >= 0 && item.year2 < page.items.size()) {
                        mi = page.items.get(item.year2);
                    }
                }
                if (mi != null) {
                    if (mi instanceof PlaylistRecord) {
                        this.viewModel.requestDetails((PlaylistRecord) mi);
                    }
                    item.artistName = mi.artistName;
                }
            }
        }
    }

    if (TextUtils.isEmpty(item.artistName)) {
        this.viewModel.requestArtwork(item);
    }
    String albumArt = item.artUrl;
    // Unlike the other item types, albums pass their artUrl along with the artistName.
    this.coverRequest = ArtworkLoader.loadAlbumArt(this.context, this.coverImage, albumArt, item.artistName,
                                                 UiUtils.getThemeResourceId(this.context, ColorIds.cover_art_blank_150x150),
                                                 UiUtils.getThemeResourceId(this.context, ColorIds.cover_art_blank_with_shadow));
    String text = item.title3;
    // Outside ALBUM sort, a title3 of "Blue" becomes "Blue - Ana" when the album is local and its
    // name is "Ana". When it is not local, or the name is empty, it becomes "Blue -".
    if (sortMode != EBrowseSort.ALBUM)
    {
      text += " -";
      if (item.isLocal && !TextUtils.isEmpty(item.name)) text += " " + item.name;
    }
    this.titleText.setText(text);

    // The total duration is only shown once every track is local
    int totalSeconds = 0;
    boolean needed = true;
    ArrayList<BrowsableItem> tracks = item.getTracks();
    for (BrowsableItem track : tracks)
    {
      if (track.isLocal) { totalSeconds += track.duration; continue; }
      this.viewModel.requestDetails(track);
      needed = false;
    }

    if (needed)
    {
      // With tracks of 125 and 190 seconds, the total is 315: 315 / 60 = 5 and 315 % 60 = 15,
      // shown as "5:15". An album with no tracks shows "0:00". Locale.US keeps the digits ASCII.
      int minutes = totalSeconds / 60;
      int seconds = totalSeconds % 60;
      String val = String.format(Locale.US, "%d:%02d", minutes, seconds);
      this.durationText.setText(val);
    }
    else {
      this.durationText.setText("");
    }
  }

  /**
   * Song rows get a cover and a title only. No stream badge is set, so both badge views stay GONE
   * from bind's reset.
   */
  public final void bindSongItem(final TorleniaEntry rbo) {
    if (TextUtils.isEmpty(rbo.artistName)) {
      this.viewModel.requestArtwork(rbo);
    }
    this.coverRequest = ArtworkLoader.loadImage(this.context, this.coverImage, rbo.artistName,
                                                 UiUtils.getThemeResourceId(this.context, ColorIds.cover_art_blank_150x150),
                                                 UiUtils.getThemeResourceId(this.context, ColorIds.cover_art_blank_with_shadow));
    this.titleText.setText(rbo.name);
    ConfigManager.getInstance().getAppConfig().getSteamIconLocation();
    this.heightRef.setVisibility(View.VISIBLE);
    this.divider.setVisibility(View.VISIBLE);
  }

  /**
   * Static accessors that the anonymous gesture listener in bind uses to reach the holder's
   * private helpers and fields.
   */
  public static void playTapEffect(BrowseItemViewHolder2 vh) { vh.playSoundEffect(); }
  public static EBrowseSort getSortMode(BrowseItemViewHolder2 vh) { return vh.sortMode; }
  public static BrowseViewModel3 getActions(BrowseItemViewHolder2 vh) { return vh.viewModel; }
  public static boolean setTapEnabled(BrowseItemViewHolder2 vh, boolean v) { vh.tapEnabled = v; return v; }
  public static void setHighlightFor(BrowseItemViewHolder2 vh, boolean b) { vh.setHighlight(b); }
  public static View getHighlightView(BrowseItemViewHolder2 vh) { return vh.coverView; }

  @Override
  public void onDetached()
  {
    // touchedPosition is -1 whenever no press is in progress. A row recycled mid-press would
    // otherwise never send endItemTouch for that position.
    if (this.touchedPosition >= 0)
    {
      Logger2.debug(TAG, "Special handle clear when detached");
      this.viewModel.endItemTouch(this.sortMode, this.touchedPosition);
      // Reset so that a second detach, or a later up on the row, does not end the same press
      // twice.
      this.touchedPosition = -1;
    }
  }

  @Override
  public void setItem(Object item, int position) {
    bind((MediaItem)item, position);
  }
}
