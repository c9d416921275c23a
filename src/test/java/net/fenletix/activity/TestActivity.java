/*
 * Builds in code the layout that a MyActivity subclass is expected to have, and exposes the model
 * and the views as public fields for tests. Each view carries one of the library's ids, so the
 * base class can find the banner box, settings button, toolbar, video area and fragment container.
 * doubleBack lets tests steer the Back handling, and permissionsEnded lets them count how often
 * the permission run ends.
 */
package net.fenletix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.fenletix.R;

/** An app's activity as the library expects it: AppCompat theme, views carrying the library's ids. */
public class TestActivity extends MyActivity {
    /**
     * Created when the activity is constructed, with this activity, so the model exists before
     * onCreate runs.
     */
    public TestModel model = new TestModel(this);
    public boolean doubleBack = true;
    public int permissionsEnded;
    public FrameLayout banner, video;
    public RelativeLayout toolbar;
    public View settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        LinearLayout main = new LinearLayout(this);
        main.setId(R.id.mainLayout);
        banner = add(main, new FrameLayout(this), R.id.bannerBoxLayout);
        settings = add(main, new View(this), R.id.settingsButton);
        toolbar = add(main, new RelativeLayout(this), R.id.toolbarLayout);
        video = add(main, new FrameLayout(this), R.id.videoPlayLayout);
        add(main, new FrameLayout(this), R.id.container);
        setContentView(main);
    }

    /**
     * Sets the id before adding the view, so the base class can find it by id, and returns it with
     * its own type for the fields.
     */
    private static <V extends View> V add(ViewGroup parent, V view, int id) {
        view.setId(id);
        parent.addView(view);
        return view;
    }

    @Override
    public MyModel getActivityModel() {
        return model;
    }

    @Override
    protected boolean isDoubleBack2Exit() {
        return doubleBack;
    }

    @Override
    protected void permissionsEnd() {
        permissionsEnded++;
    }
}
