package net.fenletix.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import net.fenletix.utils.MyLog;
import net.fenletix.various.MyInfo;
import net.fenletix.various.MyResources;

abstract public class MyActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Name returned by getAppName() unless a subclass overrides it.
     */
    public static final String DEFAULT_APP_NAME = "default";

    /**
     * Log tag. It is the runtime subclass name, so each concrete activity logs under its own name.
     */
    private final String className = this.getClass().getName();
    // For double back to exit
    private boolean backButton4Exit = false;
    private GestureDetectorCompat gestureDetectorCompat;
    private String[] permissions;
    /**
     * Position in permissions of the permission now being requested. It is also sent as the
     * request code, so the first entry uses code 0.
     */
    private int currentPermissionsIndex = 0;
    /**
     * False after onPause, onStop and onDestroy, and true again after onResume. While it is false,
     * the permission loop stops and permissionsEnd() is not called.
     */
    public boolean isVisible = true;


    /**
     * May return null. The menu, back-key and onDestroy paths check for null. onMenuItemClick and
     * the menu key do not check, and rely on their catch blocks instead.
     */
    abstract public MyModel getActivityModel();

    public String getAdsKey() {
        return null;
    }

    public String getAppName() {
        return DEFAULT_APP_NAME;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false when there is no model means no options menu is shown for this activity.
        if (getActivityModel() != null) {
            getActivityModel().createOptionsMenu(menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (getActivityModel() != null) {
                // The model gets the first chance at the item. If it returns false, the item goes
                // on to the framework.
                if (getActivityModel().optionsItemSelected(item))
                    return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            MyLog.e(className, "onOptionsItemSelected", t);
            return false;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        try {
            // Exceptions from the model are logged and the click is reported as unhandled. This
            // includes the NotImplementedException thrown by the default MyModel.onMenuItemClick.
            return getActivityModel().onMenuItemClick(item);
        } catch (Throwable t) {
            MyLog.e(className, "onMenuItemClick", t);
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        try {
            isVisible = false;
        } catch (Throwable t) {
            MyLog.e(className, "onPause", t);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            isVisible = true;
        } catch (Throwable t) {
            MyLog.e(className, "onResume", t);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            isVisible = false;
        } catch (Throwable t) {
            MyLog.e(className, "onStop", t);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            isVisible = false;
            // The model is torn down before super.onDestroy(). The toast is cancelled only when a
            // model exists.
            MyModel myModel = getActivityModel();
            if (myModel != null) {
                myModel.onDestroy();
                MyInfo.cancelToast();
            }
        } catch (Throwable t) {
            MyLog.e(className, "onDestroy", t);
        }
        super.onDestroy();
    }

    /**
     * This method calls the onKeyDown(keyCode, event) and returns the value.
     * The only difference with the previous, is that we can bypass this class's handling and
     * call super.onKeyDown directly.
     *
     * @param keyCode key code
     * @param event   key event
     * @param bypass  send true to call super.onKeyDown directly. If false
     *                then the process is the same as when called "onKeyDown(keyCode, event)"
     */
    protected boolean onKeyDown(int keyCode, KeyEvent event, boolean bypass) {
        // With bypass set, this class's back and menu handling is skipped entirely, including
        // toast cancelling.
        if (bypass)
            return super.onKeyDown(keyCode, event);
        else
            return this.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in this order: the model's previousPage, then closing a visible banner
        // box, then the double-back prompt. Anything still unhandled falls through to default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivityModel() != null && getActivityModel().previousPage(keyCode, event)) {
                return true;
            }
            // first close the bannerBox
            ViewGroup bannerBoxLayout = getBannerBox();
            if (bannerBoxLayout != null && bannerBoxLayout.getVisibility() == View.VISIBLE) {
                closeBannerBox(null);
                return true;
            }
            // The first press arms backButton4Exit and consumes the event. A second press within
            // about 3.5 s skips this block and reaches super.onKeyDown, which exits.
            if (!backButton4Exit && isDoubleBack2Exit()) {
                // A background thread resets the flag after 3500 ms. The flag is written from that
                // thread without synchronization.
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3500);
                        } catch (Throwable t) {
                        }
                        backButton4Exit = false;
                    }
                });
                t.start();

                MyInfo.showToast(MyResources.getString("notification_exit", this), this);
                backButton4Exit = true;
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                // Any failure falls back to default key handling. This covers a null model, a
                // missing settingsButton view, or the default showMenu throwing.
                getActivityModel().showMenu(findViewById(MyResources.getId("settingsButton", this)), "settingsButton");
                return true;
            } catch (Throwable t) {
                return super.onKeyDown(keyCode, event);
            }
        }

        // Reached on the second back press and on other keys. Any pending toast, such as the exit
        // notice, is dismissed first.
        MyInfo.cancelToast();
        return super.onKeyDown(keyCode, event);
    }

    public void setGestureDetector(GestureDetectorCompat gestureDetectorCompat) {
        this.gestureDetectorCompat = gestureDetectorCompat;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // The normal dispatch still runs, so views receive the touch. The detector's result is
            // returned in place of the views' result.
            if (gestureDetectorCompat != null) {
                super.dispatchTouchEvent(ev);
                return gestureDetectorCompat.onTouchEvent(ev);
            } else
                return super.dispatchTouchEvent(ev);
        } catch (Throwable t) {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Method that closes the banner box
     */
    public void closeBannerBox(View view) {
        try {
            ViewGroup bannerBoxLayout = getBannerBox();
            if (bannerBoxLayout != null)
                bannerBoxLayout.setVisibility(View.GONE);
        } catch (Throwable t) {
            MyLog.e(className, "closeBannerBox", t);
        }
    }

    /**
     * Method that gets the Banner Box Layout
     *
     * @return the banner box Layout
     */
    private ViewGroup getBannerBox() {
        return findViewById(MyResources.getId("bannerBoxLayout", this));
    }

    private void askPermissions() {
        try {
            if (permissions != null) {
                // Permissions are checked in order from currentPermissionsIndex. The loop stops at
                // the first one not granted and requests it alone. Each already-granted entry
                // costs a 100 ms sleep on the UI thread. It goes on while the permission dialog
                // keeps the activity paused.
                for (int i = currentPermissionsIndex; i < permissions.length; i++) {
                    if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        currentPermissionsIndex = i;
                        ActivityCompat.requestPermissions(this, new String[]{permissions[i]}, i);
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Throwable t) {
                    }
                }

                permissionsEnd();
            }
        } catch (Throwable t) {
            MyLog.e(className, "askPermissions", t);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (permissions != null) {
            // Moves past the permission just asked for whether it was granted or denied. A denied
            // permission is therefore not requested again in this run.
            currentPermissionsIndex += 1;
            askPermissions();
        }
    }

    /**
     * @param myPermissions all the permissions that we want
     */
    protected void obtainPermissions(final String[] myPermissions) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Below API 23 every permission is granted at install, so nothing is requested
                // and permissionsEnd() runs at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // Waits 2 s before the first request. If the activity is not visible by
                        // then, the whole request run is skipped.
                        Thread.sleep(2000);
                    } catch (Throwable t) {
                    }
                    if (isVisible) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The index and array are reset on the UI thread, where
                                // askPermissions and the result callback also run.
                                currentPermissionsIndex = 0;
                                permissions = myPermissions;
                                askPermissions();
                            }
                        });
                    }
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

    protected void permissionsEnd() {

    }

    /**
     * method to check if has granted a permission
     *
     * @param permissions2Check the permissions that we want to check
     * @return null if permissions2Check is null or all are granted, otherwise the first
     * permission that the user doesn't grant
     */
    public String hasPermissions(String[] permissions2Check) {
        // Returns the first permission not granted. It returns null when the input is null or
        // empty, or when every permission is granted.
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
     * method to check if the app has a permission to use
     *
     * @param permission2Check the permission that we want to check
     * @return true if permission2Check is not null and the permission is not granted,
     * false if permission2Check is null or the permission is granted
     */
    public boolean hasPermission(String permission2Check) {
        // The result is true when the permission is NOT granted, despite the method name. A null
        // permission gives false.
        boolean callPermission = false;
        if (permission2Check != null) {
            callPermission = ContextCompat.checkSelfPermission(this, permission2Check)
                    != PackageManager.PERMISSION_GRANTED;
        }
        return callPermission;
    }

    /**
     * MyActivity handles a second back press within a short time interval to exit.
     *
     * @return true to show the exit notification on the first back press and exit only on a
     * second press shortly after it.
     */
    protected boolean isDoubleBack2Exit() {
        // Off by default. With false, the first back press that reaches this point goes straight
        // to default handling.
        return false;
    }

}
