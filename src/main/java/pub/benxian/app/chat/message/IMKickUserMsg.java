package pub.benxian.app.chat.message;

/**
 * 踢掉用户的通知
 */

public class IMKickUserMsg extends IMNotifyMessage
{
}
