package pub.benxian.app.chat.utils;

import android.content.Context;

import java.io.File;

/**
 * The chat files' folder of the logged-in user, under the app's files folder.
 */
public class PathUtil {
    private static PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public void initDirs(String appKey, String user, Context context) {
        new File(context.getFilesDir(), appKey + File.separator + user).mkdirs();
    }
}
