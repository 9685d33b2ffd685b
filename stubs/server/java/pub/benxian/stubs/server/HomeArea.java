package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import pub.benxian.stubs.server.ApiServer.User;

/**
 * Part of the stand-in for the app's API server: the home lists (banner, popular, nearby), the
 * member search and following. A user's follows are info "concerns" (uids in the order followed),
 * their last position info "latitude"/"longitude" (taken from what their own list requests send),
 * their referee info "refereeUid" (set by QrCodeArea).
 */
final class HomeArea implements ApiServer.Area {

    /** Rows per list page. */
    static final int PAGE_SIZE = 10;
    /** Code of a search by a member who has not paid. */
    static final int MEMBERS_ONLY = 4000;

    private List<JSONObject> banners;

    @Override
    public void register(ApiServer server) {
        server.route("/v1/home/banner", call -> banners(server));
        server.route("/v1/home/popular", call -> {
            User me = located(call);
            List<User> rows = new ArrayList<>();
            for (User u : server.users()) {
                // the privacy switch "拒绝首页展示" (code 2 of info "secret") keeps a member off this list
                JSONObject secret = u.info.getJSONObject("secret");
                if (secret == null || !"on".equals(secret.getString("2"))) {
                    rows.add(u);
                }
            }
            // most fans first, then the newest
            java.util.Map<User, Integer> fans = new java.util.HashMap<>();
            for (User u : rows) {
                fans.put(u, fans(server, u).size());
            }
            rows.sort(Comparator.comparingInt((User u) -> fans.get(u))
                    .thenComparingInt(u -> Integer.parseInt(u.uid)).reversed());
            return page(me, rows, call.param("page"), point(call));
        });
        server.route("/v1/home/near", call -> {
            User me = located(call);
            double[] at = point(call);
            if (at == null) {
                throw new ApiServer.Fail("无法获取位置");
            }
            String gender = call.param("gender");
            double radius = number(call.param("geoRadius"), 60);
            List<User> rows = new ArrayList<>();
            for (User u : server.users()) {
                double[] there = position(u);
                if (u != me && there != null && km(at, there) <= radius
                        && (ApiServer.isEmpty(gender) || gender.equals(u.info.getString("gender")))) {
                    rows.add(u);
                }
            }
            rows.sort(Comparator.comparingDouble(u -> km(at, position(u))));
            return page(me, rows, call.param("page"), at);
        });
        server.route("/v1/home/search", call -> {
            if (!server.isMember(call.user)) {
                throw new ApiServer.Fail(MEMBERS_ONLY, "付费会员才能搜索");
            }
            JSONObject q = call.json();
            List<User> rows = new ArrayList<>();
            for (User u : server.users()) {
                if (u != call.user && matches(u, q)) {
                    rows.add(u);
                }
            }
            return page(call.user, rows, q.getString("page"), point(q.getString("latitude"), q.getString("longitude")));
        });
        server.route("/v1/user/concern/list/1", call -> {
            User me = located(call);
            List<User> rows = new ArrayList<>();
            String type = call.require("concernType");
            if ("fans".equals(type)) {
                rows.addAll(fans(server, me));
            } else if ("idol".equals(type)) {
                for (Object uid : idols(me)) {
                    rows.add(server.user((String) uid));
                }
            } else if ("recommend".equals(type)) {
                // members linked to me by referral: my referee and those I referred
                for (User u : server.users()) {
                    if (me.uid.equals(u.info.getString("refereeUid")) || u.uid.equals(me.info.getString("refereeUid"))) {
                        rows.add(u);
                    }
                }
            } else {
                throw new ApiServer.Fail("concernType 无效");
            }
            return page(me, rows, call.param("current"), point(call));
        });
        server.route("/v1/user/concern/add", call -> {
            follow(server, call.user, call.require("idolUid"));
            return null;
        });
        server.route("/v1/user/concern/cancel", call -> {
            synchronized (HomeArea.class) {
                idols(call.user).remove(call.require("idolUid"));
            }
            return null;
        });
    }

    /** Adds the follow edge user → idolUid. */
    static synchronized void follow(ApiServer server, User user, String idolUid) {
        if (server.user(idolUid) == null) {
            throw new ApiServer.Fail("用户不存在");
        }
        if (user.uid.equals(idolUid)) {
            throw new ApiServer.Fail("不能关注自己");
        }
        if (!idols(user).contains(idolUid)) {
            idols(user).add(idolUid);
        }
    }

    /** Whom the user follows: info "concerns". */
    static synchronized JSONArray idols(User user) {
        JSONArray idols = user.info.getJSONArray("concerns");
        if (idols == null) {
            idols = new JSONArray();
            user.info.put("concerns", idols);
        }
        return idols;
    }

