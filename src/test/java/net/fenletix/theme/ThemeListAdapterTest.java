/*
 * Checks ThemeListAdapter's rows. Each row shows the theme's colour as an opaque swatch and its
 * name with underscores turned into spaces. The drop-down row of the selected theme also gets a
 * translucent tint of that colour, and other drop-down rows get no background.
 */
package net.fenletix.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import net.fenletix.R;
import net.fenletix.activity.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeListAdapterTest {

    /**
     * Reads the solid colour a view's background holds; it fails when that background is not a
     * ColorDrawable.
     */
    private static int color(View row, int id) {
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void showsColourAndNameAndTintsTheSelectedRow() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        List<MyTheme> themes = List.of(new MyTheme("deep_purple", "#673AB7"), new MyTheme("indigo", "#3F51B5"));
        ThemeListAdapter adapter = new ThemeListAdapter(themes, "indigo", R.layout.theme_setting_item, activity);
        FrameLayout parent = new FrameLayout(activity);

        View closed = adapter.getView(0, null, parent);
        // "#673AB7" is shown as the same colour with full alpha.
        assertEquals(0xFF673AB7, color(closed, R.id.colorView));
        assertEquals("deep purple", ((TextView) closed.findViewById(R.id.colorName)).getText().toString());

        View selected = adapter.getDropDownView(1, null, parent);
        // The selected row's container is the theme colour with alpha 0x50.
        assertEquals(0x503F51B5, color(selected, R.id.container));
        assertEquals(0xFF3F51B5, color(selected, R.id.colorView));
        assertEquals("indigo", ((TextView) selected.findViewById(R.id.colorName)).getText().toString());
        // Rows of themes that are not selected keep no background.
        assertNull(adapter.getDropDownView(0, null, parent).findViewById(R.id.container).getBackground());
    }
}
