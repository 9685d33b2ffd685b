/*
 * Shows a centred confirmation sheet with a message and two text buttons. Each show call inflates
 * a fresh dialog_custom view, fills in the three texts, attaches the caller's listeners to the
 * buttons and hands the view to CustomCenterSheet, keeping the resulting sheet for dismiss. The
 * resource-id overloads only turn ids into strings and delegate to the String version.
 */
package pub.benxian.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pub.benxian.app.R;

public class CustomDialog {


    private CustomCenterSheet mPopWindow;
    /**
     * Must be an Activity, because show casts it to Activity when building the sheet; any other
     * context fails there with ClassCastException.
     */
    private Context mContext;

    public CustomDialog(Context context) {
        this.mContext = context;
    }

    public void show(String content, String sure, String cancel, View.OnClickListener sureListener, View.OnClickListener cancelListener) {
        View mPopView = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom, null);
        TextView btn_dialog_cancel = (TextView) mPopView.findViewById(R.id.btn_dialog_cancel);
        TextView btn_dialog_sure = (TextView) mPopView.findViewById(R.id.btn_dialog_sure);
        TextView tv_dialog_content = (TextView) mPopView.findViewById(R.id.tv_dialog_content);
        LinearLayout ll_dialog = (LinearLayout) mPopView.findViewById(R.id.ll_dialog);
        btn_dialog_cancel.setText(cancel);
        btn_dialog_sure.setText(sure);
        tv_dialog_content.setText(content);
        // The listeners are attached as given and nothing here closes the sheet on a tap, so a
        // listener that should close it has to call dismiss() itself.
        btn_dialog_sure.setOnClickListener(sureListener);
        btn_dialog_cancel.setOnClickListener(cancelListener);
        // Each call replaces mPopWindow, so a later dismiss acts on the newest sheet only.
        mPopWindow = CustomCenterSheet.getInstance((Activity) mContext, mPopView, ll_dialog);
        mPopWindow.setFocusable(false);
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.show();
    }

    public void show(int content, int sure, int cancel, View.OnClickListener sureListener, View.OnClickListener cancelListener) {
        show(mContext.getString(content), mContext.getString(sure), mContext.getString(cancel), sureListener, cancelListener);
    }

    public void show(String content, int sure, int cancel, View.OnClickListener sureListener, View.OnClickListener cancelListener) {
        show(content, mContext.getString(sure), mContext.getString(cancel), sureListener, cancelListener);
    }

    /**
     * Only valid after show, since mPopWindow stays null until then.
     */
    public void dismiss() {
        mPopWindow.dismiss();
    }
}
