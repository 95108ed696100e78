/*
 * Binds one media item into a reused browse cell and turns touches on that cell into select, play
 * and menu actions. setItem casts its argument and passes it to bindItem. bindItem releases the
 * previous artwork load and works out the selected and enabled state. It then styles the text and
 * calls one bind helper, chosen by the item's runtime type, to fill the titles, artwork and
 * badges. Last, it builds a GestureDetector and a touch closure for this bind; onTouch forwards
 * every event to that closure. touchToken, tapHandled and pressedPosition are shared between those
 * closures and the delayed runnables that show and hide the enlarged cover. Centered titles with a
 * badge switch to an alternate title view, and its text and size are cached in LruValueCache by
 * title and grid width.
 */
package ui.browse;

import static util.log.UiUtils.getArtistNames;
import static util.log.UiUtils.getDisplayTitle;
import static util.log.UiUtils.getLocationOnScreen;
import static util.log.UiUtils.getThemeResourceId;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.drataro.upnpcontroller.data.EBrowseSort;
import com.drataro.upnpcontroller.manager.torlenia.models.EEntryType;
import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import com.drataro.upnpcontroller.widget.BaseViewHolder;
import com.drataro.upnpcontroller.widget.LruValueCache;
import com.drataro.upnpcontroller.widget.SortableAdapter;

import app.ConfigManager;
import app.browse2.TorleniaEntry;
import app.browse2.AlbumEntry;
import app.browse2.AlbumFilter;
import app.browse2.AlbumRef;
import app.browse2.BrowseRequest;
import app.browse2.BrowseRequest2;
import app.browse2.ContainerItem;
import app.browse2.ContentItem;
import app.browse2.DefaultItem;
import app.browse2.IndexedEntry;
import app.browse2.InputSource;
import app.browse2.LocalItem;
import app.browse2.MediaContainer;
import app.browse2.MediaItem;
import app.browse2.PlaylistRecord;
import app.browse2.RequestBase;
import app.browse2.StreamService;
import app.browse2.TrackItem;
import app.browse3.BrowseViewModel3;
import app.model.ArtworkMode;
import app.model.ImageAlignment;
import app.model.UpnpClass;
import app.resource.BoolIds;
import app.resource.ColorIds;
import app.resource.FontIds;
import app.resource.LayoutIds;
import app.resource.StringResources;
import app.resource.ViewIds;
import app.settings2.AppSettings;
import util.log.ArtworkLoader;
import util.log.Logger2;
import util.log.UiUtils;

import com.bumptech.glide.request.target.Target;

/**
 * Browse list cell: binds artwork, titles and badges of an item and
 * handles its touch gestures.
 */
