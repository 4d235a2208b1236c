package net.prisario.media.camera;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/** Hands bitmaps from one screen to the next by key, where an Intent can't carry them. */
public class BitmapCache {
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static synchronized void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public static synchronized Bitmap get(String key) {
        return bitmaps.get(key);
    }
}
