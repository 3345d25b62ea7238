package tw.gov.melvaren.pro.util.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded thumbnails, keyed by file path. The least recently used ones go first
 * once the cache is full.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(ImageCacheParams cacheParams) {
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            // Sizes are counted in kilobytes, as memCacheSize is.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        mMemoryCache.put(data, bitmap);
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Settings of an ImageCache. The cache is kept in memory only, so the folder name is not used.
     */
    public static class ImageCacheParams {
        /** Memory cache size in kilobytes; 5 MB unless set. */
        public int memCacheSize = 5 * 1024;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
        }

        /**
         * Sets the memory cache to this share of the app's maximum heap, e.g. 0.25f for a quarter.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
