package tw.gov.melvaren.pro.util.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads local photo files into ImageViews as thumbnails. Each file is decoded off the UI thread at
 * about the image size (ImageResizer) and kept in a memory ImageCache until the cache is cleared
 * or closed; the loading image shows meanwhile.
 */
public class ImageFetcher {
    private static final String IMAGE_CACHE_DIR = "thumbs";

    private final Context mContext;
    private int mImageWidth;
    private int mImageHeight;
    private int mLoadingImageResId = 0;
    private ImageCache mImageCache;
    private volatile boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();
    /**
     * The path each ImageView waits for (UI thread only). A result that arrives for an older path
     * of a reused view is dropped.
     */
    private final Map<ImageView, String> mPendingPaths = new WeakHashMap<ImageView, String>();

    public ImageFetcher(Context context, int imageSize) {
        mContext = context;
        setImageSize(imageSize);
        mImageCache = new ImageCache(new ImageCache.ImageCacheParams(context, IMAGE_CACHE_DIR));
    }

    public void setImageSize(int size) {
        mImageWidth = size;
        mImageHeight = size;
    }

    /** Image shown while a photo is being decoded. */
    public void setLoadingImage(int resId) {
        mLoadingImageResId = resId;
    }

    /**
     * Shows the photo file at data (a path) in imageView: at once from the cache, else after it is
     * decoded in the background.
     */
    public void loadImage(Object data, ImageView imageView) {
        if (data == null || imageView == null) {
            return;
        }
        String path = String.valueOf(data);
        ImageCache cache = mImageCache;
        Bitmap cached = cache == null ? null : cache.getBitmapFromMemCache(path);
        if (cached != null) {
            mPendingPaths.remove(imageView);
            imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), cached));
            return;
        }
        mPendingPaths.put(imageView, path);
        if (mLoadingImageResId != 0) {
            imageView.setImageResource(mLoadingImageResId);
        } else {
            imageView.setImageDrawable(null);
        }
        new BitmapWorkerTask(path, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes every path at the screen size, for paging through whole photos. Files that can't be
     * decoded are left out.
     */
    public LinkedList<BitmapDrawable> translate_bitmap_to_drawables(LinkedList<String> paths) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        LinkedList<BitmapDrawable> drawables = new LinkedList<BitmapDrawable>();
        for (String path : paths) {
            Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(path, metrics.widthPixels, metrics.heightPixels, null);
            if (bitmap != null) {
                drawables.add(new BitmapDrawable(mContext.getResources(), bitmap));
            }
        }
        return drawables;
    }

    /** While paused (e.g. during a fling) background decoding waits. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /** When set, pending decodes end without a result (the screen is going away). */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /** The cache is in memory only, so there is nothing to write out. */
    public void flushCache() {
    }

    public void clearCache() {
        ImageCache cache = mImageCache;
        if (cache != null) {
            cache.clearCache();
        }
    }

    /** Drops the cache; later loads decode from the file each time. */
    public void closeCache() {
        clearCache();
        mImageCache = null;
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final ImageView imageView;

        BitmapWorkerTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (mExitTasksEarly || isCancelled()) {
                return null;
            }
            return ImageResizer.decodeSampledBitmapFromFile(path, mImageWidth, mImageHeight, mImageCache);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && path.equals(mPendingPaths.get(imageView))) {
                mPendingPaths.remove(imageView);
                imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
            }
        }
    }
}
