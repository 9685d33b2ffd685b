/*
 * Declares a message type that adds nothing to IMMessageBase's id, token and JSON handling.
 */
package pub.benxian.app.chat.message;

public class IMNotifyMessage extends IMMessageBase{
}
