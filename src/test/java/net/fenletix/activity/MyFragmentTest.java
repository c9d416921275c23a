/*
 * Checks that a fragment built on MyFragment inflates the layout that getLayout names and that
 * setLayout is called once the view exists. It also checks that clicks reach buttonClick with the
 * view's id name, and that observers are unregistered from the broker when the fragment is
 * removed. The fragment is added to the TestActivity's container, and the test runs the main
 * looper until setLayout has been recorded.
 */
package net.fenletix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import net.fenletix.R;
import net.fenletix.Wait;
import net.fenletix.utils.ObservableBroker;
import net.fenletix.utils.ObservableData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    public static class TestFragment extends MyFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        protected String getLayout() {
            // Names a layout resource that must contain a view with id text, which setLayout looks
            // up.
            return "spinner_item";
        }

        @Override
        protected void setLayout() {
            calls.add("setLayout");
            // setOnButtonClick is expected to wire the view so that its click reaches buttonClick
            // with the id's resource name, here "text".
            setOnButtonClick(getView().findViewById(R.id.text));
        }

        @Override
        protected void buttonClick(View v, String vName) {
            calls.add("buttonClick " + vName);
        }
    }

    @Test
    public void inflatesByNameSetsLayoutPassesClicksAndDropsObserversOnDetach() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        TestFragment fragment = new TestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        assertTrue(fragment.getView().findViewById(R.id.container) != null);

        // setLayout can run after commitNow returns, so the test waits for it before clicking.
        Wait.until(() -> fragment.calls.contains("setLayout"));
        fragment.getView().findViewById(R.id.text).performClick();

        List<String> updates = new ArrayList<>();
        Observer first = (o, data) -> updates.add("first " + ((ObservableData) data).getType());
        Observer second = (o, data) -> updates.add("second " + ((ObservableData) data).getType());
        ObservableBroker broker = ObservableBroker.getInstance();
        // A second observer under the same name is expected to replace the first, so only "second
        // a" arrives.
        fragment.addObserver("news", first, broker);
        fragment.addObserver("news", second, broker);
        broker.sendUpdate(new ObservableData("a"));
        // Removing the fragment must unregister its observer, so update "b" reaches nobody.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        broker.sendUpdate(new ObservableData("b"));

        assertEquals(List.of("setLayout", "buttonClick text"), fragment.calls);
        assertEquals(List.of("second a"), updates);
    }
}
