package start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A phone's screen (tests annotated {@code @GraphicsMode(NATIVE)} and {@code @Config(qualifiers = QUALIFIERS)}):
 * lays the activity's window out on it and draws it to a picture, and tells whether a view shows there with a size
 * a user can read and tap.
 */
public final class Phone {
    public static final String QUALIFIERS = "w360dp-h780dp-xxhdpi";

    private Phone() {
    }

    /** Lays the window out on the screen and draws it to target/screens/NAME.png. */
    public static void draw(Activity activity, String name) throws Exception {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap picture = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view shows on the screen at least minDp wide and tall. */
    public static void assertShown(View view, int minDp) {
        float density = view.getResources().getDisplayMetrics().density;
        Rect seen = new Rect();
        boolean visible = view.isShown() && view.getGlobalVisibleRect(seen);
        assertTrue(view.getResources().getResourceEntryName(view.getId()) + " shows " + seen.toShortString(),
                visible && seen.width() >= minDp * density && seen.height() >= minDp * density);
    }
}
