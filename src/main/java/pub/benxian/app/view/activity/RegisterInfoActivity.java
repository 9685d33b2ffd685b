/*
 * Shows and submits a user's identity registration. On creation it fetches the stored registration
 * data from the server. Depending on the ID verification state in that data, it either locks the
 * name, ID number and three photo slots as read-only, or leaves them editable with a save action.
 * Tapping a photo slot records that slot in selectType, runs a runtime permission check for the
 * camera and storage, and then opens a single-image picker; the picker's request code routes the
 * result back to that slot. Each picked image is compressed into a file held in justFile, backFile
 * or personFile. The save action checks the inputs and then uploads them with the typed name and
 * ID number.
 */
package pub.benxian.app.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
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
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.file.FileSizeUtil;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

@RuntimePermissions
public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener {

    private NavigationWitColorView register_info_bar;
    private TextView register_info_phone_tv, register_info_just_state, register_info_back_state, register_info_personal_state, register_info_state;
    private EditText register_info_name_et, register_info_id_et;
    private LinearLayout register_info_just_layout, register_info_back_layout, register_info_personal_layout;

    /**
     * These request codes identify the three photo slots. Each is stored in selectType before the
     * permission check and also passed to forResult, which lets onActivityResult tell which slot a
     * picked image belongs to. The three codes must stay distinct.
     */
    private static final int REQUEST_JUST_CODE = 10001;
    private static final int REQUEST_BACK_CODE = 10002;
    private static final int REQUEST_PERSON_CODE = 10003;

    /**
     * Holds the slot chosen by the last accepted click, as one of the three request codes. It is 0
     * until a slot is tapped, and needPermission opens nothing for 0. It is read after a possible
     * permission prompt, so it carries the choice across that asynchronous step.
     */
    private int selectType = 0;

    /**
     * Compressed image files for the three slots. Each stays null until its compression callback
     * reports success. checkData refuses to save while justFile or personFile is null.
     */
    private File justFile, backFile, personFile;

    /**
     * The "data" object from the getReg response. It is set only on success, and showSuccessView
     * reads it immediately afterwards.
     */
    private JSONObject data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_info);
        initView();
        // Every getReg outcome stops this loading indicator: showSuccessView stops it on success,
        // and the failure and token handlers stop it directly.
        Loader.showLoading(context, getApplication());
        getReg();
    }

    private void initView() {
        register_info_bar = findViewById(R.id.register_info_bar);
        register_info_bar.setTitle("注册资料");
        register_info_bar.getRightView().setTextColor(getResources().getColor(R.color.color_ff7171));
        // Back closes the screen. The right action, which is labelled save only in the editable
        // states, runs the input check and then the upload.
        register_info_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                checkData();
            }
        });
        register_info_phone_tv = findViewById(R.id.register_info_phone_tv);
        register_info_just_state = findViewById(R.id.register_info_just_state);
        register_info_back_state = findViewById(R.id.register_info_back_state);
        register_info_personal_state = findViewById(R.id.register_info_personal_state);
        register_info_name_et = findViewById(R.id.register_info_name_et);
        // This call replaces any filters set in the layout with the single inputFilter.
        register_info_name_et.setFilters(new InputFilter[]{inputFilter});
        register_info_id_et = findViewById(R.id.register_info_id_et);
        register_info_state = findViewById(R.id.register_info_state);
        register_info_just_layout = findViewById(R.id.register_info_just_layout);
        register_info_just_layout.setOnClickListener(this);
        register_info_back_layout = findViewById(R.id.register_info_back_layout);
        register_info_back_layout.setOnClickListener(this);
        register_info_personal_layout = findViewById(R.id.register_info_personal_layout);
        register_info_personal_layout.setOnClickListener(this);
    }

    private void getReg() {
        RequestCenter.getReg(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed again from its string form, and only its "data" object is
                // kept.
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                data = object.getJSONObject("data");
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "获取信息失败，请稍后再试");
                // On failure the screen closes rather than showing an empty form.
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                // An invalid token shows the app's token dialog, and the screen stays open.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * Fills the form from data and chooses one of two layouts from idcardAuthState. States "2" and
     * "1" show the stored name and ID number, make both fields unfocusable, mark all three slots
     * as uploaded and disable them, and clear the right action's label. An empty state, "3" and
     * "4" keep the fields editable, mark the slots as not uploaded, enable them, and label the
     * right action save. The stored name and ID are written into the fields only in the locked
     * states.
     */
    private void showSuccessView() {
        String phone = data.getString("mobile");
        // An empty mobile value leaves the layout's default text in place.
        if (!StringUtils.isEmpty(phone)) {
            register_info_phone_tv.setText(phone);
        }

        String name = data.getString("name");
        String id = data.getString("idcard");
        // "1" in review, "2" verified, "3" failed, "4" timed out, empty not submitted
        String idcardAuthState = data.getString("idcardAuthState");
        // A null state fails the isEmpty guard before equals is reached, so it falls through to
        // the empty-state branch instead of throwing.
        if (!StringUtils.isEmpty(idcardAuthState) && idcardAuthState.equals("2")) {
            register_info_state.setText("已认证");
            register_info_state.setTextColor(Color.parseColor("#00D600"));
            register_info_bar.getRightView().setText("");
            register_info_name_et.setText(name);
            register_info_name_et.setFocusable(false);
            register_info_name_et.setFocusableInTouchMode(false);
            register_info_id_et.setText(id);
            register_info_id_et.setFocusable(false);
            register_info_id_et.setFocusableInTouchMode(false);
            register_info_just_state.setText("已上传");
            // Disabled slot layouts stop delivering clicks to onClick, so no picker can be opened
            // in a locked state.
            register_info_just_layout.setEnabled(false);
            register_info_back_state.setText("已上传");
            register_info_back_layout.setEnabled(false);
            register_info_personal_state.setText("已上传");
            register_info_personal_layout.setEnabled(false);
        } else {
            if (StringUtils.isEmpty(idcardAuthState)) {
                register_info_state.setText("未认证");
                register_info_state.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                register_info_bar.getRightView().setText("保存");
                register_info_name_et.setFocusable(true);
                register_info_name_et.setFocusableInTouchMode(true);
                // requestFocus is called on the name field and then on the ID field, so the ID
                // field ends up holding the focus. The same order is repeated in cases "3" and
                // "4".
                register_info_name_et.requestFocus();
                register_info_id_et.setFocusable(true);
                register_info_id_et.setFocusableInTouchMode(true);
                register_info_id_et.requestFocus();
                register_info_just_state.setText("未上传");
                register_info_just_layout.setEnabled(true);
                register_info_back_state.setText("未上传");
                register_info_back_layout.setEnabled(true);
                register_info_personal_state.setText("未上传");
                register_info_personal_layout.setEnabled(true);
            } else {
                // A non-empty state other than "1", "3" or "4" matches no case and leaves the
                // views as inflated.
                switch (idcardAuthState) {
                    // Uses the same locked layout as state "2", but with grey status text.
                    case "1":
                        register_info_state.setText("认证中");
                        register_info_state.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                        register_info_bar.getRightView().setText("");
                        register_info_name_et.setText(name);
                        register_info_name_et.setFocusable(false);
                        register_info_name_et.setFocusableInTouchMode(false);
                        register_info_id_et.setText(id);
                        register_info_id_et.setFocusable(false);
                        register_info_id_et.setFocusableInTouchMode(false);
                        register_info_just_state.setText("已上传");
                        register_info_just_layout.setEnabled(false);
                        register_info_back_state.setText("已上传");
                        register_info_back_layout.setEnabled(false);
                        register_info_personal_state.setText("已上传");
                        register_info_personal_layout.setEnabled(false);
                        break;
                    // States "3" and "4" differ only in their status text. Both reopen the form
                    // like the empty state, with red status text, so the user can submit again.
                    // The previously stored name and ID are not copied into the fields.
                    case "3":
                        register_info_state.setText("认证失败");
                        register_info_state.setTextColor(getResources().getColor(R.color.color_FD3E30));
                        register_info_bar.getRightView().setText("保存");
                        register_info_name_et.setFocusable(true);
                        register_info_name_et.setFocusableInTouchMode(true);
                        register_info_name_et.requestFocus();
                        register_info_id_et.setFocusable(true);
                        register_info_id_et.setFocusableInTouchMode(true);
                        register_info_id_et.requestFocus();
                        register_info_just_state.setText("未上传");
                        register_info_just_layout.setEnabled(true);
                        register_info_back_state.setText("未上传");
                        register_info_back_layout.setEnabled(true);
                        register_info_personal_state.setText("未上传");
                        register_info_personal_layout.setEnabled(true);
                        break;
                    case "4":
                        register_info_state.setText("认证超时");
                        register_info_state.setTextColor(getResources().getColor(R.color.color_FD3E30));
                        register_info_bar.getRightView().setText("保存");
                        register_info_name_et.setFocusable(true);
                        register_info_name_et.setFocusableInTouchMode(true);
                        register_info_name_et.requestFocus();
                        register_info_id_et.setFocusable(true);
                        register_info_id_et.setFocusableInTouchMode(true);
                        register_info_id_et.requestFocus();
                        register_info_just_state.setText("未上传");
                        register_info_just_layout.setEnabled(true);
                        register_info_back_state.setText("未上传");
                        register_info_back_layout.setEnabled(true);
                        register_info_personal_state.setText("未上传");
                        register_info_personal_layout.setEnabled(true);
                        break;
                }
            }
        }
        // This is the success path's only stopLoading call, so it runs after the branches for
        // every state, including the unmatched ones.
        Loader.stopLoading();
    }

    /**
     * Only the three photo slots are registered for clicks. Each one stores its request code in
     * selectType and then runs the permission check. That check may open the picker immediately,
     * or only after the user answers a prompt.
     */
    @Override
    public void onClick(View view) {
        // Ignore clicks that come within 500 ms of the previous one
        long currentTime = System.currentTimeMillis();
        // For example, a tap at 1300 ms after an accepted tap at 1000 ms has a 300 ms gap and is
        // dropped, leaving lastClickTime at 1000. A later tap at 1600 ms has a 600 ms gap and is
        // accepted.
        if ((currentTime - lastClickTime) < 500) {
            return;
        }
        lastClickTime = currentTime;
        switch (view.getId()) {
            case R.id.register_info_just_layout:
                selectType = REQUEST_JUST_CODE;
                RegisterInfoActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.register_info_back_layout:
                selectType = REQUEST_BACK_CODE;
                RegisterInfoActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.register_info_personal_layout:
                selectType = REQUEST_PERSON_CODE;
                RegisterInfoActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
        }
    }

    /**
     * Runs when the right bar action is tapped. It needs non-empty name and ID text, and it needs
     * justFile and personFile to be set. Only after both checks pass does it show loading and
     * start the upload.
     */
    private void checkData() {
        if (StringUtils.isEmpty(register_info_name_et.getText().toString()) || StringUtils.isEmpty(register_info_id_et.getText().toString())) {
            ToastUtil.showToast(context, "请输入完整");
            return;
        }
        // A slot whose image is still compressing has a null file, so tapping save right after
        // picking can show this toast.
        if (justFile == null || personFile == null) {
            ToastUtil.showToast(context, "请选择完整");
            return;
        }
        Loader.showLoading(context, getApplication());
        saveReg();
    }

    /**
     * Sends the typed name and ID number with the three files. On success it shows a toast and
     * closes the screen. On failure it shows the message from the OkHttpException and keeps the
     * form open so the user can try again. An invalid token shows the token dialog.
     */
    private void saveReg() {
        RequestCenter.saveReg(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(context, "保存成功");
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, register_info_name_et.getText().toString(), register_info_id_et.getText().toString(), justFile, backFile, personFile);
    }

    /**
     * Each branch handles one slot's picker result. It takes the first returned Uri (the picker
     * allows only one), resolves it to a file path, and compresses it asynchronously. The slot's
     * file field and label change only when the callback reports success. A result other than
     * RESULT_OK leaves the earlier file and label unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_JUST_CODE && resultCode == RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            // The callback passes the compressed file's path in s. If compression fails, the slot
            // keeps any earlier file, so a previous choice still counts in checkData.
            Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context, uris.get(0))).asFile().withOptions(options)
                    .compress(new FileCallback() {
                        @Override
                        public void callback(boolean b, String s, Throwable throwable) {
                            if (b) {
                                justFile = new File(s);
                                register_info_just_state.setText("已选择图片");
                            } else {
                                ToastUtil.showToast(context, "选择的图片有错");
                            }
                        }
                    });
        }
        // Same steps as the first branch, writing backFile and the back slot's label.
        if (requestCode == REQUEST_BACK_CODE && resultCode == RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context, uris.get(0))).asFile().withOptions(options)
                    .compress(new FileCallback() {
                        @Override
                        public void callback(boolean b, String s, Throwable throwable) {
                            if (b) {
                                backFile = new File(s);
                                register_info_back_state.setText("已选择图片");
                            } else {
                                ToastUtil.showToast(context, "选择的图片有错");
                            }
                        }
                    });
        }
        // Same steps again for the personal slot, writing personFile, which checkData requires.
        if (requestCode == REQUEST_PERSON_CODE && resultCode == RESULT_OK) {
            List<Uri> uris = Matisse.obtainResult(data);
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context, uris.get(0))).asFile().withOptions(options)
                    .compress(new FileCallback() {
                        @Override
                        public void callback(boolean b, String s, Throwable throwable) {
                            if (b) {
                                personFile = new File(s);
                                register_info_personal_state.setText("已选择图片");
                            } else {
                                ToastUtil.showToast(context, "选择的图片有错");
                            }
                        }
                    });
        }
    }

    /**
     * Runs only once the camera and both storage permissions are granted, either at once or after
     * the request result arrives. It opens the picker for the slot stored in selectType, using
     * that slot's request code. The picker allows a single JPEG or PNG and also offers camera
     * capture.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        // A selectType of 0, meaning no slot has been tapped, matches no case, so nothing opens.
        switch (selectType) {
            case REQUEST_JUST_CODE:
                Matisse.from(this)
                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "pub.benxian.app.BenXianPhotoPicker"))
                        .imageEngine(new PicassoEngine())
                        .theme(R.style.Matisse_Dracula)
                        .forResult(REQUEST_JUST_CODE);
                break;
            case REQUEST_BACK_CODE:
                Matisse.from(this)
                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "pub.benxian.app.BenXianPhotoPicker"))
                        .imageEngine(new PicassoEngine())
                        .theme(R.style.Matisse_Dracula)
                        .forResult(REQUEST_BACK_CODE);
                break;
            case REQUEST_PERSON_CODE:
                Matisse.from(this)
                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "pub.benxian.app.BenXianPhotoPicker"))
                        .imageEngine(new PicassoEngine())
                        .theme(R.style.Matisse_Dracula)
                        .forResult(REQUEST_PERSON_CODE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result must be forwarded to the dispatcher; without this call, a granted request
        // would never reach needPermission.
        RegisterInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called when the system advises explaining the request first. The dialog receives the request
     * so it can either proceed with it or cancel it.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(final PermissionRequest request) {
        BenXianDialogs.showWhyPermission(context, request);
    }

    /**
     * Called after a plain denial, and also when the rationale request is cancelled.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "你已禁止应用程序使用权限");
    }

    /**
     * Called when a denial comes back with no rationale advised, which the dispatcher treats as
     * "never ask again".
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        BenXianDialogs.showAgainPermission(activity, false);
    }
}
