/*
 * Shows the signed-in user's QR code card and lets the user save it or share an invite link.
 * onCreate registers the WeChat, QQ and Weibo share SDKs, then initView reads the intent extras
 * and wires the menus, then getQRCode fetches an encrypted payload. Once that payload is decrypted
 * and the avatar has loaded, the text is drawn as a QR bitmap with the avatar passed in. Saving
 * goes through QRCodeActivityPermissionsDispatcher, which calls back into needPermission or the
 * rationale and denial handlers. The share fields set at construction feed every share channel,
 * and Weibo results arrive through the WbShareCallback methods.
 */
package pub.benxian.app.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Param;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
import pub.benxian.app.share.QQShareData;
import pub.benxian.app.share.QQShareManager;
import pub.benxian.app.uitl.SaveImageUtils;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.pop.BottomMenuDialog;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.share.WxShareUtil;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.des.DesUtil;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.zxing.util.QRCodeUtil;

@Route(path = "/app/src/main/java/pub/benxian/app/view/activity/QRCodeActivity")
@RuntimePermissions
public class QRCodeActivity extends BaseActivity implements WbShareCallback {

    @Param(name = "qrCodeType")
    private String qrCodeType;
    @Param(name = "title")
    private String title;
    @Param(name = "desc")
    private String desc;

    private RelativeLayout qrcode_content_layout;
    private RelativeLayout qrcode_load_layout;
    private NavigationSysColorView qrcode_bar;

    private ImageView qrcode_image;
    private CircleImageView qrcode_head;
    private TextView qrcode_name_tv;
    private TextView qrcode_text_tv;

    /**
     * Set in getQRCode's success callback and read later in showSuccessView's Glide callback,
     * where it is encoded into the QR image.
     */
    String decryptStr;

    /**
     * Filled once in initQQShare and reused by every QQ share tap.
     */
    private QQShareData data;
    /**
     * Built when the instance is created, so it carries whatever uid the preferences hold at that
     * moment. The WeChat, QQ and Weibo shares all send this same link.
     */
    private String shareUrl = "http://www.share-host.example/app.html?refereeUid=" +
            BenXianPreferences.getUid() +
            "&type=1";
    private String shareTitle = "爽见";
    private String shareDesc = "一款以见面为主题的社交应用";

    public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
    /**
     * Created and registered in onCreate before any share menu can open, so shareUrlToWx can rely
     * on it.
     */
    private IWXAPI api;
    private SendMessageToWX.Req req;

    private final String QQ_ID = "QQ_APP_ID_PLACEHOLDER";

    private final String logoUrl = "http://www.share-host.example/img/logo.png";

    /**
     * Registered in initWeiBo; its results come back through onWbShareSuccess, onWbShareCancel and
     * onWbShareFail.
     */
    private WbShareHandler shareHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view with
        // findViewById.
        setContentView(R.layout.activity_qrcode);

