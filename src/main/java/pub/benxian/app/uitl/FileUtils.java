package pub.benxian.app.uitl;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps the pictures it takes.
 */
public class FileUtils {

    /**
     * The external storage root, ending with a separator so a file name can be appended.
     */
    public static String getAbsoluteStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
