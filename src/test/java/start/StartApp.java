package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drateto.variable.object.IFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import intent.ActionDispatcher;
import standin.StandInServers;

/**
 * The start: runs the app as Android does, under Robolectric, with the stand-in servers running.
 * It resolves the manifest's launcher activity from the launcher intent, builds it, prints the texts
 * the first screen shows and saves a screenshot of it (target/start-screen.png). With
 * -Dstart.function=CODE it then opens that function through the menu's route (ActionDispatcher)
 * and prints and saves that screen too (target/start-function.png).
 *
 *     mvn -q test -Dtest=StartApp [-Dstart.function=CODE]
 *
 * Not named *Test: `mvn test` leaves it out, it runs only when asked for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServers servers = new StandInServers(StandInServers.Market.load(Paths.get(StandInServers.DEFAULT_DATA)))
                .start(StandInServers.QUERY_PORT, StandInServers.PUSH_PORT, StandInServers.TRADE_PORT,
                        StandInServers.SERVER_LIST_PORT);
        try {
            Activity activity = launch();
            settle();
            show(activity, "first screen", "target/start-screen.png");
            String function = System.getProperty("start.function", "");
            if (!function.isEmpty()) {
                ActionDispatcher.dispatch(activity, function, null, (IFunction) activity, null);
                settle();
                show(activity, function, "target/start-function.png");
            }
        } finally {
            servers.stop();
        }
    }

    /** Builds the activity that the launcher intent resolves to in the manifest. */
    static Activity launch() throws ClassNotFoundException {
        return launcher().setup().get();
    }

    /** The controller of the activity that the launcher intent resolves to in the manifest, not yet created. */
    static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        String name = found.get(0).activityInfo.name;
        intent.setClassName(context, name);
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent);
    }

    /** Lets the main looper run what the screen posted while the stand-ins answer. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void show(Activity activity, String title, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + title + " (" + activity.getClass().getName() + ")");
        printTexts(root);
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File(png);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
