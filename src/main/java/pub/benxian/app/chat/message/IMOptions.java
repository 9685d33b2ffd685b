/*
 * Holds client settings: an app key that starts as an empty string, and an IM server host and port
 * that stay null and 0 until their setters run.
 */
package pub.benxian.app.chat.message;

public class IMOptions {
    private String appkey = "";
    private String xChatServer;
    private int xChatPort;
    public void setAppKey(String key) {
        appkey = key;
    }
    public String getAppKey() {
        return appkey;
    }
    public void setIMServer(String server) {
        this.xChatServer = server;
    }

    public void setImPort(int port) {
        this.xChatPort = port;
    }

    public String getImServer() {
        return xChatServer;
    }
    public int getImPort() {
        return xChatPort;
    }
}
