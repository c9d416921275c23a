/*
 * Checks SpinnerListAdapter's two row views. The closed view shows an item's text and reuses a
 * view passed to it. The drop-down view paints the row whose key matches the selected key with the
 * theme's accent colour and leaves other rows without a background.
 */
package net.fenletix.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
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
public class SpinnerListAdapterTest {

    @Test
    public void showsTheTextAndMarksTheSelectedRowWithTheAccent() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        List<MySpinnerItem> items = List.of(new MySpinnerItem("a", "First"), new MySpinnerItem("b", "Second"));
        // "b" is the selected key, so the second item is the one to be marked.
        SpinnerListAdapter adapter = new SpinnerListAdapter(items, "b", R.layout.spinner_item, activity);
        FrameLayout parent = new FrameLayout(activity);

        View closed = adapter.getView(0, null, parent);
        assertEquals("First", ((TextView) closed.findViewById(R.id.text)).getText().toString());
        // A passed view is reused and returned with its text replaced, not inflated again.
        assertEquals(closed, adapter.getView(1, closed, parent));
        assertEquals("Second", ((TextView) closed.findViewById(R.id.text)).getText().toString());

        TypedValue accent = new TypedValue();
        // Resolves the accent from the activity's theme so the painted colour can be compared with
        // it.
        activity.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        View selected = adapter.getDropDownView(1, null, parent);
        assertEquals(accent.data, ((ColorDrawable) selected.findViewById(R.id.container).getBackground()).getColor());
        assertEquals("Second", ((TextView) selected.findViewById(R.id.text)).getText().toString());
        // Unselected drop-down rows get no background at all.
        assertNull(adapter.getDropDownView(0, null, parent).findViewById(R.id.container).getBackground());
    }
}
