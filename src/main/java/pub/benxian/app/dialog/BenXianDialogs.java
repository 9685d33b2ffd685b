/*
 * Builds the app's modal dialogs in two styles. The static methods use DialogBuilder for the
 * token-expiry and permission prompts, and each wires its buttons straight to an action. The
 * instance methods take a Dialog from the caller and inflate a custom layout into it. They make it
 * non-cancelable and as wide as the display, and forward button clicks to one of three listener
 * fields set through setters. A listener must be registered on the same instance before the tap,
 * or the click does nothing. Nothing in this class dismisses these custom dialogs.
 */
package pub.benxian.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import permissions.dispatcher.PermissionRequest;

import pub.benxian.app.R;
import pub.benxian.app.view.activity.LoginActivity;
import pub.benxian.core.app.ActivityCollector;
import pub.benxian.core.ui.dialog.DialogBuilder;
import pub.benxian.core.util.storage.BenXianPreferences;

/**
 * 本弦对话框工具类
 */
public class BenXianDialogs {

    /**
     * Listener for the single button of showToastDialog; while it is null, taps on that button are
     * ignored.
     */
    private OnBenXianDialogListener onBenXianDialogListener;
    /**
     * Shared by showTowBtnDialog and showTowBtnDialog2, so one registration serves both, and a
     * later setter call replaces the earlier listener for both.
     */
    private TowBtnDialogListener towBtnDialogListener;
    /**
     * Listener for the matchmaker button; like the other two, it is held per instance, so the
     * dialog must be shown through the same object the listener was set on.
     */
    private OnMatvhmakerDialogListener onMatvhmakerDialogListener;

