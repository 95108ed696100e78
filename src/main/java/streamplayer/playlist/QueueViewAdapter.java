/*
 * Builds the rows of the play-queue list from the LuminController playlist and draws them in one
 * of two modes, chosen by device setting 4009. A value of 1 gives a flat list of song rows. Any
 * other value groups songs under album header rows, and each header has the same id as the first
 * song in its group. reloadData rebuilds the row lists and albumStore, then getView binds recycled
 * row views from that state, CurrentSongId and CurSettingGroup. Remove buttons and drag-and-drop
 * post their controller edits to a private HandlerThread and then call reloadData, while each
 * holder's pos links a clicked or dragged view back to its row in mId.
 */
package streamplayer.playlist;

import static streamplayer.controller.MainWindowController.mainWindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvenia.LuminController;
import com.velrevo.platinum.MediaObject;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.drataro.upnpcontroller.widget.AutoResizeTextView;
import streamplayer.common.RecyclingImageView;
import streamplayer.common.SectionBaseAdapter;
import streamplayer.common.SyncRunnable;
import streamplayer.common.SyncRunnableListener;
import streamplayer.common.ThemeManager;
import streamplayer.common.ThemeManager.Color;
import streamplayer.controller.MainWindowController;
import streamplayer.controller.MainWindowController.AppTarget;
import streamplayer.controller.UPnP_Manager;
import streamplayer.nowplaying.NowPlayingViewController;
import streamplayer.setting.SettingListAdapter;
import util.log.ArtworkLoader;
import streamplayer.util.ImageFetcher;
import streamplayer.util.ImageWorker;

/**
 * Row kinds come from SectionBaseAdapter, which reloadData fills through addSectionItem for album
 * headers and addItem for songs. getView and the listeners read each row's type with
 * getItemViewType and its queue id with getItemId or mId.
 */
public class QueueViewAdapter extends SectionBaseAdapter {

	private final String TAG = getClass().getName();

	/**
	 * Static, so every instance shares it. Each reload resets it to 0 first, so it stays 0 when
	 * the controller has no playlist.
	 */
	private static int songCount = 0;
	/**
	 * Queue id of the song to mark as playing. It is read from the controller only in the
	 * constructor and afterwards changes only through setCurrentSongId. A value of -1 makes
	 * getNowPlayingPos return -1 in grouped mode.
	 */
	private int CurrentSongId = -1;
	/**
	 * Grouping mode cached from setting 4009 during reloadData. getView and getNowPlayingPos read
	 * this copy, so a changed setting takes effect only after the next reload.
	 */
	private int CurSettingGroup = -1;

	/**
	 * Background looper for every queue edit this adapter makes, both removals and moves. A single
	 * HandlerThread drains the queue, so posted edits run one after another in the order they were
	 * posted.
	 */
	private Handler mHandler = null;
	private HandlerThread mHandlerThread = null;

	/**
	 * startHandlerThread must run before anything posts to mHandler. albumStore must exist before
	 * reloadData, which clears it and then fills it.
	 */
	public QueueViewAdapter(Activity activity) {
		super(activity);
		startHandlerThread();// create handlerThread for remove action.
		this.CurrentSongId = LuminController.getInstance().getCurrentSongId();
		albumStore = new HashMap<String, String[]>();
		reloadData();
	}

