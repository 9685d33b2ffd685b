package pub.benxian.app.chat.message;

/**
 * The chat session of this process: the IM token the server issued at login, and the user and
 * password of the last login, kept so a reconnect can log in again.
 */
public class IMSessionManager {
    private static IMSessionManager instance = new IMSessionManager();

    /**
     * The user of the last login, null when there is none.
     */
    IMContact currentUser;
    private String token;
    private String lastLoginPwd;

    public static IMSessionManager getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLastLoginUser() {
        return currentUser == null ? null : currentUser.getUsername();
    }

    public void setLastLoginUser(String user) {
        currentUser = new IMContact(user);
    }

    public void clearLastLoginUser() {
        currentUser = null;
    }

    public String getLastLoginPwd() {
        return lastLoginPwd;
    }

    public void setLastLoginPwd(String pwd) {
        lastLoginPwd = pwd;
    }

    public void clearLastLoginPwd() {
        lastLoginPwd = null;
    }

    public String getLoginUserName() {
        return getLastLoginUser();
    }

    /**
     * In milliseconds.
     */
    public long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }
}
