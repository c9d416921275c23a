package net.fenletix.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import net.fenletix.utils.MyLog;
import net.fenletix.utils.NotImplementedException;
import net.fenletix.various.MyResources;

/**
 * Per-activity logic. MyActivity delegates menus, back navigation and teardown to it.
 */
abstract public class MyModel {

    private final String className = this.getClass().getName();
    private String statusUrl;


    abstract protected Activity getActivity();

    abstract public void onDestroy();

    public void createOptionsMenu(Menu menu) {

    }

    /**
     * This method is called when an item of the options menu is selected.
     *
     * @return boolean: Return true in order to block the menu dispatch event and false in order to pass the event forward
     */
    public boolean optionsItemSelected(MenuItem item) throws Exception {
        return false;
    }

    /**
     * This method is called when user clicks some item from the showed menu
     */
    public boolean onMenuItemClick(MenuItem item) throws Exception {
        // Throws by default. Any model whose activity uses popup menus must override this method
        // and showMenu.
        throw new NotImplementedException("you have to override this method");
    }

    /**
     * This method shows the popupMenu
     */
    public void showMenu(View v, String vName) throws Exception{
        throw new NotImplementedException("you have to override this method");
    }

    protected void setOnButtonClick(View v) {
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        buttonClick(v, v.getResources().getResourceEntryName(v.getId()));
                    } catch (Throwable t) {
                        MyLog.e(className, "setOnButtonClick", t);
                    }
                }
            });
        }
    }

    /**
     * Throws by default. For views wired through setOnButtonClick, the exception is logged instead
     * of propagating.
     */
    public void buttonClick(View v, String vName) {
        throw new NotImplementedException("you have to override this method");
    }

    /**
     * Called to show the new post
     */
    public void onShowPost() throws Exception {
        throw new NotImplementedException("you have to override this method");
    }

    protected void setOnMenuButtonClick(View v) {
        // Unlike setOnButtonClick, this method has no null check, so v must not be null.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    showMenu(v, v.getResources().getResourceEntryName(v.getId()));
                } catch (Throwable t) {
                    MyLog.e(className, "setOnMenuButtonClick", t);
                }
            }
        });
    }

    public boolean useExternalStorage() {
        return false;
    }

    public String getStatusUrl() {
        return statusUrl;
    }

    public void setStatusUrl(String statusUrl) {
        this.statusUrl = statusUrl;
    }

    public void showToolbar() {
        // Assumes the layout has a toolbarLayout that is a RelativeLayout. Otherwise the exception
        // reaches the caller. The same applies to hideToolbar.
        RelativeLayout toolbarLayout = getActivity().findViewById(MyResources.getId("toolbarLayout", getActivity()));
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        RelativeLayout toolbarLayout = getActivity().findViewById(MyResources.getId("toolbarLayout", getActivity()));
        toolbarLayout.setVisibility(View.GONE);
    }

    protected boolean isVideoPlaying() {
        // Throws if the layout has no videoPlayLayout view.
        return getActivity().findViewById(MyResources.getId("videoPlayLayout", getActivity()))
                .getVisibility() == View.VISIBLE;
    }

    /**
     * Override this method to intercept the back clicked and eventually handle it. For
     * example let's say that you could use a history algorithm to navigate to the previous page
     * of your app and no to exit....Don't override this method if you don't need it, by default
     * this will not disable the double click back to exit functionality
     *
     * @param keyCode the keycode of the event click
     * @return true if we don't want to trigger back to exit popup
     */
    public boolean previousPage(int keyCode, KeyEvent event) {
        // Returning false lets MyActivity continue with the banner box and double-back-to-exit
        // handling.
        return false;
    }

    public void gestureXLeft() {

    }

    public void gestureXRight() {

    }

    public void gestureYDown() {

    }

    protected boolean showConnectionError() {
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        // onDestroy may run twice, once from MyActivity.onDestroy and once at finalization.
        // Implementations must tolerate being called again.
        onDestroy();
        super.finalize();
    }
}
