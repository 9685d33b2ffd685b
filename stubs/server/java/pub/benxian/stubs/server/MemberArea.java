/*
 * Serves the membership routes on the shared ApiServer and keeps all its state in each user's info
 * object and in WalletArea bills. A price id is tier * 10 + card index, and the price is the
 * card's base amount times the tier: id "21" is the tier 2 quarter card at 8000 * 2 = 16000 cents
 * or 1600 * 2 = 3200 points for 90 days. A point exchange runs under the server lock, deducting
 * points and extending the membership at once. A cash order is first created unpaid with any
 * coupon discount rounded in (16000 * 0.8 gives 12800). Paying it either returns an SDK order for
 * a payWay other than the wallet, or debits the wallet, marks the coupon used and extends the
 * membership. Extension counts from the current expiry while the user is still a member, otherwise
 * from now, and the member card shows a fixed default name unless the user is a paid member or a
 * city promoter.
 */
package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Part of the stand-in for the app's API server: membership (the member card, the four paid
 * tiers and their prices in cents and in points, coupons, member orders paid from the wallet,
 * exchange of points, city promoters). A user's points are info "integral", coupons info
 * "coupons" ({id, couponName, couponDiscount, couponEndTime, status 1 = usable}), the referee
 * info "refereeUid". Orders are bills (WalletArea).
 */
final class MemberArea implements ApiServer.Area {

    static final String[] TIERS = {"初级会员", "高级会员", "超级会员", "至尊会员"};
    static final String CITY_PROMOTER = "城市推广人";
    /** The cards of every tier: label and days; prices grow with the tier. */
    private static final String[] CARDS = {"月卡", "季卡", "年卡"};
    private static final int[] DAYS = {30, 90, 365};
    private static final int[] CENTS = {3000, 8000, 30000};
    private static final int[] POINTS = {600, 1600, 6000};

    @Override
    public void register(ApiServer server) {
        server.route("/v1/my/member", call -> {
            ApiServer.User user = call.user;
            JSONObject data = new JSONObject(true);
            for (String key : new String[]{"nickname", "headImageUrl", "headImageUrlTemp", "auditStatus", "expire"}) {
                data.put(key, user.info.getString(key));
            }
            boolean city = CITY_PROMOTER.equals(user.info.getString("memberName"));
            data.put("memberName", city || server.isMember(user) ? user.info.getString("memberName") : "普通会员");
            data.put("integral", user.info.getIntValue("integral"));
            ApiServer.User referee = server.user(user.info.getString("refereeUid"));
            data.put("referee", referee == null ? "" : referee.info.getString("nickname"));
            int referees = 0;
            int members = 0;
            for (ApiServer.User other : server.users()) {
                if (user.uid.equals(other.info.getString("refereeUid"))) {
                    referees++;
                    members += server.isMember(other) ? 1 : 0;
                }
            }
            data.put("referees", referees);
            data.put("members", members);
            return data;
        });
        server.route("/v1/my/member/list", call -> {
            JSONArray tiers = new JSONArray();
            for (int t = 0; t < TIERS.length; t++) {
                JSONObject tier = new JSONObject(true);
                tier.put("memberId", String.valueOf(t + 1));
                tier.put("memberName", TIERS[t]);
                tier.put("recharge", "充值赠送" + (t + 1) * 5 + "%");
                tier.put("function", "会员标识");
                tier.put("tryst", "每日发起约会" + (t + 1) * 3 + "次");
                tier.put("recommend", "推荐位" + (t + 1) + "个");
                tier.put("gift", "礼物兑现" + (80 + t * 5) + "%");
                tier.put("special", t < 2 ? "无" : "专属客服");
                tier.put("withdrawal", "每月提现" + (t + 2) + "次");
                tiers.add(tier);
            }
            return tiers;
        });
        server.route("/v1/my/member/price", call -> prices(call.require("memberId"), CENTS));
        server.route("/v1/my/member/integral/price", call -> prices(call.require("memberId"), POINTS));
        server.route("/v1/my/member/integral/condition", call -> {
            JSONArray rows = new JSONArray();
            for (int t = 0; t < TIERS.length; t++) {
                for (Object o : prices(String.valueOf(t + 1), POINTS)) {
                    JSONObject price = (JSONObject) o;
                    JSONObject row = new JSONObject(true);
                    row.put("min", price.getIntValue("price"));
                    row.put("price", price.getIntValue("price"));
                    row.put("memberName", TIERS[t]);
                    row.put("validity", price.getIntValue("validity"));
                    rows.add(row);
                }
            }
            return rows;
        });
        server.route("/v1/my/member/integral/convert", call -> {
            JSONObject price = price(call.require("priceId"), POINTS);
            synchronized (server) {
                int points = call.user.info.getIntValue("integral");
                if (points < price.getIntValue("price")) {
                    throw new ApiServer.Fail("积分不足,需要" + price.getIntValue("price") + "积分");
                }
                call.user.info.put("integral", points - price.getIntValue("price"));
                JSONObject order = WalletArea.addBill(call.user, "IntegralConvert", "积分兑换", price.getIntValue("price"), "-", 1);
                order.put("memberName", price.getString("memberName"));
                order.put("memberValidity", price.getIntValue("validity"));
                order.put("memberPrice", price.getIntValue("price"));
                order.put("createTime", order.getString("date"));
                extend(server, call.user, price);
            }
            return null;
        });
        server.route("/v1/my/member/coupon", call -> coupons(call.user));
        server.route("/v1/my/member/submit/order/price", call -> {
            JSONObject price = price(call.require("priceId"), CENTS);
            int cents = price.getIntValue("price");
            int payCash = cents;
            String couponId = call.param("couponId");
            if (!ApiServer.isEmpty(couponId)) {
                JSONObject coupon = coupon(call.user, couponId);
                payCash = (int) Math.round(cents * coupon.getDoubleValue("couponDiscount"));
            }
            JSONObject order = WalletArea.addBill(call.user, "MemberRenew", "会员续费", payCash, "-", 0);
            order.put("memberName", price.getString("memberName"));
            order.put("memberValidity", price.getIntValue("validity"));
            order.put("memberPrice", cents);
            order.put("couponCash", cents - payCash);
            order.put("couponId", couponId == null ? "" : couponId);
            order.put("payCash", payCash);
            order.put("payFinishTime", "");
            order.put("payWay", "");
            order.put("priceId", price.getString("id"));
            JSONObject data = new JSONObject(true);
            data.put("id", order.getString("orderId"));
            data.put("payCash", payCash);
            return data;
        });
        server.route("/v1/my/member/order/pay", call -> {
            synchronized (server) {
                JSONObject order = WalletArea.pending(call, "MemberRenew", "memberOrderId");
                String payWay = call.require("payWay");
                if (!"WalletPay".equals(payWay)) {
                    order.put("payWay", payWay);
                    return WalletArea.sdkOrder(order, "payWay");
                }
                String couponId = order.getString("couponId");
                JSONObject coupon = couponId.isEmpty() ? null : coupon(call.user, couponId);
                server.payFromWallet(call.user, order.getIntValue("payCash"), call.param("password"), "会员续费");
                if (coupon != null) {
                    coupon.put("status", 0);
                }
                order.put("status", 1);
                order.put("payWay", payWay);
                order.put("payFinishTime", ApiServer.now());
                extend(server, call.user, price(order.getString("priceId"), CENTS));
            }
            return null;
        });
        server.route("/v1/my/member/order/detail", call -> WalletArea.order(call, "MemberRenew", "memberOrderId"));
        server.route("/v1/my/member/order/cannel", call -> WalletArea.cancel(call, "MemberRenew", "memberOrderId"));
        server.route("/v1/my/member/integral/detail", call -> WalletArea.order(call, "IntegralConvert", "integralOrderId"));
        server.route("/v1/my/member/cityer/open/condition", call -> {
            checkCity(server, call.user);
            return null;
        });
        server.route("/v1/my/member/cityer/open", call -> {
            checkCity(server, call.user);
            call.user.info.put("memberName", CITY_PROMOTER);
            return null;
        });
    }

