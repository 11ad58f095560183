package app.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HTTP tasks off the calling thread, a few at a time.
 */
public class HttpDispatcher {
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static void dispatch(Runnable task) {
        executor.execute(task);
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