	/**
	 * Each call creates and starts a new thread and replaces both fields, so tasks posted earlier
	 * stay on the previous looper.
	 */
	public void startHandlerThread(){
		mHandlerThread = new HandlerThread("removeItemHandler");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	public int getCurrentSongId() {
		return CurrentSongId;
	}

	/**
	 * Only stores the id. Rows show the new marker once getView runs for them again, for example
	 * after notifyDataSetChanged.
	 */
	public void setCurrentSongId(int currentSongId) {
		CurrentSongId = currentSongId;
	}

	/**
	 * Holder for the flat-mode playlistcell layout.
	 */
	static class PlaylistHolder extends ViewHolder {
		AutoResizeTextView duration;
		FrameLayout indexFrame;
		ImageView nowPlaying;
	}

	/**
	 * Per-row view cache kept in the row's tag. Album header rows use it directly, while song rows
	 * use the two subclasses.
	 */
	static class ViewHolder {
		FrameLayout mainFrame;
		FrameLayout subFrame;
		AutoResizeTextView title;
		AutoResizeTextView artist;
		RecyclingImageView coverArt;
		ImageView remove;
		ImageView drag;
		FrameLayout detailFrame;
		int pos = -1; // in ListView
		/**
		 * Layout resource the row was inflated from. getView reuses a convertView only when this
		 * matches the layout it needs, and the blank holders keep -1, which matches no layout.
		 */
		int res = -1;
		/**
		 * Set on long press, when the row becomes the drag's local state, and cleared on drop or
		 * drag end. While it is true, getView inflates a fresh view instead of rebinding this one.
		 */
		boolean dragging = false;
	}
	
	/**
	 * Holder for grouped-mode song rows, which use songcell or songartistcell. The divider and
	 * track fields are only used there.
	 */
	static class SongHolder extends ViewHolder {
		ImageView divider;
		AutoResizeTextView track;
		AutoResizeTextView duration;
		ImageView nowPlaying;
		FrameLayout indexFrame;
	}

	/**
	 * Rebuilds every row from the controller's current playlist. The body sits in
	 * SyncRunnable.onRunOnUIThread and is started with startOnUiAndWait. It ends with
	 * notifyDataSetChanged so the list binds every row again.
	 */
	public void reloadData() {
		SyncRunnable actionRunnable = new SyncRunnable(mainWindow, new SyncRunnableListener() {

			@Override
			public void onRunOnUIThread() {
				// Rows, album details and the count are cleared first, so a reload with no
				// playlist leaves an empty list.
				clearData();
				albumStore.clear();
				songCount = 0;
				LuminController controller = LuminController.getInstance();
				int[] id = controller.getCurrentPlaylist();
				
				if(id == null) {					
	        		QueueViewAdapter.this.notifyDataSetChanged();
	        		return;
				}
				
				MediaObject item;
				int pos = 0;				
				String LastAlbumTitle = "";//Set as "" for the initial query
				String LastAlbumArtist = "";
				String AlbumTitle;
				String AlbumArtist;
				boolean IsFound = false;
				songCount = id.length;
				boolean FullListDone = true;
				SharedPreferences settings = MyActivity.getSharedPreferences("DeviceSettingTag", 0);
				CurSettingGroup = settings.getInt(SettingListAdapter.getKeyForSetting(4009), 0);
				if (CurSettingGroup == 1)
				{
					// Flat mode adds one song row per queue id, in queue order, with no headers
					// and no albumStore entries. getView then takes its flat branch for each row.
					for (int idItem : id) {// prepare each item in the list.
						addItem(String.format("%d", pos), idItem);
					}
				}
				else
				{
					// Grouped mode gives consecutive songs with the same album title and album
					// artist one shared header. Example: ids 10, 11 and 12 with albums A/x, A/x
					// and B/y give header A (id 10), song 1 (10), song 2 (11), header B (id 12)
					// and song 3 (12). albumStore then maps "10" and "11" to {A, x} and "12" to
					// {B, y}.
					for (int idItem : id) {// prepare each item in the list.
						pos++;
						//calculate complex value
						item = controller.getPlaylistItem(idItem);
						// A queue id the controller cannot resolve goes under an Unknown header,
						// which is opened only when the previous group is not already Unknown.
						// Such an id also marks the list as incomplete, so a delayed reload is
						// scheduled below. LastAlbumArtist is left unchanged in this case.
						if(item == null) {
							if (!LastAlbumTitle.equals("Unknown")) {
								//A group with name "Unknown" needed
								addSectionItem("Unknown", idItem);
								albumStore.put(String.format("%d", idItem), new String[]{"Unknown", ""});
								LastAlbumTitle = "Unknown";
							}
							addItem(String.format("%d", pos), idItem);
							FullListDone = false;
						}
						else
						{
							IsFound = false;
							AlbumTitle = item.getAlbum();
							//Checking for Album
							//if last Album is same
								//checking for Artist is same
							
							//if last Album is not same
								//start a new group
					
							//group Artist
							AlbumArtist = getAlbumArtistFrom(item);
							// While LastAlbumTitle is still empty no group has been opened. The
							// next resolved song therefore starts one under its album title, or
							// under Unknown when the title is null or empty.
							if (LastAlbumTitle.isEmpty())
							{
								if ((AlbumTitle != null) && !(AlbumTitle.isEmpty()))
								{
									addSectionItem(AlbumTitle, idItem);
									albumStore.put(String.format("%d", idItem), new String[]{AlbumTitle, AlbumArtist});
								}
								else {
									//A group with name "Unknown" needed
									addSectionItem("Unknown", idItem);
									albumStore.put(String.format("%d", idItem), new String[]{"Unknown", ""});
									AlbumTitle = "Unknown";
								}
								LastAlbumTitle = AlbumTitle;
								LastAlbumArtist = AlbumArtist;
								addItem(String.format("%d", pos), idItem);
							}
							else
							{								
								// A song stays in the current group only when both the title and
								// the album artist match. A null title does not match here,
								// because equals(null) is false.
								if (LastAlbumTitle.equals(AlbumTitle) && LastAlbumArtist.equals(AlbumArtist))
								{
									addItem(String.format("%d", pos), idItem);
									albumStore.put(String.format("%d", idItem), new String[]{AlbumTitle, AlbumArtist});
									IsFound = true;
								}
								// A new group is needed. A song with no album title joins the
								// previous group when that group is already Unknown, so a run of
								// untitled songs gets one header, and such joining songs get no
								// albumStore entry.
								if (!IsFound)
								{
									if ((AlbumTitle != null) && !(AlbumTitle.isEmpty()))
									{
										addSectionItem(AlbumTitle, idItem);
										albumStore.put(String.format("%d", idItem), new String[]{AlbumTitle, AlbumArtist});
										addItem(String.format("%d", pos), idItem);
									}
									else
									{
										AlbumTitle = "Unknown";
										if (!LastAlbumTitle.equals(AlbumTitle))
										{
											addSectionItem(AlbumTitle, idItem);
											albumStore.put(String.format("%d", idItem), new String[]{AlbumTitle, ""});
										}
	
										addItem(String.format("%d", pos), idItem);
									}
									LastAlbumTitle = AlbumTitle;
									LastAlbumArtist = AlbumArtist;
								}
							}
						}						
					}	
					// Some ids had no metadata, so the queue view controller is asked to reload
					// the playlist after 500 ms. The sleep runs on a separate thread so it does
					// not block the thread running this rebuild.
					if (!FullListDone)
					{
						new Thread(new Runnable() {
							
							@Override
							public void run() {
				                try {
                                    //short delay before reloading the playlist
									Thread.sleep(500);
									mainWindow.queueViewController.reloadPlayList();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();						
					}					
				}				
				//once all the items in the list added, trigger refresh on view
				QueueViewAdapter.this.notifyDataSetChanged();
			}

		});
		actionRunnable.startOnUiAndWait();
	}
	
	/**
	 * Returns true only when every artist name equals AlbumArtist exactly, and every part of a
	 * name joined with ", " must match too. An empty artist array gives true. Example: AlbumArtist
	 * "A" with artists {"A, B"} splits into "A" and "B", and "B" makes the result false.
	 */
	public boolean checkArtistIsSameAs(String AlbumArtist, MediaObject mediaItem) {
		boolean sameArtist = true;
		String [] artist = mediaItem.getArtist();
		if(artist.length > 0) {
			for(String name : artist) {
				if(name.contains(", ")) {
					String []artist_list = name.split(", ");
					for(String name_item : artist_list) {
						if (!AlbumArtist.equals(name_item)){
							sameArtist = false;
							break;
						}
					}
					if(!sameArtist) {
						break;
					}
				}
				else if (!AlbumArtist.equals(name)){//just single artist name			
					sameArtist = false;
					break;
				}
			}
		}
		
		return sameArtist;
	}
	
	/**
	 * Picks the name used to group songs. It uses the first album artist when the item has one.
	 * Otherwise it takes the first performer, cut at the first ", " (so "A, B" gives "A"). Failing
	 * both, it returns the empty string.
	 */
	public String getAlbumArtistFrom(MediaObject mediaItem) {
		String albumArtist = "", artist_name;
		String [] artist = mediaItem.getAlbumArtist();
		if(artist != null && artist.length > 0) {
			albumArtist = artist[0];
		}
		else {
			artist = mediaItem.getArtist();
			if(artist.length > 0 && artist.length != 0) {
				artist_name = artist[0];
				if(artist_name.contains(", ")) {
					String []artist_list = artist_name.split(", ");
					albumArtist = artist_list[0];
				}
				else
					albumArtist = artist_name;
			}
		}

		return albumArtist;
	}
	
	/**
	 * Number of queue entries from the last reload. This is not the number of list rows, which in
	 * grouped mode also counts headers.
	 */
	public int getSongCount() {
		return songCount;
	}

	/**
	 * Returns the list row for the playing song, or -1. In flat mode the queue index is the row
	 * index, because there are no header rows. In grouped mode the row is looked up from the
	 * cached CurrentSongId.
	 */
	public int getNowPlayingPos() {
		if (this.CurSettingGroup == 1) {
			int pos = LuminController.getInstance().getCurrentSongIndex();
			if(pos > -1) {
				return pos;
			}
		}
		else if(this.CurrentSongId > -1) {			
			// TYPE_ITEM is required because a section header carries the same id as its group's
			// first song. Without it, the header row could be returned instead of the song row.
			int pos = findPosOfIdForType(this.CurrentSongId, TYPE_ITEM);
			if(pos > -1) {
				return pos;
			}
		}
		
		return -1;
	}

	/**
	 * Album title and album artist per song, keyed by the queue id written in decimal, for example
	 * "12" -> {"B", "y"}. reloadData fills it for each group's first song and for songs that match
	 * the current group. getView reads it for header text and to decide whether a song row shows
	 * its own artist.
	 */
	private HashMap<String, String[]> albumStore;

	/**
	 * Binds one row. The flat branch and the grouped branch each pick a layout and reuse
	 * convertView only when its holder has the same layout id and is not being dragged. They then
	 * apply theme colors and fonts. The shared tail loads cover art for holders that have a
	 * coverArt view and stores the row position in the holder.
	 */
	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {		
		float scale = mainWindow.getResources().getDisplayMetrics().density;		
		int rowType = getItemViewType(position);
		String AlbumArtURL = null;
		int id = (int) getItemId(position);
		View RetView;
		MediaObject item;
		SharedPreferences settings = MyActivity.getSharedPreferences("DeviceSettingTag", 0);
		if (CurSettingGroup == 1) {
			int playlistItemLayoutId = mainWindow.getResources().getIdentifier(
					"playlistcell", "layout", mainWindow.getPackageName());
			PlaylistHolder holder;
			if (convertView != null
					&& playlistItemLayoutId == ((ViewHolder) convertView
					.getTag()).res
					&& !((ViewHolder) convertView.getTag()).dragging) {
				RetView = convertView;
				holder = (PlaylistHolder) convertView.getTag();
				// A reused row may carry other cover-art layout params, so they are reset to a
				// 40dp square, which is 80 px at density 2.0.
				int lParam40 = Math.round(scale * 40);
				holder.coverArt.setLayoutParams(new RelativeLayout.LayoutParams(lParam40, lParam40));
			} else {
				RetView = LayoutInflater.from(MyActivity).inflate(
						playlistItemLayoutId, parent, false);
				holder = new PlaylistHolder();
				holder.res = playlistItemLayoutId;
				holder.remove = (ImageView) RetView
						.findViewById(mainWindow.getResources()
								.getIdentifier("cell_remove", "id",
										mainWindow.getPackageName()));
				holder.drag = (ImageView) RetView
						.findViewById(mainWindow.getResources()
								.getIdentifier("cell_drag", "id",
										mainWindow.getPackageName()));					
				holder.mainFrame = (FrameLayout) RetView
						.findViewById(mainWindow.getResources()
								.getIdentifier("cell_main_frame", "id",
										mainWindow.getPackageName()));
				holder.subFrame = (FrameLayout) RetView
						.findViewById(mainWindow.getResources()
								.getIdentifier("cell_sub_frame", "id",
										mainWindow.getPackageName()));
				holder.indexFrame = (FrameLayout) RetView
						.findViewById(mainWindow.getResources()
								.getIdentifier("cell_index_frame", "id",
										mainWindow.getPackageName()));
				holder.detailFrame = (FrameLayout) RetView
						.findViewById(mainWindow.getResources().getIdentifier(
								"cell_detail_frame", "id",
								mainWindow.getPackageName()));
				holder.nowPlaying = (ImageView) RetView
						.findViewById(mainWindow.getResources().getIdentifier(
								"cell_playing", "id",
								mainWindow.getPackageName()));
				holder.title = (AutoResizeTextView) RetView
						.findViewById(mainWindow.getResources().getIdentifier(
								"cell_song_title", "id",
								mainWindow.getPackageName()));
				holder.artist = (AutoResizeTextView) RetView
						.findViewById(mainWindow.getResources().getIdentifier(
								"cell_song_artist", "id",
								mainWindow.getPackageName()));
				holder.duration = (AutoResizeTextView) RetView
						.findViewById(mainWindow.getResources().getIdentifier(
								"cell_duration", "id",
								mainWindow.getPackageName()));
				holder.coverArt = (RecyclingImageView) RetView
						.findViewById(mainWindow.getResources()
								.getIdentifier("cell_cover_art", "id",
										mainWindow.getPackageName()));
				RetView.setTag(holder);				
			}

			// deal with the items display with detail data
			holder.mainFrame.setBackgroundColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueBackgroundColor)));		

			// Listeners are attached again on every bind. They find their row through the button's
			// grandparent and that holder's pos, not through a captured position.
			holder.remove.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_delete));
			holder.remove.setOnClickListener(onRemoveClick);

			holder.drag.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_move));
			holder.drag.setOnLongClickListener(onDragLongClick);

