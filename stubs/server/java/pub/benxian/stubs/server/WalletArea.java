/*
 * Handles the wallet, bill and gift routes on each user's info map, where every order is a row of
 * the user's "bills" array made by addBill. Later routes look an order up again with find by its
 * type and orderId. Through pending, such an order can be paid or cancelled only while its status
 * is 0; paying sets 1 and cancelling sets 2.
 */
package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's API server: the wallet (balance, pay password, top-up,
 * withdrawal, balance log), the bills and the gifts (owned gifts, giving, exchange for money,
 * gift log). A user's orders are their bills: info "bills", one row per order
 * {billType, billTypeDesc, date, cash, status, symbol, orderId} with the order's own fields
 * beside; any area adds its orders with addBill. Top-ups and payments by AliPay or WxPay get an
 * order string for the payment SDK and stay unpaid: those services can't be had here.
 */
final class WalletArea implements ApiServer.Area {

    /** The share of the gifts' value paid out when they are exchanged for money. */
    static final double GIFT_DISCOUNT = 0.8;
    private static final AtomicInteger nextOrder = new AtomicInteger(100001);
    private final AtomicInteger nextLog = new AtomicInteger(1);
    /** uid to the gift log rows {logId, typeRemark, createTime, symbol, giftName, giftCount, nickname, guid}. */
    private final Map<String, List<JSONObject>> giftLogs = new ConcurrentHashMap<>();
    private ApiServer server;

    @Override
    public void register(ApiServer server) {
        this.server = server;
        // ---- wallet ---- (a .../remove route comes before the .../{current} one it would match)
        server.route("/v1/my/set/withdrawal/account/bind", call -> {
            server.checkSmsCode(call.user.info.getString("mobile"), call.param("code"));
            call.user.info.put(call.require("authType"), call.require("account"));
            return null;
        });
        server.route("/v1/my/set/withdrawal/account", call -> {
            JSONObject data = new JSONObject();
            data.put("alipay", call.user.info.getString("alipay"));
            data.put("weixin", call.user.info.getString("weixin"));
            return data;
        });
        server.route("/v1/my/wealth/cash", call -> {
            JSONObject data = new JSONObject();
            data.put("cash", call.user.info.getIntValue("cash"));
            return data;
        });
        server.route("/v1/my/wealth/password/isSet", call -> !ApiServer.isEmpty(call.user.info.getString("payPassword")));
        server.route("/v1/my/wealth/password/set", call -> {
            server.checkSmsCode(call.user.info.getString("mobile"), call.param("code"));
            call.user.info.put("payPassword", call.require("password"));
            return null;
        });
        server.route("/v1/my/wealth/recharge", call -> {
            int cash = positive(call.require("cash"));
            JSONObject order = addBill(call.user, "Recharge", "充值", cash, "+", 0);
            order.put("thirdPayWay", call.require("payWay"));
            order.put("payFinishTime", "");
            return sdkOrder(order, "thirdPayWay");
        });
        server.route("/v1/my/wealth/recharge/order/detail", call -> order(call, "Recharge", "rechargeOrderId"));
        server.route("/v1/my/wealth/recharge/order/pay", call -> {
            JSONObject order = pending(call, "Recharge", "rechargeOrderId");
            order.put("thirdPayWay", call.require("thirdPayWay"));
            return sdkOrder(order, "thirdPayWay");
        });
        server.route("/v1/my/wealth/recharge/order/cancel", call -> cancel(call, "Recharge", "rechargeOrderId"));
        server.route("/v1/my/wealth/withdrawal", call -> {
            int cash = positive(call.require("cash"));
            server.payFromWallet(call.user, cash, call.param("password"), "提现");
            JSONObject order = addBill(call.user, "Withdrawal", "提现", cash, "-", 1);
            int discountCash = cash / 100;
            order.put("discount", 0.01);
            order.put("discountCash", discountCash);
            order.put("arrivalCash", cash - discountCash);
            order.put("thirdPayWay", call.require("payWay"));
            order.put("userAccount", call.require("userAccount"));
            order.put("createTime", order.getString("date"));
            return null;
        });
        server.route("/v1/my/wealth/withdrawal/order/detail", call -> order(call, "Withdrawal", "withdrawalOrderId"));
        server.route("/v1/my/wealth/cash/log/remove", call -> {
            List<JSONObject> log = server.cashLogs.get(call.user.uid);
            String payId = call.require("payId");
            if (log != null) {
                synchronized (server) {
                    log.removeIf(row -> payId.equals(row.getString("payId")));
                }
            }
            return null;
        });
        server.route("/v1/my/wealth/cash/log/{current}", call ->
                ApiServer.page(newestFirst(server.cashLogs.get(call.user.uid)), current(call), 10));

        // ---- bills ----
        server.route("/v1/my/bill/list/remove", call -> {
            find(call.user, call.require("billType"), call.require("orderId")).put("removed", true);
            return null;
        });
        server.route("/v1/my/bill/list/{current}", call -> {
            String status = call.param("status");
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : bills(call.user)) {
                JSONObject bill = (JSONObject) o;
                boolean processing = bill.getIntValue("status") == 0
                        || "Withdrawal".equals(bill.getString("billType")) && bill.getIntValue("status") == 1;
                if (!bill.getBooleanValue("removed")
                        && (ApiServer.isEmpty(status) || processing == "0".equals(status))) {
                    rows.add(bill);
                }
            }
            return ApiServer.page(newestFirst(rows), current(call), 10);
        });

