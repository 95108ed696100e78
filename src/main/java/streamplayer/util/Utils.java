package streamplayer.util;

import android.os.Build;

/**
 * Platform version checks for the older UI.
 */
public class Utils {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean hasLolliPop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * True on KitKat itself only: the lists keep their fast-scroll thumb always visible there.
	 */
	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
	}
}
