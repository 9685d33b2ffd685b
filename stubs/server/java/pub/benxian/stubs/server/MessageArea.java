package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's API server: system messages (message box, lists by type,
 * marking read). Messages come from the service side: any area (or a test) hands one to a member
 * with MessageArea.send(...).
 */
public final class MessageArea implements ApiServer.Area {

    /** Type of a system notice and of an activity notice. */
    public static final String SYSTEM = "1";
    public static final String ACTIVITY = "2";

    /** Each member's messages {id, type, title, content, sendTime, read ("0"|"1")}, oldest first. */
    private static final Map<ApiServer.User, List<JSONObject>> MESSAGES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /** Hands the member a new unread message of the type (SYSTEM or ACTIVITY). */
    public static JSONObject send(ApiServer.User user, String type, String title, String content) {
        JSONObject message = new JSONObject(true);
        message.put("id", String.valueOf(NEXT_ID.getAndIncrement()));
        message.put("type", type);
        message.put("title", title);
        message.put("content", content);
        message.put("sendTime", ApiServer.now());
        message.put("read", "0");
        messages(user).add(message);
        return message;
    }

    private static List<JSONObject> messages(ApiServer.User user) {
        return MESSAGES.computeIfAbsent(user, k -> new ArrayList<>());
    }

    /** The member's messages of the type, newest first. */
    private static synchronized List<JSONObject> ofType(ApiServer.User user, String type) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject message : messages(user)) {
            if (message.getString("type").equals(type)) {
                rows.add(0, message);
            }
        }
        return rows;
    }

    @Override
    public void register(ApiServer server) {
        server.route("/v1/message/messagebox", call -> {
            JSONObject data = new JSONObject(true);
            box(data, "sys", ofType(call.user, SYSTEM));
            box(data, "active", ofType(call.user, ACTIVITY));
            return data;
        });
        server.route("/v1/message/list/{current}", call ->
                ApiServer.page(ofType(call.user, call.require("type")), Integer.parseInt(call.param("current")), 10));
        server.route("/v1/message/read", call -> {
            String id = call.require("id");
            for (JSONObject message : messages(call.user)) {
                if (message.getString("id").equals(id)) {
                    message.put("read", "1");
                    return null;
                }
            }
            throw new ApiServer.Fail("消息不存在");
        });
    }

    /** The unread count, newest title and its time of one kind of message, under the prefix. */
    private static void box(JSONObject data, String prefix, List<JSONObject> rows) {
        int unread = 0;
        for (JSONObject message : rows) {
            if ("0".equals(message.getString("read"))) {
                unread++;
            }
        }
        data.put(prefix + "MessageCount", unread);
        data.put(prefix + "Message", rows.isEmpty() ? "" : rows.get(0).getString("title"));
        data.put(prefix + "MessageTime", rows.isEmpty() ? "" : rows.get(0).getString("sendTime"));
    }
}
