package streamplayer.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for album art that remembers which URL it shows and whether that image has arrived,
 * so that a reused cell does not load the same image again.
 */
public class RecyclingImageView extends ImageView {

	private String mImageURL = "";
	private boolean mLoadedArt = false;

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String url) {
		mImageURL = url;
	}

	public boolean isLoadedArt() {
		return mLoadedArt;
	}

	public void setLoadedArt(boolean loaded) {
		mLoadedArt = loaded;
	}
}
