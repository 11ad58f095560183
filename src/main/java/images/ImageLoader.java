package images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts the app's icon images (files of the assets folder, by name) into image views. A name that
 * is empty or not found shows the default image; a load listener, when set, shows the bitmap
 * itself (for example tinted), else it is set on the view.
 */
public class ImageLoader {
    public interface LoadListener {
        void onImageLoaded(ImageView imageView, Bitmap bitmap);
    }

    private final Activity activity;
    private final String defaultName;
    private final boolean cacheAll;
    private final Map<String, Bitmap> cache = new HashMap<>();
    private LoadListener loadListener;

    /** cacheAll keeps every image read; otherwise only the default one is kept. */
    public ImageLoader(Activity activity, String defaultName, boolean cacheAll) {
        this.activity = activity;
        this.defaultName = defaultName;
        this.cacheAll = cacheAll;
    }

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    /** useDefault: show the default image when the named one can't be read. */
    public void load(String name, ImageView view, boolean useDefault) {
        Bitmap bitmap = read(name);
        if (bitmap == null && useDefault) {
            bitmap = read(defaultName);
        }
        if (bitmap == null || view == null) {
            return;
        }
        if (loadListener != null) {
            loadListener.onImageLoaded(view, bitmap);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    private Bitmap read(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Bitmap bitmap = cache.get(name);
        if (bitmap != null) {
            return bitmap;
        }
        try (InputStream in = activity.getAssets().open(name)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap != null && (cacheAll || name.equals(defaultName))) {
            cache.put(name, bitmap);
        }
        return bitmap;
    }
}
