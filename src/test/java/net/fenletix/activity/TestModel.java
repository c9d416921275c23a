/*
 * Implements each hook the library calls on a model by appending a short string to calls, so tests
 * can check the order and the arguments of what the library handed over. previousPage returns a
 * field the test sets, and getActivity returns the activity given to the constructor, which may be
 * null.
 */
package net.fenletix.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/** An app's model: records what the library hands it. */
public class TestModel extends MyObserverModel {
    public final List<String> calls = new ArrayList<>();
    public boolean previousPage;
    private final Activity activity;

    public TestModel(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected Activity getActivity() {
        return activity;
    }

    @Override
    public void createOptionsMenu(Menu menu) {
        calls.add("createOptionsMenu");
    }

    @Override
    public boolean optionsItemSelected(MenuItem item) {
        calls.add("optionsItemSelected " + item.getItemId());
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        calls.add("onMenuItemClick " + item.getItemId());
        return true;
    }

    @Override
    public void showMenu(View v, String vName) {
        calls.add("showMenu " + vName + " " + v.getId());
    }

    @Override
    public void buttonClick(View v, String vName) {
        calls.add("buttonClick " + vName);
    }

    @Override
    public boolean previousPage(int keyCode, KeyEvent event) {
        // Tells the Back handling whether the model took the press; tests toggle it to reach the
        // later branches.
        return previousPage;
    }

    @Override
    public void gestureXLeft() {
        calls.add("left");
    }

    @Override
    public void gestureXRight() {
        calls.add("right");
    }

    @Override
    public void gestureYDown() {
        calls.add("down");
    }

    @Override
    public void onDestroy() {
        calls.add("onDestroy");
        // Records first, then lets the superclass run its teardown, which the activity test
        // expects to drop the registered observers.
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Records only that an update arrived, not its data, so a doubled delivery would show up
        // as two entries.
        calls.add("update");
    }
}
