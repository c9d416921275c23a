/*
 * App-wide helpers: a PendingIntent flag set that adds FLAG_IMMUTABLE on API 23 and later, a
 * permission check, a status check and its display through the Status singleton, and a Play in-app
 * review launcher. checkStatus hands app and device details to Status, and showStatusMsg later
 * reads back the state Status holds to pick how to show a message.
 */
package net.fenletix.various;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.fenletix.utils.Miscellaneous;
import net.fenletix.utils.MyLog;
import net.podcast.utils.UpdateMe;

public final class VariousUtils {

	private static final String className=VariousUtils.class.getName();
	/**
	 * Computed once in the static block; callers read it through getFlag4UpdateCurrent.
	 */
	private static int flag4UpdateCurrent=PendingIntent.FLAG_UPDATE_CURRENT;

	static {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    	flag4UpdateCurrent=PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
	    }
	}
	
	public static boolean hasPermission(String permission,Context context) {
		 // Permissions held by this app count even when no IPC call is in progress.
		 int res = context.checkCallingOrSelfPermission(permission);
		 return (res == PackageManager.PERMISSION_GRANTED);   
	}
	
    public static void checkStatus(final String deviceId,final String statusUrl,final UpdateMe updateMe,final Context context) {
    	try {
    		PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        	// Joins code and name, so versionCode 12 and versionName 1.4 give 12-1.4.
        	String appVersion=pInfo.versionCode+"-"+pInfo.versionName;
            String androidVersion=Build.VERSION.RELEASE;
            String model=Build.MANUFACTURER+" | "+Build.MODEL;
             
			Status.getInstance().check(statusUrl,appVersion, androidVersion, deviceId, model, updateMe);
        } catch (Throwable t) {
            // Any failure, including a missing package entry, is logged and swallowed, so callers
            // get no signal.
            MyLog.e(className,"checkStatus",t);
		}
    }
    
    public static void showStatusMsg(boolean isDark,final Activity activity) {
    	// The checks run in order, so a connection error or an empty message wins over any message
    	// type.
    	if (Status.getInstance().isConnectionError() || Miscellaneous.isEmpty(Status.getInstance().getCompleteMsg())) {
    		MyInfo.showToast4Looper(MyResources.getString("check_status_problem",activity),activity);
    	}
    	else if (Status.TYPE_T.equals(Status.getInstance().getMsgType())) {
    		MyInfo.showToast4Looper(Status.getInstance().getMsg(),activity);
    	}
    	else if (Status.TYPE_I.equals(Status.getInstance().getMsgType())) {
    		MyInfo.showInfo(Status.getInstance().getMsg(),isDark,activity);
    	}
    	else if (Status.TYPE_S.equals(Status.getInstance().getMsgType())) {
    		MyInfo.showSnackbar(Status.getInstance().getMsg(), 30000, "mainLayout",activity);
    	}
    	else if (!Status.CONTINUE.equals(Status.getInstance().getCompleteMsg())) {
    		// With no known type, the full message is shown unless it equals Status.CONTINUE, in
    		// which case nothing appears.
    		MyInfo.showInfo(Status.getInstance().getCompleteMsg(),isDark,activity);
    	}
    }
    
    public static void showInAppRating(final Activity activity) {
        // The request and the launch are both asynchronous; a failed request is ignored and no
        // review is shown.
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    // The completion listener is empty, so the outcome of the flow is not used.
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        }
                    });
                }
            }
        });
    }
    
    public static int getFlag4UpdateCurrent() {
    	return flag4UpdateCurrent;
    }
}
