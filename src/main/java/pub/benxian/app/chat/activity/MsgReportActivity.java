/*
 * Report screen that takes a uid from the launching intent, asks for one picture and some text,
 * and sends them through RequestCenter.reportMessage. Tapping the image slot runs a
 * camera-and-storage permission check through MsgReportActivityPermissionsDispatcher. Once access
 * is granted, needPermission opens the Matisse picker, and its result returns in onActivityResult.
 * There the image is compressed with Tiny, and the compressed path is stored in mImageUrl and
 * previewed. Submitting needs both mImageUrl and non-blank text, and every network callback stops
 * the loader shown for the upload.
 */
package pub.benxian.app.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.bean.ReleaseBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.file.FileSizeUtil;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.system.ToastUtil;

@RuntimePermissions
public class MsgReportActivity extends BaseActivity implements View.OnClickListener{
    private NavigationWitColorView mTitleBar;
    /**
     * Links the picker launch in needPermission to the check in onActivityResult. Results with
     * other codes are ignored there.
     */
    private static final int REQUEST_IMAGE_CODE = 10086;

    /**
     * Read from the "uid" intent extra and sent as the subject of the report. It is null if the
     * launching intent left the extra out.
     */
    private String mUid;

    private ImageView mIvPic;
    private EditText mEtContent;
    /**
     * Holds the local path of the compressed image file, not a remote address. It stays null until
     * a compression succeeds, and the submit check relies on that.
     */
    private String mImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_report);
        mUid = getIntent().getStringExtra("uid");
        mTitleBar = findViewById(R.id.report_bar);
        mTitleBar.setTitle("举报");
        mTitleBar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        initView();
    }

    private void initView() {
        mIvPic = findViewById(R.id.iv_add);
        mEtContent = findViewById(R.id.et_content);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        mIvPic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // The call goes through the dispatcher instead of calling needPermission directly,
                // so the picker opens only after camera and storage access are granted.
                MsgReportActivityPermissionsDispatcher.needPermissionWithPermissionCheck(MsgReportActivity.this);
                break;
            case R.id.tv_commit:
                // The checks run in order, so a missing image blocks submission before the text is
                // looked at. Text made only of spaces counts as empty because it is trimmed first.
                if (TextUtils.isEmpty(mImageUrl)) {
                    ToastUtil.showToast(MsgReportActivity.this, "请选择图片");
                    return;
                }
                if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                    ToastUtil.showToast(MsgReportActivity.this, "请填写内容");
                    return;
                }
                report();
                break;
        }
    }

    private void report() {
        Loader.showLoading(this, BenXianApplication.getInstance());
        // Sends the same trimmed text that passed validation, together with the compressed local
        // file path from mImageUrl.
        RequestCenter.reportMessage(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(MsgReportActivity.this, "举报成功");
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // The failure reason is cast to OkHttpException, and its error message is shown as
                // a toast.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(MsgReportActivity.this, exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                // A rejected token opens the shared token-expired dialog instead of showing a
                // toast.
                BenXianDialogs.showTokenInvaldDialog(MsgReportActivity.this);
                Loader.stopLoading();
            }
        }, mUid, mEtContent.getText().toString().trim(), mImageUrl);

    }
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        // Lets the user pick one JPEG or PNG or take a photo in the picker. Captured photos are
        // stored through the given FileProvider authority, and the result comes back under
        // REQUEST_IMAGE_CODE.
        Matisse.from(MsgReportActivity.this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "pub.benxian.app.BenXianPhotoPicker"))
                .imageEngine(new PicassoEngine()).theme(R.style.Matisse_Dracula).forResult(REQUEST_IMAGE_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to the dispatcher is what lets the flow continue; without it, a
        // grant would never open the picker.
        MsgReportActivityPermissionsDispatcher.onRequestPermissionsResult(MsgReportActivity.this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(final PermissionRequest request) {
        // Shown after an earlier denial. The dialog gets the request so it can either go on to the
        // system prompt or cancel, which leads to deniedPermission.
        BenXianDialogs.showWhyPermission(context, request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "你已禁止应用程序权限");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        // Reached after a denial once the system will no longer show its prompt.
        BenXianDialogs.showAgainPermission(MsgReportActivity.this, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires both a successful result and the picker's request code. A cancelled picker
        // leaves mImageUrl and the preview unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_IMAGE_CODE) {
            final List<Uri> uris = Matisse.obtainResult(data);
            for (int i = 0; i < uris.size(); i++) {
                // The anonymous callback below can read only final locals, so the loop index is
                // copied here.
                final int finalI = i;
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                // FileSizeUtil turns each content URI into a file path for Tiny. Compression runs
                // asynchronously, so the callback may fire after this loop has finished.
                Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context, uris.get(i))).asFile().withOptions(options).compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outfile, Throwable t) {
                        //return the compressed file path
                        if (isSuccess) {
                            ReleaseBean bean = new ReleaseBean();
                            LogUtils.e("outfile--->" + outfile);
                            bean.setCompressPath(outfile);
                            bean.setOriginalPath(FileSizeUtil.getRealFilePath(context, uris.get(finalI)));
                            // Each successful compression overwrites the path, so if several URIs
                            // arrived, the last callback to finish would win. A failed compression
                            // keeps the earlier image and path.
                            mImageUrl = outfile;
                            Glide.with(MsgReportActivity.this).load(mImageUrl).into(mIvPic);
                        }
                    }
                });
            }
        }
    }

}
