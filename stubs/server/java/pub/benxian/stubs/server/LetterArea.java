package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's API server: private letters between members (sent over HTTP,
 * read by polling), the conversation list, unread state, reports and each member's blacklist.
 * Only paid members may write; a member who has blacklisted the sender refuses the letter.
 */
final class LetterArea implements ApiServer.Area {

    /** Letters {id, sendUid, receivceeUid, type, content, fileUrl, createTime, read}, oldest first. */
    private final List<JSONObject> letters = new ArrayList<>();
    /** Letter id to the uids that deleted it for themselves. */
    private final Map<String, Set<String>> hidden = new ConcurrentHashMap<>();
    /** uid to the uids in that member's blacklist, in the order added. */
    private final Map<String, Set<String>> blacklists = new ConcurrentHashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    @Override
    public void register(ApiServer server) {
        server.route("/v1/user/sendprivateletter", call -> {
            ApiServer.User to = other(server, call, "receivceeUid");
            if (!server.isMember(call.user)) {
                throw new ApiServer.Fail("只有充值会员才可以发起私信哦！");
            }
            if (blacked(to.uid, call.user.uid)) {
                return false;
            }
            JSONObject letter = new JSONObject(true);
            letter.put("id", String.valueOf(nextId.getAndIncrement()));
            letter.put("sendUid", call.user.uid);
            letter.put("receivceeUid", to.uid);
            letter.put("type", call.require("type"));
            List<String> files = call.fileUrls();
            if ("2".equals(letter.getString("type")) && files.isEmpty()) {
                throw new ApiServer.Fail("请选择图片");
            }
            letter.put("content", "2".equals(letter.getString("type")) ? "" : call.require("content"));
            letter.put("fileUrl", files.isEmpty() ? "" : files.get(0));
            letter.put("createTime", ApiServer.now());
            letter.put("read", false);
            synchronized (this) {
                letters.add(letter);
            }
            return true;
        });
        server.route("/v1/user/queryprivateletterchatforlist", call -> {
            String other = other(server, call, "otherUid").uid;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject letter : visible(call.user.uid)) {
                if (between(letter, call.user.uid, other)) {
                    if (letter.getString("receivceeUid").equals(call.user.uid)) {
                        letter.put("read", true);
                    }
                    JSONObject row = new JSONObject(true);
                    row.putAll(letter);
                    row.put("isMine", letter.getString("sendUid").equals(call.user.uid));
                    rows.add(row);
                }
            }
            return ApiServer.page(rows, 1, Math.max(rows.size(), 1));
        });
        server.route("/v1/user/delete/{messageId}", call -> {
            String id = call.param("messageId");
            for (JSONObject letter : visible(call.user.uid)) {
                if (letter.getString("id").equals(id)) {
                    hide(letter, call.user.uid);
                    return null;
                }
            }
            throw new ApiServer.Fail("消息不存在");
        });
        server.route("/v1/user/queryprivateletterforpage", call -> {
            // the newest letter with each partner, newest conversation first
            Map<String, JSONObject> newest = new LinkedHashMap<>();
            Map<String, Boolean> read = new LinkedHashMap<>();
            for (JSONObject letter : visible(call.user.uid)) {
                boolean mine = letter.getString("sendUid").equals(call.user.uid);
                String other = mine ? letter.getString("receivceeUid") : letter.getString("sendUid");
                newest.remove(other);
                newest.put(other, letter);
                read.put(other, read.getOrDefault(other, true) && (mine || letter.getBooleanValue("read")));
            }
            List<JSONObject> rows = new ArrayList<>();
            for (Map.Entry<String, JSONObject> entry : newest.entrySet()) {
                ApiServer.User user = server.user(entry.getKey());
                JSONObject row = card(user);
                row.put("uid", Integer.parseInt(user.uid));
                row.put("newestLetter", "2".equals(entry.getValue().getString("type")) ? "[图片]" : entry.getValue().getString("content"));
                row.put("createTime", entry.getValue().getString("createTime"));
                row.put("read", read.get(entry.getKey()));
                rows.add(0, row);
            }
            return ApiServer.page(rows, current(call), 10);
        });
        server.route("/v1/user/deleteprivateletterlist", call -> {
            String other = call.require("otherUid");
            for (JSONObject letter : visible(call.user.uid)) {
                if (between(letter, call.user.uid, other)) {
                    hide(letter, call.user.uid);
                }
            }
            return null;
        });
        server.route("/v1/user/checkhavenoreadprivateletter", call -> {
            for (JSONObject letter : visible(call.user.uid)) {
                if (letter.getString("receivceeUid").equals(call.user.uid) && !letter.getBooleanValue("read")) {
                    return true;
                }
            }
            return false;
        });
        server.route("/v1/user/checkcansendprivateletter", call -> server.isMember(call.user));
        server.route("/v1/user/addorremoveblack", call -> {
            String other = other(server, call, "otherUid").uid;
            Set<String> list = blacklist(call.user.uid);
            synchronized (list) {
                if ("1".equals(call.require("type"))) {
                    list.add(other);
                } else {
                    list.remove(other);
                }
            }
            return null;
        });
        server.route("/v1/user/checkinmyblacklist", call -> blacked(call.user.uid, other(server, call, "otherUid").uid));
        server.route("/v1/user/checkinotherblacklist", call -> blacked(other(server, call, "otherUid").uid, call.user.uid));
        server.route("/v1/user/queryblacklistforlist", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (String uid : new ArrayList<>(blacklist(call.user.uid))) {
                JSONObject row = card(server.user(uid));
                row.put("isMyself", false);
                row.put("isConcern", false);
                rows.add(0, row);
            }
            // one page holding every row, so "pages" is 1 whatever page the screen asks for
            return ApiServer.page(rows, 1, Math.max(rows.size(), 1));
        });
        server.route("/v1/user/tipuser", call -> {
            JSONObject report = new JSONObject(true);
            report.put("uid", call.user.uid);
            report.put("otherUid", other(server, call, "otherUid").uid);
            report.put("content", call.require("content"));
            report.put("files", call.fileUrls());
            report.put("createTime", ApiServer.now());
            synchronized (reports) {
                reports.add(report);
            }
            return null;
        });
    }

    /** The member named by the parameter, failing the request when there is none. */
    private static ApiServer.User other(ApiServer server, ApiServer.Call call, String name) {
        ApiServer.User user = server.user(call.require(name));
        if (user == null) {
            throw new ApiServer.Fail("用户不存在");
        }
        return user;
    }

    private static int current(ApiServer.Call call) {
        String current = call.param("current");
        return current == null || current.isEmpty() ? 1 : Integer.parseInt(current);
    }

    private Set<String> blacklist(String uid) {
        return blacklists.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** Whether owner has blacklisted uid. */
    private boolean blacked(String owner, String uid) {
        Set<String> list = blacklist(owner);
        synchronized (list) {
            return list.contains(uid);
        }
    }

    private static boolean between(JSONObject letter, String a, String b) {
        String from = letter.getString("sendUid");
        String to = letter.getString("receivceeUid");
        return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
    }

    /** The letters to or from uid that uid has not deleted, oldest first. */
    private synchronized List<JSONObject> visible(String uid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject letter : letters) {
            if ((letter.getString("sendUid").equals(uid) || letter.getString("receivceeUid").equals(uid))
                    && !hidden.getOrDefault(letter.getString("id"), new LinkedHashSet<>()).contains(uid)) {
                rows.add(letter);
            }
        }
        return rows;
    }

    private void hide(JSONObject letter, String uid) {
        hidden.computeIfAbsent(letter.getString("id"), k -> ConcurrentHashMap.newKeySet()).add(uid);
    }

    /** The fields of a member's row in the letter and black lists, from the member's info. */
    private static JSONObject card(ApiServer.User user) {
        JSONObject row = new JSONObject(true);
        row.put("uid", user.uid);
        for (String key : new String[]{"nickname", "headImageUrl", "gender", "age", "occupation", "introduce", "region", "favorable"}) {
            row.put(key, user.info.getString(key) == null ? "" : user.info.getString(key));
        }
        row.put("distance", "");
        return row;
    }
}