        // ---- gifts (the catalogue /v1/gift is in ApiServer) ----
        server.route("/v1/gift/list", call -> {
            JSONArray gifts = new JSONArray();
            JSONObject owned = owned(call.user);
            for (JSONObject gift : ApiServer.GIFTS) {
                int total = owned.getIntValue(gift.getString("id"));
                if (total > 0) {
                    JSONObject row = new JSONObject(true);
                    row.put("giftId", gift.getIntValue("id"));
                    row.put("giftName", gift.getString("name"));
                    row.put("giftImage", gift.getString("image"));
                    row.put("giftPrice", gift.getIntValue("price"));
                    row.put("giftUnit", gift.getString("unit"));
                    row.put("giftTotal", total);
                    gifts.add(row);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("gifts", gifts);
            data.put("giftDiscount", GIFT_DISCOUNT);
            return data;
        });
        server.route("/v1/gift/convert", call -> {
            JSONArray details = call.json().getJSONArray("details");
            if (details == null || details.isEmpty()) {
                throw new ApiServer.Fail("请选择礼物");
            }
            synchronized (server) {
                JSONObject owned = owned(call.user);
                JSONArray lines = new JSONArray();
                int total = 0;
                for (Object o : details) {
                    JSONObject gift = gift(((JSONObject) o).getString("giftId"));
                    int count = ((JSONObject) o).getIntValue("giftCount");
                    if (count <= 0 || owned.getIntValue(gift.getString("id")) < count) {
                        throw new ApiServer.Fail(gift.getString("name") + "数量不足");
                    }
                    total += count * gift.getIntValue("price");
                    lines.add(line(gift, count));
                }
                for (Object o : lines) {
                    JSONObject line = (JSONObject) o;
                    owned.put(line.getString("giftId"), owned.getIntValue(line.getString("giftId")) - line.getIntValue("giftCount"));
                    giftLog(call.user, "礼物兑换", "-", line, null);
                }
                int cash = (int) Math.round(total * GIFT_DISCOUNT);
                server.credit(call.user, cash, "礼物兑换");
                JSONObject order = addBill(call.user, "GiftConvert", "礼物兑换", cash, "+", 1);
                order.put("detail", lines);
                order.put("giftDiscount", GIFT_DISCOUNT);
                order.put("walletCash", cash);
                order.put("createTime", order.getString("date"));
            }
            return null;
        });
        server.route("/v1/gift/give/order/submit", call -> {
            JSONObject body = call.json();
            ApiServer.User receiver = server.user(body.getString("receiveUid"));
            if (receiver == null || receiver == call.user) {
                throw new ApiServer.Fail("无法赠送给该用户");
            }
            JSONObject gift = gift(body.getString("giftId"));
            int count = body.getIntValue("giftCount");
            if (count <= 0) {
                throw new ApiServer.Fail("请选择礼物");
            }
            JSONArray deatil = new JSONArray();
            deatil.add(line(gift, count));
            JSONObject order = addBill(call.user, "GiftGive", "赠送礼物", count * gift.getIntValue("price"), "-", 0);
            order.put("deatil", deatil);
            order.put("receiveUid", receiver.uid);
            order.put("giveTime", "");
            order.put("payWay", "");
            return order.getString("orderId");
        });
        server.route("/v1/gift/give/order/pay", call -> {
            synchronized (server) {
                JSONObject order = pending(call, "GiftGive", "giveOrderId");
                String payWay = call.require("payWay");
                JSONObject line = order.getJSONArray("deatil").getJSONObject(0);
                String giftId = line.getString("giftId");
                int count = line.getIntValue("giftCount");
                if ("GiftPay".equals(payWay)) {
                    JSONObject owned = owned(call.user);
                    if (owned.getIntValue(giftId) < count) {
                        throw new ApiServer.Fail("道具不足");
                    }
                    owned.put(giftId, owned.getIntValue(giftId) - count);
                } else if ("WalletPay".equals(payWay)) {
                    server.payFromWallet(call.user, order.getIntValue("cash"), call.param("password"), "赠送礼物");
                } else {
                    order.put("payWay", payWay);
                    return sdkOrder(order, "payWay");
                }
                ApiServer.User receiver = server.user(order.getString("receiveUid"));
                JSONObject theirs = owned(receiver);
                theirs.put(giftId, theirs.getIntValue(giftId) + count);
                order.put("status", 1);
                order.put("payWay", payWay);
                order.put("giveTime", ApiServer.now());
                giftLog(call.user, "赠送礼物", "-", line, receiver);
                giftLog(receiver, "收到礼物", "+", line, call.user);
            }
            return null;
        });
        server.route("/v1/gift/give/order/detail", call -> order(call, "GiftGive", "giveOrderId"));
        server.route("/v1/gift/give/order/cannel", call -> cancel(call, "GiftGive", "giveOrderId"));
        server.route("/v1/gift/convert/order/detail", call -> order(call, "GiftConvert", "convertOrderId"));
        server.route("/v1/gift/log/remove", call -> {
            List<JSONObject> log = giftLogs.get(call.user.uid);
            String logId = call.require("logId");
            if (log != null) {
                synchronized (server) {
                    log.removeIf(row -> logId.equals(row.getString("logId")));
                }
            }
            return null;
        });
        server.route("/v1/gift/log/{current}", call ->
                ApiServer.page(newestFirst(giftLogs.get(call.user.uid)), current(call), 10));
    }

    // ---- bills, shared with the other areas ----

    /** The user's bills, oldest first (info "bills"). */
    static synchronized JSONArray bills(ApiServer.User user) {
        JSONArray bills = user.info.getJSONArray("bills");
        if (bills == null) {
            bills = new JSONArray();
            user.info.put("bills", bills);
        }
        return bills;
    }

    /** A new order of the user, listed among their bills; its id is orderId (and id). */
    static synchronized JSONObject addBill(ApiServer.User user, String billType, String billTypeDesc, int cash, String symbol, int status) {
        JSONObject bill = new JSONObject(true);
        String id = String.valueOf(nextOrder.getAndIncrement());
        bill.put("billType", billType);
        bill.put("billTypeDesc", billTypeDesc);
        bill.put("date", ApiServer.now());
        bill.put("cash", cash);
        bill.put("status", status);
        bill.put("symbol", symbol);
        bill.put("orderId", id);
        bill.put("id", id);
        bills(user).add(bill);
        return bill;
    }

    /** The user's order of the type, failing when there is none. */
    static synchronized JSONObject find(ApiServer.User user, String billType, String orderId) {
        for (Object o : bills(user)) {
            JSONObject bill = (JSONObject) o;
            if (bill.getString("orderId").equals(orderId) && bill.getString("billType").equals(billType)) {
                return bill;
            }
        }
        throw new ApiServer.Fail("订单不存在");
    }

    static JSONObject order(ApiServer.Call call, String billType, String idParam) {
        return find(call.user, billType, call.require(idParam));
    }

    /** The order, failing unless it is still unpaid. */
    static JSONObject pending(ApiServer.Call call, String billType, String idParam) {
        JSONObject order = order(call, billType, idParam);
        if (order.getIntValue("status") != 0) {
            throw new ApiServer.Fail("订单已处理");
        }
        return order;
    }

    /** Pending to cancelled. */
    static Object cancel(ApiServer.Call call, String billType, String idParam) {
        pending(call, billType, idParam).put("status", 2);
        return null;
    }

    /** The order string handed to the payment SDK named by the order's field (AliPay or WxPay). */
    static String sdkOrder(JSONObject order, String wayField) {
        String way = order.getString(wayField);
        String no = order.getString("orderId") + "_" + System.currentTimeMillis();
        if ("AliPay".equals(way)) {
            return "app_id=2000000000000000&out_trade_no=" + no + "&total_amount=" + order.getIntValue("cash") / 100.0;
        }
        if ("WxPay".equals(way)) {
            JSONObject pay = new JSONObject(true);
            pay.put("appid", "YOUR_WECHAT_APP_ID");
            pay.put("partnerid", "1000000000");
            pay.put("prepayid", "wx" + no);
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", no);
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("sign", Integer.toHexString(no.hashCode()));
            return pay.toJSONString();
        }
        throw new ApiServer.Fail("不支持的支付方式");
    }

    // ---- helpers ----

    private static int positive(String cents) {
        int value;
        try {
            value = Integer.parseInt(cents);
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) {
            throw new ApiServer.Fail("金额错误");
        }
        return value;
    }

    private static int current(ApiServer.Call call) {
        return Integer.parseInt(call.param("current"));
    }

    private List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> list = new ArrayList<>();
        if (rows != null) {
            synchronized (server) {
                for (JSONObject row : rows) {
                    list.add(0, row);
                }
            }
        }
        return list;
    }

