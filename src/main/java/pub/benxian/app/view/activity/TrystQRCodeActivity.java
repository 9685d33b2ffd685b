/*
 * Shows the current user's meeting QR code. It requests an encrypted payload for the invitee named
 * in the intent, decrypts it, and draws it as a QR image once the user's own head picture has
 * downloaded or failed to load. Control runs onCreate → initView → getQRCode → showSuccessView.
 * decryptStr carries the decrypted text from the network callback to the Glide callback that draws
 * the code. Leaving through the back button flags orders for refresh in DataConstants.
 */
package pub.benxian.app.view.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.des.DesUtil;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.zxing.util.QRCodeUtil;

public class TrystQRCodeActivity extends BaseActivity {

    private CircleImageView qrcode_head;
    private TextView qrcode_name_tv, qrcode_text_tv;
    private RelativeLayout qrcode_content_layout, qrcode_load_layout;
    private ImageView qrcode_image;
    private NavigationSysColorView qrcode_bar;
    /**
     * Read from the intent extra "inviteeId" and sent with the QR code request; it stays null if
     * the extra is absent.
     */
    private String inviteeId;
    /**
     * Holds the decrypted payload. It is assigned in onSuccess before showSuccessView runs, so the
     * Glide callback encodes the value from the latest response.
     */
    String decryptStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        initView();
    }

    private void initView() {
        inviteeId = getIntent().getStringExtra("inviteeId");
        qrcode_content_layout = findViewById(R.id.qrcode_content_layout);
        qrcode_image = findViewById(R.id.qrcode_image);
        qrcode_head = findViewById(R.id.qrcode_head);
        qrcode_name_tv = findViewById(R.id.qrcode_name_tv);
        qrcode_name_tv.setText(BenXianPreferences.getUserName());
        qrcode_text_tv = findViewById(R.id.qrcode_text_tv);
        qrcode_text_tv.setText("扫一扫确认见面");
        qrcode_load_layout = findViewById(R.id.qrcode_load_layout);
        qrcode_bar = findViewById(R.id.qrcode_bar);
        qrcode_bar.setTitle("我的约会码");
        qrcode_bar.getBackView().setImageResource(R.mipmap.return_fff);
        qrcode_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Set before finish so the screen underneath can tell, on return, that its order
                // data must be reloaded.
                DataConstants.isRefreshOrder = true;
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        getQRCode();
    }

    private void getQRCode() {
        RequestCenter.getTrystQRcode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                String data = jsonObject.getString("data");
                try {
                    // If decryption throws, the trace is printed and showSuccessView is skipped,
                    // so no QR code is drawn and a message is shown instead.
                    decryptStr = DesUtil.decrypt2(data);
                    showSuccessView();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "二维码获取失败");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                // A failure only shows the server message, and the screen stays on the loading
                // layout.
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, inviteeId);
    }

    private void showSuccessView() {
        // The head image is fetched as a Bitmap rather than loaded straight into a view, because
        // the same bitmap is both shown in qrcode_head and embedded in the QR code.
        Glide.with(context).asBitmap().load(BenXianPreferences.getHeadImage()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                qrcode_head.setImageBitmap(resource);
                // Drawn with the avatar once it arrives; if it fails, the code is drawn without
                // it. The content is decryptStr at 800 by 800 pixels, black on white, with
                // the avatar bitmap and 0.3F passed for the embedded image.
                Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(decryptStr, 800, 800, "UTF-8", "M", "0", Color.BLACK, Color.WHITE, resource, 0.3F);
                qrcode_image.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(decryptStr, 800, 800, "UTF-8", "M", "0", Color.BLACK, Color.WHITE, null, 0.3F);
                qrcode_image.setImageBitmap(bitmap);
            }
        });
        // The layouts switch as soon as the Glide request starts, not when the bitmap is ready, so
        // the content area can briefly show without the QR image.
        qrcode_content_layout.setVisibility(View.VISIBLE);
        qrcode_load_layout.setVisibility(View.GONE);
    }
}
