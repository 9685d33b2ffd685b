/*
 * Handles JPush broadcasts, acting on only two of them: incoming notifications are logged, and
 * opened notifications are routed to a screen. Routing parses the notification extras as JSON and
 * switches on the "from" field, starting an activity with ids copied from that same JSON.
 * Private-letter notifications first make an asynchronous server check through RequestCenter and
 * open the chat only if the reply allows it. The receiver's context is not an activity, so each
 * start sets FLAG_ACTIVITY_NEW_TASK, and some starts also clear the existing task.
 */
package pub.benxian.app.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.chat.activity.ChattingActivity;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.CommentDetailActivity;
import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.view.activity.LiaisonActivity;
import pub.benxian.app.view.activity.MovementDetailActivity;
import pub.benxian.app.view.activity.ObviousActivity;
import pub.benxian.app.view.activity.PersonalInfoActivity;
import pub.benxian.app.view.activity.invitee.InviteeClockActivity;
import pub.benxian.app.view.activity.invitee.InviteeEndActivity;
import pub.benxian.app.view.activity.msg.MessageCenterActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.util.system.ToastUtil;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";
    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == nm) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The extras are read before the dispatch, but only the two notification branches use
        // them.
        Bundle bundle = intent.getExtras();
        // Registration and custom-message broadcasts are only logged; no branch reads the content
        // of a custom message.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.e(TAG, "JPush 用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.e(TAG, "接受到推送下来的自定义消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.e(TAG, "接受到推送下来的通知");
            receivingNotification(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.e(TAG, "用户点击打开了通知");
            //处理打开通知点击后的操作
            openNotification(context, bundle);
        } else {
            Log.e(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 接受到推送下来的通知
     */
    private void receivingNotification(Context context, Bundle bundle) {
        // Only logs the title, alert text and raw extras JSON; nothing is shown, stored or acted
        // on here.
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.e(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        Log.e(TAG, "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Log.e(TAG, "extras : " + extras);
    }

    /**
     * 用户点击打开了通知
     */
    private void openNotification(final Context context, final Bundle bundle) {
        // userId, tyrstId and type are filled in only in the tryst case.
        String userId;
        String tyrstId;
        String type;
        //根据 JPushInterface.EXTRA_EXTRA 中的 from 字段跳转对应页面

        JSONObject extrasJson;
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String from;

        // Any exception from parsing or from reading "from", such as extras that are not JSON,
        // ends handling, so a malformed payload opens nothing.
        try {
            extrasJson = JSONObject.parseObject(extras);
            from = extrasJson.getString("from");
        } catch (Exception e) {
            Log.e(TAG, "Unexpected: extras is not a valid json", e);
            return;
        }
        // A payload without "from" is treated as an empty value and reaches the default case,
        // so it opens nothing.
        switch (from == null ? "" : from) {
            // Private letters do not open the chat directly; the decision waits for a server
            // reply.
            case "privateLetter":
                //检查当前用户能否给对方发消息
                checkChatStatus(context, extrasJson);
                break;

            // The gift and message-center routes clear the current task, so that screen opens with
            // the back stack emptied.
            case "gift":
                //礼物
                Intent giftIntent = new Intent(context, ObviousActivity.class);
                giftIntent.putExtra("type", "gift");
                giftIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(giftIntent);
                break;

            // system and activity share one target, and the message center gets type "tyrst" in
            // both cases.
            case "system":
            case "activity":
                //去消息中心
                Intent messageCenterIntent = new Intent(context, MessageCenterActivity.class);
                messageCenterIntent.putExtra("type", "tyrst");
                messageCenterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(messageCenterIntent);
                break;
            // Takes nothing from the payload and stacks on any existing task, because no clear
            // flag is set.
            case "userInfo":
                //个人信息
                Intent personalInfoIntent = new Intent(context, PersonalInfoActivity.class);
                personalInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(personalInfoIntent);
                break;
            // An empty id or type "1" goes to HomeActivity with the task cleared. Type "2" or "3"
            // passes tyrstId to InviteeEndActivity or LiaisonActivity, and any other type with a
            // non-empty id opens nothing. For example, id "7", type "3" and tyrstId "12" start
            // LiaisonActivity with tyrstId "12".
            case "tryst"://约会
                try {
                    userId = extrasJson.getString("id");
                    tyrstId = extrasJson.getString("tyrstId");
                    type = extrasJson.getString("type");
                    if (!TextUtils.isEmpty(userId)) {
                        //跳首页的列表
                        if ("1".equals(type)) {
                            Intent personalIntent = new Intent(context, HomeActivity.class);
                            personalIntent.putExtra("type", "tyrst");
                            personalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(personalIntent);
                        } else if ("2".equals(type)) {
                            Intent personalIntent = new Intent(context, InviteeEndActivity.class);
                            personalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            personalIntent.putExtra("tyrstId", tyrstId);
                            context.startActivity(personalIntent);
                        } else if ("3".equals(type)) {
                            Intent personalIntent = new Intent(context, LiaisonActivity.class);
                            personalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            personalIntent.putExtra("tyrstId", tyrstId);
                            context.startActivity(personalIntent);
                        }
                    } else {
                        Intent personalIntent = new Intent(context, HomeActivity.class);
                        personalIntent.putExtra("type", "tyrst");
                        personalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(personalIntent);
                    }
                } catch (Exception e) {
                    // Errors are printed and swallowed, so the broadcast finishes without opening
                    // any screen.
                    e.printStackTrace();
                }
                break;
            // The payload's "id" is forwarded under the extra name tyrstId.
            case "dialog":
                Intent dialogIntent = new Intent(context, InviteeClockActivity.class);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialogIntent.putExtra("tyrstId", extrasJson.getString("id"));
                context.startActivity(dialogIntent);
                break;
            case "reply":
                //回复我的评论  id: 评论id
                Intent commentDetailIntent = new Intent(context, CommentDetailActivity.class);
                commentDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                commentDetailIntent.putExtra("commentId", extrasJson.getString("id"));
                context.startActivity(commentDetailIntent);
                break;
            // dynamics and comment both open the post detail, with the payload id under the same
            // "id" key.
            case "dynamics":
            case "comment":
                //id: 动态id
                Intent movementDetailIntent = new Intent(context, MovementDetailActivity.class);
                movementDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                movementDetailIntent.putExtra("id", extrasJson.getString("id"));
                context.startActivity(movementDetailIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 调接口确认聊天状态
     *
     * @param context
     * @param extrasJson
     */
    private void checkChatStatus(final Context context, final JSONObject extrasJson) {
        // The request sends no payload fields; the chat partner's uid, nickname and avatar come
        // from the push extras captured here, not from the response.
        RequestCenter.checkChatStatus(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is re-parsed from its string form, and its boolean "data" decides
                // the outcome: true opens the chat, false shows a toast saying only paid members
                // can send private messages.
                JSONObject data = JSONObject.parseObject(responseObj.toString());
                boolean isPay = data.getBooleanValue("data");
                if (isPay) {
                    Intent chattingActivityIntent = new Intent(context, ChattingActivity.class);
                    chattingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chattingActivityIntent.putExtra("uid", extrasJson.getString("uid"));
                    chattingActivityIntent.putExtra("userName", extrasJson.getString("nickname"));
                    chattingActivityIntent.putExtra("sportrait", extrasJson.getString("headImageUrl"));
                    context.startActivity(chattingActivityIntent);
                } else {
                    ToastUtil.showToast(context, "只有充值会员才可以发起私信哦！");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            // An invalid token is ignored, so tapping a private-letter notification then leads to
            // no dialog and no screen.
            @Override
            public void onTokenInvald(Object invaldObj) {

            }
        });
    }
}
