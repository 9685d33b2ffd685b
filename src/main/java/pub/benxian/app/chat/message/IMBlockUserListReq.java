package pub.benxian.app.chat.message;

/**
 * Asks for the blacklist; the reply carries it as the array parameter "blacklist".
 */
public class IMBlockUserListReq extends IMRequestMessage {
}