    /** Only a paid member may become a city promoter. */
    private static void checkCity(ApiServer server, ApiServer.User user) {
        if (CITY_PROMOTER.equals(user.info.getString("memberName"))) {
            throw new ApiServer.Fail("您已是城市推广人");
        }
        if (!server.isMember(user)) {
            throw new ApiServer.Fail("付费会员才能成为城市推广人");
        }
    }

    /** The cards of a tier {id, type, price, validity, memberName}; id = tier * 10 + card. */
    private static JSONArray prices(String memberId, int[] amounts) {
        int tier;
        try {
            tier = Integer.parseInt(memberId);
        } catch (NumberFormatException e) {
            tier = 0;
        }
        if (tier < 1 || tier > TIERS.length) {
            throw new ApiServer.Fail("会员类型不存在");
        }
        JSONArray rows = new JSONArray();
        for (int c = 0; c < CARDS.length; c++) {
            JSONObject row = new JSONObject(true);
            row.put("id", String.valueOf(tier * 10 + c));
            row.put("type", CARDS[c]);
            row.put("price", amounts[c] * tier);
            row.put("validity", DAYS[c]);
            row.put("memberName", TIERS[tier - 1]);
            rows.add(row);
        }
        return rows;
    }

    private static JSONObject price(String priceId, int[] amounts) {
        for (Object o : prices(priceId.length() > 1 ? priceId.substring(0, priceId.length() - 1) : "0", amounts)) {
            if (((JSONObject) o).getString("id").equals(priceId)) {
                return (JSONObject) o;
            }
        }
        throw new ApiServer.Fail("价格不存在");
    }

    /** Sets the tier and adds the card's days to the membership (from now when it has lapsed). */
    private static void extend(ApiServer server, ApiServer.User user, JSONObject price) throws java.text.ParseException {
        Calendar expire = Calendar.getInstance();
        if (server.isMember(user)) {
            synchronized (ApiServer.TIME) {
                expire.setTime(ApiServer.TIME.parse(user.info.getString("expire")));
            }
        }
        expire.add(Calendar.DAY_OF_MONTH, price.getIntValue("validity"));
        synchronized (ApiServer.TIME) {
            user.info.put("expire", ApiServer.TIME.format(expire.getTime()));
        }
        user.info.put("memberName", price.getString("memberName"));
    }

    private static synchronized JSONArray coupons(ApiServer.User user) {
        JSONArray coupons = user.info.getJSONArray("coupons");
        return coupons == null ? new JSONArray() : coupons;
    }

    /** The user's usable coupon. */
    private static JSONObject coupon(ApiServer.User user, String couponId) {
        List<Object> all = new ArrayList<>(coupons(user));
        for (Object o : all) {
            JSONObject coupon = (JSONObject) o;
            if (couponId.equals(coupon.getString("id"))) {
                if (coupon.getIntValue("status") != 1) {
                    throw new ApiServer.Fail("该优惠券不可使用");
                }
                return coupon;
            }
        }
        throw new ApiServer.Fail("优惠券不存在");
    }
}
