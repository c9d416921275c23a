/*
 * Decides whether an in-app rating prompt may appear: a marker file in the app's files directory
 * is created on first check, its last-modified time serves as the install time, and showing is
 * allowed once seven days have passed since then.
 */
package net.fenletix.utils;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.Date;

import net.fenletix.various.VariousUtils;

public final class RateMeInApp {

    private static boolean isInit = false, isMinDays = false;
    private static long installedTime = -1;
    private static String fileName = "rate.me.in.app";

    public static synchronized boolean check(Context context) {

        if (!isInit) {
            try {
                File file = new File(context.getFilesDir(), fileName);
                if (!file.exists()) file.createNewFile();
                installedTime = file.lastModified();
                long currentTime = new Date().getTime();
                // Seven days is 604,800,000 ms; once true, isMinDays is never reset, and any
                // failure above leaves it unchanged.
                if (installedTime + (7 * 24 * 60 * 60 * 1000) < currentTime) isMinDays = true;
            } catch (Throwable t) {
            }
        }
        return isMinDays;
    }

    public static boolean showInAppRating(Activity activity) {
        if (RateMeInApp.check(activity)) {
            VariousUtils.showInAppRating(activity);
        }
        return isMinDays;
    }

    public static long getInstalledTime() {
        return installedTime;
    }

}
