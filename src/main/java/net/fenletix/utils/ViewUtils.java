/*
 * Static helpers: dp-to-pixel conversion from the system display metrics, and a choice between the
 * dark and light AppCompat alert dialog themes.
 */
package net.fenletix.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.R;

public final class ViewUtils {

	/*
	 * Convert dpSize (dp) to pixels
	 */
	public static int getPixels(int dpSize) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, metrics));
	}

	/*
	 * AppCompat alert dialog style, dark or light
	 */
	public static int getAlertTheme(boolean isDark) {
		return isDark ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert;
	}
}
