package net.fenletix.activity;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import net.fenletix.utils.MyLog;

public abstract class PermissionsActivity extends AppCompatActivity  implements
            ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Log tag is always this base class name, not the subclass name.
     */
    private final String className = PermissionsActivity.class.getName();
    private String[] permissions;
    private int currentPermissionsIndex = 0;

    private void askPermissions() {
        try {
            if (permissions != null) {
                // Unlike MyActivity, there is no visibility check and no pause between
                // already-granted entries.
                for (int i = currentPermissionsIndex; i < permissions.length; i++) {

                    if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        currentPermissionsIndex = i;
                        // The index is used as the request code.
                        ActivityCompat.requestPermissions(this, new String[]{permissions[i]}, i);
                        return;
                    }
                }
                MyLog.w(className, "ask", "finished");
                // Also reached straight away when every permission was already granted.
                permissionsEnd();
            }
        } catch (Throwable t) {
            MyLog.e(className, "askPermissions", t);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (permissions != null) {
            // Advances past the requested permission regardless of grantResults, so a denial does
            // not stop the sequence.
            currentPermissionsIndex += 1;
            askPermissions();
        }
    }

    /**
     * @param myPermissions all the permissions that we want
     */
    public void obtainPermissions(final String[] myPermissions) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Below API 23 every permission is granted at install, so nothing is requested
                // and permissionsEnd() runs at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        Thread.sleep(2000);
                    } catch (Throwable t) {
                    }
                    // No visibility check here. The request starts after 2 s even if the activity
                    // is in the background.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentPermissionsIndex = 0;
                            permissions = myPermissions;
                            askPermissions();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            permissionsEnd();
                        }
                    });
                }
            }
        });

        t.start();
    }

    /**
     * method to check the requested permissions
     *
     * @return true if some of the requested permissions is not granted, otherwise false
     */
    public boolean hasAllPermissions() {
        // Returns true when at least one requested permission is NOT granted. Returns false before
        // obtainPermissions has set permissions.
        return hasPermissions(permissions) != null;
    }


    /**
     * method to check if has granted a permission
     *
     * @param permissions2Check the permissions that we want to check
     * @return null if permissions2Check is null or all are granted, otherwise the first
     * permission that the user doesn't grant
     */
    public String hasPermissions(String[] permissions2Check) {
        // Returns the first permission not granted. It returns null for null or empty input, or
        // when all are granted.
        String callPermissions = null;
        if (permissions2Check != null) {
            for (int i = 0; i < permissions2Check.length; i++) {
                if (ContextCompat.checkSelfPermission(this,
                        permissions2Check[i]) != PackageManager.PERMISSION_GRANTED) {
                    callPermissions = permissions2Check[i];
                    break;
                }
            }
        }
        return callPermissions;
    }

    /**
     * Called on the UI thread once every requested permission has been granted or answered.
     */
    abstract protected void permissionsEnd();

}
