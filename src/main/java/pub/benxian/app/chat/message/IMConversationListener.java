/*
 * Callback interface with one no-argument method, onConversationUpdate.
 */
package pub.benxian.app.chat.message;

public interface IMConversationListener {
    void onConversationUpdate();
}
