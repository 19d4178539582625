/*
 * Bitmap decoding helpers that shrink images through BitmapFactory sample sizes, alongside
 * process-wide static state (max, enabled, bitmaps, albums) that callers read and change directly.
 * decodeSampledBitmap reads the image bounds first, derives a sample size that keeps the pixel
 * count near a target area, and decodes with it; decodeScaledBitmap instead halves repeatedly
 * until both sides are at most 1000 pixels.
 */
package cc.obnovo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cc.obnovo.datacenter.model.UserAlbum;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
    public static int max = 0;
    public static boolean enabled = true;
    public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    public static List<UserAlbum> albums = new ArrayList<UserAlbum>();

    /**
     * Rounds the raw factor up to a power of two while it is at most 8, and up to a multiple of 8
     * above that; for example 3 becomes 4, 5 becomes 8 and 11 becomes 16.
     */
    private static int calculateInSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(opts, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * A value of -1 switches a constraint off. lowerBound is the smallest factor that keeps w * h
     * / factor² within maxNumOfPixels; for example 4000 × 3000 with a limit of 1,000,000 gives
     * ceil(sqrt(12)) = 4.
     */
    private static int computeSampleSize(BitmapFactory.Options opts, int minSideLength, int maxNumOfPixels) {
        double w = opts.outWidth;
        double h = opts.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        }
        // With only the pixel limit set, as decodeSampledBitmap calls it, the result is
        // lowerBound.
        return minSideLength == -1 ? lowerBound : upperBound;
    }

    /**
     * Only the product of the two view sizes is used. It always returns a bitmap: a missing file
     * or a failed decode yields a 1 × 1 bitmap.
     */
    public static Bitmap decodeSampledBitmap(String localPath, int viewShowHeight, int viewShowWidth) {
        Bitmap sampledBitmap = null;

        if (FileUtils.isFileExist(localPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(localPath, options);
            int sampleSize = calculateInSampleSize(options, -1, viewShowWidth * viewShowHeight);
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;

            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            options.inDither = true;

            try {
                sampledBitmap = BitmapFactory.decodeFile(localPath, options);
            } catch (OutOfMemoryError e) {
                // After an out-of-memory error a single retry follows a garbage-collection
                // request; a second failure falls through to the 1 × 1 result.
                System.gc();
                try {
                    sampledBitmap = BitmapFactory.decodeFile(localPath, options);
                } catch (OutOfMemoryError ignored) {
                }
            } catch (Exception ex) {
                // do nothing
            }
        }

        return sampledBitmap != null
                ? sampledBitmap
                : Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    }

    /**
     * Returns null when any step throws. The file is opened twice because the bounds pass consumes
     * the first stream.
     */
    public static Bitmap decodeScaledBitmap(String imagePath) {
        Bitmap bitmap = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(imagePath)));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bis, null, options);
            bis.close();
            int scale = 0;
            // Finds the smallest power-of-two shift that brings both sides to 1000 or less; 3000 ×
            // 2000 stops at shift 2 (750 × 500), so inSampleSize is 4.
            while ((options.outWidth >> scale > 1000)
                    || (options.outHeight >> scale > 1000)) {
                scale += 1;
            }
            bis = new BufferedInputStream(new FileInputStream(new File(imagePath)));
            options.inSampleSize = (int) Math.pow(2.0D, scale);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(bis, null, options);
            bis.close();
        } catch (Exception e) {
            // do nothing
        }
        return bitmap;
    }

}
