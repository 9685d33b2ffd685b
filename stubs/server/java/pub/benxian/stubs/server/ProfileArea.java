package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's API server: the member's profile (base info, introduction,
 * friend-search conditions, real-name data, head image, detail, info status) and album. Profile
 * fields are kept in User.info under the names the server sends; the album per uid here.
 */
final class ProfileArea implements ApiServer.Area {

    static final String[] BASE = {"nickname", "gender", "birthday", "height", "weight", "shape",
            "education", "occupation", "marry", "region"};
    static final String[] CONDITIONS = {"searchFriendBlance", "searchFriendStyle", "searchFriendTheme", "searchFriendType"};

    /** uid to the album items {id, type, fileUrl, videoCoverUrl, status}, a video first. */
    private final Map<String, List<JSONObject>> albums = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    @Override
    public void register(ApiServer server) {
        server.route("/v1/user/base", call -> pick(call.user.info, BASE));
        server.route("/v1/user/base/save", call -> {
            JSONObject body = call.json();
            for (String key : BASE) {
                if (body.getString(key) != null) {
                    call.user.info.put(key, body.getString(key));
                }
            }
            call.user.info.put("age", age(call.user.info.getString("birthday")));
            return null;
        });
        server.route("/v1/user/album/list", call -> album(owner(server, call)));
        server.route("/v1/user/album/upload", call -> {
            List<JSONObject> album = album(call.user);
            JSONObject item = new JSONObject(true);
            item.put("id", String.valueOf(nextId.getAndIncrement()));
            item.put("fileUrl", call.files.get("file").get(0));
            item.put("status", "0");
            synchronized (album) {
                if (call.files.containsKey("coverFile")) {
                    item.put("type", "video");
                    item.put("videoCoverUrl", call.files.get("coverFile").get(0));
                    album.add(0, item);
                } else {
                    item.put("type", "image");
                    album.add(item);
                }
            }
            return null;
        });
        server.route("/v1/user/album/remove", call -> {
            String id = call.require("id");
            if (!album(call.user).removeIf(item -> id.equals(item.getString("id")))) {
                throw new ApiServer.Fail("相册不存在");
            }
            return null;
        });
        server.route("/v1/user/head/upload", call -> {
            String url = call.files.get("headFile").get(0);
            call.user.info.put("headImageUrlTemp", url);
            call.user.info.put("auditStatus", "1");
            return url;
        });
        server.route("/v1/user/reg", call -> pick(call.user.info, "mobile", "name", "idcard", "idcardAuthState"));
        server.route("/v1/user/reg/save", call -> {
            call.user.info.put("name", call.require("name"));
            call.user.info.put("idcard", call.require("idcard"));
            call.user.info.put("idcardFiles", call.fileUrls());
            call.user.info.put("idcardAuthState", "1");
            return null;
        });
        server.route("/v1/user/search/friend", call -> {
            JSONObject data = new JSONObject(true);
            for (String key : CONDITIONS) {
                String joined = call.user.info.getString(key);
                data.put(key, ApiServer.isEmpty(joined) ? null : Arrays.asList(joined.split(",")));
            }
            return data;
        });
        server.route("/v1/user/search/friend/save", call -> {
            JSONObject body = call.json();
            for (String key : CONDITIONS) {
                JSONArray list = body.getJSONArray(key);
                call.user.info.put(key, list == null ? "" : String.join(",", list.toJavaList(String.class)));
            }
            return null;
        });
        server.route("/v1/user/introduce", call -> call.user.info.getString("introduce") == null ? "" : call.user.info.getString("introduce"));
        server.route("/v1/user/introduce/save", call -> {
            call.user.info.put("introduce", call.param("introduce") == null ? "" : call.param("introduce"));
            return null;
        });
        server.route("/v1/user/detail", call -> {
            ApiServer.User user = owner(server, call);
            JSONObject data = pick(user.info, "uid", "nickname", "headImageUrl", "headImageUrlTemp", "auditStatus",
                    "introduce", "commentGood", "commentMiddle", "commentBad");
            data.putAll(pick(user.info, BASE));
            data.putAll(pick(user.info, CONDITIONS));
            for (String key : new String[] {"commentGood", "commentMiddle", "commentBad"}) {
                data.put(key, data.getString(key).isEmpty() ? "0" : data.getString(key));
            }
            data.put("isMyself", user == call.user);
            // the follow area keeps the uids a member follows in info "concerns"
            JSONArray concerns = call.user.info.getJSONArray("concerns");
            data.put("isConcern", concerns != null && concerns.contains(user.uid));
            return data;
        });
        server.route("/v1/user/judgehassetinfo", call -> {
            String nickname = call.user.info.getString("nickname");
            JSONObject data = new JSONObject();
            data.put("needSetInfo", ApiServer.isEmpty(nickname) || "未设置".equals(nickname)
                    || ApiServer.isEmpty(call.user.info.getString("gender")));
            return data;
        });
    }

    private List<JSONObject> album(ApiServer.User user) {
        return albums.computeIfAbsent(user.uid, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The member named by the uid parameter, the caller when it is omitted. */
    private static ApiServer.User owner(ApiServer server, ApiServer.Call call) {
        if (ApiServer.isEmpty(call.param("uid"))) {
            return call.user;
        }
        ApiServer.User user = server.user(call.param("uid"));
        if (user == null) {
            throw new ApiServer.Fail("用户不存在");
        }
        return user;
    }

    /** The named fields of info as strings, "" when unset. */
    private static JSONObject pick(JSONObject info, String... keys) {
        JSONObject data = new JSONObject(true);
        for (String key : keys) {
            data.put(key, info.getString(key) == null ? "" : info.getString(key));
        }
        return data;
    }

    /** Whole years since a "yyyy-MM-dd" birthday; "" when there is none. */
    static String age(String birthday) {
        if (ApiServer.isEmpty(birthday) || !birthday.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        String monthDay = String.format("%02d-%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        return String.valueOf(monthDay.compareTo(birthday.substring(5, 10)) < 0 ? age - 1 : age);
    }
}