    /** The user's own gifts, id to count (info "gifts"). */
    private static synchronized JSONObject owned(ApiServer.User user) {
        JSONObject gifts = user.info.getJSONObject("gifts");
        if (gifts == null) {
            gifts = new JSONObject();
            user.info.put("gifts", gifts);
        }
        return gifts;
    }

    private static JSONObject gift(String id) {
        for (JSONObject gift : ApiServer.GIFTS) {
            if (gift.getString("id").equals(id)) {
                return gift;
            }
        }
        throw new ApiServer.Fail("礼物不存在");
    }

    private static JSONObject line(JSONObject gift, int count) {
        JSONObject line = new JSONObject(true);
        line.put("giftId", gift.getIntValue("id"));
        line.put("giftName", gift.getString("name"));
        line.put("giftPrice", gift.getIntValue("price"));
        line.put("giftUnit", gift.getString("unit"));
        line.put("giftCount", count);
        line.put("giftSubtotalCash", count * gift.getIntValue("price"));
        return line;
    }

    private void giftLog(ApiServer.User user, String remark, String symbol, JSONObject line, ApiServer.User other) {
        JSONObject row = new JSONObject(true);
        row.put("logId", String.valueOf(nextLog.getAndIncrement()));
        row.put("typeRemark", remark);
        row.put("createTime", ApiServer.now());
        row.put("symbol", symbol);
        row.put("giftName", line.getString("giftName"));
        row.put("giftCount", line.getIntValue("giftCount"));
        row.put("nickname", other == null ? "" : other.info.getString("nickname"));
        row.put("guid", other == null ? "" : other.uid);
        giftLogs.computeIfAbsent(user.uid, k -> new ArrayList<>()).add(row);
    }
}
