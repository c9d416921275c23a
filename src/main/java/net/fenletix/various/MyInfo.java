/*
 * Shows user messages as toasts, info dialogs and snackbars through static helpers. The last toast
 * shown is kept in a shared static field so cancelToast can remove it, and while clearBeforeShow
 * is true every toast helper cancels the previous one first. The 4Looper variants post to the main
 * looper so any thread may call them; showInfo runs on the activity's UI thread, and the other
 * helpers run on the caller's thread.
 */
package net.fenletix.various;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import net.fenletix.text.TextUtils;
import net.fenletix.utils.MyLog;
import net.fenletix.utils.ViewUtils;

public final class MyInfo {
    private static final String className = MyInfo.class.getName();

    /**
     * Last toast shown by any helper here; cancelToast is what reads it.
     */
    private static Toast toast = null;

    /**
     * Public and mutable; when false, a new toast does not cancel the one already shown.
     */
    public static boolean clearBeforeShow = true;

    public static void showToast(String msg4Toast, Context context, boolean atTheTop) {
        try {
            if (clearBeforeShow) cancelToast();
            Toast myToast = Toast.makeText(context, msg4Toast, Toast.LENGTH_LONG);
            if (atTheTop)
                myToast.setGravity(Gravity.TOP, 0, 0);
            myToast.show();
            toast = myToast;
        } catch (Throwable t) {
            // Failures, such as calling from a thread without a looper, are logged and swallowed.
            MyLog.e(className, "showToast", t);
        }
    }

    public static void showToast(String msg4Toast, Context context) {
        MyInfo.showToast(msg4Toast, context, false);
    }

    public static void showToastShort(String msg4Toast, Context context, boolean atTheTop) {
        try {
            if (clearBeforeShow) cancelToast();
            Toast myToast = Toast.makeText(context, msg4Toast, Toast.LENGTH_SHORT);
            if (atTheTop) myToast.setGravity(Gravity.TOP, 0, 0);
            myToast.show();
            toast = myToast;
        } catch (Throwable t) {
            MyLog.e(className, "showToastShort", t);
        }
    }

    public static void showToastShort(String msg4Toast, Context context) {
        MyInfo.showToastShort(msg4Toast, context, false);
    }

    public static void showToastShort4Looper(final String text, final Context context,
                                             final boolean atTheTop) {
        // Posting to the main looper makes this callable from background threads; the toast
        // appears asynchronously, after this method returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    if (clearBeforeShow) cancelToast();
                    Toast myToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    if (atTheTop)
                        myToast.setGravity(Gravity.TOP, 0, 0);
                    myToast.show();
                    toast = myToast;
                } catch (Throwable t) {
                    MyLog.e(className, "showToastShort4Looper", t);
                }
            }
        });
    }

    public static void showToastShort4Looper(final String text, final Context context) {
        MyInfo.showToastShort4Looper(text, context, false);
    }

    public static void showToast4Looper(final String text, final Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    if (clearBeforeShow) cancelToast();
                    Toast myToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    myToast.show();
                    toast = myToast;
                } catch (Throwable t) {
                    MyLog.e(className, "showToast4Looper", t);
                }
            }
        });
    }

    public static void showInfo(final String msg, final boolean isDarkTheme, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The message is linkified HTML, and the OK button needs no action of its own
                    // since tapping it closes the dialog.
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity, ViewUtils.getAlertTheme(isDarkTheme))
                            .setMessage(TextUtils.linkifyHtml(msg, Linkify.ALL))
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setIcon(android.R.drawable.ic_dialog_info);
                    AlertDialog dlg = dlgBuilder.create();
                    // The message view is looked up only after show(), when the dialog's views
                    // exist; LinkMovementMethod then makes its links clickable.
                    dlg.show();
                    ((TextView) dlg.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Throwable t) {
                    MyLog.e(className, "showInfo", t);
                }
            }
        });
    }

    /**
     * Cancels only the last toast recorded here; any error is ignored.
     */
    public static void cancelToast() {
        try {
            if (toast != null) toast.cancel();
        } catch (Throwable t) {
        }
    }

    public static void showSnackbar(final String text, final int duration, final String rootLayoutName,
                                    final Activity activity) {
        // Any positive duration is treated as milliseconds: the snackbar is made indefinite and a
        // thread dismisses it later, so 5000 gives an indefinite bar with a close action, removed
        // after about 5 s. Zero and negative values pass through as Snackbar's own length
        // constants.
        int duration2Use = duration;
        if (duration2Use > 0) duration2Use = Snackbar.LENGTH_INDEFINITE;
        // Anchored on the view whose id resource is named rootLayoutName; nothing here catches
        // failures, unlike the toast helpers.
        final Snackbar snackbar = Snackbar.make(
                activity.findViewById(
                        MyResources.getId(rootLayoutName, activity)
                ),
                text, duration2Use);
        TextView tv = snackbar.getView().findViewById(MyResources.getId("snackbar_text", activity));
        // When the snackbar's text view is found, it wraps lines and shows clickable links in the
        // text's own colour.
        if (tv != null) {
            tv.setSingleLine(false);
            tv.setLinkTextColor(tv.getCurrentTextColor());
            tv.setAutoLinkMask(Linkify.ALL);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (duration == Snackbar.LENGTH_INDEFINITE || duration > 0) {
            // The empty listener still gives a visible close button, since Snackbar dismisses
            // itself when its action is tapped.
            snackbar.setAction(MyResources.getString("close", activity),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
            ;
            if (duration > 0) {
                (new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(duration);
                        } catch (Throwable t) {
                        }
                        // An interrupted sleep is ignored, so the bar is then dismissed early
                        // rather than left up.
                        snackbar.dismiss();
                    }
                })).start();
            }
        }

        snackbar.show();
    }

}
