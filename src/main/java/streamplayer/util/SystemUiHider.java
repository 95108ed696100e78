package streamplayer.util;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the system bars over the older UI's main window, and tells a listener when
 * they come or go.
 */
public class SystemUiHider {

	/**
	 * Bit of the flags: the navigation bar is hidden too, not only the status bar.
	 */
	private static final int FLAG_HIDE_NAVIGATION = 8;

	public interface OnVisibilityChangeListener {
		void onVisibilityChange(boolean visible);
	}

	private final View mAnchorView;
	private final int mHideFlags;
	private OnVisibilityChangeListener mOnVisibilityChangeListener;
	private boolean mVisible = true;

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		return new SystemUiHider(activity, anchorView, flags);
	}

	private SystemUiHider(Activity activity, View anchorView, int flags) {
		mAnchorView = anchorView != null ? anchorView : activity.getWindow().getDecorView();
		int hide = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;
		if ((flags & FLAG_HIDE_NAVIGATION) != 0) {
			hide |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		mHideFlags = hide;
	}

	public void setup() {
		mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				mVisible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
				if (mOnVisibilityChangeListener != null) {
					mOnVisibilityChangeListener.onVisibilityChange(mVisible);
				}
			}
		});
	}

	public void hide() {
		mAnchorView.setSystemUiVisibility(mHideFlags);
	}

	public void show() {
		mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public void toggle() {
		if (mVisible) {
			hide();
		} else {
			show();
		}
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		mOnVisibilityChangeListener = listener;
	}
}
