package sync;

import android.app.Activity;

import model.CustomStockStore;

/** After the login's list sync: reads the saved custom lists back into memory off the UI thread. */
public class StartupSync {
    private final Activity activity;

    public StartupSync(Activity activity) {
        this.activity = activity;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new CustomStockStore().loadData(activity);
            }
        }, "StartupSync").start();
    }
}
