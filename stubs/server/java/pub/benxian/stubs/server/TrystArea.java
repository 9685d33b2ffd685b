package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the app's API server: dates (trysts). A tryst is made by its organizer
 * for one or more invitees; each invitee has a record with its own status (DS.. codes), orders,
 * chat, stop request and ratings. Deposits and gifts paid for a date are held by the server until
 * the date ends: success returns the deposits and hands the gifts to the invitee, a cancel or
 * refusal refunds the payers, a stop the other party refuses to forgive gives the applicant's
 * deposit to the other party.
 */
final class TrystArea implements ApiServer.Area {

    /** The meeting types; only the first is open to members without a paid membership. */
    static final String[] TYPE_NAMES = {"普通约会", "多人约会", "我要送礼"};
    static final List<String> BEGIN = Arrays.asList("DS04", "DS05", "DS06", "DS07", "DS08-1", "DS09-1");
    static final List<String> FINISH = Arrays.asList("DS08", "DS09", "DS10", "DS11", "DS16", "DS071");
    static final List<String> REFUSE = Arrays.asList("DS12", "DS13");
    static final List<String> UNACCEPTED = Arrays.asList("DS01", "DS011", "DS02", "DS021", "DS03");
    /** The chat fee of a date, cents. */
    static final int DIALOG_AMOUNT = 500;

    private ApiServer server;
    final Map<String, JSONObject> trysts = new ConcurrentHashMap<>();
    final Map<String, JSONObject> records = new ConcurrentHashMap<>();
    final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final JSONArray comments = new JSONArray();

