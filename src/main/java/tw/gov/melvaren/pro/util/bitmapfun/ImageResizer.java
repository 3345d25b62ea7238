package tw.gov.melvaren.pro.util.bitmapfun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes photo files down to about the size they are shown at, so a large camera photo does not
 * take its full size in memory.
 */
public class ImageResizer {

    /**
     * Decodes the file with the largest power-of-two inSampleSize that still leaves it at least
     * reqWidth x reqHeight. The result is also kept in cache when one is given (null for none).
     * Returns null when the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, ImageCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
        if (bitmap != null && cache != null) {
            cache.addBitmapToCache(filename, bitmap);
        }
        return bitmap;
    }

    /**
     * For example a 4000x3000 photo asked for at 200x200 gives 8 (500x375); a size of 0 (a view not
     * laid out yet) asks for no reduction.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int halfHeight = options.outHeight / 2;
        final int halfWidth = options.outWidth / 2;
        int inSampleSize = 1;
        while (reqHeight > 0 && reqWidth > 0 && (halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
