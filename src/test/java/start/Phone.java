package start;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A phone's screen (tests annotated {@code @GraphicsMode(NATIVE)} and {@code @Config(qualifiers = QUALIFIERS)}):
 * lays the activity's window out on it and draws it to a picture, and tells whether a view shows there with a size
 * a user can read and tap, and whether its text reads on its background.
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
        String name = view.getId() == View.NO_ID ? String.valueOf(view.getTag()) : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " shows " + seen.toShortString(),
                visible && seen.width() >= minDp * density && seen.height() >= minDp * density);
    }

    /**
     * The text (a TextView's, or what a view such as DratetoTextView draws), its colour's alpha laid over the background,
     * reads on it: a contrast of 4.5 at least (as WCAG asks).
     */
    public static void assertReadable(View text, int background) {
        int colour = textColour(text);
        int alpha = colour >>> 24;
        int seen = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            seen |= ((((colour >> shift) & 0xff) * alpha + ((background >> shift) & 0xff) * (255 - alpha)) / 255) << shift;
        }
        double[] l = {luminance(seen), luminance(background)};
        double contrast = (Math.max(l[0], l[1]) + 0.05) / (Math.min(l[0], l[1]) + 0.05);
        CharSequence words = text instanceof TextView ? ((TextView) text).getText() : text.getContentDescription();
        assertTrue(words + String.format(" #%08X on #%08X: %.1f", colour, background, contrast), contrast >= 4.5);
    }

    /**
     * The colour behind a drawn view's text: the middle of its own background and of its parents', laid over each other
     * (solid placeholders, colours, a button's shape), down to the window's.
     */
    public static int behind(View view) {
        int under = view.getParent() instanceof View ? behind((View) view.getParent()) : 0xFFFFFFFF;
        Drawable background = view.getBackground();
        if (background == null) {
            return under;
        }
        Bitmap middle = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(middle);
        canvas.translate(-background.getBounds().exactCenterX(), -background.getBounds().exactCenterY());
        background.draw(canvas);
        return ColorUtils.compositeColors(middle.getPixel(0, 0), under);
    }

    /** The colour a view writes its text in: a TextView's, or the paint a drawn view's text takes. */
    private static int textColour(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getCurrentTextColor();
        }
        int[] colour = {0};
        Bitmap picture = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                colour[0] = paint.getColor();
            }
        });
        return colour[0];
    }

    private static double luminance(int colour) {
        double sum = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        for (int i = 0; i < 3; i++) {
            double c = ((colour >> (16 - 8 * i)) & 0xff) / 255.0;
            sum += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }
}
