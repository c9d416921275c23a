/*
 * Checks that ObservableBroker, reached as one shared instance, passes each update to all
 * observers added to it and stops sending to an observer once it is deleted.
 */
package net.fenletix.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Test;

public class ObservableBrokerTest {

    @Test
    public void updatesReachEveryObserverUntilDeleted() {
        List<String> seen = new ArrayList<>();
        // Records both type and payload, while the second observer records only the type.
        Observer first = (o, data) -> seen.add("first " + ((ObservableData) data).getType() + " " + ((ObservableData) data).getData());
        Observer second = (o, data) -> seen.add("second " + ((ObservableData) data).getType());
        ObservableBroker broker = ObservableBroker.getInstance();
        broker.addObserver(first);
        broker.addObserver(second);
        broker.sendUpdate(new ObservableData("played", 42));
        broker.deleteObserver(first);
        // Only the second observer sees this update, and it carries no payload.
        broker.sendUpdate(new ObservableData("stopped"));
        // Removes the last observer, so the shared instance keeps none after the test.
        broker.deleteObserver(second);
        // The observer added later is notified first.
        assertEquals(List.of("second played", "first played 42", "second stopped"), seen);
    }
}