public class BrowseItemViewHolder extends BaseViewHolder
implements OnTouchListener {
	/**
	 * Tag passed to every Logger2 call in this holder.
	 */
	private static final String TAG = "p1.f";

	/**
	 * Each holder it creates gets the same context, view model and sort, and always inflates the
	 * album item layout.
	 */
	public static class ViewHolderFactory implements SortableAdapter.ViewHolderFactory {
		private final Context context;
		private final BrowseViewModel3 browseCallbacks;
		private final EBrowseSort sort;

		public ViewHolderFactory(Context context, BrowseViewModel3 browseCallbacks, EBrowseSort sort) {
			this.context = context;
			this.browseCallbacks = browseCallbacks;
			this.sort = sort;
		}

		@Override
		public BrowseItemViewHolder createViewHolder(ViewGroup parent) {
			return new BrowseItemViewHolder(context, browseCallbacks, sort, parent, LayoutIds.view_holder_browse_album_item);
		}
	}

	/**
	 * Looked up once and reused across binds, so each bind has to reset any visibility, icon, text
	 * or typeface a previous item left behind.
	 */
	private final View rootCell;
	private final ImageView artworkView;
	private final ImageView typeIconView;
	private final ImageView mqaIconView;
	private final ImageView titleIconView;
	private final TextView titleView;
	private final TextView artistView;
	private final TextView extraView;
	private final View coverView;
	private final View selectCoverView;
	private final ImageView titleIconAltView;
	private final TextView titleAltView;

	private final Context context;
	private final BrowseViewModel3 browseCallbacks;
	private final EBrowseSort sort;

	/**
	 * Replaced on every bind by a closure over that bind's item and position. It stays null until
	 * the first bind, and onTouch checks for that.
	 */
	private View.OnTouchListener touchListener;

	/**
	 * Screen coordinates of the last press, written on ACTION_DOWN and read when the item menu
	 * opens, both from onLongPress and from the delayed fallback.
	 */
	private int touchX;
	private int touchY;
	/**
	 * Incremented on each bind. Closures compare their captured token with it, so a listener or a
	 * posted longPressAction left over from an earlier bind does nothing once the holder shows
	 * another item.
	 */
	private int touchToken;

	/**
	 * Set once a gesture has acted on the current press and cleared on ACTION_DOWN. It stops
	 * onLongPress and the 1000 ms fallback from both opening the menu, and it makes ACTION_UP hide
	 * the cover at once.
	 */
	private boolean tapHandled;
	/**
	 * Glide target of the current artwork load. The next bind clears it so a late load for the old
	 * item does not land in this reused view.
	 */
	private Target coverTarget;
	/**
	 * Adapter position under the finger, or -1 while no press is active. onDetached uses it to end
	 * a touch that never got UP or CANCEL.
	 */
	private int pressedPosition = -1;

	/**
	 * The child views are found in rootView, which the base constructor has set up from layoutId
	 * before these lookups run.
	 */
	public BrowseItemViewHolder(Context context, BrowseViewModel3 browseCallbacks, EBrowseSort sort, ViewGroup parent, int layoutId) {
		super(context, parent, layoutId);
		this.context = context;
		this.rootCell = rootView.findViewById(ViewIds.cl_root);
		this.artworkView = rootView.findViewById(ViewIds.iv_data);
		this.typeIconView = rootView.findViewById(ViewIds.iv_upnp_type);
		this.mqaIconView = rootView.findViewById(ViewIds.iv_mqa_icon);
		this.titleIconView = rootView.findViewById(ViewIds.iv_title_icon);
		this.titleView = rootView.findViewById(ViewIds.tv_title);
		this.artistView = rootView.findViewById(ViewIds.tv_artist);
		this.extraView = rootView.findViewById(ViewIds.tv_ext);
		this.coverView = rootView.findViewById(ViewIds.v_cover);
		this.selectCoverView = rootView.findViewById(ViewIds.v_select_cover);
		this.titleIconAltView = rootView.findViewById(ViewIds.iv_title_icon_alt);
		this.titleAltView = rootView.findViewById(ViewIds.tv_title_alt);

		this.browseCallbacks = browseCallbacks;
		this.sort = sort;
	}

	/**
	 * Binds the item to this cell and sets up its touch handling.
	 *
	 * Creates a GestureDetector to detect user touch action. OnTouchListener
	 * will call appropriate callback from the GestureDetector.
	 *
	 * @param item item in selected browse tab
	 * @param position position of item in the list
	 */
	public void bindItem(final MediaItem item, final int position) {
		// Pre-increment gives this bind a token that differs from every earlier one; the lambdas
		// below capture it.
		final int token = ++touchToken;

		// Read once per bind; artwork alignment, grid width and the direct-play flag all come from
		// here.
		final AppSettings uiSettings = ConfigManager.getInstance().getAppConfig();

		// make sure last cover art target is released
		if (coverTarget != null) {
			try {
				// A failing clear is only printed. coverTarget is reset to null either way, so the
				// same target is not cleared again.
				Glide.with(context).clear(coverTarget);
			} catch (Exception e) {
				e.printStackTrace();
			}
			coverTarget = null;
		}

		// make sure last cover art is hidden
		setCoverVisible(false);

		// cell state
		String label = item != null ? item.label : "";
		// The non-short-circuit '|' means getSelectedLabels and isPositionSelected are both always called.
		boolean selected = browseCallbacks.getSelectedLabels(sort).contains(label)
				| browseCallbacks.isPositionSelected(position);
		// Example: if label "A" is in getSelectedLabels(sort), the cell is selected even when its
		// position is not. A null item is checked with the label "".
		rootCell.setBackgroundColor(UiUtils.getThemeInt(context, selected ?
				ColorIds.selectedCellColor : ColorIds.browseBackgroundColor));
		selectCoverView.setVisibility(selected ? View.VISIBLE : View.GONE);

		// text state
		boolean enabled = true;
		// Affects only the text colours chosen in applyTypefaces. Each listed type supplies its
		// own flag; any other type stays enabled.
		if (item instanceof AlbumEntry) enabled = ((AlbumEntry) item).explicit;
		else if (item instanceof AlbumRef) enabled = ((AlbumRef) item).isStreamable;
		else if (item instanceof DefaultItem) enabled = ((DefaultItem) item).visible;
		else if (item instanceof TrackItem) {
			enabled = ((TrackItem) item).streamUrl != null;
			// For AMAZON, the isPlayable result replaces the streamUrl check entirely.
			if (sort == EBrowseSort.AMAZON) {
				enabled = browseCallbacks.isPlayable((TrackItem) item);
			}
		}

		// Must run before the bind helpers. The default sort group shows extraView and the others
		// hide it, and the ContainerItem branch below may show it again.
		applyTypefaces(sort, selected, enabled);

		// album cover alignment
		boolean useCenter = uiSettings.getArtworkAlignment() == ImageAlignment.CENTER.getCode();
		// Compares the stored alignment code with CENTER's code; any other code gives start/end
		// gravity.
		applyAlignment(useCenter);

		// Badges start hidden on every bind; bindCommonItem, bindTitleArtwork and bindUpnpItem
		// show them again only for items that need them.
		typeIconView.setVisibility(View.GONE);
		mqaIconView.setVisibility(View.GONE);

		// icon state
		resetTitleResize();

		// data state
		boolean runLongPress = false;

		// Grid width, passed to every artwork loader and to InputSource.
		final int width = uiSettings.getGridItemWidth();

		// The first matching type wins, so the order of these branches decides how an item that
		// matches several of them is bound. runLongPress (confirmTap below) is true only for the
		// kinds set here, and only while direct play is off.
		if (item instanceof IndexedEntry) {
			bindRadioItem(item, width);
			runLongPress = !uiSettings.getDirectPlay();
		}
		else if (item instanceof LocalItem) {
			bindSearchItem(item, width);
			runLongPress = !uiSettings.getDirectPlay();
		}
		else if (item instanceof BrowseRequest2 || item instanceof BrowseRequest || item instanceof ContentItem ||
				item instanceof TorleniaEntry && ((TorleniaEntry) item).entryType != EEntryType.TRACK) {
			// && binds tighter than ||, so the entryType test applies only to TorleniaEntry. A
			// TorleniaEntry of type TRACK matches here only if it is also one of the three other
			// types; otherwise the later branches decide.
			bindCommonItem(item, width);
			// For these two types the artist line shows the album name and the extra line shows
			// the artist names, overriding the visibility applyTypefaces chose.
			if (item instanceof ContainerItem || item instanceof AlbumFilter) {
				artistView.setText(item.albumName);
				extraView.setText(getArtistNames(item));
				extraView.setVisibility(View.VISIBLE);
			}
			// Among these items only MIX entries get tap confirmation.
			if (item instanceof TorleniaEntry && ((TorleniaEntry) item).entryType == EEntryType.MIX) {
				runLongPress = !uiSettings.getDirectPlay();
			}
		}
		else if (item instanceof AlbumEntry || item instanceof AlbumRef ||
				item instanceof DefaultItem || item instanceof TrackItem) {
			// These types also share the badge and title logic of bindCommonItem, but without a
			// requestArtwork call.
			bindTitleArtwork(item, width);
			runLongPress = !uiSettings.getDirectPlay();
		}
		else if (item instanceof PlaylistRecord) {
			// runLongPress stays false here, so a single tap on a playlist record plays it at
			// once.
			bindFolderItem((PlaylistRecord) item, width);
		}
		else if (item != null && sort == EBrowseSort.UPNP) {
			// UPNP fallback; only AUDIO_ITEM results get tap confirmation.
			UpnpClass upnpClass = bindUpnpItem(item, width);
			if (upnpClass == UpnpClass.AUDIO_ITEM) {
				runLongPress = !uiSettings.getDirectPlay();
			}
		}
		else {
			// Null items, or unknown types outside UPNP, get blank text and hidden artwork, and
			// coverTarget stays null.
			titleView.setText("");
			artistView.setText("");
			extraView.setText("");
			artworkView.setVisibility(View.INVISIBLE);
		}

		// state for event handling
		MediaItem dialogItem = item;
		// True: a single tap selects after the double-tap timeout and a double tap plays. False:
		// the item plays as soon as the finger lifts.
		final boolean confirmTap = runLongPress;
		// fired when a press is held without being handled
		Runnable longPressAction = () -> {
			// Runs 1000 ms after DOWN. It acts only if the holder has not been rebound, the press
			// is still active, no gesture has acted yet and the cover is still showing. UP and
			// CANCEL hide the cover and clear pressedPosition, so a released finger stops it.
			if (token == touchToken && pressedPosition >= 0 && !tapHandled && isCoverVisible()) {
				performHaptic();
				browseCallbacks.showItemMenu(sort, position, dialogItem, touchX, touchY);
				setCoverVisible(false);
				tapHandled = true;
				// perform clean up
				browseCallbacks.endItemTouch(sort, position);
			}
		};
		// safely cancels any pending longPressAction
		Runnable cancelPendingLongPress =
				() -> {
					try {
						// Errors are logged and swallowed so touch handling goes on.
						coverView.removeCallbacks(longPressAction);
					} catch (Exception ex) {
						Logger2.c(TAG, ex.toString());
					}
				};
		// handles touch event from list view
		GestureDetector gestureDetector = new GestureDetector(context, new SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				boolean handled = false;
				// When confirmTap is true, a single tap waits for the double-tap timeout, and a
				// double tap takes the playItem path instead. When it is false, onSingleTapUp reacts at
				// once and this method does nothing.
				if (confirmTap) {
					playTapSound();
					browseCallbacks.selectItem(sort, position, dialogItem);
					setCoverVisible(false);
					tapHandled = true;
					handled = true;
				}
				return handled;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				boolean handled = false;
				if (!confirmTap) {
					playTapSound();
					browseCallbacks.playItem(sort, position, dialogItem);
					tapHandled = true;
					handled = true;
				}
				return handled;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// If the fallback has already opened the menu, tapHandled is true and only
				// endItemTouch runs.
				if (!tapHandled) {
					performHaptic();
					browseCallbacks.showItemMenu(sort, position, dialogItem, touchX, touchY);
					setCoverVisible(false);
					tapHandled = true;
				}
				// perform clean up
				browseCallbacks.endItemTouch(sort, position);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Returning false in direct-play mode leaves the double tap unhandled;
				// onSingleTapUp has already played the item on the tap-up.
				if (confirmTap) {
					playTapSound();
					browseCallbacks.playItem(sort, position, dialogItem);
					tapHandled = true;
					return true;
				}
				return false;
			}
		});
		// handles touch event to display artwork enlargement
		touchListener = (view, event) -> {
			boolean emitLongPress = false;
			// Events that reach a listener from an older bind fall through and are ignored.
			if (token == touchToken) {
				// Every new press starts out unhandled. This is reset before the detector sees
				// this DOWN, so a double tap handled on it stays handled.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tapHandled = false;
				}
				// let gestureDetector handles event
				gestureDetector.onTouchEvent(event);
				// visual event
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// startItemTouch is matched by endItemTouch on UP, CANCEL, OUTSIDE, the long
					// press, the fallback or onDetached.
					pressedPosition = position;
					browseCallbacks.startItemTouch(sort, position);
					Point screenCoord = getLocationOnScreen(view);
					// Converts the touch to screen coordinates. For example, a view at (100, 400)
					// touched at local (20, 30) gives (120, 430), which is passed to showItemMenu as the
					// dialog anchor.
					touchX = screenCoord.x + (int) event.getX();
					touchY = screenCoord.y + (int) event.getY();
					// display enlarged artwork
					setCoverVisible(true);

					// Cancels before posting so repeated DOWNs leave at most one fallback pending.
					cancelPendingLongPress.run();
					coverView.postDelayed(longPressAction, 1000);
				}
				else if (MotionEvent.ACTION_CANCEL == event.getAction() ||
						MotionEvent.ACTION_OUTSIDE == event.getAction()) {
					// handle selected
					pressedPosition = -1;
					// Reached when the gesture is cancelled or lands outside. The press is ended
					// and marked handled, so the fallback cannot open the menu afterwards.
					browseCallbacks.endItemTouch(sort, position);
					setCoverVisible(false);
					tapHandled = true;
					cancelPendingLongPress.run();
				}
				else if (MotionEvent.ACTION_UP == event.getAction()) {
					pressedPosition = -1;
					browseCallbacks.endItemTouch(sort, position);
					// hide the cover, delayed unless the tap was handled
					scheduleHide(tapHandled ? 0 : 300);
					// Once the finger lifts, the long-press fallback is cancelled.
					cancelPendingLongPress.run();
				}
			}
			return emitLongPress;
		};
		// emit load more request
		if (position + 1 == parentAdapter.getItemCount()) {
			// Example: binding position 49 in a 50-item adapter asks for the next page. This fires
			// on every bind of the last position, rebinds included.
			browseCallbacks.loadMore(sort);
		}
	}

	/**
	 * Sets the artist line and asks for artwork when artistName is empty. It loads the cover from
	 * artistName, picks a quality badge from sourceParam, then fills the title views, partly from
	 * the cache.
	 */
	private void bindCommonItem(MediaItem item, int width) {
		artistView.setText(getArtistNames(item));
		// requestArtwork is called for both a null and an empty artistName.
		if (TextUtils.isEmpty(item.artistName)) {
			browseCallbacks.requestArtwork(item);
		}

		coverTarget = ArtworkLoader.loadShadowedImage(context, artworkView,
				item.artistName,
				getThemeResourceId(context, ColorIds.cover_art_blank_150x150),
				getThemeResourceId(context, ColorIds.cover_art_blank_150_with_shadow),
				width);

		// check for mqa, hires badge
		final AppSettings uiSettings = ConfigManager.getInstance().getAppConfig();
		final int steamIconLocation = uiSettings.getSteamIconLocation();
		StreamService badgeType = StreamService.None;

		// Matching ignores case. A null or unknown sourceParam matches none of the three and
		// leaves the badge as None.
		if ("VELTABEX_HI_RES".equalsIgnoreCase(item.sourceParam)) {
			badgeType = StreamService.HiRes;
		}
		else if ("TIDAL_HI_RES_LOSSLESS".equalsIgnoreCase(item.sourceParam)) {
			badgeType = StreamService.TidalMax;
		}
		else if ("MQA_HI_RES".equalsIgnoreCase(item.sourceParam)) {
			badgeType = StreamService.MQA;
		}

		// The location setting decides the badge: TITLE puts the logo on both title icon views,
		// ALBUM_ART puts the tab icon over the artwork, and any other code shows no badge.
		if (steamIconLocation == ArtworkMode.TITLE.getCode() && badgeType != StreamService.None) {
			titleIconView.setImageResource(badgeType.getLogo(context));
			titleIconAltView.setImageResource(badgeType.getLogo(context));
			titleIconView.setVisibility(View.VISIBLE);
			// auto re-size title so it will not overlap with the icon
			boolean center = uiSettings.getArtworkAlignment() == ImageAlignment.CENTER.getCode();
			// The alternate-title swap happens only in centered layouts; otherwise the title and
			// icon stay side by side.
			if (center) autoResizeTitle();
		}
		else if (steamIconLocation == ArtworkMode.ALBUM_ART.getCode() && badgeType != StreamService.None) {
			mqaIconView.setImageResource(badgeType.getTabIcon(context));
			mqaIconView.setVisibility(View.VISIBLE);
		}

		// title state
		final int gridItemWidth = uiSettings.getGridItemWidth();
		// Text and size come from the cache under the display title and grid width, where the
		// resize and text listeners stored them. If getFloat returns null the previous size stays.
		titleAltView.setText(LruValueCache.getInstance().getString(getDisplayTitle(context, item), gridItemWidth));
		Float textSize = LruValueCache.getInstance().getFloat(getDisplayTitle(context, item), gridItemWidth);
		if (textSize != null) {
			titleAltView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		// Set after autoResizeTitle has attached filterWatcher, so in the badged centered case
		// this change posts the alternate-title update.
		titleView.setText(getDisplayTitle(context, item));

		// Only these two kinds get a type icon; for anything else it stays hidden from bindItem's
		// reset.
		if (item instanceof RequestBase) {
			bindTabIcon(((RequestBase) item));
		}
		else if (item instanceof MediaContainer) {
			bindContainerTabIcon((MediaContainer) item);
		}
	}

	/**
	 * Same badge and title steps as bindCommonItem, but it never calls requestArtwork.
	 */
	private void bindTitleArtwork(MediaItem item, int width) {
		artistView.setText(getArtistNames(item));

		coverTarget = ArtworkLoader.loadShadowedImage(context, artworkView,
				item.artistName,
				getThemeResourceId(context, ColorIds.cover_art_blank_150x150),
				getThemeResourceId(context, ColorIds.cover_art_blank_150_with_shadow),
				width);

		// check for mqa, hires badge
		final AppSettings uiSettings = ConfigManager.getInstance().getAppConfig();
		final int steamIconLocation = uiSettings.getSteamIconLocation();
		StreamService badgeType = StreamService.None;

		if ("VELTABEX_HI_RES".equalsIgnoreCase(item.sourceParam)) {
			badgeType = StreamService.HiRes;
		}
		else if ("TIDAL_HI_RES_LOSSLESS".equalsIgnoreCase(item.sourceParam)) {
			badgeType = StreamService.TidalMax;
		}
		else if ("MQA_HI_RES".equalsIgnoreCase(item.sourceParam)) {
			badgeType = StreamService.MQA;
		}

		if (steamIconLocation == ArtworkMode.TITLE.getCode() && badgeType != StreamService.None) {
			titleIconView.setImageResource(badgeType.getLogo(context));
			titleIconAltView.setImageResource(badgeType.getLogo(context));
			titleIconView.setVisibility(View.VISIBLE);
			// auto re-size title so it will not overlap with the icon
			boolean center = uiSettings.getArtworkAlignment() == ImageAlignment.CENTER.getCode();
			if (center) {
				autoResizeTitle();
			}
		}
		else if (steamIconLocation == ArtworkMode.ALBUM_ART.getCode() && badgeType != StreamService.None) {
			mqaIconView.setImageResource(badgeType.getTabIcon(context));
			mqaIconView.setVisibility(View.VISIBLE);
		}

		// title state
		final int gridItemWidth = uiSettings.getGridItemWidth();
		titleAltView.setText(LruValueCache.getInstance().getString(getDisplayTitle(context, item), gridItemWidth));
		Float textSize = LruValueCache.getInstance().getFloat(getDisplayTitle(context, item), gridItemWidth);
		if (textSize != null) {
			titleAltView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		titleView.setText(getDisplayTitle(context, item));

		if (item instanceof RequestBase) {
			bindTabIcon(((RequestBase) item));
		}
		else if (item instanceof MediaContainer) {
			bindContainerTabIcon((MediaContainer) item);
		}
	}

	/**
	 * Example: a BrowseRequest2 with flagA set and sourceType ARTIST gets the artist icon; any
	 * sourceType other than ALBUM or ARTIST gets the folder icon.
	 */
	private void bindTabIcon(RequestBase request) {
		Integer tabIcon = null;

		// Type icons appear only when flagA is set. Any other RequestBase subtype gets no
		// icon and the view is hidden.
		if (request.flagA) {
			if (request instanceof AlbumEntry) {
				tabIcon = getThemeResourceId(context, ColorIds.tab_icon_song);
			}
			else if (request instanceof BrowseRequest2) {
				BrowseRequest2.RequestType sourceType = ((BrowseRequest2) request).sourceType;
				if (sourceType == BrowseRequest2.RequestType.ALBUM) {
					tabIcon = getThemeResourceId(context, ColorIds.tab_icon_album);
				}
				else if (sourceType == BrowseRequest2.RequestType.ARTIST) {
					tabIcon = getThemeResourceId(context, ColorIds.tab_icon_artist);
				}
				else {
					tabIcon = getThemeResourceId(context, ColorIds.tab_icon_folder);
				}
			}
		}

		if (tabIcon != null) {
			typeIconView.setImageResource(tabIcon);
			typeIconView.setVisibility(View.VISIBLE);
		}
		else {
			typeIconView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same choice as bindTabIcon, gated on isHidden and using AlbumRef and
	 * BrowseRequest.browseType.
	 */
	private void bindContainerTabIcon(MediaContainer container) {
		Integer tabIcon = null;

		if (container.isHidden) {
			if (container instanceof AlbumRef) {
				tabIcon = getThemeResourceId(context, ColorIds.tab_icon_song);
			}
			else if (container instanceof BrowseRequest) {
				BrowseRequest.BrowseType browseType = ((BrowseRequest) container).browseType;
				if (browseType == BrowseRequest.BrowseType.ALBUM) {
					tabIcon = getThemeResourceId(context, ColorIds.tab_icon_album);
				}
				else if (browseType == BrowseRequest.BrowseType.ARTIST) {
					tabIcon = getThemeResourceId(context, ColorIds.tab_icon_artist);
				}
				else {
					tabIcon = getThemeResourceId(context, ColorIds.tab_icon_folder);
				}
			}
		}

		if (tabIcon != null) {
			typeIconView.setImageResource(tabIcon);
			typeIconView.setVisibility(View.VISIBLE);
		}
		else {
			typeIconView.setVisibility(View.GONE);
		}
	}

	/**
	 * Local records show name as the title. Remote ones place title3 in the title or the artist
	 * line depending on sort, and blank both for other sorts.
	 */
	private void bindFolderItem(PlaylistRecord item, int width) {
		// requestDetails is called on every bind of a playlist record.
		browseCallbacks.requestDetails(item);

		if (item.isLocal) {
			titleView.setText(item.name);
			if (item.sort == EBrowseSort.ALBUM_ARTIST || item.sort == EBrowseSort.ARTIST) {
				artistView.setText(item.title3);
			}
			else {
				artistView.setText(getArtistNames(item));
			}
		}
		else {
			if (item.sort == EBrowseSort.ALBUM) {
				titleView.setText(item.title3);
				artistView.setText("");
			}
			else if (item.sort == EBrowseSort.ALBUM_ARTIST || item.sort == EBrowseSort.ARTIST) {
				titleView.setText("");
				artistView.setText(item.title3);
			}
			else {
				titleView.setText("");
				artistView.setText("");
			}
		}

		if (TextUtils.isEmpty(item.artistName)) {
			browseCallbacks.requestArtwork(item);
		}

		coverTarget = ArtworkLoader.loadAlbumArtFull(context, artworkView, item.artUrl,
				item.artistName,
				getThemeResourceId(context, ColorIds.cover_art_blank_150x150),
				getThemeResourceId(context, ColorIds.cover_art_blank_150_with_shadow),
				width);

		// TextUtils.equals counts two nulls as equal, which blanks the line. For YEAR an empty or
		// "0" title3 shows the unknown string.
		if (TextUtils.equals(item.name, item.title3)) {
			extraView.setText("");
		}
		else if (item.sort == EBrowseSort.YEAR && (TextUtils.isEmpty(item.title3) || item.title3.equals("0"))) {
			extraView.setText(StringResources.unknown);
		}
		else {
			extraView.setText(item.title3);
		}
	}

	/**
	 * Artwork comes from an InputSource built from the path and folder flag, with the grid width
	 * given as its input id.
	 */
	private void bindSearchItem(MediaItem item, int width) {
		titleView.setText(getDisplayTitle(context, item));
		artistView.setText("");

		LocalItem localItem = (LocalItem) item;
		InputSource inputSource = InputSource.fromName(localItem.path, localItem.isFolder);
		inputSource.setInputId(width);
		coverTarget = ArtworkLoader.loadArtworkDefault(context, artworkView, inputSource,
				getThemeResourceId(context, ColorIds.cover_art_blank_150x150));
	}

	/**
	 * Same load as bindCommonItem but with radio placeholders, and the artist line left blank.
	 */
	private void bindRadioItem(MediaItem item, int width) {
		titleView.setText(getDisplayTitle(context, item));
		artistView.setText("");

		coverTarget = ArtworkLoader.loadShadowedImage(context, artworkView,
				item.artistName,
				getThemeResourceId(context, ColorIds.cover_art_radio_150x150),
				getThemeResourceId(context, ColorIds.cover_art_radio_150_with_shadow),
				width);
	}

	/**
	 * Turns remark into a UpnpClass, sets the type icon and loads artwork using the server UUID.
	 * Audio items get blank placeholders and everything else gets folder placeholders. It returns
	 * the class so bindItem can decide on tap confirmation.
	 */
	private UpnpClass bindUpnpItem(MediaItem item, int width) {
		UpnpClass upnpClass = UpnpClass.fromLabel(item.remark);
		boolean iswav = upnpClass != null && upnpClass == UpnpClass.AUDIO_ITEM;

		final AppSettings uiSettings = ConfigManager.getInstance().getAppConfig();

		titleView.setText(item.name);
		artistView.setText(getArtistNames(item));

		// A null class or an audio item hides the icon. Classes not listed in the switch clear the
		// drawable but leave the view visible.
		if (upnpClass != null && !iswav) {
			switch(upnpClass) {
				case AUDIO_ITEM:  typeIconView.setImageResource(getThemeResourceId(context, ColorIds.tab_icon_song)); break;
				case AUDIO_ALBUM: typeIconView.setImageResource(getThemeResourceId(context, ColorIds.tab_icon_album)); break;
				case PERSON:      typeIconView.setImageResource(getThemeResourceId(context, ColorIds.tab_icon_artist)); break;
				case GENRE:       typeIconView.setImageResource(getThemeResourceId(context, ColorIds.tab_icon_genre)); break;
				case CONTAINER:
				case FOLDER:      typeIconView.setImageResource(getThemeResourceId(context, ColorIds.tab_icon_folder)); break;
				default:          typeIconView.setImageDrawable(null);
			}
			typeIconView.setVisibility(View.VISIBLE);
		}
		else {
			typeIconView.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(item.artistName)) {
			browseCallbacks.requestArtwork(item);
		}

		int placeholderId = iswav ?
				getThemeResourceId(context, ColorIds.cover_art_blank_150x150) :
				getThemeResourceId(context, ColorIds.cover_art_folder_150x150);

		int overlay = iswav ?
				getThemeResourceId(context, ColorIds.cover_art_blank_150_with_shadow) :
				getThemeResourceId(context, ColorIds.cover_art_folder_150_with_shadow);

		coverTarget = ArtworkLoader.loadAlbumArtFull(context, artworkView,
				uiSettings.getServerUUID(),
				item.artistName,
				placeholderId,
				overlay,
				width);
		return upnpClass;
	}

	/**
	 * Also cancels any pending delayed hide, so a cover just shown for a new press is not hidden
	 * by the previous press's timer. INVISIBLE keeps the view's layout space.
	 */
	private void setCoverVisible(boolean visible) {
		if (coverView != null) {
			try {
				coverView.removeCallbacks(hideRunnable);
			} catch (Exception ex) {
				Logger2.c(TAG, ex.toString());
			}
			coverView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Read by the long-press fallback to tell whether the press is still showing its cover.
	 */
	private boolean isCoverVisible() {
		return coverView != null && coverView.getVisibility() == View.VISIBLE;
	}

	/**
	 * One shared instance, so removeCallbacks in setCoverVisible and scheduleHide can cancel it.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (coverView != null) {
				coverView.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Example: an unhandled tap lifts, the cover hides 300 ms later; a DOWN within those 300 ms
	 * calls setCoverVisible(true), which removes the pending hide. A zero delay hides at once.
	 */
	private void scheduleHide(long delay) {
		try {
			coverView.removeCallbacks(hideRunnable);
		}
		catch (Exception ex) {
			Logger2.c(TAG, ex.toString());
		}

		if (delay > 0) {
			coverView.postDelayed(hideRunnable, delay);
		}
		else {
			coverView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Failures are printed and ignored so a tap still goes ahead.
	 */
	private void playTapSound() {
		try {
			rootView.playSoundEffect(SoundEffectConstants.CLICK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same handling as playTapSound, with the long-press haptic.
	 */
	private void performHaptic() {
		try {
			rootView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(v, event);
		}
		return false;
	}

	@Override
	public void setItem(Object item, int position) {
		// The cast fails for any object that is not a MediaItem; null passes through and binds as
		// a blank cell.
		bindItem((MediaItem) item, position);
	}

	@Override
	public void onDetached() {
		// clears selection on the view holder leaving the screen
		if (pressedPosition >= 0) {
			Logger2.a(TAG, "Special handle clear when detached");
			// Uses the position saved at DOWN, not the current binding.
			browseCallbacks.endItemTouch(sort, pressedPosition);
			pressedPosition = -1;
		}
	}
	/******************************************************************
	 *
	 * Title auto-sizing
	 *
	 ******************************************************************/
	private float resizedTextSize;
	/**
	 * Together with resizedTextSize, hands values from listener callbacks to posted runnables.
	 * Each runnable reads the field when it runs, so several quick changes all apply the latest
	 * value.
	 */
	private String filterText;

	/**
	 * Detaches the listeners from an earlier bind so a reused cell does not write the old title's
	 * size or text into the cache, then restores the default title visibility.
	 */
	private void resetTitleResize() {
		try {
			if (titleView instanceof AutoResizeTextView) {
				((AutoResizeTextView) titleView).setOnResizeListener(null);
				((AutoResizeTextView) titleView).removeTextChangedListener(filterWatcher);
			}
		} catch (Exception ex) {
			Logger2.c(TAG, ex.toString());
		}

		titleView.setVisibility(View.VISIBLE);
		titleIconView.setVisibility(View.GONE);
		titleAltView.setVisibility(View.GONE);
		titleIconAltView.setVisibility(View.GONE);
	}

	/**
	 * Only for AutoResizeTextView titles. The main title goes INVISIBLE but keeps its layout and
	 * can still be resized, while the alternate title shows at its current size. Each reported
	 * resize is applied to the alternate title on a post and cached under the original text and
	 * grid width.
	 */
	private void autoResizeTitle() {
		if (titleView instanceof AutoResizeTextView) {
			final AutoResizeTextView titleViewFinal
					= (AutoResizeTextView) titleView;

			titleIconView.setVisibility(View.INVISIBLE);
			titleView.setVisibility(View.INVISIBLE);
			titleAltView.setVisibility(View.VISIBLE);
			titleIconAltView.setVisibility(View.VISIBLE);

			titleAltView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleViewFinal.getTextSize());
			titleViewFinal.setOnResizeListener((auto, oldSize, newSize) -> {
				BrowseItemViewHolder.this.resizedTextSize = newSize;
				titleAltView.post(() -> {
					try {
						float fontSize = BrowseItemViewHolder.this.resizedTextSize;
						titleAltView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
						int width = ConfigManager.getInstance().getAppConfig().getGridItemWidth();
						LruValueCache.getInstance().putFloat(titleViewFinal.getOriginalText().toString(), fontSize, width);
					}
					catch (Exception ex) {
						Logger2.c(TAG, ex.toString());
					}
				});
      });

			// keeps the alt title in sync with title text changes
			titleViewFinal.addTextChangedListener(filterWatcher);
		}
	}

	/**
	 * A single watcher per holder, so removeTextChangedListener in resetTitleResize removes the
	 * same instance that autoResizeTitle added.
	 */
	private final TextWatcher filterWatcher = new FilterTextWatcher(this);

	/**
	 * Static nested class that holds its holder explicitly and reaches the holder's private fields
	 * through it.
	 */
	private static class FilterTextWatcher implements TextWatcher {
		private final BrowseItemViewHolder holder;

		public FilterTextWatcher(BrowseItemViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Stores the new text, then on a post copies it to the alternate title and caches it
			// under the title's original text and the grid width. A null sequence is stored as
			// null.
			final String text = s != null ? s.toString() : null;
			holder.filterText = text;
			holder.titleAltView.post(() -> {
				try {
					String finalText = FilterTextWatcher.this.holder.filterText;
					if (FilterTextWatcher.this.holder.titleView instanceof AutoResizeTextView) {
						String previousText = ((AutoResizeTextView) FilterTextWatcher.this.holder.titleView)
								.getOriginalText().toString();
						int width = ConfigManager.getInstance().getAppConfig().getGridItemWidth();
						FilterTextWatcher.this.holder.titleAltView.setText(finalText);
						LruValueCache.getInstance()
								.putString(previousText, finalText, width);
					}
				}
				catch (Exception ex) {
					Logger2.c(TAG, ex.toString());
				}
			});
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * Centered layout centers all three text lines. Otherwise the title and extra lines
	 * start-align and the artist line is end-aligned.
	 */
	private void applyAlignment(boolean useCenter) {
		if (useCenter) {
			titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			artistView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			extraView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		}
		else {
			titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			artistView.setGravity(Gravity.END | Gravity.BOTTOM);
			extraView.setGravity(Gravity.START | Gravity.BOTTOM);
		}
	}

	/**
	 * With the resource flag set, loads the condensed fonts from resources, falling back to
	 * assets; without it, uses the default family with bold or normal style. It then picks colours
	 * and applies the typefaces by sort group.
	 */
	private void applyTypefaces(EBrowseSort sort, boolean selected, boolean enabled) {
		Typeface bold = null;
		Typeface regular = null;
		final boolean useBoldByFont = context.getResources().getBoolean(BoolIds.set_text_bold_by_font);
		Object tempFont;

		// Use bold or normal typeface
		if (useBoldByFont) {
			try {
				bold = ResourcesCompat.getFont(context, FontIds.helvetica_condensed_bold);
				// tempFont marks whether regular loaded. It holds regular on success, the first
				// exception while falling back, and null if both loads fail or the flag is off;
				// the branches below check it before using regular.
				tempFont = regular = ResourcesCompat.getFont(context, FontIds.helv_condensed_regular);
			} catch (Exception ex) {
				tempFont = ex;
				try {
					bold = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica_condensed_bold.ttf");
					tempFont = regular = Typeface.createFromAsset(context.getAssets(), "fonts/helv_condensed_regular.ttf");
				} catch (Exception e) {
					Logger2.c(TAG, tempFont.toString());
					Logger2.c(TAG, e.toString());
					regular = null;
					tempFont = null;
				}
			}
		}
		else {
			regular = null;
			tempFont = null;
		}

		// choose colors
		final int activeColor = UiUtils.getThemeInt(context, ColorIds.albumViewAlbumLabelColor);
		final int inactiveColor = UiUtils.getThemeInt(context, ColorIds.albumViewOtherLabelColor);
		final int disabledColor = UiUtils.getThemeInt(context, ColorIds.settingCellTextFontDisableColor);
		int primaryColor = activeColor;
		int secondaryColor = inactiveColor;
		if (selected) {
			// Selected cells use the highlight colour for the primary text only when the theme
			// supports it; secondary text keeps its colour.
			if (UiUtils.getThemeBoolean(context, ColorIds.support_high_light_text_color)) {
				primaryColor = UiUtils.getThemeInt(context, ColorIds.general_high_light_text_color);
			}
		}

		// hide some fields and selectively highlight text
		if (sort == null) {
			// A null sort is treated as UNSORTED and takes the default branch.
			sort = EBrowseSort.UNSORTED;
		}

		// Track-like sorts put the emphasis on the title, ARTIST and ALBUM_ARTIST on the artist
		// line, and every other sort on the extra line, which it also shows. Only the first group
		// uses disabledColor for disabled items.
		switch(sort) {
			case INPUT:
			case RADIO:
			case BRIVALOR:
			case AMAZON:
			case VELTABEX:
			case TIDAL:
			case UPNP:
			case ALBUM:
				if (useBoldByFont) {
					if (tempFont != null) {
						artistView.setTypeface(regular);
					}
					if (bold != null) {
						titleView.setTypeface(bold);
						titleAltView.setTypeface(bold);
					}
				}
				else {
					artistView.setTypeface(null, Typeface.NORMAL);
					titleView.setTypeface(null, Typeface.BOLD);
					titleAltView.setTypeface(null, Typeface.BOLD);
				}
				titleView.setTextColor(enabled ? primaryColor : disabledColor);
				titleAltView.setTextColor(enabled ? primaryColor : disabledColor);
				artistView.setTextColor(enabled ? secondaryColor : disabledColor);
				extraView.setVisibility(View.GONE);
				break;
			case ARTIST:
			case ALBUM_ARTIST:
				if (useBoldByFont) {
					if (tempFont != null) {
						titleView.setTypeface(regular);
					}
					if (bold != null) {
						artistView.setTypeface(bold);
					}
				}
				else {
					titleView.setTypeface(null, Typeface.NORMAL);
					artistView.setTypeface(null, Typeface.BOLD);
				}
				titleView.setTextColor(secondaryColor);
				titleAltView.setTextColor(secondaryColor);
				artistView.setTextColor(primaryColor);
				extraView.setVisibility(View.GONE);
				break;
			default:
				if (useBoldByFont) {
					if (tempFont != null) {
						titleView.setTypeface(regular);
						titleAltView.setTypeface(regular);
						artistView.setTypeface(regular);
					}
					if (bold != null) {
						extraView.setTypeface(bold);
					}
				}
				else {
					titleView.setTypeface(null, Typeface.NORMAL);
					titleAltView.setTypeface(null, Typeface.NORMAL);
					artistView.setTypeface(null, Typeface.NORMAL);
					extraView.setTypeface(null, Typeface.BOLD);
				}
				titleView.setTextColor(secondaryColor);
				titleAltView.setTextColor(secondaryColor);
				artistView.setTextColor(secondaryColor);
				extraView.setTextColor(primaryColor);
				extraView.setVisibility(View.VISIBLE);
				break;
		}
	}

}