    /**
     * Token失效后展示的弹框
     *
     * @param activity
     */
    public static void showTokenInvaldDialog(final Activity activity) {
        // Confirm-only dialog; with setCancelable(false) below, back presses cannot close it, so
        // the confirm button is the only way forward.
        DialogBuilder dialogBuilder = new DialogBuilder(activity)
                .title("登陆失效")
                .message("当前登陆已失效,请重新登陆")
                .sureText("确认");
        dialogBuilder.setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored preferences are cleared before the login screen is started, so the
                // session data that expired is gone by the time login runs.
                BenXianPreferences.removeData();
                ActivityCollector.startCleanActivity(new Intent(activity, LoginActivity.class), activity);
            }
        }).setCancelable(false).build().show();
    }

    /**
     * 展示无权限提示弹框
     *
     * @param context
     * @param request
     */
    public static void showWhyPermission(Context context, final PermissionRequest request) {
        // The dialog cannot be cancelled, so its single button is the only exit, and that button
        // always continues the pending PermissionsDispatcher request rather than cancelling it.
        new DialogBuilder(context)
                .title("提示")
                .message("开启权限才能继续使用")
                .sureText("我知道了")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        request.proceed();
                    }
                }).setCancelable(false)
                .build().show();
    }

    /**
     * 展示跳转详情页面设置权限弹框
     *
     * @param activity
     * @param isFinish
     */
    public static void showAgainPermission(final Activity activity, final boolean isFinish) {
        // Offers the system settings page as the place to grant a permission by hand; the cancel
        // path closes the calling activity only when isFinish is true.
        new DialogBuilder(activity)
                .title("提示")
                .message("请前往开启权限")
                .sureText("去开启")
                .cancelText("取消")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI carrying the app's own package name makes
                        // ACTION_APPLICATION_DETAILS_SETTINGS open this app's own details page.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With isFinish false, this listener does nothing further and the activity
                        // keeps running.
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                }).setCancelable(false)
                .build().show();
    }

    /*
展示单按钮封装
 */
    public void showToastDialog(final Activity activity, Dialog dialog, int dialogToastImgUrl) {
        final View view1 = LayoutInflater.from(activity).inflate(R.layout.dialog_tosat, null);
        ImageView dialogToastImg = (ImageView) view1.findViewById(R.id.dialog_toast_img);
        // dialogToastImgUrl is passed to setImageResource, so it must be a drawable resource id
        // rather than a URL.
        dialogToastImg.setImageResource(dialogToastImgUrl);
        TextView dialogToastBtn = (TextView) view1.findViewById(R.id.dialog_toast_btn);
        dialogToastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, the tap does nothing, and because the dialog is not
                // cancelable it then stays on screen.
                if (onBenXianDialogListener != null) {
                    onBenXianDialogListener.onClickDiagCancel();
                }
            }
        });
        //下面都是Dialog类公有的代码
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Removes the title bar; the two calls that follow stop both the back key and outside
        // touches from closing the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Window attributes are changed after show(), and the width is set to the whole display
        // width: for example, 1 × 1080 px gives 1080.
        dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (1 * display.getWidth());
        dialog.getWindow().setAttributes(layoutParams);
        // The inflated layout is set as the window content last, in place of whatever content the
        // passed Dialog held.
        dialog.getWindow().setContentView(view1);
    }

    /**
     * Replaces any earlier listener; passing null turns the button back into a no-op.
     */
    public void setOnBenXianDialogListener(OnBenXianDialogListener listener) {
        onBenXianDialogListener = listener;
    }

    public interface OnBenXianDialogListener {
        void onClickDiagCancel();
    }

    /**
     * 双按钮弹窗
     *
     * @param activity
     * @param dialog
     * @param toastString
     * @param data
     * @param type
     */
    public void showTowBtnDialog(final Activity activity, Dialog dialog, String toastString, final String data, final int type) {
        // data and type are captured here and handed back unchanged through onClickSure, so one
        // listener can tell several confirm dialogs apart. For example, data "42" with type 2
        // arrives as onClickSure("42", 2).
        final View view1 = LayoutInflater.from(activity).inflate(R.layout.dialog_tow_btn, null);
        TextView dialogToast = (TextView) view1.findViewById(R.id.dialog_tvtn_toast_tv);
        dialogToast.setText(toastString);
        TextView dialogTowBtnCancel = (TextView) view1.findViewById(R.id.dialog_tbtn_cancel);
        dialogTowBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel carries no data or type, so a shared listener cannot tell from this call
                // which dialog was cancelled.
                if (towBtnDialogListener != null) {
                    towBtnDialogListener.onClickCancel();
                }
            }
        });
        TextView dialogTowBtnSure = (TextView) view1.findViewById(R.id.dialog_tbtn_sure);
        dialogTowBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (towBtnDialogListener != null) {
                    towBtnDialogListener.onClickSure(data, type);
                }
            }
        });
        //下面都是Dialog类公有的代码
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (1 * display.getWidth());
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(view1);
    }

    /**
     * 双按钮双文本弹窗
     *
     * @param activity
     * @param dialog
     * @param toastString
     * @param toastString1
     * @param type
     */
    public void showTowBtnDialog2(final Activity activity, Dialog dialog, String toastString, String toastString1, final int type) {
        // Same flow as showTowBtnDialog with a second text line, but it takes no data, so its
        // confirm callback always receives null values and only type tells it apart.
        final View view1 = LayoutInflater.from(activity).inflate(R.layout.dialog_tow_btn2, null);
        TextView dialogToast = (TextView) view1.findViewById(R.id.dialog_tvtn_toast_tv);
        TextView dialogToast2 = (TextView) view1.findViewById(R.id.dialog_tvtn_toast_tv2);
        dialogToast.setText(toastString);
        dialogToast2.setText(toastString1);
        TextView dialogTowBtnCancel = (TextView) view1.findViewById(R.id.dialog_tbtn_cancel);
        dialogTowBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (towBtnDialogListener != null) {
                    towBtnDialogListener.onClickCancel();
                }
            }
        });
        TextView dialogTowBtnSure = (TextView) view1.findViewById(R.id.dialog_tbtn_sure);
        dialogTowBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (towBtnDialogListener != null) {
                    towBtnDialogListener.onClickSure(null, type);
                }
            }
        });
        //下面都是Dialog类公有的代码
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (1 * display.getWidth());
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(view1);
    }

    /**
     * One listener serves both two-button dialogs; set it before the user can tap either button.
     */
    public void setTowBtnDialogListener(TowBtnDialogListener listener) {
        towBtnDialogListener = listener;
    }

    /**
     * In onClickSure, values is the data given to showTowBtnDialog, or null when the call comes
     * from showTowBtnDialog2.
     */
    public interface TowBtnDialogListener {
        void onClickCancel();

        void onClickSure(String values, int type);
    }

    /**
     * 红娘弹窗
     *
     * @param activity
     * @param dialog
     */
    public void showMatvhmakerDialog(final Activity activity, Dialog dialog) {
        // Single-button dialog with a fixed layout and no text arguments; its button reports only
        // through onSure.
        final View view1 = LayoutInflater.from(activity).inflate(R.layout.dialog_matchmaker, null);
        TextView dialogMatchmakerBtn = (TextView) view1.findViewById(R.id.dialog_matchmaker_btn);
        dialogMatchmakerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMatvhmakerDialogListener != null) {
                    onMatvhmakerDialogListener.onSure();
                }
            }
        });
        //下面都是Dialog类公有的代码
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (1 * display.getWidth());
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setContentView(view1);
    }

    /**
     * Replaces any previous matchmaker listener on this instance.
     */
    public void setOnMatvhmakerDialogListener(OnMatvhmakerDialogListener listener) {
        onMatvhmakerDialogListener = listener;
    }

    public interface OnMatvhmakerDialogListener {
        void onSure();
    }
}
