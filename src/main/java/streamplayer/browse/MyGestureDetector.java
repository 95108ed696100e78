package streamplayer.browse;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import streamplayer.controller.MainWindowController;

// Gesture detector that handles swipe gestures to move between browse levels
class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	/**
	 * These limits are raw pixels and pixels per second, not scaled by screen density.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Any exception in here is logged, and the method then returns false.
		try {
			// A fling that drifts more than 250 px vertically is never treated as a swipe.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			
			DataStorageAndSorting dataStore = MainWindowController.mainWindow.browseViewController.dataStore;
			DataStorageAndSorting.SortBy currentSort = dataStore.getCurrentSorting();
			
			// Swipe gestures are only supported when dealing with UPnP, Tidal or Veltabex
			if (  (currentSort != DataStorageAndSorting.SortBy.kSortVeltabex)
				&&(currentSort != DataStorageAndSorting.SortBy.kSortTidal)
				&&(currentSort != DataStorageAndSorting.SortBy.kSortUPNP)) {
				// For every other browse source the fling is consumed and does nothing.
				return true;
			}

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && 
				Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			
				// Check which browse source is active.
				if (currentSort == DataStorageAndSorting.SortBy.kSortUPNP) {
					// If there is no level to go to, then don't allow gesture
					if (dataStore.UpnpGetCurrentLevel() > 0) {

						// Move back up a level
						dataStore.UpnpJumptoLevel(dataStore.UpnpGetCurrentLevel()-1);
						// This must run after the jump. The mode of the ID that is now current
						// decides whether the header or album view is reloaded.
						DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(dataStore.UpnpIDMode.getAsString(dataStore.UPnpCurrentID));
						if (currentMode == DataStorageAndSorting.Mode.kHeaderView) {
							MainWindowController.mainWindow.browseViewController.loadHeaderView();
						}
						else {
		    				MainWindowController.mainWindow.browseViewController.loadAlbumView();
						}
						// Returns false after navigating. It returns true when no level change
						// happened.
						return false;
					}
				}
				else if(currentSort == DataStorageAndSorting.SortBy.kSortTidal) {
					// Going up is only allowed above level 0.
					if (dataStore.TidalGetCurrentLevel() > 0) {

						// Move back up a level
						dataStore.TidalJumptoLevel(dataStore.TidalGetCurrentLevel()-1);
						DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(dataStore.TidalIDMode.getAsString(dataStore.TidalCurrentID));
						if (currentMode == DataStorageAndSorting.Mode.kHeaderView) {
							MainWindowController.mainWindow.browseViewController.loadHeaderView();
						}
						else {
		    				MainWindowController.mainWindow.browseViewController.loadAlbumView();
						}
						return false;
					}					
				}
				else if(currentSort == DataStorageAndSorting.SortBy.kSortVeltabex) {
					if (dataStore.VeltabexGetCurrentLevel() > 0) {
						// Move back up a level
						dataStore.VeltabexJumptoLevel(dataStore.VeltabexGetCurrentLevel()-1);
						DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(dataStore.VeltabexIDMode.getAsString(dataStore.VeltabexCurrentID));
						if (currentMode == DataStorageAndSorting.Mode.kHeaderView) {
							MainWindowController.mainWindow.browseViewController.loadHeaderView();
						}
						else {
		    				MainWindowController.mainWindow.browseViewController.loadAlbumView();
						}
						return false;
					}					
				}
			}
			// left to right swipe
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && 
						Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				// Check which browse source is active.
				if (currentSort == DataStorageAndSorting.SortBy.kSortUPNP) {						

					// If there is no level to go to, then don't allow gesture
					if (dataStore.UpnpGetCurrentLevel()+1 <= dataStore.UpnpHistory.size()) {

						// Move back to the last section we were in.
						dataStore.UpnpJumptoLevel(dataStore.UpnpGetCurrentLevel()+1);
						DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(dataStore.UpnpIDMode.getAsString(dataStore.UPnpCurrentID));
						if (currentMode == DataStorageAndSorting.Mode.kHeaderView) {
							MainWindowController.mainWindow.browseViewController.loadHeaderView();
						}
						else {
							MainWindowController.mainWindow.browseViewController.loadAlbumView();
						}
						return false;
					}
				}
				else if(currentSort == DataStorageAndSorting.SortBy.kSortTidal) {
					// Uses the same bound as UPnP: the next level may equal TidalHistory.size().
					if (dataStore.TidalGetCurrentLevel()+1 <= dataStore.TidalHistory.size()) {

						// Move back to the last section we were in.
						dataStore.TidalJumptoLevel(dataStore.TidalGetCurrentLevel()+1);
						DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(dataStore.TidalIDMode.getAsString(dataStore.TidalCurrentID));
						if (currentMode == DataStorageAndSorting.Mode.kHeaderView) {
							MainWindowController.mainWindow.browseViewController.loadHeaderView();
						}
						else {
							MainWindowController.mainWindow.browseViewController.loadAlbumView();
						}
						return false;
					}					
				}
				else if(currentSort == DataStorageAndSorting.SortBy.kSortVeltabex) {
					// Uses the same bound as UPnP: the next level may equal VeltabexHistory.size().
					if (dataStore.VeltabexGetCurrentLevel()+1 <= dataStore.VeltabexHistory.size()) {

						// Move back to the last section we were in.
						dataStore.VeltabexJumptoLevel(dataStore.VeltabexGetCurrentLevel()+1);
						DataStorageAndSorting.Mode currentMode = DataStorageAndSorting.Mode.getMode(dataStore.VeltabexIDMode.getAsString(dataStore.VeltabexCurrentID));
						if (currentMode == DataStorageAndSorting.Mode.kHeaderView) {
							MainWindowController.mainWindow.browseViewController.loadHeaderView();
						}
						else {
							MainWindowController.mainWindow.browseViewController.loadAlbumView();
						}
						return false;
					}					
				}
			} 
		} catch (Exception e) {
			Log.e("MyGestureDetector", "Swipe navigation failed", e);
			return false;
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
}
