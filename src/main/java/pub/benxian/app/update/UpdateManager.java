/*
 * Downloads the update and installs it through a fixed call order. showDownloadProgres opens a
 * dialog, enqueues the download and registers a completion receiver, then starts a task that polls
 * progress every 500 ms. The receiver ignores other downloads' broadcasts. For this download it
 * stops the polling, closes the dialog and either installs the file or toasts a failure.
 * unReceiver must follow showDownloadProgres, because unregisterReceiver throws for a receiver
 * that is not registered.
 */
package pub.benxian.app.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import java.io.File;

import pub.benxian.app.R;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Downloads the new version's APK with the system download manager, shows its progress, and
 * hands the file to the system installer when it is complete.
 */
public class UpdateManager {

    private static final String APK_NAME = "benxian.apk";
    /**
     * getUriForFile throws unless a FileProvider is registered under this authority with paths
     * that cover apkFile().
     */
    private static final String AUTHORITY = "pub.benxian.app.BenXianPhotoPicker";

    private final Activity mActivity;
    private final String mApkUrl;
    private final DownloadManager mDownloadManager;
    /**
     * Bound to the looper of the thread that builds the manager, so it must be built on a looper
     * thread. The polling task then runs there and can update the dialog.
     */
    private final Handler mHandler = new Handler();
    private ProgressDialog mProgressDialog;
    /**
     * Set by enqueue. Both the poller and the receiver filter by it.
     */
    private long mDownloadId;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
            if (cursor.moveToFirst()) {
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // The total size is -1 until the server reports it, so progress is skipped rather
                // than divided by it. Example: 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                // 12,000,000 = 25; the multiplication comes first in long so the result is not
                // truncated to 0.
                if (total > 0) {
                    mProgressDialog.setProgress((int) (done * 100 / total));
                }
            }
            cursor.close();
            // Reposts itself until removeCallbacks is called, so it keeps polling after the
            // download ends unless the receiver or unReceiver stops it.
            mHandler.postDelayed(this, 500);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Download-complete broadcasts go out for every download, and a missing extra reads as
            // -1, so only this id gets past.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) {
                return;
            }
            // Polling stops before the dialog is dismissed so no progress update reaches a
            // dismissed dialog.
            mHandler.removeCallbacks(mProgressTask);
            mProgressDialog.dismiss();
            Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
            // The complete broadcast also comes for failed downloads, so the status is checked. A
            // cursor with no row for this id counts as failure.
            boolean success = cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            cursor.close();
            if (success) {
                install();
            } else {
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.update_failed));
            }
        }
    };

    public UpdateManager(Activity activity, String apkUrl) {
        mActivity = activity;
        mApkUrl = apkUrl;
        mDownloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Starts the download and shows a progress dialog that stays until it ends.
     */
    public void showDownloadProgres() {
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(mActivity.getString(R.string.update_downloading));
        mProgressDialog.setMax(100);
        // With no cancel, the dialog only closes through the receiver.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        File apk = apkFile();
        // Removes an earlier APK, so the file install() later opens by this same name is the one
        // being downloaded now.
        apk.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mApkUrl));
        request.setDestinationUri(Uri.fromFile(apk));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        mDownloadId = mDownloadManager.enqueue(request);
        mActivity.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        mHandler.post(mProgressTask);
    }

    /**
     * Stops following the download; called when the screen goes.
     */
    public void unReceiver() {
        mHandler.removeCallbacks(mProgressTask);
        mActivity.unregisterReceiver(mReceiver);
    }

    private File apkFile() {
        return new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mActivity, AUTHORITY, apkFile());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile());
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the intent may start the installer outside the activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}
