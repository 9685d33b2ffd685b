package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's API server: a member's privacy and notification switches and
 * feedback. The switches live in the member's info as "secret" and "notify", code to "on"/"off",
 * so other areas can honour them (privacy code 1: refuse trysts, 2: hidden from the home lists;
 * notification code 1: tryst messages, 2: gift notices).
 */
final class SettingsArea implements ApiServer.Area {

    private static final String[][] SECRET = {{"1", "拒绝被约", "off"}, {"2", "拒绝首页展示", "off"}};
    private static final String[][] NOTIFY = {{"1", "接收约会消息", "on"}, {"2", "接收收礼通知", "on"}};
    private static final String[] SUGGEST_TYPES = {"function", "pay", "product", "other"};

    final List<JSONObject> suggestions = new ArrayList<>();

    @Override
    public void register(ApiServer server) {
        server.route("/v1/my/set/secret", call -> switches(call.user, "secret", SECRET));
        server.route("/v1/my/set/secret/save", call -> save(call, "secret", SECRET));
        server.route("/v1/my/set/notify", call -> switches(call.user, "notify", NOTIFY));
        server.route("/v1/my/set/notify/save", call -> save(call, "notify", NOTIFY));
        server.route("/v1/my/set/suggest", call -> {
            for (String type : SUGGEST_TYPES) {
                String content = call.param(type);
                if (content != null && !content.isEmpty()) {
                    JSONObject suggestion = new JSONObject(true);
                    suggestion.put("uid", call.user.uid);
                    suggestion.put("type", type);
                    suggestion.put("content", content);
                    suggestion.put("createTime", ApiServer.now());
                    synchronized (suggestions) {
                        suggestions.add(suggestion);
                    }
                    return null;
                }
            }
            throw new ApiServer.Fail("请选择反馈类型");
        });
    }

    /** The rows {name, code, status} of the member's switches of one kind. */
    private static List<JSONObject> switches(ApiServer.User user, String kind, String[][] names) {
        JSONObject saved = user.info.getJSONObject(kind);
        List<JSONObject> rows = new ArrayList<>();
        for (String[] name : names) {
            JSONObject row = new JSONObject(true);
            row.put("name", name[1]);
            row.put("code", name[0]);
            row.put("status", saved != null && saved.containsKey(name[0]) ? saved.getString(name[0]) : name[2]);
            rows.add(row);
        }
        return rows;
    }

    private static Object save(ApiServer.Call call, String kind, String[][] names) {
        String code = call.require("code");
        String status = call.require("status");
        if (!"on".equals(status) && !"off".equals(status)) {
            throw new ApiServer.Fail("状态无效");
        }
        for (String[] name : names) {
            if (name[0].equals(code)) {
                synchronized (call.user) {
                    JSONObject saved = call.user.info.getJSONObject(kind);
                    if (saved == null) {
                        saved = new JSONObject(true);
                        call.user.info.put(kind, saved);
                    }
                    saved.put(code, status);
                }
                return null;
            }
        }
        throw new ApiServer.Fail("设置项不存在");
    }
}
