package pub.benxian.app.chat.message;

/**
 * 心跳消息
 */
public class IMHeartBeat extends IMRequestMessage
{
}
