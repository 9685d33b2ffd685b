package pub.benxian.app.chat.message;

/**
 * Chatroom operations for one client. Nothing joins a chatroom (no IMJoinGroupReq is built), so
 * there is none to rejoin or to leave.
 */
public class IMChatroomManager {
    IMClient mClient;

    IMChatroomManager(IMClient client) {
        this.mClient = client;
    }

    public void rejoinAllChatrooms() {
    }

    void onLogout() {
    }
}
