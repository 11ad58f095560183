/*
 * Reads each named file through ConfigLoader, decodes it and puts the bitmap in the caller's cache
 * under its name, all on one new thread; load returns at once, so entries appear later, and a name
 * without readable picture data gets none.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.util.LruCache;
import com.drateto.variable.utility.ConfigLoader;

import java.util.List;

/** Loads the named pictures (files directory, else assets) into a memory cache, off the main thread. */
public class ImageCacheLoader {
    private final Context context;

    public ImageCacheLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(Context caller, final LruCache<String, Bitmap> cache, final List<String> names) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String name : names) {
                    byte[] data = ConfigLoader.readFile(context, name);
                    Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        // Locks on the cache itself, so each put is kept apart from other code
                        // that locks the same cache.
                        synchronized (cache) {
                            cache.put(name, bitmap);
                        }
                    }
                }
            }
        }).start();
    }
}
