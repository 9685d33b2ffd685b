/*
 * Runs the report screen for an invitee: on start it shows the loader and fetches the report
 * types, keeping the first entry whose typeCode is "W" in UtypeCode, typeName and value. Tapping
 * the upload button goes through ReportActivityPermissionsDispatcher. Once the permissions are
 * held, Matisse picks one image, and onActivityResult compresses it with Tiny into filePath. The
 * report button needs filePath. It then uploads that file with the invitee id, the user's uid and
 * the stored type fields. A successful upload shows a dialog, and cancelling that dialog finishes
 * the activity through onClickDiagCancel.
 */
package pub.benxian.app.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.file.FileSizeUtil;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

@RuntimePermissions
public class ReportActivity extends BaseActivity implements View.OnClickListener, BenXianDialogs.OnBenXianDialogListener {

    private NavigationWitColorView report_bar;
    private TextView report_upload_btn;
    /**
     * Path of the compressed image; stays null until a compression succeeds, and the report button
     * refuses to send while it is empty.
     */
    private String filePath;
    /**
     * Read from the "inviteeId" intent extra in initView and sent as the "id" parameter of the
     * report.
     */
    private String inviteeId;
    /**
     * These three start as empty strings and are filled only when getAllComment finds a "W" entry,
     * so a report sent without a match carries empty values rather than null.
     */
    private String UtypeCode = "";
    private String typeName = "";
    private String value = "";
    /**
     * noDialog is the Dialog that showToastDialog fills after a successful report;
     * onClickDiagCancel cancels this same instance before finishing.
     */
    private BenXianDialogs dialogs;
    private Dialog noDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // This loader is stopped by whichever getAllComment callback fires: success, failure or
        // invalid token.
        Loader.showLoading(context, getApplication());
        getAllComment();
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        //st.1 声明弹出框及背景
        dialogs = new BenXianDialogs();
        // Registering the activity is what routes the dialog's cancel action to onClickDiagCancel.
        dialogs.setOnBenXianDialogListener(this);
        noDialog = new Dialog(context);

        //st.2 获取数据
        inviteeId = getIntent().getStringExtra("inviteeId");

        //st.3 声明内容
        report_bar = (NavigationWitColorView) findViewById(R.id.report_bar);
        report_bar.setTitle("举报");
        report_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onBackClick() {
                finish();
            }
        });
        report_upload_btn = (TextView) findViewById(R.id.report_upload_btn);
        report_upload_btn.setOnClickListener(this);
        findViewById(R.id.report_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_upload_btn:
                //st.1 选择照片
                ReportActivityPermissionsDispatcher.needPermissionWithPermissionCheck(ReportActivity.this);
                break;
            case R.id.report_btn:
                //st.1 发起举报
                if (StringUtils.isEmpty(filePath)) {
                    ToastUtil.showToast(context, "请选择材料");
                    return;
                }
                // Stopped again in every reportTryst callback.
                Loader.showLoading(context, getApplication());
                reportTryst();
                break;
        }
    }

    /**
     * st 获取举报类型
     */
    private void getAllComment() {
        RequestCenter.getAllComment(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Walks the "data" array and takes only the first entry whose typeCode is "W",
                // then leaves the loop. If no entry matches, the type fields keep their empty
                // defaults.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if ("W".equals(object.getString("typeCode"))) {
                        UtypeCode = object.getString("typeCode");
                        typeName = object.getString("typeName");
                        value = object.getString("value");
                        break;
                    }
                }
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // The failure object is cast to OkHttpException, and its message is shown as a
                // toast.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object msgObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * st 开始执行举报
     */
    private void reportTryst() {
        RequestParams params = new RequestParams();
        // The invitee goes as "id", and the signed-in user's uid from preferences goes as
        // "trystUid", next to the three type fields taken from getAllComment.
        params.put("id", inviteeId);
        params.put("trystUid", BenXianPreferences.getUid());
        params.put("typeCode", UtypeCode);
        params.put("typeName", typeName);
        params.put("value", value);

        // The compressed image is uploaded as a file part named "reportFile" alongside the
        // parameters.
        RequestCenter.reportTryst(new File(filePath), params, "reportFile",
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        Loader.stopLoading();
                        // On success this shows a confirmation dialog; closing it reaches
                        // onClickDiagCancel, which ends the screen.
                        dialogs.showToastDialog(activity, noDialog, R.mipmap.dialog_jb);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        Loader.stopLoading();
                        OkHttpException e = (OkHttpException) reasonObj;
                        ToastUtil.showToast(context, e.getEmsg().toString());
                    }

                    @Override
                    public void onTokenInvald(Object msgObj) {
                        Loader.stopLoading();
                        BenXianDialogs.showTokenInvaldDialog(activity);
                    }
                });
    }


    /**
     * st 回调照片 并且压缩
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        照片数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the code passed to forResult in needPermission; other results, or a cancelled
        // pick, fall through with only the super call.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Loader.showLoading(context, getApplication());
            final List<Uri> uris = Matisse.obtainResult(data);
            // Each returned Uri is resolved to a real path and compressed with default options.
            // The picker allows one image, so this normally runs once, and each successful
            // callback overwrites filePath.
            for (int i = 0; i < uris.size(); i++) {
                final Tiny.FileCompressOptions option = new Tiny.FileCompressOptions();
                // The index is copied into a final local because the anonymous callback can only
                // capture effectively final variables.
                final int finalI = i;
                Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context, uris.get(i))).asFile().withOptions(option)
                        .compress(new FileCallback() {
                            @Override
                            public void callback(boolean isSuccess, String outFile, Throwable t) {
                                if (isSuccess) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("originalPath", FileSizeUtil.getRealFilePath(context, uris.get(finalI)));
                                    jsonObject.put("compressPath", outFile);
                                    // filePath changes only on success; the button then switches
                                    // to its selected text and background so the user sees that
                                    // material is attached.
                                    filePath = outFile;
                                    report_upload_btn.setText("已选择证明材料");
                                    report_upload_btn.setBackgroundResource(R.mipmap.report_select_bg);
                                } else {
                                    ToastUtil.showToast(context, "选择的图片有错");
                                }
                                // The loader is stopped after every compression callback, whether
                                // it succeeded or not.
                                Loader.stopLoading();
                            }
                        });
            }
        }
    }

    /**
     * st 权限dispatcher
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        // Opens the picker limited to a single JPEG or PNG with Picasso thumbnails; the choice
        // returns to onActivityResult under request code 1000.
        Matisse.from(activity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(DataConstants.REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the grant results to the dispatcher, which decides between needPermission,
        // againPermission and deniedPermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ReportActivityPermissionsDispatcher.onRequestPermissionsResult(ReportActivity.this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        // Called when the system suggests a rationale; the dialog receives the request so it can
        // either proceed to the system prompt or cancel into deniedPermission.
        BenXianDialogs.showWhyPermission(context, request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        // Reached after a refusal where the system will still ask again next time.
        ToastUtil.showToast(context, "你已禁止应用程序权限");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        // Reached when the refusal came with "don't ask again", so the system prompt will no
        // longer appear.
        BenXianDialogs.showAgainPermission(activity, false);
    }

    @Override
    public void onClickDiagCancel() {
        // The success dialog is dismissed before finish so it is not left attached to a closing
        // activity.
        noDialog.cancel();
        finish();
    }
}
