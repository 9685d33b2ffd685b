/*
 * A single shared instance scans received messages and records the conversation id of each group
 * message whose "at_list" array holds the current user. Messages that are not group chats are
 * skipped, and a message without the attribute or with an unreadable array is passed over without
 * stopping the loop.
 */
package pub.benxian.app.chat.controller;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import pub.benxian.app.chat.message.IMClient;
import pub.benxian.app.chat.message.IMException;
import pub.benxian.app.chat.message.IMMessage;

/**
 * 解析@消息: remembers the groups whose received messages name the current user in their
 * "at_list" attribute.
 */
public class EaseAtMessageHelper {
    private static EaseAtMessageHelper instance = new EaseAtMessageHelper();
    /**
     * A HashSet, so a group named in several messages is stored once; calls from more than one
     * thread need outside locking.
     */
    private Set<String> atMeGroups = new HashSet<>();

    public static EaseAtMessageHelper get() {
        return instance;
    }

    public void parseMessages(List<IMMessage> messages) {
        String user = IMClient.getInstance().getCurrentUser();
        for (IMMessage message : messages) {
            if (message.getChatType() != IMMessage.ChatType.GroupChat) {
                continue;
            }
            try {
                JSONArray atList = message.getJSONArrayAttribute("at_list");
                for (int i = 0; i < atList.length(); i++) {
                    // With at_list ["a","b"] and user "b", the match on the second element adds
                    // the conversation id.
                    if (atList.getString(i).equals(user)) {
                        atMeGroups.add(message.getConversationId());
                    }
                }
            } catch (IMException | JSONException e) {
                // no @ list in this message
            }
        }
    }
}
