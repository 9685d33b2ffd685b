/*
 * Connection callbacks; IMClient passes an IMConnectionState ordinal to onDisconnected.
 */
package pub.benxian.app.chat.message;

public interface IMConnectionListener {
    void onConnected();
    void onDisconnected(int error);
}