    private static synchronized List<User> fans(ApiServer server, User user) {
        List<User> fans = new ArrayList<>();
        for (User u : server.users()) {
            if (idols(u).contains(user.uid)) {
                fans.add(u);
            }
        }
        return fans;
    }

    /** The caller, with the position the request sends kept as their last one. */
    private static User located(ApiServer.Call call) {
        if (point(call) != null) {
            call.user.info.put("latitude", call.param("latitude"));
            call.user.info.put("longitude", call.param("longitude"));
        }
        return call.user;
    }

    private static double[] point(ApiServer.Call call) {
        return point(call.param("latitude"), call.param("longitude"));
    }

    private static double[] point(String latitude, String longitude) {
        try {
            return new double[]{Double.parseDouble(latitude), Double.parseDouble(longitude)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] position(User user) {
        return point(user.info.getString("latitude"), user.info.getString("longitude"));
    }

    private static double km(double[] a, double[] b) {
        return ApiServer.km(a[0], a[1], b[0], b[1]);
    }

    private static JSONObject page(User me, List<User> users, String page, double[] at) {
        List<JSONObject> cards = new ArrayList<>();
        for (User u : users) {
            cards.add(card(me, u, at));
        }
        return ApiServer.page(cards, (int) number(page, 1), PAGE_SIZE);
    }

    /** A row of the member lists (UserCard). */
    static JSONObject card(User me, User u, double[] at) {
        JSONObject card = new JSONObject(true);
        card.put("uid", u.uid);
        for (String key : new String[]{"nickname", "headImageUrl", "gender", "occupation", "introduce", "region"}) {
            card.put(key, text(u, key));
        }
        card.put("age", age(u));
        double[] there = position(u);
        card.put("distance", at == null || there == null ? "" : String.format("%.1fkm", km(at, there)));
        card.put("favorable", u.info.getIntValue("favorable"));
        card.put("searchFriendType", text(u, "searchFriendType"));
        card.put("searchFriendTheme", text(u, "searchFriendTheme"));
        card.put("isMyself", u == me);
        card.put("isConcern", idols(me).contains(u.uid));
        return card;
    }

    private static String text(User u, String key) {
        String value = u.info.getString(key);
        return value == null ? "" : value;
    }

    /** info "age", or the age reached by info "birthday" (yyyy-MM-dd); "" when unknown. */
    private static String age(User u) {
        String birthday = u.info.getString("birthday");
        return ApiServer.isEmpty(birthday) ? text(u, "age") : ProfileArea.age(birthday);
    }

    /** The search conditions (SearchConditionModel): an empty field or bound leaves it open. */
    private static boolean matches(User u, JSONObject q) {
        for (String key : new String[]{"gender", "education", "marry", "occupation", "region", "shape"}) {
            String want = q.getString(key);
            if (!ApiServer.isEmpty(want) && !want.equals(text(u, key))) {
                return false;
            }
        }
        String introduce = q.getString("introduce");
        if (!ApiServer.isEmpty(introduce) && !text(u, "introduce").contains(introduce)) {
            return false;
        }
        if (!within(age(u), q.getJSONArray("age")) || !within(text(u, "height"), q.getJSONArray("height"))) {
            return false;
        }
        for (String key : new String[]{"searchFriendType", "searchFriendTheme", "searchFriendStyle", "searchFriendBlance"}) {
            JSONArray want = q.getJSONArray(key);
            if (want != null && !want.isEmpty()) {
                boolean any = false;
                for (String item : text(u, key).split(",")) {
                    any |= want.contains(item);
                }
                if (!any) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean within(String value, JSONArray range) {
        if (range == null || range.size() < 2 || (ApiServer.isEmpty(range.getString(0)) && ApiServer.isEmpty(range.getString(1)))) {
            return true;
        }
        double v = number(value, Double.NaN);
        return !Double.isNaN(v) && v >= number(range.getString(0), Double.NEGATIVE_INFINITY)
                && v <= number(range.getString(1), Double.POSITIVE_INFINITY);
    }

    private static double number(String value, double otherwise) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** Two banners, solid placeholder images served from the uploads, made on first request. */
    private synchronized List<JSONObject> banners(ApiServer server) throws IOException {
        if (banners == null) {
            banners = new ArrayList<>();
            for (int color : new int[]{0xFF7171, 0x71A0FF}) {
                BufferedImage image = new BufferedImage(72, 40, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 72; x++) {
                    for (int y = 0; y < 40; y++) {
                        image.setRGB(x, y, color);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                String url = server.saveUpload("banner.png", png.toByteArray());
                JSONObject banner = new JSONObject(true);
                banner.put("fileUrl", url);
                banner.put("clickUrl", url);
                banners.add(banner);
            }
        }
        return banners;
    }
}
