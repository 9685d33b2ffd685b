/*
 * Declares a request type with no members of its own beyond those inherited from IMAccountReq.
 */
package pub.benxian.app.chat.message;

public class IMAddBlockUserReq extends IMAccountReq {
}
