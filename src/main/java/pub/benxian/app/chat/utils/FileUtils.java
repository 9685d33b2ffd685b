package pub.benxian.app.chat.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the chat library.
 */
public class FileUtils {
    /**
     * Returns false when dst exists and may not be overwritten, or when copying fails.
     */
    public static boolean copyFile(String src, String dst, boolean overwrite) {
        File out = new File(dst);
        if (out.exists() && !overwrite) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            IMLog.e("FileUtils", "copy failed: " + e);
            return false;
        }
    }
}
