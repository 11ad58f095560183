package data;

import android.graphics.Bitmap;

import com.bumptech.glide.util.LruCache;

/** The icons of the home menu, kept in memory (up to 64 pictures). */
public class ImageCache {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(64);

    public static LruCache<String, Bitmap> get() {
        return CACHE;
    }
}
