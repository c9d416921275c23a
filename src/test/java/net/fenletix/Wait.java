package net.fenletix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition that background work makes true holds, 10 s at most. */
public final class Wait {

    public static void until(BooleanSupplier condition) {
        // Wall-clock deadline, so a condition that never comes true fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Idling the looper runs main-thread work that background threads posted; the sleep
            // gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
