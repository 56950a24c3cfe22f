package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device facts that the drawables ask for.
 */
public class SystemHelper {

	/**
	 * True when the screen-size class of the device is SMALL; such screens get the Low textures.
	 */
	public static boolean isSmallScreen(Context c) {
		int size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
