/*
 * Checks that ViewUtils.getPixels scales dp by the system density and that MyTask runs each task
 * on a thread other than the caller's.
 */
package net.fenletix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void pixelsFollowTheDensityAndTasksRunOnThePool() throws Exception {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // At density 2, 16 dp would be 32 px, rounded to the nearest pixel.
        assertEquals(Math.round(16 * density), ViewUtils.getPixels(16));

        CountDownLatch done = new CountDownLatch(2);
        Thread caller = Thread.currentThread();
        Runnable task = () -> {
            // Counts down only off the calling thread, so the latch reaches zero only if both runs
            // left the caller.
            if (Thread.currentThread() != caller) done.countDown();
        };
        MyTask.run(task);
        MyTask.run(task);
        // Waits up to ten seconds; false means at least one run did not happen on another thread
        // in that time.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
