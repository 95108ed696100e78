/*
 * Shows the playback queue as a list fragment whose rows come from a QueueViewAdapter, and passes
 * user actions to the LuminController singleton. Play, clear and the controller's seek calls each
 * run on a short-lived background thread so the UI thread is not held. reloadPlayList reloads the
 * adapter off the UI thread, then blocks until a UI-thread pass has refreshed the button bar, the
 * current-song mark and the now-playing counter. Edit mode, the current index, double-click timing
 * and the last touch point are fields that the click, long-click and refresh paths all read. Every
 * view and layout is found by resource name through the main window, not by generated ids.
 */
package streamplayer.playlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velvenia.LuminController;
import com.velrevo.platinum.MediaObject;

import streamplayer.browse.BrowseItemDialog;
import streamplayer.common.SyncRunnable;
import streamplayer.common.SyncRunnableListener;
import streamplayer.common.ThemeManager;
import streamplayer.controller.MainWindowController;
import streamplayer.setting.SettingListAdapter;

/**
 * Also serves as the touch listener for the toolbar buttons, giving them a pressed look without
 * taking over their clicks.
 */
public class QueueViewController extends ListFragment implements OnTouchListener {
	
	/**
	 * Last playlist index seen from the controller; -1 means none, so the first updateCurrentSong
	 * call always counts as a change.
	 */
	private int CurrentMark = -1;
	private boolean jumpToCurrent = true;
	/**
	 * Read by item clicks, long clicks, selectNowPlaying and the reload pass, which all skip their
	 * normal behaviour while it is true.
	 */
	private boolean EditMode = false;
	/**
	 * Non-null only while a reload thread is running; reloadPlayList uses it to drop requests that
	 * arrive during a reload.
	 */
	private Thread reloadPlaylist = null;
	public LoadSavePlaylistPopUp loadSavePopUp = null;
	public BrowseItemDialog BrowseItemPopUp = null;
	/**
	 * LastClickTime and LastItemClicked hold the first tap of a possible double-click; 0 and -1
	 * mean no tap is pending.
	 */
	private long LastClickTime = 0;
	private int LastItemClicked = -1;
	/**
	 * Time allowed between the two taps of a double-click, in milliseconds as measured by
	 * SystemClock.elapsedRealtime.
	 */
	private final int DOUBLE_CLICK_TIMEOUT = 200;
	/**
	 * x and y hold where the finger last went down on the list, in list coordinates; the
	 * long-click handler uses them to place its popup.
	 */
	private float x;
	private float y;
	private final String TAG = this.getClass().getName();

	public QueueViewController() {
		super();
	}