    @Override
    public void register(ApiServer s) {
        server = s;
        String[][] c = {{"Y", "好评", "准时赴约", "2", "2"}, {"Y", "好评", "相谈甚欢", "3", "3"}, {"M", "中评", "表现一般", "1", "1"},
                {"N", "差评", "迟到很久", "0", "-2"}, {"N", "差评", "态度恶劣", "0", "-3"}, {"W", "举报", "虚假信息", "0", "0"}};
        for (String[] one : c) {
            comments.add(obj("typeCode", one[0], "typeName", one[1], "value", one[2], "trystIntegral", one[3], "inviteeIntegral", one[4]));
        }
        s.route("/v1/tryst/getTrystTypes", call -> types(call.user));
        s.route("/v1/tryst/getTrystTypeSubjects", call -> subjects(call.require("typeCode")));
        s.route("/v1/tryst/getTrystSubjectDurations", call -> {
            String code = call.require("subjectCode");
            return arr(obj("name", "2", "unit", "h", "code", code + "-2h"), obj("name", "4", "unit", "h", "code", code + "-4h"),
                    obj("name", "1", "unit", "d", "code", code + "-1d"));
        });
        s.route("/v1/tryst/getTrystFriends", call -> friends(call));
        s.route("/v1/tryst/createTryst", call -> create(call.user, call.json()));
        s.route("/v1/tryst/getList", call -> list(call.user, call.param("type"), intParam(call, "current")));
        s.route("/v1/tryst/getCreateTrystInfo", call -> summary(mine(tryst(call.require("tid")), call.user), null));
        s.route("/v1/tryst/getSingleTrystInfo", call -> {
            JSONObject rec = record(call.require("id"));
            return summary(mine(tryst(rec.getString("tid")), call.user), rec);
        });
        s.route("/v1/tryst/getTrystOrderInfo", call -> obj("orderCode", pendingOrder(call.user, record(call.require("id")))));
        s.route("/v1/tryst/trystReleaseOrder", call -> release(call.user, tryst(call.json().getString("tid")), null));
        s.route("/v1/tryst/releaseSingleOrder", call -> {
            JSONObject rec = record(call.json().getString("inviteeId"));
            return release(call.user, tryst(rec.getString("tid")), rec);
        });
        s.route("/v1/tryst/thirdPay", call -> pay(call));
        s.route("/v1/tryst/confirmTryst", call -> {
            JSONObject order = order(call.require("orderCode"), call.user);
            if (order.getIntValue("totalCost") != 0) throw new ApiServer.Fail("请先支付押金");
            settle(order, "");
            return null;
        });
        s.route("/v1/tryst/getTrystCount", call -> count(call.user));
        s.route("/v1/tryst/getTrystInfo", call -> detail(party(record(call.require("id")), call.user)));
        s.route("/v1/tryst/trystCancel", call -> {
            JSONObject rec = organizer(record(call.require("id")), call.user);
            end(rec, UNACCEPTED, "DS08");
            return null;
        });
        s.route("/v1/tryst/inviteeCancel", call -> {
            JSONObject rec = invitee(record(call.require("id")), call.user);
            end(rec, Arrays.asList("DS02", "DS021"), "DS13");
            return null;
        });
        s.route("/v1/tryst/trystAccept", call -> {
            JSONObject rec = organizer(record(call.require("id")), call.user);
            if ("Y".equals(call.param("type"))) move(rec, "DS03", "DS04");
            else end(rec, Collections.singletonList("DS03"), "DS12");
            return null;
        });
        s.route("/v1/tryst/modifyTryst", call -> modify(call.user, call.json()));
        s.route("/v1/tryst/trystClock", call -> {
            JSONObject rec = organizer(record(call.json().getString("id")), call.user);
            move(rec, "DS04", "DS06", "DS05", "DS07");
            return null;
        });
        s.route("/v1/tryst/inviteeClock", call -> {
            JSONObject rec = invitee(record(call.json().getString("id")), call.user);
            move(rec, "DS04", "DS05", "DS06", "DS07");
            return null;
        });
        s.route("/v1/tryst/writeDialogAndPush", call -> {
            JSONObject body = call.json();
            JSONObject rec = party(record(body.getString("inviteeId")), call.user);
            if (!"1".equals(rec.getString("canDialog"))) throw new ApiServer.Fail("请先开通沟通");
            String text = body.getString("text");
            if (text == null || text.trim().isEmpty()) throw new ApiServer.Fail("发送内容不能为空");
            rec.getJSONArray("dialogs").add(obj("trystUid", call.user.uid,
                    "textType", call.user.uid.equals(rec.getString("trystUid")) ? "1" : "2", "text", text));
            return null;
        });
        s.route("/v1/tryst/getTrystDialogs", call ->
                ApiServer.page(party(record(call.require("inviteeId")), call.user).getJSONArray("dialogs"), 1, 1000));
        s.route("/v1/tryst/getTrystQRcode", call -> {
            JSONObject rec = organizer(record(call.require("inviteeId")), call.user);
            String plain = obj("trystId", rec.getString("tid"), "trystUid", rec.getString("trystUid"),
                    "inviteeId", rec.getString("id"), "inviteeUid", rec.getString("inviteeUid")).toJSONString();
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("BenXianQ".getBytes(StandardCharsets.UTF_8), "DES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        });
        s.route("/v1/tryst/trystScan", call -> {
            JSONObject body = call.json();
            JSONObject rec = invitee(record(body.getString("inviteeId")), call.user);
            if (!rec.getString("tid").equals(body.getString("trystId")) || !rec.getString("trystUid").equals(body.getString("trystUid"))) {
                throw new ApiServer.Fail("不是本次约会的二维码");
            }
            if (!"DS07".equals(rec.getString("st"))) throw new ApiServer.Fail("双方均到达后才能扫码");
            rec.put("st", "DS071");
            finish(rec, null);
            return null;
        });
        s.route("/v1/tryst/stopInviteeApply", call -> {
            JSONObject rec = party(record(call.require("id")), call.user);
            boolean org = call.user.uid.equals(rec.getString("trystUid"));
            move(rec, BEGIN.subList(0, 4), org ? "DS08-1" : "DS09-1");
            rec.put("stopId", rec.getString("id"));
            rec.put("stopBy", call.user.uid);
            rec.put("stopApplyTime", ApiServer.now());
            return null;
        });
        s.route("/v1/tryst/partyStopInviteeApply", call -> {
            JSONObject rec = party(record(call.require("id")), call.user);
            if (!Arrays.asList("DS08-1", "DS09-1").contains(rec.getString("st")) || call.user.uid.equals(rec.getString("stopBy"))) {
                throw new ApiServer.Fail("没有待处理的中止申请");
            }
            rec.put("st", rec.getString("st").substring(0, 4));
            finish(rec, "Y".equals(call.param("type")) ? null : rec.getString("stopBy"));
            return null;
        });
        s.route("/v1/tryst/getAllComment", call -> comments);
        s.route("/v1/tryst/commentTryst", call -> {
            JSONObject body = call.json();
            JSONObject rec = party(record(body.getString("inviteeId")), call.user);
            if (!Arrays.asList("DS11", "DS071", "DS16").contains(rec.getString("st"))) throw new ApiServer.Fail("约会成功后才能评价");
            JSONObject given = rec.getJSONObject("comments");
            if (given.containsKey(call.user.uid)) throw new ApiServer.Fail("已经评价过了");
            JSONObject comment = null;
            for (int i = 0; i < comments.size(); i++) {
                JSONObject one = comments.getJSONObject(i);
                if (one.getString("value").equals(body.getString("value")) && !"W".equals(one.getString("typeCode"))) comment = one;
            }
            if (comment == null) throw new ApiServer.Fail("请选择评价");
            given.put(call.user.uid, comment);
            points(rec.getString("trystUid"), comment.getIntValue("trystIntegral"));
            points(rec.getString("inviteeUid"), comment.getIntValue("inviteeIntegral"));
            rec.put("st", "DS16");
            JSONObject rated = other(rec, call.user).info;
            rated.put("tryst" + comment.getString("typeCode"), rated.getIntValue("tryst" + comment.getString("typeCode")) + 1);
            return null;
        });
        s.route("/v1/tryst/reportTryst", call -> {
            JSONObject rec = party(record(call.require("id")), call.user);
            synchronized (reports) {
                reports.add(obj("id", rec.getString("id"), "uid", call.user.uid, "typeCode", call.param("typeCode"),
                        "typeName", call.param("typeName"), "value", call.param("value"), "files", call.fileUrls()));
            }
            return null;
        });
        s.route("/v1/tryst/viewTrystComment", call -> {
            JSONObject rec = party(record(call.require("id")), call.user);
            return rec.getJSONObject("comments").getJSONObject(other(rec, call.user).uid);
        });
        s.route("/v1/tryst/createDialogOrder", call -> {
            JSONObject rec = organizer(record(call.require("id")), call.user);
            if ("1".equals(rec.getString("canDialog"))) throw new ApiServer.Fail("沟通已开通");
            JSONObject order = newOrder("TrystDialog", call.user, DIALOG_AMOUNT, rec);
            return order.getString("orderCode");
        });
        s.route("/v1/tryst/payDialogOrder", call -> {
            JSONObject order = order(call.require("dialogOrderId"), call.user);
            String code = payOrder(call.user, order, call.param("payWay"), call.param("password"));
            if (code != null) return code;
            settle(order, call.param("payWay"));
            return null;
        });
        s.route("/v1/tryst/delTryst", call -> {
            party(record(call.require("id")), call.user).getJSONArray("hiddenFor").add(call.user.uid);
            return null;
        });
        s.route("/v1/tryst/topMyTryst", call -> {
            String id = call.require("id");
            JSONObject target = trysts.containsKey(id) ? mine(tryst(id), call.user) : organizer(record(id), call.user);
            target.put("top", System.nanoTime());
            return null;
        });
        s.route("/v1/tryst/topTryst", call -> {
            invitee(record(call.require("id")), call.user).put("inviteeTop", System.nanoTime());
            return null;
        });
        s.route("/v1/tryst/trystBill", call -> order(call.require("orderCode"), call.user));
        s.route("/v1/tryst/getTrystAllInfo", call -> {
            JSONObject t = mine(tryst(call.require("id")), call.user);
            JSONObject data = detail(records(t).get(0));
            JSONArray list = new JSONArray();
            for (JSONObject rec : records(t)) list.add(row(rec));
            data.put("inviteeList", list);
            return data;
        });
        s.route("/v1/tryst/trystAllCancel", call -> {
            for (JSONObject rec : records(mine(tryst(call.require("id")), call.user))) {
                if (UNACCEPTED.subList(0, 4).contains(rec.getString("st"))) end(rec, UNACCEPTED, "DS08");
            }
            return null;
        });
        s.route("/v1/tryst/delMyTryst", call -> {
            mine(tryst(call.require("id")), call.user).put("hidden", true);
            return null;
        });
        s.route("/v1/my/set/istryst", call -> {
            ApiServer.User target = server.user(call.require("uid"));
            JSONObject secret = target == null ? null : target.info.getJSONObject("secret");
            if (target == null || target == call.user || secret != null && "on".equals(secret.getString("1"))) {
                throw new ApiServer.Fail("对方不可约");
            }
            return null;
        });
    }

    // ---- types and candidates ----

    private JSONArray types(ApiServer.User user) {
        JSONArray types = new JSONArray();
        for (int i = 0; i < (server.isMember(user) ? TYPE_NAMES.length : 1); i++) {
            int most = i == 1 ? 5 : 1;
            types.add(obj("name", TYPE_NAMES[i], "code", "T0" + (i + 1), "timeMinutes", 60, "setDuration", "1", "setSubject", "1",
                    "setAddress", "1", "setPayType", 1, "setTrystDeposit", i == 2 ? "0" : "1", "setInviteeDeposit", i == 0 ? "1" : "0",
                    "setGift", i == 1 ? "0" : "1", "inviteeNumber", most, "trystNumber", most, "limitNumber", most,
                    "inviteeNumberSymbol", "<=", "trystNumberSymbol", "<=", "sysTime", ApiServer.now()));
        }
        return types;
    }

    private JSONObject type(String code) {
        int i = Arrays.asList("T01", "T02", "T03").indexOf(code);
        if (i < 0) throw new ApiServer.Fail("约会类型不存在");
        return obj("index", i, "most", i == 1 ? 5 : 1);
    }

    private static JSONArray subjects(String typeCode) {
        String[] names = {"吃饭", "看电影", "喝咖啡"};
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            list.add(obj("name", names[i], "code", typeCode + "-S" + (i + 1), "trystDepositLower", 5000 * (i + 1),
                    "trystDepositUpper", 5000 * (i + 3), "inviteeDepositLower", 5000, "inviteeDepositUpper", 5000 * (i + 2)));
        }
        return list;
    }

    private JSONObject friends(ApiServer.Call call) {
        List<JSONObject> rows = new ArrayList<>();
        for (ApiServer.User u : server.users()) {
            if (u == call.user) continue;
            JSONObject card = obj("uid", u.uid, "distance", "", "isMyself", false, "isConcern", false, "favorable", 0);
            for (String key : new String[]{"nickname", "headImageUrl", "gender", "age", "occupation", "introduce", "region",
                    "searchFriendType", "searchFriendTheme"}) {
                card.put(key, u.info.getString(key) == null ? "" : u.info.getString(key));
            }
            rows.add(card);
        }
        rows.sort(Comparator.comparing((JSONObject r) -> Integer.parseInt(r.getString("uid"))).reversed());
        return ApiServer.page(rows, intParam(call, "current"), 10);
    }

    // ---- creating and paying ----

    private JSONObject create(ApiServer.User user, JSONObject m) {
        JSONObject type = type(m.getString("typeCode"));
        if (type.getIntValue("index") > 0 && !server.isMember(user)) throw new ApiServer.Fail("付费会员才能发布此类约会");
        JSONArray invitees = m.getJSONArray("inviteeList");
        if (invitees == null || invitees.isEmpty()) throw new ApiServer.Fail("请添加被约方");
        if (invitees.size() > type.getIntValue("most")) throw new ApiServer.Fail("最多邀请" + type.getIntValue("most") + "人");
        try {
            synchronized (ApiServer.class) {
                if (ApiServer.TIME.parse(m.getString("trystTime")).getTime() < System.currentTimeMillis()) {
                    throw new ApiServer.Fail("约会时间已过");
                }
            }
        } catch (java.text.ParseException | NullPointerException e) {
            throw new ApiServer.Fail("约会时间格式错误");
        }
        JSONArray gifts = m.getJSONArray("giftDtos");
        JSONObject gift = gifts == null || gifts.isEmpty() ? null : gifts.getJSONObject(0);
        if (gift != null) {
            JSONObject item = null;
            for (JSONObject g : ApiServer.GIFTS) if (g.getString("id").equals(gift.getString("giftCode"))) item = g;
            if (item == null || gift.getIntValue("giftNumber") < 1) throw new ApiServer.Fail("礼物不存在");
            gift.put("giftPrice", item.getIntValue("price"));
        }
        JSONObject t = new JSONObject(true);
        t.putAll(m);
        String tid = String.valueOf(nextId.getAndIncrement());
        t.put("tid", tid);
        t.put("uid", user.uid);
        t.put("gift", gift);
        t.put("seq", System.nanoTime());
        t.put("records", new JSONArray());
        trysts.put(tid, t);
        for (int i = 0; i < invitees.size(); i++) {
            JSONObject inv = invitees.getJSONObject(i);
            ApiServer.User who = server.user(inv.getString("inviteeId"));
            if (who == null || who == user) throw new ApiServer.Fail("被约方不存在");
            JSONObject rec = obj("id", String.valueOf(nextId.getAndIncrement()), "tid", tid, "trystUid", user.uid,
                    "inviteeUid", who.uid, "st", "DS01", "seq", System.nanoTime(), "canDialog", "0", "dialogs", new JSONArray(),
                    "comments", new JSONObject(), "hiddenFor", new JSONArray(), "stopId", "", "stopApplyTime", "", "held", new JSONObject());
            for (String key : new String[]{"subject", "subjectCode", "duration", "durationCode", "trystTime", "address", "addressXy", "inviteeDeposit"}) {
                rec.put(key, m.getString(key));
            }
            records.put(rec.getString("id"), rec);
            t.getJSONArray("records").add(rec.getString("id"));
        }
        return summary(t, null);
    }

    /** The order summary of the whole tryst (rec null) or of one record. */
    private JSONObject summary(JSONObject t, JSONObject rec) {
        int n = rec != null ? 1 : t.getJSONArray("records").size();
        JSONObject gift = t.getJSONObject("gift");
        int deposit = t.getIntValue("trystDeposit");
        int buy = gift == null ? 0 : gift.getIntValue("giftNumber") * n;
        int giftCost = gift == null ? 0 : buy * gift.getIntValue("giftPrice");
        return obj("trystId", t.getString("tid"), "inviteeId", rec == null ? "" : rec.getString("id"), "totalCost", deposit * n + giftCost,
                "trystDeposit", deposit, "trystNumber", n, "giftId", gift == null ? "" : gift.getString("giftCode"),
                "giftName", gift == null ? "" : gift.getString("giftName"), "giftNumber", gift == null ? 0 : gift.getIntValue("giftNumber"),
                "giftPrice", gift == null ? 0 : gift.getIntValue("giftPrice"), "giftCost", giftCost, "giftBuyNumber", buy);
    }

    /** trystReleaseOrder / releaseSingleOrder: the organizer confirms; a free order sends the date at once. */
    private Object release(ApiServer.User user, JSONObject t, JSONObject rec) {
        mine(t, user);
        List<JSONObject> recs = new ArrayList<>();
        for (JSONObject r : rec != null ? Collections.singletonList(rec) : records(t)) {
            if ("DS01".equals(r.getString("st"))) recs.add(r);
        }
        if (recs.isEmpty()) throw new ApiServer.Fail("订单已确认");
        JSONObject sum = summary(t, rec);
        JSONObject order = newOrder("TrystReleaseOrder", user, sum.getIntValue("totalCost"), recs.toArray(new JSONObject[0]));
        order.putAll(obj("giftName", sum.getString("giftName"), "giftNumber", sum.getIntValue("giftBuyNumber"),
                "giftPrice", sum.getIntValue("giftPrice"), "trystDeposit", sum.getIntValue("trystDeposit")));
        for (JSONObject r : recs) r.put("st", "DS011");
        if (order.getIntValue("totalCost") == 0) settle(order, "");
        return obj("orderCode", order.getString("orderCode"));
    }

    private JSONObject newOrder(String type, ApiServer.User user, int cost, JSONObject... recs) {
        JSONArray ids = new JSONArray();
        for (JSONObject r : recs) ids.add(r.getString("id"));
        String code = type.substring(5, 7).toUpperCase() + System.nanoTime();
        JSONObject order = obj("orderCode", code, "type", type, "uid", user.uid, "totalCost", cost, "records", ids,
                "paid", false, "orderTime", ApiServer.now(), "payType", "");
        for (JSONObject r : recs) r.put("order" + type, code);
        orders.put(code, order);
        // the user's bill row for it (wallet area), opened by its orderCode
        WalletArea.addBill(user, type, remark(type), cost, "-", 0).put("orderId", code);
        return order;
    }

    /** The record's order waiting for this user's payment, made on demand for the invitee's acceptance. */
    private String pendingOrder(ApiServer.User user, JSONObject rec) {
        party(rec, user);
        if (user.uid.equals(rec.getString("trystUid"))) {
            if (!"DS011".equals(rec.getString("st"))) throw new ApiServer.Fail("没有待支付的订单");
            return rec.getString("orderTrystReleaseOrder");
        }
        if (!Arrays.asList("DS02", "DS021").contains(rec.getString("st"))) throw new ApiServer.Fail("没有待支付的订单");
        String code = rec.getString("orderTrystAcceptOrder");
        if (code == null || orders.get(code).getBooleanValue("paid")) {
            JSONObject order = newOrder("TrystAcceptOrder", user, rec.getIntValue("inviteeDeposit"), rec);
            order.put("trystDeposit", rec.getIntValue("inviteeDeposit"));
            code = order.getString("orderCode");
        }
        return code;
    }

    private Object pay(ApiServer.Call call) {
        JSONObject order;
        if (!ApiServer.isEmpty(call.param("orderCode"))) {
            order = order(call.param("orderCode"), call.user);
        } else {
            JSONObject t = mine(tryst(call.require("trystId")), call.user);
            order = null;
            for (JSONObject r : records(t)) {
                if ("DS011".equals(r.getString("st"))) order = orders.get(r.getString("orderTrystReleaseOrder"));
            }
            if (order == null) throw new ApiServer.Fail("没有待支付的订单");
        }
        String code = payOrder(call.user, order, call.param("payWay"), call.param("walletPassword"));
        if (code != null) return code;
        settle(order, call.param("payWay"));
        return null;
    }

    /** Pays from the wallet, or returns the order string for the Alipay / WeChat Pay SDK (the order stays unpaid). */
    private String payOrder(ApiServer.User user, JSONObject order, String payWay, String password) {
        if (order.getBooleanValue("paid")) throw new ApiServer.Fail("订单已支付");
        if ("AliPay".equals(payWay) || "WxPay".equals(payWay)) {
            // The returned text is only the pay way, order code and amount joined by colons, not a
            // signed order string of the kind the Alipay and WeChat Pay SDKs take, and nothing
            // here ever marks such an order paid afterwards.
            return payWay + ":" + order.getString("orderCode") + ":" + order.getIntValue("totalCost");
        }
        if (!"WalletPay".equals(payWay)) throw new ApiServer.Fail("不支持的支付方式");
        server.payFromWallet(user, order.getIntValue("totalCost"), password, remark(order.getString("type")));
        return null;
    }

    private static String remark(String type) {
        switch (type) {
            case "TrystReleaseOrder": return "发布约会";
            case "TrystAcceptOrder": return "应约押金";
            case "TrystDialog": return "约会沟通费";
            default: return "约会结算";
        }
    }

    /** A paid (or free) order takes effect on its records. */
    private synchronized void settle(JSONObject order, String payWay) {
        if (order.getBooleanValue("paid")) throw new ApiServer.Fail("订单已支付");
        order.put("paid", true);
        order.put("payType", "WalletPay".equals(payWay) ? "余额支付" : "");
        for (Object bill : WalletArea.bills(server.user(order.getString("uid")))) {
            if (order.getString("orderCode").equals(((JSONObject) bill).getString("orderId"))) ((JSONObject) bill).put("status", 1);
        }
        int share = order.getIntValue("totalCost") / order.getJSONArray("records").size();
        for (Object id : order.getJSONArray("records")) {
            JSONObject rec = records.get(id.toString());
            switch (order.getString("type")) {
                case "TrystReleaseOrder":
                    move(rec, "DS011", "DS02");
                    rec.getJSONObject("held").put(rec.getString("trystUid"), share);
                    break;
                case "TrystAcceptOrder":
                    move(rec, "DS02", "DS04", "DS021", "DS03");
                    rec.getJSONObject("held").put(rec.getString("inviteeUid"), share);
                    break;
                default:
                    rec.put("canDialog", "1");
            }
        }
    }

    // ---- the date's course ----

    private Object modify(ApiServer.User user, JSONObject m) {
        JSONObject rec = invitee(record(m.getString("inviteeId")), user);
        JSONObject t = tryst(rec.getString("tid"));
        if (!"DS02".equals(rec.getString("st"))) throw new ApiServer.Fail("当前状态不能修改");
        String[][] fields = {{"subjectAlter", "subject", "subjectCode", "duration", "durationCode"}, {"trystTimeAlter", "trystTime"},
                {"addressAlter", "address", "addressXy"}, {"inviteeDepositAlter", "inviteeDeposit"}};
        boolean changed = false;
        for (String[] group : fields) {
            boolean differs = false;
            for (int i = 1; i < group.length; i++) {
                differs |= m.getString(group[i]) != null && !m.getString(group[i]).equals(rec.getString(group[i]));
            }
            if (!differs) continue;
            if (!"1".equals(t.getString(group[0]))) throw new ApiServer.Fail("对方不允许修改此项");
            for (int i = 1; i < group.length; i++) rec.put(group[i], m.getString(group[i]));
            rec.put(group[0], "1");
            changed = true;
        }
        if (!changed) throw new ApiServer.Fail("没有修改内容");
        rec.put("st", "DS021");
        return null;
    }

    /** Moves the record along pairs (from, to); fails when its status is none of the froms. */
    private static void move(JSONObject rec, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i].equals(rec.getString("st"))) {
                rec.put("st", pairs[i + 1]);
                return;
            }
        }
        throw new ApiServer.Fail("当前约会状态不能进行此操作");
    }

    private static void move(JSONObject rec, List<String> from, String to) {
        if (!from.contains(rec.getString("st"))) throw new ApiServer.Fail("当前约会状态不能进行此操作");
        rec.put("st", to);
    }

    /** Ends a date that did not take place: refunds what each side paid. */
    private void end(JSONObject rec, List<String> from, String to) {
        move(rec, from, to);
        finish(rec, null);
    }

    /** Hands back what the record holds; the forfeiter's deposit goes to the other side; gifts go to the invitee on success. */
    private synchronized void finish(JSONObject rec, String forfeiter) {
        boolean success = "DS071".equals(rec.getString("st"));
        JSONObject t = tryst(rec.getString("tid"));
        JSONObject gift = t.getJSONObject("gift");
        JSONObject held = rec.getJSONObject("held");
        for (String uid : new ArrayList<>(held.keySet())) {
            int cents = held.getIntValue(uid);
            if (uid.equals(rec.getString("trystUid")) && gift != null && success) {
                cents -= gift.getIntValue("giftNumber") * gift.getIntValue("giftPrice");
                ApiServer.User invitee = server.user(rec.getString("inviteeUid"));
                JSONObject own = invitee.info.getJSONObject("gifts") == null ? new JSONObject() : invitee.info.getJSONObject("gifts");
                own.put(gift.getString("giftCode"), own.getIntValue(gift.getString("giftCode")) + gift.getIntValue("giftNumber"));
                invitee.info.put("gifts", own);
            }
            String to = uid.equals(forfeiter) ? (uid.equals(rec.getString("trystUid")) ? rec.getString("inviteeUid") : rec.getString("trystUid")) : uid;
            if (cents > 0) {
                server.credit(server.user(to), cents, success ? "约会结算" : "约会退款");
                JSONObject bill = newOrder("TrystBalance", server.user(to), cents, rec);
                bill.putAll(obj("paid", true, "payType", "余额", "giftName", gift == null ? "" : gift.getString("giftName"),
                        "giftNumber", gift == null ? 0 : gift.getIntValue("giftNumber")));
                WalletArea.find(server.user(to), "TrystBalance", bill.getString("orderCode")).putAll(obj("status", 1, "symbol", "+"));
            }
            held.remove(uid);
        }
    }

    private void points(String uid, int add) {
        ApiServer.User u = server.user(uid);
        u.info.put("trystPoints", u.info.getIntValue("trystPoints") + add);
    }

    private JSONObject count(ApiServer.User user) {
        int organized = 0, invited = 0, finished = 0, refused = 0;
        for (JSONObject t : trysts.values()) if (t.getString("uid").equals(user.uid)) organized++;
        for (JSONObject rec : records.values()) {
            if (user.uid.equals(rec.getString("inviteeUid")) && !rec.getString("st").startsWith("DS01")) invited++;
            if (user.uid.equals(rec.getString("inviteeUid")) || user.uid.equals(rec.getString("trystUid"))) {
                if (FINISH.contains(rec.getString("st"))) finished++;
                if (REFUSE.contains(rec.getString("st"))) refused++;
            }
        }
        return obj("points", user.info.getIntValue("trystPoints"), "tryst", organized, "invitee", invited, "finish", finished,
                "refuse", refused, "good", user.info.getIntValue("trystY"), "middle", user.info.getIntValue("trystM"),
                "bad", user.info.getIntValue("trystN"));
    }

    // ---- lists and details ----

    private JSONObject list(ApiServer.User user, String type, int current) {
        List<JSONObject> rows = new ArrayList<>();
        if ("tryst".equals(type)) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject t : trysts.values()) if (t.getString("uid").equals(user.uid) && !t.getBooleanValue("hidden")) mine.add(t);
            mine.sort(Comparator.comparing((JSONObject t) -> t.getLongValue("top")).thenComparing(t -> t.getLongValue("seq")).reversed());
            for (JSONObject t : mine) rows.add(trystRow(t));
            return ApiServer.page(rows, current, 10);
        }
        List<JSONObject> recs = new ArrayList<>();
        for (JSONObject rec : records.values()) {
            boolean org = user.uid.equals(rec.getString("trystUid"));
            boolean inv = user.uid.equals(rec.getString("inviteeUid")) && !rec.getString("st").startsWith("DS01");
            String st = rec.getString("st");
            if ((!org && !inv) || rec.getJSONArray("hiddenFor").contains(user.uid)) continue;
            if ("invitee".equals(type) && !inv || "begin".equals(type) && !BEGIN.contains(st)
                    || "finish".equals(type) && !FINISH.contains(st) || "refuse".equals(type) && !REFUSE.contains(st)) continue;
            recs.add(rec);
        }
        recs.sort(Comparator.comparing((JSONObject r) -> r.getLongValue(user.uid.equals(r.getString("trystUid")) ? "top" : "inviteeTop"))
                .thenComparing(r -> r.getLongValue("seq")).reversed());
        for (JSONObject rec : recs) rows.add(row(rec));
        return ApiServer.page(rows, current, 10);
    }

    private JSONObject row(JSONObject rec) {
        JSONObject t = tryst(rec.getString("tid"));
        ApiServer.User org = server.user(rec.getString("trystUid"));
        ApiServer.User inv = server.user(rec.getString("inviteeUid"));
        JSONObject dto = JSON.parseObject(JSON.toJSONString(t));
        dto.remove("records");
        dto.put("trystDeposit", t.getIntValue("trystDeposit"));
        dto.put("inviteeDeposit", rec.getIntValue("inviteeDeposit"));
        return obj("id", rec.getString("id"), "tid", rec.getString("tid"), "trystId", org.uid, "inviteeId", inv.uid,
                "st", rec.getString("st"), "type", t.getString("type"), "sb", rec.getString("subject"), "trystTime", rec.getString("trystTime"),
                "inviteeName", inv.info.getString("nickname"), "inviteeHeadImageUrl", inv.info.getString("headImageUrl"),
                "trystName", org.info.getString("nickname"), "trystHeadImageUrl", org.info.getString("headImageUrl"),
                "trystInfoDto", dto.toJSONString());
    }

    private JSONObject trystRow(JSONObject t) {
        JSONArray list = new JSONArray();
        int accepted = 0;
        for (JSONObject rec : records(t)) {
            list.add(obj("id", rec.getString("id"), "st", rec.getString("st"), "trystId", t.getString("uid"),
                    "inviteeId", rec.getString("inviteeUid"), "inviteeHeadImageUrl", server.user(rec.getString("inviteeUid")).info.getString("headImageUrl")));
            if (!UNACCEPTED.contains(rec.getString("st")) && !REFUSE.contains(rec.getString("st"))) accepted++;
        }
        return obj("tid", t.getString("tid"), "inviteeId", t.getString("tid"), "type", t.getString("type"), "sb", t.getString("subject"),
                "trystTime", t.getString("trystTime"), "limitNumber", t.getString("limitNumber"), "trystNumber", list.size(),
                "inviteeNumber", accepted, "trystInfoDto", obj("inviteeList", list).toJSONString());
    }

    private JSONObject detail(JSONObject rec) {
        JSONObject t = tryst(rec.getString("tid"));
        ApiServer.User org = server.user(rec.getString("trystUid"));
        ApiServer.User inv = server.user(rec.getString("inviteeUid"));
        JSONArray gifts = new JSONArray();
        if (t.getJSONObject("gift") != null) {
            gifts.add(obj("giftName", t.getJSONObject("gift").getString("giftName"), "giftNumber", t.getJSONObject("gift").getString("giftNumber")));
        }
        JSONObject d = obj("inviteeId", rec.getString("id"), "trystId", rec.getString("tid"), "inviteeUid", inv.uid,
                "inviteeName", inv.info.getString("nickname"), "inviteeUrl", inv.info.getString("headImageUrl"), "trystUid", org.uid,
                "trystName", org.info.getString("nickname"), "trystUrl", org.info.getString("headImageUrl"), "status", rec.getString("st"),
                "type", t.getString("type"), "typeCode", t.getString("typeCode"), "payType", t.getString("payType"),
                "limitNumber", t.getString("limitNumber"), "trystDeposit", t.getIntValue("trystDeposit"), "giftDtos", gifts.isEmpty() ? "" : gifts,
                "canDialog", rec.getString("canDialog"), "dialogAmount", DIALOG_AMOUNT,
                "dialogConfirm", "支付沟通费" + (DIALOG_AMOUNT / 100) + "元,开通与对方的约会聊天", "stopId", rec.getString("stopId"),
                "stopApplyTime", rec.getString("stopApplyTime"));
        for (String key : new String[]{"subject", "subjectCode", "duration", "durationCode", "trystTime", "address", "addressXy"}) {
            d.put(key, rec.getString(key));
        }
        d.put("inviteeDeposit", rec.getIntValue("inviteeDeposit"));
        for (String key : new String[]{"subject", "duration", "trystTime", "address", "inviteeDeposit"}) {
            d.put(key + "IsAlter", t.getString(key + "Alter"));
            d.put(key + "Alter", rec.getString(key + "Alter") == null ? "0" : rec.getString(key + "Alter"));
        }
        return d;
    }

    // ---- look-ups ----

    private JSONObject tryst(String tid) {
        JSONObject t = tid == null ? null : trysts.get(tid);
        if (t == null) throw new ApiServer.Fail("约会不存在");
        return t;
    }

    private JSONObject record(String id) {
        JSONObject rec = id == null ? null : records.get(id);
        if (rec == null) throw new ApiServer.Fail("约会不存在");
        return rec;
    }

    private List<JSONObject> records(JSONObject t) {
        List<JSONObject> list = new ArrayList<>();
        for (Object id : t.getJSONArray("records")) list.add(records.get(id.toString()));
        return list;
    }

    private JSONObject order(String code, ApiServer.User user) {
        JSONObject order = orders.get(code);
        if (order == null || !order.getString("uid").equals(user.uid)) throw new ApiServer.Fail("订单不存在");
        return order;
    }

    private static JSONObject mine(JSONObject t, ApiServer.User user) {
        if (!t.getString("uid").equals(user.uid)) throw new ApiServer.Fail("不是你发起的约会");
        return t;
    }

    private static JSONObject organizer(JSONObject rec, ApiServer.User user) {
        if (!rec.getString("trystUid").equals(user.uid)) throw new ApiServer.Fail("不是你发起的约会");
        return rec;
    }

    private static JSONObject invitee(JSONObject rec, ApiServer.User user) {
        if (!rec.getString("inviteeUid").equals(user.uid) || rec.getString("st").startsWith("DS01")) throw new ApiServer.Fail("不是你的约会");
        return rec;
    }

    private static JSONObject party(JSONObject rec, ApiServer.User user) {
        return rec.getString("trystUid").equals(user.uid) ? rec : invitee(rec, user);
    }

    private ApiServer.User other(JSONObject rec, ApiServer.User user) {
        return server.user(user.uid.equals(rec.getString("trystUid")) ? rec.getString("inviteeUid") : rec.getString("trystUid"));
    }

    private static int intParam(ApiServer.Call call, String name) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONArray arr(Object... items) {
        return new JSONArray(Arrays.asList(items));
    }
}
