package streamplayer.util;

import android.content.Context;

import java.io.File;

import util.log.DisplayUtils;

/**
 * Where the older UI keeps its files: the server database folder, and the image cache folder
 * that ImageFetcher is given.
 */
public class ImageCache {

	/**
	 * Folder of the server databases; MainWindowController sets it when it hands the same folder
	 * to SQLService.
	 */
	public static String DirString;

	/**
	 * The image cache's folder and memory share. The folder is named uniqueName in the app's
	 * storage folder, or is that storage folder itself when uniqueName is null.
	 */
	public static class ImageCacheParams {
		public File diskDir;
		public float memCacheSizePercent = 0.1f;

		public ImageCacheParams(Context context, String uniqueName) {
			diskDir = DisplayUtils.getStorageFile(context, uniqueName != null ? uniqueName : "");
		}

		public void setMemCacheSizePercent(float percent) {
			memCacheSizePercent = percent;
		}
	}
}
