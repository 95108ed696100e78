package streamplayer.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

/**
 * Base of the older UI's image loader: the loads run through Glide, which binds each request to
 * its ImageView.
 */
public class ImageWorker {

	/**
	 * Stops a load for this view that has not finished, so that it no longer replaces what the
	 * view shows now. A finished image stays until the caller sets another.
	 */
	public static void cancelWork(ImageView imageView) {
		Request request = new DrawableImageViewTarget(imageView).getRequest();
		if (request != null && !request.isComplete()) {
			Drawable shown = imageView.getDrawable();
			Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
			imageView.setImageDrawable(shown);
		}
	}
}
