package net.fenletix.web;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class ViewUtils {

	/*
	 * Convert dpSize (dp) to pixels
	 */
	public static int getPixels(int dpSize) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, metrics));
	}
}
