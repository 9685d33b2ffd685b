/*
 * Declares a group operation request that adds no fields or behaviour to its parent.
 */
package pub.benxian.app.chat.message;

public class IMQuitGroupReq extends IMGroupOperationReq {
	
}
