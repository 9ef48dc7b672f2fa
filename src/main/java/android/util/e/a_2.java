/*
 * Bitmap helpers for thumbnails: read an image's size without decoding its pixels, decode a
 * downsampled copy near the wanted width, scale it to that width exactly, and recycle bitmaps no
 * longer shown.
 */
package android.util.e;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding, scaling and recycling.
 */
public class a_2 {

    /**
     * Recycles a bitmap that is no longer shown; null is ignored.
     */
    public static void c(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Reads the image's width and height into wh without decoding it.
     */
    public static void a(String path, int[] wh) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read; the size lands in options, left at -1 when the file can't be
        // decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        wh[0] = options.outWidth;
        wh[1] = options.outHeight;
    }

    /**
     * Decodes the image scaled to the given width, keeping its proportions; null when it can't be read.
     */
    public static Bitmap a(String path, int width) {
        int[] wh = new int[2];
        a(path, wh);
        // Guards the division below as well as an unreadable file.
        if (wh[0] <= 0 || width <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the power-of-two sample size while halving again would still reach the target: a
        // 4000px-wide image for width 300 stops at 8, since 4000/16 = 250 is below 300, so it
        // decodes at 500px.
        while (wh[0] / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        Bitmap sampled = BitmapFactory.decodeFile(path, options);
        if (sampled == null) {
            return null;
        }
        // Keeps the original ratio, worked in long so the product can't overflow int, and never
        // below 1: a 4000x3000 image at width 300 gets height 225.
        int height = Math.max(1, (int) ((long) wh[1] * width / wh[0]));
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
        // createScaledBitmap can return the same bitmap when the size already matches; recycling
        // it then would destroy the result.
        if (scaled != sampled) {
            sampled.recycle();
        }
        return scaled;
    }
}
