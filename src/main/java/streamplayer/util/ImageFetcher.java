package streamplayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import streamplayer.common.RecyclingImageView;

/**
 * Loads album art and device icons for the older UI through Glide, at the size set here and with
 * the loading image set last shown until the image arrives. A URL that fails to load is kept in a
 * black list, so that callers can choose another source for it.
 */
public class ImageFetcher extends ImageWorker {

	private final Context mContext;
	private int mImageSize;
	private int mLoadingResId;
	private Drawable mLoadingDrawable;
	private boolean mExitTasksEarly = false;
	private final Set<String> mBlackList = Collections.synchronizedSet(new HashSet<String>());

	public ImageFetcher(Context context, int imageSize) {
		mContext = context.getApplicationContext();
		mImageSize = imageSize;
	}

	/**
	 * A memory share of half the app's memory or more lets Glide keep more images in memory.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		Glide.get(mContext).setMemoryCategory(cacheParams.memCacheSizePercent >= 0.5f ? MemoryCategory.HIGH : MemoryCategory.NORMAL);
	}

	public void setImageSize(int size) {
		mImageSize = size;
	}

	public void setLoadingImage(int resId) {
		mLoadingResId = resId;
		mLoadingDrawable = null;
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
	}

	public boolean isURLinBlackList(String url) {
		return mBlackList.contains(url);
	}

	public void loadImage(Object data, ImageView imageView) {
		loadImage(data, imageView, 0);
	}

	/**
	 * data is a URL or its string; the type names the kind of art (device icon, radio, album)
	 * and all kinds load the same way. A RecyclingImageView that already shows this URL is left
	 * as it is.
	 */
	public void loadImage(Object data, ImageView imageView, int type) {
		if (data == null || imageView == null || mExitTasksEarly) {
			return;
		}
		final String url = data.toString();
		final RecyclingImageView recycling = imageView instanceof RecyclingImageView ? (RecyclingImageView) imageView : null;
		if (recycling != null) {
			if (recycling.isLoadedArt() && url.equals(recycling.getImageURL())) {
				return;
			}
			recycling.setImageURL(url);
			recycling.setLoadedArt(false);
		}
		RequestBuilder<Drawable> request = Glide.with(mContext).load(data);
		if (mLoadingDrawable != null) {
			request = request.placeholder(mLoadingDrawable);
		} else if (mLoadingResId != 0) {
			request = request.placeholder(mLoadingResId);
		}
		if (mImageSize > 0) {
			request = request.override(mImageSize);
		}
		request.listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				mBlackList.add(url);
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				if (recycling != null && url.equals(recycling.getImageURL())) {
					recycling.setLoadedArt(true);
				}
				return false;
			}
		}).into(imageView);
	}

	/**
	 * Holds loads back while a list scrolls or the full-screen art is shown.
	 */
	public void setPauseWork(boolean pauseWork) {
		if (pauseWork) {
			Glide.with(mContext).pauseRequests();
		} else {
			Glide.with(mContext).resumeRequests();
		}
	}

	/**
	 * While set (the activity is paused), new loads are not started.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void clearCache() {
		Glide.get(mContext).clearMemory();
	}

	/**
	 * Glide writes each image to its disk cache as it arrives, so there is nothing to flush.
	 */
	public void flushCache() {
	}

	/**
	 * Glide's disk cache stays open for the process; the memory cache is freed.
	 */
	public void closeCache() {
		Glide.get(mContext).clearMemory();
	}
}
