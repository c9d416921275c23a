/*
 * Runs submitted Runnables on one shared, static fixed thread pool sized at four threads per
 * available processor.
 */
package net.fenletix.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MyTask {

    private static final ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 4);

    public static void run(Runnable task) {
        executorService.execute(task);
    }
}