        // All SDK setup runs before initView, so every share handler exists by the time the user
        // can open the share menu.
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);

        initQQShare();

        initWeiBo();

        initView();


        // The request starts last, after the views are found, because its success path changes
        // qrcode_content_layout and qrcode_head.
        getQRCode();
    }


    private void initView() {
        // Reading the extras here replaces anything injected into the @Param fields.
        qrCodeType = getIntent().getStringExtra("qrCodeType");
        title = getIntent().getStringExtra("title");
        desc = getIntent().getStringExtra("desc");

        qrcode_content_layout = findViewById(R.id.qrcode_content_layout);
        // A long press on the card offers saving. The save item goes through the dispatcher, which
        // saves at once if storage permission is held and otherwise shows the rationale or asks
        // the system.
        qrcode_content_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new BottomMenuDialog.BottomMenuBuilder()
                        .addItem("保存到相册", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                QRCodeActivityPermissionsDispatcher.needPermissionWithPermissionCheck(QRCodeActivity.this);
                            }
                        })
                        .addItem("取消", null)
                        .build()
                        .show(getSupportFragmentManager());
                // Returning false tells Android the long press was not consumed.
                return false;
            }
        });

        qrcode_image = findViewById(R.id.qrcode_image);
        qrcode_head = findViewById(R.id.qrcode_head);

        qrcode_name_tv = findViewById(R.id.qrcode_name_tv);
        qrcode_name_tv.setText(BenXianPreferences.getUserName());

        qrcode_text_tv = findViewById(R.id.qrcode_text_tv);
        qrcode_text_tv.setText(desc);

        qrcode_load_layout = findViewById(R.id.qrcode_load_layout);

        qrcode_bar = findViewById(R.id.qrcode_bar);
        qrcode_bar.setTitle(title);
        qrcode_bar.getBackView().setImageResource(R.mipmap.return_fff);

        // Only the "referee" type puts the share label on the right side of the bar.
        if (qrCodeType.equals("referee")) {
            qrcode_bar.getRightView().setText("分享");
        }


        // Back closes the screen. The right view opens a menu of four share channels; each channel
        // first checks that its client app is installed and otherwise shows a toast.
        qrcode_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                new BottomMenuDialog.BottomMenuBuilder()
                        .addItem("微信好友", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isWeixinAvilible(context)) {
                                    // The value becomes req.scene in shareUrlToWx. In the WeChat
                                    // SDK, 0 is a chat with a friend and 1 is Moments.
                                    shareUrlToWx(0);
                                } else {
                                    ToastUtil.showToast(context, "未安装微信客户端");
                                }
                            }
                        })
                        .addItem("朋友圈", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isWeixinAvilible(context)) {
                                    shareUrlToWx(1);
                                } else {
                                    ToastUtil.showToast(context, "未安装微信客户端");
                                }
                            }
                        })
                        .addItem("QQ好友", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isQQClientAvailable(context)) {
                                    // Shares the prebuilt data. The listener is null, so no share
                                    // result is delivered here.
                                    QQShareManager.getInstance().shareData(data, activity, null);
                                } else {
                                    ToastUtil.showToast(context, "未安装QQ客户端");
                                }
                            }
                        })
                        .addItem("微博", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // uninstallSoftware returns true when the Weibo package is
                                // installed, so sharing happens only in that case.
                                if (uninstallSoftware(context, "com.sina.weibo")) {
                                    // Both flags are true, so the Weibo message carries text,
                                    // image and webpage objects.
                                    sendMessageToWb(true, true);
                                } else {
                                    ToastUtil.showToast(context, "未安装微博客户端");
                                }
                            }
                        })
                        .addItem("取消", null)
                        .build()
                        .show(getSupportFragmentManager());
            }
        });
    }


    /**
     * flag goes straight into req.scene. For example, tapping the Moments item passes 1, so
     * req.scene becomes 1.
     */
    public void shareUrlToWx(int flag) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDesc;
        // The thumbnail is decoded from share_logo on every call and converted by WxShareUtil into
        // the byte array WeChat expects in thumbData.
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.thumbData = WxShareUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is made unique per send by appending the current time in
        // milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = flag;

        // 调用api接口发送数据到微信
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type gives the timestamp alone. Otherwise the type is prefixed, so "webpage" with
        // millis 1234 gives "webpage1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private void initQQShare() {
        // The SDK is initialised with the application context before the share data is built.
        QQShareManager.initSDK(QQ_ID, getApplicationContext());
        data = new QQShareData();
        data.setName("2131820716" + QQ_ID);
        data.setImageUrl(logoUrl);
        data.setUrl(shareUrl);
        data.setTitle(shareTitle);
        data.setDesc(shareDesc);
    }


    private void initWeiBo() {
        // Installs the Weibo SDK with an AuthInfo made of the app key, a redirect URL and a scope
        // list. This must happen before WbShareHandler is created.
        WbSdk.install(this, new AuthInfo(this, "WEIBO_APP_KEY_PLACEHOLDER", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write," +
                        "statuses_to_me_read,follow_app_official_microblog," + "invitation_write"));
        shareHandler = new WbShareHandler(this);
        // registerApp runs here so that shareMessage can be called later.
        shareHandler.registerApp();
    }

    private void sendMessageToWb(boolean hasText, boolean hasImage) {
        sendMultiMessage(hasText, hasImage);
    }

    /**
     * The text and image objects are attached only when their flags are set, but the webpage
     * object is always attached.
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.imageObject = getImageObj(context);
        }
        weiboMessage.mediaObject = getWebpageObj();
        shareHandler.shareMessage(weiboMessage, false);
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // The text object reuses the shared description, title and link, so it matches the other
        // channels.
        textObject.text = shareDesc;
        textObject.title = shareTitle;
        textObject.actionUrl = shareUrl;
        return textObject;
    }

    private ImageObject getImageObj(Context context) {
        ImageObject imageObject = new ImageObject();
        // The logo is decoded from the given context's resources each time an image object is
        // built.
        imageObject.setImageObject(BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_logo));
        return imageObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is generated for each message, so every webpage object gets its own
        // identify value.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = shareDesc;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    /*******************************************************QRCode*********************************************************/


    private void getQRCode() {
        // Sends qrCodeType as the request parameter. The success path shows the card only if
        // decryption succeeds. If an exception is thrown, it is printed and a message is shown.
        RequestCenter.getQRCode(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response's toString is parsed as JSON, and the string under "data" is the
                // value that gets decrypted.
                String decryptData = JSONObject.parseObject(responseObj.toString()).getString("data");
                try {
                    decryptStr = DesUtil.decrypt2(decryptData);
                    showSuccessView();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "二维码获取失败");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Failure objects are cast to OkHttpException, and the text from getEmsg is shown
                // as a toast.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                // An expired token opens the app's token-invalid dialog instead of showing an
                // error.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, qrCodeType);
    }

    /**
     * The visibility switch runs right away, while Glide is still loading. The card therefore
     * appears before the QR image, which is drawn in onResourceReady once the avatar bitmap
     * arrives, or without an avatar in onLoadFailed.
     */
    private void showSuccessView() {
        Glide.with(context)
                .asBitmap()
                .load(BenXianPreferences.getHeadImage())
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        qrcode_head.setImageBitmap(resource);

                        // decryptStr is encoded into an 800 by 800 bitmap in black on white. The
                        // loaded avatar and 0.3f are passed along, and the string arguments go to
                        // QRCodeUtil as given.
                        Bitmap qrcodeBitmap = QRCodeUtil.createQRCodeBitmap(
                                decryptStr,
                                800,
                                800,
                                "UTF-8",
                                "M",
                                "0",
                                Color.BLACK,
                                Color.WHITE,
                                resource,
                                0.3f
                        );

                        qrcode_image.setImageBitmap(qrcodeBitmap);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        qrcode_image.setImageBitmap(QRCodeUtil.createQRCodeBitmap(decryptStr, 800, 800,
                                "UTF-8", "M", "0", Color.BLACK, Color.WHITE, (Bitmap) null, 0.3f));
                    }

                });

        qrcode_content_layout.setVisibility(View.VISIBLE);
        qrcode_load_layout.setVisibility(View.GONE);
    }

    /*******************************************************save*********************************************************/

    private void saveBitmap() {
        // Saves the whole content layout, so the name, avatar, QR image and text are saved, not
        // just the QR bitmap. The toast reflects the boolean result.
        if (SaveImageUtils.saveImageToGallery(context, qrcode_content_layout)) {
            ToastUtil.showToast(context, "图片已保存至相册");
        } else {
            ToastUtil.showToast(context, "图片保存失败");
        }
    }


    /**
     * Called only by the dispatcher, either directly when both storage permissions are already
     * held or after the system grants them.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        saveBitmap();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what lets the dispatcher resume the save or pick the denial handling
        // after the system dialog closes.
        QRCodeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        // The dialog receives the request object. Its proceed asks the system again, and its
        // cancel ends in deniedPermission.
        BenXianDialogs.showWhyPermission(context, request);
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "你已禁止应用程序使用权限");
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        // Reached when the user denied and the system will no longer show a rationale.
        BenXianDialogs.showAgainPermission(activity, false);
    }

    @Override
    public void onWbShareSuccess() {
        ToastUtil.showToast(context, "分享成功");
    }

    @Override
    public void onWbShareCancel() {
        ToastUtil.showToast(context, "分享取消");
    }

    @Override
    public void onWbShareFail() {
        ToastUtil.showToast(context, "分享失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static boolean isWeixinAvilible(Context context) {
        // A separate API instance with signature checking on is created only to ask whether WeChat
        // is installed. The method returns exactly what isWXAppInstalled returns.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, APP_ID, true); // 填写自己应用的appid
        if (msgApi.isWXAppInstalled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断微博客户端是否安装了
     *
     * @param context
     * @param packageName 包名
     * @return true:安装 false:未安装
     */
    private boolean uninstallSoftware(Context context, String packageName) {

        // getPackageInfo throws NameNotFoundException when the package is absent. That exception
        // is caught, so the method falls through to false.
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 判断QQ客户端是否安装
     *
     * @param context
     * @return true:安装 false:未安装
     */
    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for either QQ package name, ignoring case. A null list or
        // no match gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

}
