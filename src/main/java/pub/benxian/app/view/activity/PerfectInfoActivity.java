/*
 * A profile-completion screen where the user sets a nickname, a gender, an avatar and a
 * self-introduction. On creation it fills the name and avatar from preferences and starts two
 * requests: one for the introduction text and one for the base-info model. The radio listeners and
 * the save button later change that model. The avatar path runs from a click, through the
 * permission dispatcher, into the Matisse picker, then cropping, then upload. Saving posts the
 * model as JSON and, on success, checks the introduction against a keyword list before posting it
 * and closing.
 */
package pub.benxian.app.view.activity;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.io.File;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.BaseInfoModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.crop.CropImage;
import pub.benxian.core.util.file.FileSizeUtil;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

@RuntimePermissions
public class PerfectInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the Matisse picker; onActivityResult uses it to tell a picked image apart
     * from a UCrop result (UCrop.REQUEST_CROP).
     */
    private final static int REQUEST_HEAD_CODE = 10001;
    private EditText base_info_name_et;
    private EditText introduce_et;
    private CircleImageView person_info_head_img;
    private RadioButton base_info_man_rb;
    private RadioButton base_info_woman_rb;
    /**
     * Time of the last accepted save tap, in milliseconds. A tap at t=5000 is accepted; one at
     * t=6500 is ignored because 1500 is not over 2000; one at t=7100 passes, provided isKeep has
     * been cleared.
     */
    private long exitTime = 0;
    /**
     * True while a save is pending. It is cleared when validation fails and when the save request
     * succeeds or fails.
     */
    private boolean isKeep;
    private BaseInfoModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info);
        initView();
    }

    private void initView() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_perfect_info);
        // The cast needs the layout's parent to be a FrameLayout; the root width is forced to the
        // stored screen width.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rl.getLayoutParams();
        lp.width = BenXianApplication.getInstance().screenWidth;
        rl.setLayoutParams(lp);
        base_info_name_et = (EditText) findViewById(R.id.base_info_name_et);
        base_info_name_et.setText(BenXianPreferences.getUserName());
        person_info_head_img = (CircleImageView) findViewById(R.id.person_info_head_img);
        Glide.with(this).load(BenXianPreferences.getHeadImage()).into(person_info_head_img);
        base_info_man_rb = (RadioButton) findViewById(R.id.base_info_man_rb);
        // Each listener writes its own gender when checked and the other gender when unchecked.
        // Whichever button changes, the model's gender therefore ends up matching that button's
        // new state.
        base_info_man_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (model == null) return;
                if (isChecked) {
                    model.setGender("男");
                } else {
                    model.setGender("女");
                }
            }
        });
        base_info_woman_rb = (RadioButton) findViewById(R.id.base_info_woman_rb);
        base_info_woman_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (model == null) return;
                if (isChecked) {
                    model.setGender("女");
                } else {
                    model.setGender("男");
                }
            }
        });
        person_info_head_img.setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
        findViewById(R.id.tv_keep).setOnClickListener(this);
        introduce_et = (EditText) findViewById(R.id.introduce_et);
        // Both requests are started together, and their responses can arrive in either order.
        getIntroduce();
        getBaseInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_info_head_img:
                PerfectInfoActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.tv_skip:
                finish();
                break;
            case R.id.tv_keep:
                // Taps are ignored while a save is pending or before getBaseInfo has filled the
                // model.
                if (!isKeep && model != null) {
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        isKeep = true;
                        // The nickname is read from the field only here, so edits made before this
                        // tap are not tracked anywhere else.
                        model.setNickname(base_info_name_et.getText().toString());
                        exitTime = System.currentTimeMillis();
                        saveBaseInfo();
                    }
                }
                break;
        }
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        Matisse.from(activity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)//取消方向限制
                .thumbnailScale(0.85f)
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(REQUEST_HEAD_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which acts only on its own request code.
        PerfectInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(final PermissionRequest request) {
        BenXianDialogs.showWhyPermission(context, request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "你已禁止应用程序权限");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        BenXianDialogs.showAgainPermission(activity, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First stage: the single picked image (maxSelectable is 1, so index 0) is passed to the
        // cropper. Its output comes back with UCrop.REQUEST_CROP, and the second branch uploads
        // it.
        if (requestCode == REQUEST_HEAD_CODE && resultCode == RESULT_OK) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            String headUri = FileSizeUtil.getRealFilePath(context, mSelected.get(0));
            CropImage cropImage = new CropImage(activity, new File(headUri));
            cropImage.onUCrop();
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            String headUri = FileSizeUtil.getRealFilePath(context, resultUri);
            uploadHead(new File(headUri));
        }
    }

    /**
     * On success, the URL in "data" becomes the stored avatar, the image view reloads and the
     * audit status is set to "1". An empty "data" leaves all of these unchanged.
     */
    private void uploadHead(File file) {
        RequestCenter.uploadFile(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (!StringUtils.isEmpty(jsonObject.getString("data"))) {
                    BenXianPreferences.setHeadImage(jsonObject.getString("data"));
                    Glide.with(PerfectInfoActivity.this).load(BenXianPreferences.getHeadImage()).into(person_info_head_img);
                    BenXianPreferences.setAuditStatus("1");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The failure object is assumed to be an OkHttpException.
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(PerfectInfoActivity.this, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(PerfectInfoActivity.this);
            }
        }, file, "headFile");
    }

    private void getIntroduce() {
        RequestCenter.getIntroduce(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (!StringUtils.isEmpty(jsonObject.getString("data"))) {
                    introduce_et.setText(jsonObject.getString("data"));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // If the introduction cannot be loaded, the whole screen closes.
                ToastUtil.showToast(PerfectInfoActivity.this, "获取信息失败，请稍后再试");
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(PerfectInfoActivity.this);
            }
        });
    }

    private void getBaseInfo() {
        RequestCenter.getBaseInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // Replaces any model the radio listeners could touch; until this callback runs,
                // model is null, so a save tap before the response arrives is ignored, and a
                // gender click is taken over from the checked button below.
                model = JSON.toJavaObject(jsonObject.getJSONObject("data"), BaseInfoModel.class);
                // The placeholder "未设置" is never copied to preferences, so in that case the field
                // shows whatever name was stored before.
                if (!StringUtils.isEmpty(model.getNickname()) && !model.getNickname().equals("未设置")) {
                    BenXianPreferences.setUserName(model.getNickname());
                }
                base_info_name_et.setText(BenXianPreferences.getUserName());
                // setChecked fires the radio listeners, which write the same gender back into the
                // model. A gender string other than the two cases changes no button.
                if (!StringUtils.isEmpty(model.getGender())) {
                    switch (model.getGender()) {
                        case "男":
                            base_info_man_rb.setChecked(true);
                            break;
                        case "女":
                            base_info_woman_rb.setChecked(true);
                            break;
                    }
                } else if (base_info_man_rb.isChecked() || base_info_woman_rb.isChecked()) {
                    // A gender picked before the response arrived is kept.
                    model.setGender(base_info_man_rb.isChecked() ? "男" : "女");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Stops any loading indicator that may be showing before reporting the error.
                Loader.stopLoading();
                ToastUtil.showToast(PerfectInfoActivity.this, "获取信息失败，请稍后再试");
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(PerfectInfoActivity.this);
            }
        });
    }


    /**
     * Expects a non-null model, which the onClick guard ensures. Each validation failure clears
     * isKeep so the user can retry once the two-second window has passed.
     */
    public void saveBaseInfo() {
        if (StringUtils.isEmpty(model.getNickname())) {
            isKeep = false;
            ToastUtil.showToast(context, "请输入昵称");
            return;
        }
        if (StringUtils.isEmpty(model.getGender())) {
            isKeep = false;
            ToastUtil.showToast(context, "请选择性别");
            return;
        }
        // The whole model is sent, including the fields that came from the server and were not
        // edited here.
        String json = JSON.toJSONString(model);
        RequestCenter.saveBaseInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                isKeep = false;
                ToastUtil.showToast(PerfectInfoActivity.this, "保存成功");
                // The introduction is sent only after the base info saves successfully, and only
                // if it is non-empty. finish() runs right after that request starts, without
                // waiting for it.
                if (!TextUtils.isEmpty(introduce_et.getText().toString())) {
                    saveIntroduce();
                }
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                isKeep = false;
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(PerfectInfoActivity.this, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(PerfectInfoActivity.this);
            }
        }, json);
    }

    private void saveIntroduce() {
        // The keyword list is read through BenXianUitls.getJson. If it cannot be parsed into an
        // array, the introduction is not sent.
        String data = BenXianUitls.getJson("keyword.json", context);
        JSONArray json = JSONArray.parseArray(data);
        if (json == null) {
            ToastUtil.showToast(context, "检验数据出错");
            Loader.stopLoading();
            return;
        }
        boolean flag = false;
        String word = "";
        String introduce = introduce_et.getText().toString();
        // The first keyword found as a substring wins. With the list ["a","b"] and the
        // introduction "xbx", word becomes "b"; a toast names it and nothing is posted.
        for (int i = 0; i < json.size(); i++) {
            if ((introduce.indexOf(json.getString(i))) != -1) {
                word = json.getString(i);
                flag = true;
                break;
            }
        }
        if (flag) {
            ToastUtil.showToast(this, "介绍中包含" + word + "敏感词");
            return;
        }
        // The callbacks are empty, so the outcome of this request is never shown to the user.
        RequestCenter.saveIntroduce(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

            }

            @Override
            public void onFailure(Object reasonObj) {

            }

            @Override
            public void onTokenInvald(Object reasonObj) {
            }
        }, introduce_et.getText().toString());

    }
}
