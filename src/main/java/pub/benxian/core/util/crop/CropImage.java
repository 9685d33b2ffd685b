package pub.benxian.core.util.crop;

import android.app.Activity;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Crops a picture with uCrop; the result comes back to the activity's onActivityResult under
 * UCrop.REQUEST_CROP.
 */
public class CropImage {

    private final Activity activity;
    private final File source;

    public CropImage(Activity activity, File source) {
        this.activity = activity;
        this.source = source;
    }

    public void onUCrop() {
        File dest = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        UCrop.of(Uri.fromFile(source), Uri.fromFile(dest)).start(activity);
    }
}
