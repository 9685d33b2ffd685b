/*
 * Callbacks for contact events (added, deleted, invited with a reason, agreed, refused), each
 * given the user name.
 */
package pub.benxian.app.chat.message;

public interface IMContactListener {
    void onContactAdded(String username);
    void onContactDeleted(String username);
    void onContactInvited(String username, String reason);
    void onContactAgreed(String username);
    void onContactRefused(String username);
}
