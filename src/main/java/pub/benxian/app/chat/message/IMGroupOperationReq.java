package pub.benxian.app.chat.message;

/**
 * Base of the group requests; adds nothing beyond IMRequestMessage.
 */
public class IMGroupOperationReq extends IMRequestMessage {
}
