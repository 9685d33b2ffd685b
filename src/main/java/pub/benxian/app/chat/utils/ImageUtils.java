package pub.benxian.app.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaled copies of pictures for sending.
 */
public class ImageUtils {
    private static final int SCALED_IMAGE_MAX_SIZE = 1280;

    /**
     * Returns the path of a copy no larger than 1280 pixels on its long side in the cache
     * folder, or the original path when no copy could be made.
     */
    public static String getScaledImage(Context context, String path) {
        File out = new File(context.getCacheDir(), "scaled_" + new File(path).getName());
        return getThumbnailImageToPath(path, SCALED_IMAGE_MAX_SIZE, out) ? out.getAbsolutePath() : path;
    }

    /**
     * Writes the picture as a JPEG to out, halved until its long side is no more than maxSize.
     */
    public static boolean getThumbnailImageToPath(String srcPath, int maxSize, File out) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream os = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            IMLog.e("ImageUtils", "write failed: " + e);
            return false;
        }
    }
}