	/**
	 * Darkens the button background with a translucent black overlay on press and removes the tint
	 * on release.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (v instanceof ImageButton || v instanceof Button) {
			if (action == MotionEvent.ACTION_DOWN) {
				((ImageButton) v)
						.getBackground()
						.setColorFilter(0xAA000000,
								PorterDuff.Mode.OVERLAY);
			} else if (action == MotionEvent.ACTION_UP) {
				((ImageButton) v).getBackground().setColorFilter(0x00FFFFFF,
						PorterDuff.Mode.OVERLAY);
			}
		}
		// Returning false lets the event carry on, so the button's click listener still fires.
		return false;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The adapter is set once here. Later code takes it back with getListAdapter and casts it
        // to QueueViewAdapter, so no other adapter type may be set.
        QueueViewAdapter adapter = new QueueViewAdapter(getActivity());
        setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getIdentifier returns 0 when no layout has this name, so renaming the XML file breaks
		// inflation at runtime, not at compile time.
		int layoutID = MainWindowController.mainWindow.getResources()
				.getIdentifier("queue_view", "layout",
						MainWindowController.mainWindow.getPackageName());
		return inflater.inflate(layoutID, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDividerHeight(0);
		// Only records the touch-down point. Returning false leaves scrolling, clicks and long
		// clicks to the ListView.
		getListView().setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					y = event.getY();
				}
				return false;
			}
		});

		getListView().setOnItemLongClickListener(onItemLongClick);

		// Theming runs before the listeners are attached, and it finds the same buttons again by
		// id.
		LoadTheme();

		ImageButton editbutton = (ImageButton) getView().findViewById(
				MainWindowController.mainWindow.getResources().getIdentifier(
						"queue_view_edit", "id",
						MainWindowController.mainWindow.getPackageName()));
		ImageButton clearbutton = (ImageButton) getView().findViewById(
				MainWindowController.mainWindow
						.getResources()
						.getIdentifier(
								"queue_view_clear",
								"id",
								MainWindowController.mainWindow
										.getPackageName()));
		ImageButton loadsavebutton = (ImageButton) getView().findViewById(
				MainWindowController.mainWindow
						.getResources()
						.getIdentifier(
								"queue_view_load_save",
								"id",
								MainWindowController.mainWindow
										.getPackageName()));

		editbutton.setOnTouchListener(this);
		clearbutton.setOnTouchListener(this);
		loadsavebutton.setOnTouchListener(this);

		editbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeEditMode();
			}
		});

		clearbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Setting 4004 decides whether clearing needs a confirmation. It defaults to 1, so
				// a confirmation dialog appears unless the setting was stored as some other value.
				SharedPreferences settings = MainWindowController.mainWindow
						.getSharedPreferences("DeviceSettingTag", 0);
				if (settings
						.getInt(SettingListAdapter
								.getKeyForSetting(4004),
								1) == 1) {
					AlertDialog.Builder ClearAlert = new AlertDialog.Builder(
							MainWindowController.mainWindow);
					ClearAlert.setMessage(MainWindowController.mainWindow
							.getResourcesString("ClearPlaylist") + "?");
					ClearAlert.setCancelable(true);
					ClearAlert.setNegativeButton(
							MainWindowController.mainWindow
									.getResourcesString("No"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Cancelling only closes the dialog; the queue is left as it
									// is.
									dialog.cancel();
								}
							});
					ClearAlert.setPositiveButton(
							MainWindowController.mainWindow
									.getResourcesString("Yes"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Clears first and then closes the dialog. ClearQueue returns
									// at once because the controller call runs on its own thread.
									ClearQueue();
									dialog.cancel();
								}
							});
					ClearAlert.show();
				} else {
					ClearQueue();
				}
			}
		});

		loadsavebutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showLoadSavePopover();
			}
		});

		
		Button nowplayingbutton = (Button) getView().findViewById(
						MainWindowController.mainWindow.getResources().getIdentifier(
								"queue_view_now_playing", "id",
								MainWindowController.mainWindow.getPackageName()));
		nowplayingbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectNowPlaying();
			}
		});
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on return to the fragment, because the queue data may have changed while it
		// was hidden.
		QueueViewAdapter adapter = (QueueViewAdapter) getListAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Applies the current theme's colours and drawables to the background, borders, button bar and
	 * list. It can run again later to switch themes without rebuilding the view.
	 */
	public void LoadTheme() {
		getView().findViewById(
				MainWindowController.mainWindow.getResources().getIdentifier(
						"queue_view_main_view", "id",
						MainWindowController.mainWindow.getPackageName()))
				.setBackgroundColor(
						ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.QueueBackgroundColor)));
		// Button Group Section
		getView()
				.findViewById(
						MainWindowController.mainWindow
								.getResources()
								.getIdentifier(
										"queue_view_button_group",
										"id",
										MainWindowController.mainWindow
												.getPackageName()))
				.setBackgroundResource(
						ThemeManager
								.GetIconForTheme(ThemeManager.Icon.bg_3d_playlist_nav));
		getView()
				.findViewById(
						MainWindowController.mainWindow
								.getResources()
								.getIdentifier(
										"queue_view_Border",
										"id",
										MainWindowController.mainWindow
												.getPackageName()))
				.setBackgroundResource(
						ThemeManager
								.GetColorForTheme(ThemeManager.Color.DividerColor));

		ImageButton editbutton = (ImageButton) getView().findViewById(
				MainWindowController.mainWindow.getResources().getIdentifier(
						"queue_view_edit", "id",
						MainWindowController.mainWindow.getPackageName()));
		ImageButton clearbutton = (ImageButton) getView().findViewById(
				MainWindowController.mainWindow
						.getResources()
						.getIdentifier(
								"queue_view_clear",
								"id",
								MainWindowController.mainWindow
										.getPackageName()));
		ImageButton loadsavebutton = (ImageButton) getView().findViewById(
				MainWindowController.mainWindow
						.getResources()
						.getIdentifier(
								"queue_view_load_save",
								"id",
								MainWindowController.mainWindow
										.getPackageName()));
		Button nowplayingbutton = (Button) getView().findViewById(
				MainWindowController.mainWindow
						.getResources()
						.getIdentifier(
								"queue_view_now_playing",
								"id",
								MainWindowController.mainWindow
										.getPackageName()));
		// Button Attributes
		editbutton
				.setBackgroundResource(ThemeManager
						.GetIconForTheme(ThemeManager.Icon.button_bg));
		editbutton
				.setImageResource(ThemeManager
						.GetIconForTheme(ThemeManager.Icon.button_icon_edit));
		clearbutton
				.setBackgroundResource(ThemeManager
						.GetIconForTheme(ThemeManager.Icon.button_bg));
		clearbutton
				.setImageResource(ThemeManager
						.GetIconForTheme(ThemeManager.Icon.button_icon_clear));
		loadsavebutton
				.setBackgroundResource(ThemeManager
						.GetIconForTheme(ThemeManager.Icon.button_bg));
		loadsavebutton.setImageResource(ThemeManager
				.GetIconForTheme(ThemeManager.Icon.button_icon_load));
		
		nowplayingbutton
		.setBackgroundResource(ThemeManager
				.GetIconForTheme(ThemeManager.Icon.button_bg));
		nowplayingbutton.setTypeface(MainWindowController.luminTypeface);
		nowplayingbutton.setTextColor(ContextCompat.getColor(getContext(),
				ThemeManager
						.GetColorForTheme(ThemeManager.Color.QueueViewJumpToFontColor)));
		nowplayingbutton.setShadowLayer(20, 0, 0, Color.DKGRAY);
		nowplayingbutton.setTextSize(15);

		// button defines
		float _1px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				MainWindowController.mainWindow.getResources()
						.getDisplayMetrics());
		Drawable icon = ContextCompat.getDrawable(getContext(), ThemeManager.GetIconForTheme(ThemeManager.Icon.button_icon_currently_playing));
		int imageheight = icon.getIntrinsicHeight();
		int imagewidth = icon.getIntrinsicWidth();
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
		// to its intrinsic size first.
		icon.setBounds(0, 0, imagewidth, imageheight);
		nowplayingbutton.setCompoundDrawables(icon, null, null, null);
		nowplayingbutton.setCompoundDrawablePadding((int)(2 * _1px)); // gap between drawable and text
		nowplayingbutton.setPadding((int)(5 * _1px), (int)(2 * _1px), (int)(5 * _1px), (int)(2 * _1px)); //padding around text and drawable

		
		getView()
		.findViewById(
				MainWindowController.mainWindow
						.getResources()
						.getIdentifier(
								"queue_view_top_shadow",
								"id",
								MainWindowController.mainWindow
										.getPackageName()))
		.setBackgroundResource(
				ThemeManager
						.GetIconForTheme(ThemeManager.Icon.bg_3d_playlist_shadow));

		getView().findViewById(
				MainWindowController.mainWindow.getResources().getIdentifier(
						"queue_view_top_view", "id",
						MainWindowController.mainWindow.getPackageName()))
				.setBackgroundColor(
						ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.QueueTopBorderColor)));
		getView().findViewById(
				MainWindowController.mainWindow.getResources().getIdentifier(
						"queue_view_bottom_view", "id",
						MainWindowController.mainWindow.getPackageName()))
				.setBackgroundColor(
						ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.QueueBottomBorderColor)));

		SharedPreferences settings = getActivity().getSharedPreferences("DeviceSettingTag", 0);
		// Setting 4009, default 0, turns on a 2-pixel themed divider between rows; otherwise
		// dividers are hidden.
		if (settings.getInt(SettingListAdapter.getKeyForSetting(4009), 0) == 1) {
			getListView().setDividerHeight(2);
			getListView().setDivider(ContextCompat.getDrawable(getContext(), ThemeManager.GetIconForTheme(ThemeManager.Icon.playlist_divider)));
		} else {
			getListView().setDividerHeight(0);
		}

		QueueViewAdapter adapter = (QueueViewAdapter) getListAdapter();
		// Setting the same adapter again rebinds every row, so the new theme colours are used.
		// That also resets the scroll position, which is why the list state is saved before and
		// restored after.
		Parcelable state = getListView().onSaveInstanceState();
		getListView().setBackgroundColor(ContextCompat.getColor(getContext(),ThemeManager.GetColorForTheme(ThemeManager.Color.QueueBackgroundColor)));
		setListAdapter(adapter);
		getListView().onRestoreInstanceState(state);

		// A browse popup that is already open is re-themed too, so it matches the list behind it.
		if (BrowseItemPopUp != null)
			BrowseItemPopUp.LoadTheme();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// In edit mode a tap does nothing here; rows are then handled through their remove and
		// drag controls.
		if (EditMode == false) {
			super.onListItemClick(l, v, position, id);
			SharedPreferences settings = MainWindowController.mainWindow
					.getSharedPreferences("DeviceSettingTag", 0);
			// With setting 4003 on (default off), a song plays only on a double-tap; otherwise a
			// single tap plays it at once.
			if (settings
					.getInt(SettingListAdapter
							.getKeyForSetting(4003),
							0) == 1) {
				synchronized (this) {
					// plays only when the same item is clicked twice within the timeout
					long pressTime = SystemClock.elapsedRealtime();

					// No tap is pending, so this tap is stored as the first one and the method
					// goes on to arm the reset timer.
					if (LastClickTime == 0) {
						LastClickTime = pressTime;
						LastItemClicked = position;
					} else {
						// Example: a tap on row 3 at 1000 ms and another on row 3 at 1150 ms gives
						// 150 < 200, so the song plays. A second tap on row 4, or a tap at 1250
						// ms, instead becomes a new first tap.
						if (pressTime - LastClickTime < DOUBLE_CLICK_TIMEOUT
								&& LastItemClicked == position) {
							PlaySong(id);
							LastClickTime = 0;
							LastItemClicked = -1;
							// Returns before the reset is posted, since the pending state was just
							// cleared.
							return;
						} else {
							LastClickTime = pressTime;
							LastItemClicked = position;
						}
					}

					// Clears the pending tap once the timeout has passed, so a lone tap does not
					// pair with a much later one. The runnable runs on the UI thread through the
					// row view's message queue.
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							LastClickTime = 0;
							LastItemClicked = -1;
						}
					}, DOUBLE_CLICK_TIMEOUT);
				}
			} else {
				PlaySong(id);
			}
		}
	}
	
	/**
	 * A long click outside edit mode opens a BrowseItemDialog for that queue entry near the
	 * finger. In edit mode it returns false and the long click is not consumed.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,
									   View view,
									   int position,
									   long id) {
			FragmentManager fm = getFragmentManager();
			if(!EditMode) {
				float scale = getResources().getDisplayMetrics().density;
				// Moves the popup anchor 180 dp below the touch point. With density 2.0 that adds
				// 360 px to the recorded y.
				y = y + (180.f * scale);
				BrowseItemPopUp = new BrowseItemDialog(x,y);
				QueueViewAdapter adapter = ((QueueViewAdapter) getListAdapter());
				QueueViewAdapter.ViewHolder holder = (QueueViewAdapter.ViewHolder) view.getTag();
				// The row's holder stores the adapter position it was bound to. The adapter turns
				// that position into the item id the controller uses to look up the MediaObject.
				int trueIndex = holder.pos;
				int itemID = (int)adapter.getItemId(trueIndex);
				MediaObject temp = LuminController.getInstance().getPlaylistItem(itemID);
				BrowseItemPopUp.SetItemInfo(temp, 6);
				BrowseItemPopUp.show(fm, "BrowseItemPopUp");
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
			return false;
		}
	};

	/**
	 * Seeks the renderer to the queue entry with this adapter id, passed as a decimal string. The
	 * call runs on a new thread and nothing waits for it.
	 */
	public void PlaySong(final long id) {
		Thread getPlaylist = new Thread(new Runnable() {
			public void run() {
				LuminController.getInstance().SeekID(Long.toString(id));
			}
		});
		getPlaylist.start();
	}

	/**
	 * Asks the controller to empty the queue on a new thread. The list updates only when a later
	 * reload runs.
	 */
	public void ClearQueue() {
		Thread getPlaylist = new Thread(new Runnable() {
			public void run() {
				LuminController.getInstance().ClearQueue();
			}
		});
		getPlaylist.start();

	}

	/**
	 * Opens the load/save dialog only while loadSavePopUp is null, so a tap while a dialog is held
	 * does nothing.
	 */
	public void showLoadSavePopover() {
		if (loadSavePopUp == null) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			loadSavePopUp = new LoadSavePlaylistPopUp();
			loadSavePopUp.show(fm, "loadSavePopUp");
			ft.commit();
		}
	}

	/**
	 * Has no behaviour of its own and runs the same reload as reloadPlayList.
	 */
	public void clearAllPlaylistData() {
		reloadPlayList();
	}

	/**
	 * Reloads the adapter on a background thread, then runs the UI refresh on the main thread and
	 * waits for it to finish before the thread ends.
	 */
	public void reloadPlayList() {

		// While a reload thread exists, further calls return without doing anything. The field is
		// cleared only after the UI pass is done, so at most one reload from this method runs at a
		// time.
		if (reloadPlaylist == null) {
			reloadPlaylist = new Thread(new Runnable() {
				public void run() {
					QueueViewAdapter adapter =(QueueViewAdapter)getListAdapter();
					if(adapter != null) {
						adapter.reloadData();
					}
					
					SyncRunnable actionRunnable = new SyncRunnable(
							MainWindowController.mainWindow,
							new SyncRunnableListener() {
								public void onRunOnUIThread() {
									// Outside edit mode an empty queue resets the current mark and
									// refreshes the now-playing screen and the button bar. In edit
									// mode the buttons are left as edit mode set them.
									if (!EditMode) {
										int length = ((QueueViewAdapter) getListAdapter()).getSongCount();
										if (length == 0) {
											CurrentMark = -1;
										}
										if(MainWindowController.mainWindow.nowPlayingViewController != null)
											MainWindowController.mainWindow.nowPlayingViewController
												.UpdateAppearance();
										updateAppearance();
									}
									// The current song and counter are refreshed in both modes,
									// since the highlighted row and the total can change even
									// while editing.
									updateCurrentSong();
									updateNowPlayingButton();
								}
							});
					actionRunnable.startOnUiAndWait();
					reloadPlaylist = null;
				}
			});
			reloadPlaylist.start();
		} 
	}

	/**
	 * Hides all four toolbar buttons first and then shows only the ones that fit the state. With
	 * no renderer selected they all stay hidden.
	 */
	public void updateAppearance() {
		getView()
				.findViewById(
						MainWindowController.mainWindow
								.getResources()
								.getIdentifier(
										"queue_view_load_save",
										"id",
										MainWindowController.mainWindow
												.getPackageName()))
				.setVisibility(View.GONE);

		getView()
				.findViewById(
						MainWindowController.mainWindow
								.getResources()
								.getIdentifier(
										"queue_view_now_playing",
										"id",
										MainWindowController.mainWindow
												.getPackageName()))
				.setVisibility(View.GONE);
		getView()
				.findViewById(
						MainWindowController.mainWindow.getResources()
								.getIdentifier(
										"queue_view_edit",
										"id",
										MainWindowController.mainWindow
												.getPackageName()))
				.setVisibility(View.GONE);
		getView()
				.findViewById(
						MainWindowController.mainWindow.getResources()
								.getIdentifier(
										"queue_view_clear",
										"id",
										MainWindowController.mainWindow
												.getPackageName()))
				.setVisibility(View.GONE);

		if (LuminController.getInstance().HasSelectedRenderer()) {
			QueueViewAdapter adapter = (QueueViewAdapter) getListAdapter();
			// An empty count may only mean the adapter has not loaded yet, so it reloads once on
			// this thread and counts again before deciding.
			int count = adapter.getSongCount(); 
			if (count == 0) {
				((QueueViewAdapter) getListAdapter()).reloadData();
				count = adapter.getSongCount();
			}
			// An empty queue shows only load/save, since there is nothing to edit, clear or jump
			// to. A non-empty queue shows all four buttons.
			if (count == 0) {
				if (MainWindowController.mainWindow.nowPlayingViewController != null)
					MainWindowController.mainWindow.nowPlayingViewController
						.UpdateCurrentSong();
				getView()
						.findViewById(
								MainWindowController.mainWindow
										.getResources()
										.getIdentifier(
												"queue_view_load_save",
												"id",
												MainWindowController.mainWindow
														.getPackageName()))
						.setVisibility(View.VISIBLE);

			} else {
				getView()
						.findViewById(
								MainWindowController.mainWindow
										.getResources()
										.getIdentifier(
												"queue_view_now_playing",
												"id",
												MainWindowController.mainWindow
														.getPackageName()))
						.setVisibility(View.VISIBLE);
				getView()
						.findViewById(
								MainWindowController.mainWindow
										.getResources()
										.getIdentifier(
												"queue_view_edit",
												"id",
												MainWindowController.mainWindow
														.getPackageName()))
						.setVisibility(View.VISIBLE);
				getView()
						.findViewById(
								MainWindowController.mainWindow
										.getResources()
										.getIdentifier(
												"queue_view_clear",
												"id",
												MainWindowController.mainWindow
														.getPackageName()))
						.setVisibility(View.VISIBLE);
				getView()
						.findViewById(
								MainWindowController.mainWindow
										.getResources()
										.getIdentifier(
												"queue_view_load_save",
												"id",
												MainWindowController.mainWindow
														.getPackageName()))
						.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Acts only when the controller's current index differs from CurrentMark. It then passes the
	 * current song id to the adapter and redraws the visible rows so the highlight moves.
	 */
	public void updateCurrentSong() {
		int mark = LuminController.getInstance().getCurrentSongIndex();
		if (mark != CurrentMark) {
			CurrentMark = mark;
			((QueueViewAdapter) getListAdapter()).setCurrentSongId(LuminController.getInstance().getCurrentSongId());
            updateNowPlayingButton();
			getListView().invalidateViews();
		}
	}
	
	/**
	 * Shows "current/total", with the current number drawn at 20 dp. For example, CurrentMark 4
	 * with 12 songs gives "5/12", and CurrentMark -1 gives "0/12".
	 */
	public void updateNowPlayingButton() {
        QueueViewAdapter playlistviewadapter = ((QueueViewAdapter) getListAdapter());
        int allTracks = playlistviewadapter.getSongCount();
        int currentTrack = CurrentMark + 1;
        
        // An index past the end, such as mark 12 in a 12-song queue (13 > 12), is shown as 0
        // rather than a number larger than the total.
        if (currentTrack > allTracks){
            currentTrack = 0;
        }

        Button nowplayingbutton = (Button) getView().findViewById(
                MainWindowController.mainWindow.getResources().getIdentifier(
                        "queue_view_now_playing", "id",
                        MainWindowController.mainWindow.getPackageName()));
        
        String strTotal= "/" + allTracks;
        String strCurrent= "" + currentTrack;
        
        Spannable BigText = new SpannableString(strCurrent+strTotal);
        BigText.setSpan(new AbsoluteSizeSpan( (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, MainWindowController.mainWindow.getResources().getDisplayMetrics())), 0, strCurrent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nowplayingbutton.setText(BigText);
    }


	/**
	 * Switches edit mode and changes the visible rows in place. Each row shows its remove and drag
	 * controls and its content frame is inset 45 dp, or hides them and drops the insets.
	 */
	private void changeEditMode() {
		ImageButton clearbutton = (ImageButton) getView()
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("queue_view_clear", "id",
								MainWindowController.mainWindow.getPackageName()));
		ImageButton loadsavebutton = (ImageButton) getView()
				.findViewById(MainWindowController.mainWindow.getResources()
						.getIdentifier("queue_view_load_save", "id",
								MainWindowController.mainWindow.getPackageName()));

		ListView lv = getListView();
		EditMode = !EditMode;
		// Only the rows currently attached to the ListView are visited here.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			QueueViewAdapter.ViewHolder holder = (QueueViewAdapter.ViewHolder) v
					.getTag();
			FrameLayout.LayoutParams subFrameLP = (FrameLayout.LayoutParams) holder.subFrame
					.getLayoutParams();

			if (EditMode) {
				holder.remove.setVisibility(View.VISIBLE);
				holder.drag.setVisibility(View.VISIBLE);

				int rightMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 45,
						MainWindowController.mainWindow.getResources()
								.getDisplayMetrics());
				int mainLayoutID = MainWindowController.mainWindow
						.getResources().getIdentifier("albumcell", "layout",
								MainWindowController.mainWindow.getPackageName());
				// Rows inflated from the albumcell layout keep a right margin of 0 in edit mode;
				// all other rows also get a 45 dp right inset.
				if (mainLayoutID == holder.res)
					rightMargin = 0;

				subFrameLP.setMargins(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 45,
								MainWindowController.mainWindow.getResources()
										.getDisplayMetrics()), 0, rightMargin, 0);
			} else {
				holder.remove.setVisibility(View.INVISIBLE);
				holder.drag.setVisibility(View.INVISIBLE);

				subFrameLP.setMargins(0, 0, 0, 0);
			}

			holder.subFrame.setLayoutParams(subFrameLP);
		}

		// Clear and load/save become INVISIBLE, not GONE, in edit mode, so the button bar layout
		// stays the same while editing.
		if (EditMode) {
			clearbutton.setVisibility(View.INVISIBLE);
			loadsavebutton.setVisibility(View.INVISIBLE);
		} else {
			clearbutton.setVisibility(View.VISIBLE);
			loadsavebutton.setVisibility(View.VISIBLE);
		}
	}

	public boolean getEditMode() {
		return EditMode;
	}
	
	/**
	 * Scrolls so the playing entry is at the top of the list. It does nothing in edit mode or when
	 * the adapter reports no playing position (-1).
	 */
	public void selectNowPlaying() {
		if (EditMode == false) {
			QueueViewAdapter playlist = ((QueueViewAdapter) getListAdapter());
			int nowPlayingPos = playlist.getNowPlayingPos();

			if (nowPlayingPos > -1) {
				getListView().setSelection(nowPlayingPos);
			}
		}
	}
}