			FrameLayout.LayoutParams dParam = (FrameLayout.LayoutParams) holder.detailFrame
					.getLayoutParams();
			FrameLayout.LayoutParams sParam = (FrameLayout.LayoutParams) holder.subFrame
					.getLayoutParams();
			// In edit mode the remove and drag buttons show, and the content frame gets a 45dp
			// inset on both sides. Otherwise the inset is cleared, because a recycled row may
			// still carry it.
			if (mainWindow.queueViewController.getEditMode()) {
				holder.remove.setVisibility(View.VISIBLE);
				holder.drag.setVisibility(View.VISIBLE);
				sParam.setMargins((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 45, mainWindow
						.getResources().getDisplayMetrics()), 0,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 45,
								mainWindow.getResources().getDisplayMetrics()),
						0);
			} else {
				holder.remove.setVisibility(View.INVISIBLE);
				holder.drag.setVisibility(View.INVISIBLE);
				sParam.setMargins(0, 0, 0, 0);
			}
			holder.subFrame.setLayoutParams(sParam);

			// The playing row shows the now-playing icon and shifts its details 25dp to the right.
			// Other rows clear that shift, because the view may be reused from the playing row.
			if (CurrentSongId == id) {// set image for Now playing
				holder.indexFrame.setVisibility(View.VISIBLE);
				holder.nowPlaying
						.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.playlist_icon_currently_playing));
				dParam.setMargins((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 25, mainWindow
						.getResources().getDisplayMetrics()), 0, 0,
						0);
			} else {// set image for negative
				holder.indexFrame.setVisibility(View.INVISIBLE);
				dParam.setMargins(0, 0, 0, 0);
			}
			holder.detailFrame.setLayoutParams(dParam);			
			
			holder.title.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewTitleColor)));
			int[] TitleShadow = ThemeManager.GetShadowOffsetForTheme(Color.QueueViewTitleShadowColor);
			if (TitleShadow != null && TitleShadow.length > 1) {
				holder.title.setShadowLayer(1, TitleShadow[0], TitleShadow[1],
						ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewTitleShadowColor)));
			} else {
				holder.title.setShadowLayer(0, 0, 0, 0);
			}
			holder.title.setTypeface(MainWindowController.luminBoldTypeface);
			holder.title.setMaxTextSize(18);

			holder.artist.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewArtistColor)));
			holder.artist.setTypeface(MainWindowController.luminTypeface);			
			holder.artist.setMaxTextSize(15);

			holder.duration.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewTimeColor)));
			holder.duration.setTypeface(MainWindowController.luminTypeface);
			holder.duration.setMaxTextSize(15);

			// When the item does not resolve, the row is blanked and returned early. pos is set
			// first, but cover art and the drag listener are not bound.
			item = LuminController.getInstance().getPlaylistItem(id);
			if (item != null) {
				holder.title.setText(item.getTitle());
				holder.title.resizeToView();
				holder.artist.setText(TextUtils.join(", ", item.getArtist()));
				holder.artist.resizeToView();
				holder.duration.setText(NowPlayingViewController
						.formatTimeValue(item.getDuration()));
				holder.duration.resizeToView();
				// Service icon handling. Setting 4017 set to 2 shows no icon, 1 shows it in its
				// own cell_mqa_icon view, and any other value draws it as a drawable left of the
				// title. The icon view and the title drawable are cleared first, because a
				// recycled row may still show the previous song's icon.
				if (mainWindow.getAppTarget() == AppTarget.LUMIN) {
					int AppendMQAIcon = settings.getInt(SettingListAdapter.getKeyForSetting(4017), 0);
					if (AppendMQAIcon != 2) {
						ImageView MQAIcon = (ImageView) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_mqa_icon", "id",
												mainWindow.getPackageName()));
						if (MQAIcon != null) {
							MQAIcon.setVisibility(View.INVISIBLE);
							holder.title.setCompoundDrawables(null, null, null, null);
							holder.title.resizeToView();
							// The icon depends on the URI scheme. Each of the two streaming
							// schemes shows its hi-res icon when the resolution matches that
							// scheme's hi-res value (case ignored), and its service icon
							// otherwise. Any other scheme leaves IconResToAdd at 0 and shows
							// nothing.
							String URI = item.getItemURI();
							int IconResToAdd = 0;
							if (URI.startsWith("tidal://")) {
								String resolution = item.getResolution();
								if (resolution.equalsIgnoreCase("MQA_HI_RES")) {
									IconResToAdd = ThemeManager.GetIconForTheme(ThemeManager.Icon.MQAIcon);
								} else {
									IconResToAdd = ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_tidal);
								}
							} else if (URI.startsWith("veltabex://")) {
								String resolution = item.getResolution();
								if (resolution.equalsIgnoreCase("VELTABEX_HI_RES")) {
									IconResToAdd = ThemeManager.GetIconForTheme(ThemeManager.Icon.HiResIcon);
								} else {
									IconResToAdd = ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_veltabex);
								}
							}
							if (IconResToAdd != 0) {
								if (AppendMQAIcon == 1) {
									MQAIcon.setVisibility(View.VISIBLE);
									MQAIcon.setImageResource(IconResToAdd);
								} else {
									Drawable IconDrawable = ContextCompat.getDrawable(MyActivity, IconResToAdd);
									// Bounds are in pixels derived from the density, so 20dp at
									// density 1.5 gives 30 px.
									IconDrawable.setBounds(0, 0,
											(int) (20 * scale), (int) (20 * scale));
									holder.title.setCompoundDrawables(IconDrawable, null, null, null);
									holder.title.setCompoundDrawablePadding(2);
									holder.title.resizeToView();
								}
							}
						}
					}
				}
				AlbumArtURL = item.getAlbumArt();
			} else {
				holder.title.setText("");
				holder.artist.setText("");
				holder.duration.setText("");
				holder.pos = position;
				return RetView;
			}
		} else {	
			// Header rows and song rows both read albumStore with the same id key, because a
			// header shares its id with its group's first song.
			String[] detail = albumStore.get(String.format("%d", id));
			switch (rowType) {
				case TYPE_ITEM:{
					boolean ShowArtist = true;
					boolean ShowDivider = false;
					int res;
					item = LuminController.getInstance().getPlaylistItem(id);
					// An unresolved song is shown as an empty TextView from the base adapter with
					// a blank holder whose res is -1. That holder never matches a song or header
					// layout when reused. The method returns before the shared tail binds buttons
					// and art.
					if (item == null) {
						if (convertView != null && convertView instanceof TextView) {				
							((TextView) convertView).setText("");
							convertView.setTag(new ViewHolder());
							return convertView;
						}
	
						RetView = super.getView(position, null, parent);
						((TextView) RetView).setText("");
						RetView.setTag(new ViewHolder());		
						return RetView;
					}
	
					// A song's own artist line is hidden when it is empty or matches the group's
					// album artist (case ignored), and then the shorter songcell layout is used.
					// Songs with no albumStore entry compare against the empty string, so any
					// non-empty artist is shown.
					String AlbumArtist = "", SongTitle, SongArtist;
					if (detail != null && detail.length > 1) {
						AlbumArtist = detail[1];
					}
	
					SongTitle = item.getTitle();
					SongArtist = TextUtils.join(", ", item.getArtist());
					if (SongArtist.isEmpty() || SongArtist.equalsIgnoreCase(AlbumArtist))
						ShowArtist = false;
	
					if (ShowArtist){
						res = mainWindow.getResources().getIdentifier(
								"songartistcell", "layout", mainWindow.getPackageName());
					} else {
						res = mainWindow.getResources().getIdentifier(
								"songcell", "layout", mainWindow.getPackageName());
					}
	
					SongHolder holder;
					// The layout check matters because only songartistcell holds cell_song_artist.
					// For songcell, holder.artist stays null.
					if (convertView != null && res == ((ViewHolder) convertView.getTag()).res
							&& !((ViewHolder) convertView.getTag()).dragging) {
						RetView = convertView;
						holder = (SongHolder) convertView.getTag();			
					} else {			
						holder = new SongHolder();
	
						holder.res = res;
	
						if (ShowArtist){
							RetView = LayoutInflater.from(MyActivity).inflate(res,
									parent, false);
							holder.artist = (AutoResizeTextView) RetView
									.findViewById(mainWindow.getResources()
											.getIdentifier("cell_song_artist", "id",
													mainWindow.getPackageName()));
						}else {
							RetView = LayoutInflater.from(MyActivity).inflate(res,
									parent, false);
							holder.artist = null;
						}
	
						holder.remove = (ImageView) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_remove", "id",
												mainWindow.getPackageName()));
						holder.drag = (ImageView) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_drag", "id",
												mainWindow.getPackageName()));
						holder.mainFrame = (FrameLayout) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_main_frame", "id",
												mainWindow.getPackageName()));
						holder.subFrame = (FrameLayout) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_sub_frame", "id",
												mainWindow.getPackageName()));
						holder.indexFrame = (FrameLayout) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_index_frame", "id",
												mainWindow.getPackageName()));					
						holder.title = (AutoResizeTextView) RetView
								.findViewById(mainWindow.getResources().getIdentifier(
										"cell_song_title", "id",
										mainWindow.getPackageName()));
					
						holder.duration = (AutoResizeTextView) RetView
								.findViewById(mainWindow.getResources().getIdentifier(
										"cell_duration", "id",
										mainWindow.getPackageName()));
						holder.track = (AutoResizeTextView) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_track", "id",
												mainWindow.getPackageName()));
									
						holder.divider = (ImageView) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_group_divider", "id",
												mainWindow.getPackageName()));					
						RetView.setTag(holder);
					}
	
					// A divider is drawn only when the next row is another song in the same group.
					// Example: the rows header, song, song, header, song get a divider under row 1
					// only.
					if(position + 1 < getCount() && getItemViewType(position + 1) == TYPE_ITEM)
						ShowDivider = true;		
	
					if (ShowDivider){
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {						
							holder.divider.setBackground(ContextCompat.getDrawable(MyActivity, ThemeManager.GetIconForTheme(ThemeManager.Icon.playlist_divider_in_group)));
						} else {
							holder.divider.setBackgroundDrawable(ContextCompat.getDrawable(MyActivity, ThemeManager.GetIconForTheme(ThemeManager.Icon.playlist_divider_in_group)));
						}	
						holder.divider.setVisibility(View.VISIBLE);
					} else {					
						holder.divider.setVisibility(View.INVISIBLE);
					}					
	
					holder.mainFrame.setBackgroundColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueBackgroundColor)));
					holder.indexFrame.setBackgroundColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueGroupColor)));				
	
					holder.title.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewTitleColor)));
					int[] TitleShadow = ThemeManager.GetShadowOffsetForTheme(Color.QueueViewTitleShadowColor);
					if (TitleShadow != null && TitleShadow.length > 1) {
						holder.title.setShadowLayer(1, TitleShadow[0],
								TitleShadow[1], ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewTitleShadowColor)));
					} else {
						holder.title.setShadowLayer(0, 0, 0, 0);
					}
	
					holder.title.setTypeface(MainWindowController.luminBoldTypeface);
					holder.title.setMaxTextSize(17);
					holder.title.setText(SongTitle);
	
					if (ShowArtist){
						holder.artist.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewArtistColor)));
						holder.artist.setTypeface(MainWindowController.luminTypeface);
						holder.artist.setMaxTextSize(15);
						holder.artist.setText(SongArtist);
					}
	
					holder.duration.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewTimeColor)));
					holder.duration.setTypeface(MainWindowController.luminTypeface);
					holder.duration.setMaxTextSize(15);
					holder.duration.setText(NowPlayingViewController.formatTimeValue(item
							.getDuration()));
					holder.duration.resizeToView();
	
					ImageView nowPlaying = (ImageView) RetView.findViewById(mainWindow
							.getResources().getIdentifier("cell_playing", "id",
									mainWindow.getPackageName()));
					// The playing song shows the now-playing icon in place of its track number.
					// That icon view is looked up on every bind rather than kept in the holder.
					if (CurrentSongId == id) {// set image for Now playing
						holder.track.setVisibility(View.INVISIBLE);
						nowPlaying.setVisibility(View.VISIBLE);
						nowPlaying
								.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.playlist_icon_currently_playing));
					} else {// set image for negative
						holder.track.setVisibility(View.VISIBLE);
						nowPlaying.setVisibility(View.INVISIBLE);
	
						// By default the number is getItem(position) plus a dot, and reloadData
						// passes the 1-based queue position as each item label, giving for example
						// "3.". Setting 4010 equal to 1 shows the item's track number instead,
						// formatted with Locale.US.
						int showtrack = settings.getInt(SettingListAdapter.getKeyForSetting(4010), 0);
						String track = getItem(position) + ".";
						if (showtrack == 1) {
							track = String.format(Locale.US, "%d.",  item.getTrack());
						}
						
						holder.track.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewIndexColor)));
						holder.track.setTypeface(MainWindowController.luminTypeface);
						holder.track.setMaxTextSize(16);
						holder.track.setText(track);
						holder.track.resizeToView();
					}
	
					break;
				}
				case TYPE_SECTION:{
					// Album header row. Its title and artist come from albumStore, and its cover
					// art and service icon come from the group's first song.
					int albumlayoutId = mainWindow.getResources().getIdentifier(
							"albumcell", "layout", mainWindow.getPackageName());
					ViewHolder holder;
					if (convertView != null
							&& albumlayoutId == ((ViewHolder) convertView.getTag()).res
							&& !((ViewHolder) convertView.getTag()).dragging) {
						RetView = convertView;
						holder = (ViewHolder) convertView.getTag();
						// Reused headers get their cover art reset to 43dp wide with wrapped
						// height.
						int lParam43 = Math.round(scale * 43);
						holder.coverArt.setLayoutParams(new RelativeLayout.LayoutParams(lParam43,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
					} else {
						RetView = LayoutInflater.from(MyActivity).inflate(albumlayoutId,
								parent, false);
						holder = new ViewHolder();
						holder.res = albumlayoutId;
						holder.remove = (ImageView) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_remove", "id",
												mainWindow.getPackageName()));
						holder.drag = (ImageView) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_drag", "id",
												mainWindow.getPackageName()));
						holder.mainFrame = (FrameLayout) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_main_frame", "id",
												mainWindow.getPackageName()));
						holder.subFrame = (FrameLayout) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_sub_frame", "id",
												mainWindow.getPackageName()));
						holder.title = (AutoResizeTextView) RetView
								.findViewById(mainWindow.getResources().getIdentifier(
										"cell_album_title", "id",
										mainWindow.getPackageName()));
						holder.artist = (AutoResizeTextView) RetView
								.findViewById(mainWindow.getResources().getIdentifier(
										"cell_album_artist", "id",
										mainWindow.getPackageName()));
						holder.coverArt = (RecyclingImageView) RetView
								.findViewById(mainWindow.getResources()
										.getIdentifier("cell_cover_art", "id",
												mainWindow.getPackageName()));
						RetView.setTag(holder);
					}
	
					// deal with the items display with detail data
					holder.mainFrame.setBackgroundColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueGroupColor)));
	
					holder.title.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewAlbumTitleColor)));
					int[] TitleShadow = ThemeManager.GetShadowOffsetForTheme(Color.QueueViewAlbumTitleShadowColor);
					if (TitleShadow != null && TitleShadow.length > 1) {
						holder.title.setShadowLayer(1, TitleShadow[0],
								TitleShadow[1], ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewAlbumTitleShadowColor)));
					} else {
						holder.title.setShadowLayer(0, 0, 0, 0);
					}
					holder.title.setTypeface(MainWindowController.luminBoldTypeface);
					holder.title.setMaxTextSize(17);
	
					holder.artist.setTextColor(ContextCompat.getColor(MyActivity, ThemeManager.GetColorForTheme(Color.QueueViewAlbumArtistColor)));
					holder.artist.setTypeface(MainWindowController.luminTypeface);
					holder.artist.setMaxTextSize(15);
	
					if (detail != null && detail.length > 1) {
						holder.title.setText(detail[0]);
						holder.title.resizeToView();
						holder.artist.setText(detail[1]);
						holder.artist.resizeToView();			
					} else {
						holder.title.setText("");
						holder.artist.setText("");
					}				
	
					MediaObject albumFirstItem = LuminController.getInstance()
							.getPlaylistItem(id);
					if (albumFirstItem != null) {
						AlbumArtURL = albumFirstItem.getAlbumArt();		
																			
						if (mainWindow.getAppTarget() == AppTarget.LUMIN) {
							int AppendMQAIcon = settings.getInt(SettingListAdapter.getKeyForSetting(4017), 0);
							if (AppendMQAIcon != 2) {
								ImageView MQAIcon = (ImageView) RetView
										.findViewById(mainWindow.getResources()
												.getIdentifier("cell_mqa_icon", "id",
														mainWindow.getPackageName()));
								if (MQAIcon != null) {
									MQAIcon.setVisibility(View.INVISIBLE);
									holder.title.setCompoundDrawables(null, null, null, null);
									holder.title.resizeToView();
	
									int Looppos = position;
									Boolean isloaded = false;
									int newid = id;
									MediaObject Loopitem = albumFirstItem;
									// The section header shares its id with the first song, so the
									// scan starts at that song and walks the songs below it. The
									// first streaming song sets the service icon. Any later hi-res
									// song replaces it and ends the scan. For example, a plain
									// tidal song followed by an MQA_HI_RES song shows the MQA
									// icon. The scan also stops at a song that is neither tidal
									// nor veltabex.
									while (Loopitem != null) {
										String URI = Loopitem.getItemURI();
										Boolean isHiRes = false;
										int IconResToAdd = 0;
										if (URI.startsWith("tidal://")) {
											String resolution = Loopitem.getResolution();
											if (resolution.equalsIgnoreCase("MQA_HI_RES")) {
												IconResToAdd = ThemeManager.GetIconForTheme(ThemeManager.Icon.MQAIcon);
												isHiRes = true;
											} else {
												IconResToAdd = ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_tidal);
											}
										} else if (URI.startsWith("veltabex://")) {
											String resolution = Loopitem.getResolution();
											if (resolution.equalsIgnoreCase("VELTABEX_HI_RES")) {
												IconResToAdd = ThemeManager.GetIconForTheme(ThemeManager.Icon.HiResIcon);
												isHiRes = true;
											} else {
												IconResToAdd = ThemeManager.GetIconForTheme(ThemeManager.Icon.tab_icon_veltabex);
											}
										} else {
											break;
										}
	
										if (IconResToAdd != 0) {
											if (!isloaded || isHiRes) {
												if (AppendMQAIcon == 1) {
													MQAIcon.setVisibility(View.VISIBLE);
													MQAIcon.setImageResource(IconResToAdd);
												} else {
													Drawable IconDrawable = ContextCompat.getDrawable(MyActivity, IconResToAdd);
													IconDrawable.setBounds(0, 0,
															(int) (20 * scale),
															(int) (20 * scale));
													holder.title.setCompoundDrawables(IconDrawable, null,
															null, null);
													holder.title.setCompoundDrawablePadding(2);
													holder.title.resizeToView();
												}
												isloaded = true;
	
												if (isHiRes) {
													break;
												}
											}
										}
	
										Looppos++;
										int newType = getItemViewType(Looppos);
										// TYPE_SECTION is the next section header, which means
										// this group has no more songs.
										if (newType == TYPE_SECTION)
											break;
	
										// Loopitem becomes the song on the next row. If that song
										// does not resolve, the while condition ends the scan.
										newid = (int) getItemId(Looppos);
										Loopitem = LuminController.getInstance().getPlaylistItem(
												newid);
									}
								}
							}
						}
					}
					break;
				}
				default:{
					RetView = super.getView(position, convertView, parent);			
					RetView.setTag(new ViewHolder());
					break;
				}
			}

			// Shared tail for grouped rows. The buttons are themed and wired on the holder that
			// the chosen case stored in the row tag.
			ViewHolder holder = (ViewHolder) RetView.getTag();
			
			holder.remove.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_delete));
			holder.remove.setOnClickListener(onRemoveClick);
			
			holder.drag.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_move));
			holder.drag.setOnLongClickListener(onDragLongClick);
			
			FrameLayout.LayoutParams sParam = (FrameLayout.LayoutParams) holder.subFrame
					.getLayoutParams();
			if (mainWindow.queueViewController.getEditMode()) {
				holder.remove.setVisibility(View.VISIBLE);
				holder.drag.setVisibility(View.VISIBLE);
	
				int RightMargins = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 45, mainWindow
						.getResources().getDisplayMetrics());
				// Header rows keep only the 45dp left inset, while song rows get 45dp on both
				// sides.
				int albumlayoutId = mainWindow.getResources().getIdentifier(
						"albumcell", "layout", mainWindow.getPackageName());
				if (albumlayoutId == holder.res) {
					RightMargins = 0;
				}
	
				sParam.setMargins((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 45, mainWindow
								.getResources().getDisplayMetrics()), 0,
						RightMargins, 0);
			} else {
				holder.remove.setVisibility(View.INVISIBLE);
				holder.drag.setVisibility(View.INVISIBLE);
	
				sParam.setMargins(0, 0, 0, 0);
			}
			holder.subFrame.setLayoutParams(sParam);
		}

		
		// Cover art is bound only for holders with a coverArt view, which means flat rows and
		// album headers. A locally cached bitmap, when one is found, is shown while the fetcher
		// loads the URL.
		RecyclingImageView Coverart = ((ViewHolder) RetView.getTag()).coverArt;
		if (AlbumArtURL != null && !AlbumArtURL.isEmpty() && Coverart != null) {
			// The first place checked is diskDir/Image_Cache/ plus the MD5 of the art URL from
			// ArtworkLoader. If that file is missing or fails to decode, the second place checked
			// is diskDir/CurrentServerData/AlbumArt/ with the same file name.
			String CacheFolder = MainWindowController.cacheParams.diskDir
					.toString()
					+ File.separator;
			CacheFolder += "Image_Cache" + File.separator;
			String Filename = CacheFolder
					+ ArtworkLoader.md5(AlbumArtURL);
			Bitmap RetBitmap = null;
			File ImageFile = new File(Filename);
			if (ImageFile.exists()) {
				RetBitmap = BitmapFactory.decodeFile(Filename);
			}

			if (RetBitmap == null) {
				String ServerFolder = MainWindowController.cacheParams.diskDir
						.toString()
						+ File.separator;
				ServerFolder += UPnP_Manager.CurrentServerData + File.separator
						+ "AlbumArt" + File.separator;
				String ServerLocation = ServerFolder
						+ ArtworkLoader.md5(AlbumArtURL);
				File ServerImageFile = new File(ServerLocation);
				if (ServerImageFile.exists()) {
					RetBitmap = BitmapFactory.decodeFile(ServerLocation);
				}
			}

			try {
				if(Coverart!=null) {
					// Setting 4008 equal to 1 removes the frame. Other values draw the dropshadow
					// drawable behind the art with 5dp of right and bottom padding. This styling
					// is applied before the URL is parsed, so it stays even when the URL is
					// malformed.
					int ArtworkShadow = settings.getInt(SettingListAdapter.getKeyForSetting(4008), 0);
					if (ArtworkShadow == 1) {
						Coverart.setBackgroundResource(0);
						Coverart.setPadding(0, 0, 0, 0);
						
					} else {
						int padding = (int) (5 * scale);
						Coverart.setBackgroundResource(MainWindowController.mainWindow.getResources().getIdentifier("dropshadow", "drawable", MainWindowController.mainWindow.getPackageName()));
						Coverart.setPadding(0, 0, padding, padding);
					}
				}
				
				// A malformed URL is only logged, and nothing new is loaded into the view.
				URL ImageURL = new URL(AlbumArtURL);
				ImageFetcher mImageFetcher = MainWindowController.mImageFetcher;
				if (RetBitmap != null)
					mImageFetcher.setLoadingImage(RetBitmap);
				else
					mImageFetcher.setLoadingImage(ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_40x40));

				mImageFetcher.loadImage(ImageURL, Coverart);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} else if (Coverart != null) {
			// Without a URL the placeholder is shown, pending fetcher work for this view is
			// cancelled and the loaded flag is cleared. This resets a recycled view that held an
			// earlier row's art.
			Coverart.setImageResource(ThemeManager.GetIconForTheme(ThemeManager.Icon.cover_art_blank_40x40));
			ImageWorker.cancelWork(Coverart);
			Coverart.setLoadedArt(false);
		}
		((ViewHolder) RetView.getTag()).pos = position;

		// handle drag-and-drop reordering on this row
		RetView.setOnDragListener(mDrag);
		// A row hidden at drag start stays hidden when the drag ends without a drop on a row. The
		// rebind after ACTION_DRAG_ENDED makes it visible again here.
		RetView.setVisibility(View.VISIBLE);

		return RetView;
	}

	/**
	 * On a move where MoveToX is below -50 and the absolute MoveToY is below 24, the touched view
	 * is shifted 50 px left through a negative left margin. Returning false lets the event
	 * continue to the view's other handlers.
	 */
	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float DownX = 0, DownY = 0;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					DownX = event.getX();
					DownY = event.getY();
					break;
	
				case MotionEvent.ACTION_MOVE:
	
					float MoveToX = event.getX() - DownX;
					float MoveToY = event.getY() - DownY;
					if (-50 > MoveToX && 24 > Math.abs(MoveToY)) {
						FrameLayout.LayoutParams subParam = (FrameLayout.LayoutParams) v
								.getLayoutParams();
						subParam.setMargins(-50, 0, 0, 0);
						v.setLayoutParams(subParam);
					}
					break;
			}

			return false;
		}
	};

	private View.OnClickListener onRemoveClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button sits two levels below the row view that holds the ViewHolder, so the row
			// layouts must keep that nesting for pos to be found.
			View MainFrame = (View) v.getParent().getParent();
			int pos = ((ViewHolder) MainFrame.getTag()).pos;
			
			final int id = mId.get(pos);
			// A song row removes only its own id, on the handler thread.
			if (getItemViewType(pos) == TYPE_ITEM){
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						LuminController.getInstance().RemoveObjects(id);						
					}
				});	
			} else if(TYPE_SECTION == getItemViewType(pos)) {
				// Example: a header with id 10 over songs 10 and 11 collects [10, 11]. The ids are
				// copied here because reloadData below rebuilds mId before the posted task may
				// run.
				final ArrayList<Integer> integers = new ArrayList<Integer>();
				// A header's songs are the TYPE_ITEM rows that follow it, up to the next non-song
				// row. The first of them has the same id as the header.
				for (int i = (pos + 1); i < mId.size(); i++) {
					if(getItemViewType(i) != TYPE_ITEM)
						break;
					integers.add(mId.get(i));
				}
				
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						for(int i= 0; i < integers.size(); i++){
							LuminController.getInstance().RemoveObjects(integers.get(i));
						}
					}
				});
			}
			// Called right after posting, so it does not wait for the posted removals to finish.
			reloadData();
		}
	};

	/**
	 * Starts a drag of the whole row. The row is dimmed to alpha 50, passed as the drag's local
	 * state, hidden, and flagged as dragging so getView will not rebind it while drop targets
	 * still read its pos. Returning false leaves the long click unconsumed.
	 */
	private View.OnLongClickListener onDragLongClick = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			ClipData data = ClipData.newPlainText("", "");

			View rowView = (View) v.getParent().getParent();
			rowView.getBackground().setAlpha(50);

			// Instantiate the drag shadow builder.
			View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(rowView);

			// Start the drag
			rowView.startDrag(data,// data to be dragged
					dragShadow,// drag shadow builder
					rowView,// local data
					0// flags (not currently used, set to 0)
			);
			rowView.setVisibility(View.GONE);
			((ViewHolder) rowView.getTag()).dragging = true;

			return false;
		}
	};

	/**
	 * getView attaches this to every row it binds fully, so each of those visible rows is a drop
	 * target. Returning true for every event keeps the row receiving later events of the same
	 * drag, which the platform requires after ACTION_DRAG_STARTED.
	 */
	private View.OnDragListener mDrag = new View.OnDragListener() {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Auto-scroll zone: within 72dp of the list's top or bottom, the list scrolls 48dp per
			// location event over 100 ms. At density 2.0 the zone is 144 px and each step is 96
			// px.
			float density = mainWindow.getResources().getDisplayMetrics().density;
			int distance = Math.round(72 * density);

			View dragingView = (View) event.getLocalState();
			int dragingPos = ((ViewHolder) dragingView.getTag()).pos;
			int standViewPos = ((ViewHolder) v.getTag()).pos;

			// Rows must be direct children of a ListView for this cast and the scrolling below.
			ListView parent = (ListView) v.getParent();
			int parentBottom = parent.getBottom();
			int parentTop = parent.getTop();

			switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_LOCATION:

					// The pointer's y inside the row plus the row's top gives the pointer's
					// position within the list.
					float OffsetY = event.getY();
					float BottomY = OffsetY + v.getTop();
					int View2Move = Math.round(48 * density);
					if (BottomY > parentBottom - distance) {
						parent.smoothScrollBy(View2Move, 100);

						View Addview = parent.getChildAt(parent
								.getChildCount() - 1);
						// Toggling GONE and then VISIBLE makes the row and the edge child request
						// a new layout after the scroll starts.
						v.setVisibility(View.GONE);
						v.setVisibility(View.VISIBLE);

						Addview.setVisibility(View.GONE);
						Addview.setVisibility(View.VISIBLE);
					} else if (BottomY < parentTop + distance) {
						parent.smoothScrollBy(-View2Move, 100);

						View Addview = parent.getChildAt(0);
						Addview.setVisibility(View.GONE);
						Addview.setVisibility(View.VISIBLE);

						v.setVisibility(View.GONE);
						v.setVisibility(View.VISIBLE);
					}
					break;

				case DragEvent.ACTION_DROP:
					// get the real position of src and des item
					int end_pos = standViewPos;
					// The dragged row is made visible again before the queue is changed.
					dragingView.setVisibility(View.GONE);
					dragingView.setVisibility(View.VISIBLE);

					// The target and dragged positions come from holder tags set in getView, so
					// they refer to rows as last bound.
					int id = mId.get(end_pos);
					// A dragged song moves alone. A dragged header moves the songs below it,
					// collected the same way as in onRemoveClick. The list reloads only when
					// changePosition returns true.
					if (getItemViewType(dragingPos) == TYPE_ITEM) {
						int did = mId.get(dragingPos);
						if (changePosition(did, id)) {
							reloadData();
						}
					} else if (TYPE_SECTION == getItemViewType(dragingPos)) {
						ArrayList<Integer> integers = new ArrayList<Integer>();
						for (int i = (dragingPos + 1); i < mId.size(); i++) {
							if (getItemViewType(i) != TYPE_ITEM)
								break;
							integers.add(mId.get(i));
						}
						if (changePosition(integers, id)) {
							reloadData();
						}
					}

					((ViewHolder) dragingView.getTag()).dragging = false;
					break;

				// Sent to every listener when the drag finishes, whether dropped or not. Clearing
				// the flag and notifying lets the dragged row be bound again.
				case DragEvent.ACTION_DRAG_ENDED:

					ViewHolder holder = (ViewHolder) dragingView.getTag();
					holder.dragging = false;
					notifyDataSetChanged();
					break;
			}

			return true;
		}

	};

	/**
	 * change the id's position
	 *
	 * @param dragId id of the item to move
	 * @param standId id of the item at the target position
	 * @return whether a renderer is selected
	 */
	public boolean changePosition(final int dragId, final int standId) {
		// The DIDL is read now, and a remove followed by AddObjectsToPosition at standId is posted
		// to run together on the handler thread. An id the controller cannot resolve returns
		// false, and nothing is posted.
		LuminController controller = LuminController.getInstance();
		// Tells AddObjectsToPosition whether the moved song is the one the controller is currently
		// playing.
		final boolean isPlaying = controller.getCurrentSongId() == dragId;
		final String[] didl = new String[1];
		MediaObject dragItem = controller.getPlaylistItem(dragId);
		if (dragItem == null) {
			return false;
		}
		didl[0] = dragItem.getDIDL();

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LuminController.getInstance().RemoveObjects(dragId);
				LuminController.getInstance().AddObjectsToPosition(didl, standId, isPlaying);
			}
		});
		// The result is read at posting time, so it reports HasSelectedRenderer and not whether
		// the posted move succeeded.
		return LuminController.getInstance().HasSelectedRenderer();
	}

	/**
	 * change the id list's position
	 *
	 * @param id ids of the items to move
	 * @param standId id of the item at the target position
	 * @return whether every move succeeded
	 */
	public boolean changePosition(ArrayList<Integer> id, int standId) {
		boolean isDone = true;
		// move the items from the last position to the standby position.
		for (int i = (id.size() - 1); i >= 0; i--) {
			// Items go from last to first, each with the same standId, so the posted moves run for
			// the last id first: [5, 6, 7] posts moves for 7, 6, then 5. The &= keeps a false
			// result without stopping the loop, so every id is still attempted.
			isDone &= changePosition(id.get(i), standId);
		}
		return isDone;
	}
}
