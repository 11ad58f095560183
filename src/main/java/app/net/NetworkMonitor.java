/*
 * Runs registered Ticker objects on one background thread, calling each one's tick in list order
 * about every 300 ms until stop is called.
 */
package app.net;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NetworkMonitor implements Runnable {
    boolean debugEnabled;
    private boolean stopped;
    private Thread thread;
    private ArrayList<Ticker> monitors = new ArrayList<>(5);

    @Override
    public void run() {
        this.debugEnabled = DebugLog.level > 0;
        while (!this.stopped) {
            // An exception from any tick ends the current pass, so the monitors after it skip this
            // round and run again after the sleep.
            try {
                int position;
                if (this.monitors != null) {
                    for (position = 0; position < this.monitors.size(); position++) {
                        this.monitors.get(position).tick();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (this.debugEnabled) {
                    DebugLog.log("NetworkMonitor Error!");
                }
            }
            try {
                TimeUnit.MILLISECONDS.sleep(300L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void addMonitor(Ticker monitor) {
        this.monitors.add(monitor);
    }

    public void start() {
        // The thread field is never cleared, so calling start after stop leaves the loop stopped
        // instead of launching a new thread.
        if (this.thread == null) {
            this.stopped = false;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void stop() {
        this.stopped = true;
    }
}
