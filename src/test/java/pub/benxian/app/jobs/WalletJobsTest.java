/*
 * Drives the wallet screens and the payment API behind them from end to end. Each test signs users
 * in and seeds their state directly in the stub server's user info: cash in cents, gifts keyed by
 * gift id, coupons, bills and points. It then runs activities under Robolectric and asserts on
 * both the rendered text and the server-side state. The helpers at the bottom are shared. api
 * posts straight to the stub server with a token to set up or probe orders, while rows, text and
 * fragmentRows flatten visible view trees into newline-separated strings for the assertions to
 * search. Asynchronous loads are awaited with idleUntil predicates on the expected text.
 */
package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.view.activity.*;
import pub.benxian.app.view.fragment.*;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.stubs.server.ApiServer;

/** The wallet, top-up and withdrawal, the pay password, gifts, membership and bills. */
public class WalletJobsTest extends AppTest {

    /**
     * Cash is kept in cents, so crediting 12345 and then 500 must render as 128.45 on the wealth
     * screen. The two ledgers are checked on the detail screen this opens.
     */
    @Test
    public void walletShowsBalanceOwnedGiftsAndBothLedgers() {
        // The giver signs in first, so that uid is the one signed in last and the screens act as
        // the receiver.
        String giver = signIn("18813000002");
        String uid = signIn("18813000001");
        ApiServer.User me = server().user(uid);
        server().credit(me, 12345, "充值");
        server().credit(me, 500, "活动奖励");
        // Seeds owned gifts by id: three of gift 2 and two of gift 4. The API gifts below then add
        // four of gift 1 and one of gift 3.
        me.info.put("gifts", JSONObject.parseObject("{\"2\":3,\"4\":2}"));
        giveThroughApi(giver, uid, 1, 4);
        giveThroughApi(giver, uid, 3, 1);

        MyWealthActivity wealth = Robolectric.buildActivity(MyWealthActivity.class).setup().get();
        // Waits on both the balance and the last gift to arrive, because the list and the balance
        // load separately.
        idleUntil(() -> texts(wealth).contains("128.45") && rows(wealth.findViewById(R.id.my_wealth_gift_list)).contains("蓝色妖姬"));
        String gifts = rows(wealth.findViewById(R.id.my_wealth_gift_list));
        // Each gift row renders as name and count on separate lines. Gift 1 shows 4, gift 2 shows
        // 3 and gift 4 shows 2.
        assertTrue(gifts, gifts.contains("糖果\n4") && gifts.contains("红玫瑰\n3") && gifts.contains("巧克力\n2"));

        wealth.findViewById(R.id.my_wealth_obvious).performClick();
        Intent next = shadowOf(wealth).getNextStartedActivity();
        assertEquals(ObviousActivity.class.getName(), next.getComponent().getClassName());
        ObviousActivity obvious = Robolectric.buildActivity(ObviousActivity.class, next).setup().get();
        idleUntil(() -> fragmentRows(obvious, ObviousBalanceFragment.class).contains("活动奖励") && fragmentRows(obvious, ObviousGiftFragment.class).contains("糖果"));
        String balance = fragmentRows(obvious, ObviousBalanceFragment.class);
        // The newer credit, the 500-cent reward, must be listed above the earlier 12345-cent
        // top-up.
        assertTrue(balance, balance.indexOf("活动奖励\n") < balance.indexOf("充值\n"));
        assertTrue(balance, balance.contains("+ ￥5.00") && balance.contains("+ ￥123.45"));
        String received = fragmentRows(obvious, ObviousGiftFragment.class);
        assertTrue(received, received.contains("+ 蓝色妖姬x1") && received.contains("+ 糖果x4"));
    }

    /**
     * Walks the membership purchase from plan choice through coupon pick to wallet payment. The
     * quarter card at ￥160 with an 80% coupon gives ￥128.00, and 20000 − 12800 leaves 7200 cents.
     */
    @Test
    public void buyASeniorMembershipWithACouponPaidFromTheWallet() {
        ApiServer.User me = server().user(signIn("18813000003"));
        server().credit(me, 20000, "充值");
        me.info.put("payPassword", PAY_PASSWORD);
        // Two coupons are seeded. c1 has status 1 and an end date far ahead; c2 has status 0, and
        // the dialog must refuse it.
        me.info.put("coupons", JSONArray.parseArray("[{id:'c1',couponName:'八折券',couponDiscount:0.8,couponEndTime:'2099-01-01',status:1},"
                + "{id:'c2',couponName:'已用券',couponDiscount:0.5,status:0}]"));

        BuyMemberActivity buy = Robolectric.buildActivity(BuyMemberActivity.class).setup().get();
        idleUntil(() -> texts(buy).contains("至尊会员") && texts(buy).contains("月卡"));
        assertTrue(texts(buy), texts(buy).contains("初级会员") && texts(buy).contains("￥30"));
        buy.findViewById(R.id.buy_menber_senior_layout).performClick();
        idleUntil(() -> fragment(buy, BuySeniorMemberFragment.class) != null && texts(buy).contains("￥160"));
        View senior = fragment(buy, BuySeniorMemberFragment.class).getView();
        // Position 1 of the senior plan recycler is the quarter card. It is bound by hand because
        // the recycler is not laid out in the test.
        RecyclerView.ViewHolder quarter = bind(senior.findViewById(R.id.buy_member_rv), 1);
        assertTrue(text(quarter.itemView), text(quarter.itemView).contains("季卡\n￥160\n/90天"));
        quarter.itemView.findViewById(R.id.item_buy_gb_layout).performClick();
        senior.findViewById(R.id.buy_member_btn).performClick();
        Intent next = shadowOf(buy).getNextStartedActivity();
        assertEquals(MemberOrderActivity.class.getName(), next.getComponent().getClassName());

        MemberOrderActivity order = Robolectric.buildActivity(MemberOrderActivity.class, next).setup().get();
        idleUntil(() -> texts(order).contains("选择优惠券"));
        // The order screen issues further requests after its title appears, and they must finish
        // before the coupon layout is clicked.
        awaitAnswers();
        order.findViewById(R.id.member_order_discount_layout).performClick();
        Dialog coupons = ShadowDialog.getLatestDialog();
        String couponRows = rows(coupons.findViewById(R.id.dialog_coupon_list));
        assertTrue(couponRows, couponRows.contains("八折券") && couponRows.contains("已用券"));
        // Clicking the status-0 coupon must only toast, leaving the selection so that the valid
        // one can be picked next.
        rowView(coupons.findViewById(R.id.dialog_coupon_list), 1).findViewById(R.id.item_dialog_coupon_layout).performClick();
        assertEquals("该优惠券不可使用", ShadowToast.getTextOfLatestToast());
        rowView(coupons.findViewById(R.id.dialog_coupon_list), 0).findViewById(R.id.item_dialog_coupon_layout).performClick();
        coupons.findViewById(R.id.dialog_coupon_sure).performClick();
        assertTrue(texts(order), texts(order).contains("实际支付: ￥128.00"));

        order.findViewById(R.id.member_order_btn).performClick();
        View pay = awaitPopup();
        // The popup shows the discounted total and the wallet balance of 20000 cents as ￥200.00.
        assertTrue(text(pay), text(pay).contains("支付￥128.00") && text(pay).contains("余额支付 (￥200.00)"));
        payWithPassword(pay, R.id.pop_pay_balance_layout, "123456");
        idleUntil(() -> order.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The order screen finishes with result code 1002 once payment succeeds.
        assertEquals(1002, shadowOf(order).getResultCode());
        assertEquals("高级会员", me.info.getString("memberName"));
        assertEquals(7200, me.info.getIntValue("cash"));
    }

    /**
     * Trades 600 of 1000 points for a primary card. The same intent is reused for a second order,
     * which must fail because only 400 points remain.
     */
    @Test
    public void exchangePointsForAMembershipUntilThePointsRunShort() {
        ApiServer.User me = server().user(signIn("18813000004"));
        me.info.put("integral", 1000);
        ExchangeMemberActivity exchange = Robolectric.buildActivity(ExchangeMemberActivity.class).setup().get();
        idleUntil(() -> fragment(exchange, ExchangePromaryMemberFragment.class) != null && texts(exchange).contains("600分"));
        View primary = fragment(exchange, ExchangePromaryMemberFragment.class).getView();
        // Selects the first plan row, the 600-point primary card, before confirming.
        bind(primary.findViewById(R.id.buy_member_rv), 0).itemView.findViewById(R.id.item_buy_gb_layout).performClick();
        primary.findViewById(R.id.buy_member_btn).performClick();
        Intent next = shadowOf(exchange).getNextStartedActivity();
        assertEquals(ExchangeOrderActivity.class.getName(), next.getComponent().getClassName());

        // Each round builds a fresh order screen from the same intent. That screen opens a
        // conditions dialog that must be confirmed before the pay button shows the point cost.
        for (int round = 0; round < 2; round++) {
            ExchangeOrderActivity order = Robolectric.buildActivity(ExchangeOrderActivity.class, next).setup().get();
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exchange_list) != null);
            String conditions = rows(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exchange_list));
            assertTrue(conditions, conditions.contains("≥600\n600/张\n初级会员卡(30天)/张") && conditions.contains("≥24000\n24000/张\n至尊会员卡(365天)/张"));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exchange_sure).performClick();
            assertTrue(texts(order), texts(order).contains("确定支付600分"));
            order.findViewById(R.id.exchange_order_btn).performClick();
            // Only the first round succeeds and shows the confirmation dialog, whose button
            // finishes the screen. The second round only toasts the shortfall.
            if (round == 0) {
                idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_toast_btn) != null);
                ShadowDialog.getLatestDialog().findViewById(R.id.dialog_toast_btn).performClick();
                assertTrue(order.isFinishing());
            } else {
                idleUntil(() -> "积分不足,需要600积分".equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        // 1000 − 600 = 400, proving that the failed second round took nothing.
        assertEquals(400, me.info.getIntValue("integral"));
        assertEquals("初级会员", me.info.getString("memberName"));
    }

    /**
     * The security screen's pay-password entry sets a password first and later resets it. A wrong
     * code and a five-digit password are each rejected by toast before the valid pair is stored,
     * hashed as PAY_PASSWORD.
     */
    @Test
    public void setThePayPasswordFromSecurityAfterTheChecksOnCodeAndLength() {
        String mobile = "18813000005";
        ApiServer.User me = server().user(signIn(mobile));
        // The phone is stored locally so that the set-password screen can send its SMS code to
        // this mobile.
        BenXianPreferences.setUserPhone(mobile);
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        idleUntil(() -> texts(security).contains("设置支付密码"));
        security.findViewById(R.id.security_pwd).performClick();
        Intent next = shadowOf(security).getNextStartedActivity();
        assertEquals(SetPayPwdActivity.class.getName(), next.getComponent().getClassName());

        SetPayPwdActivity set = Robolectric.buildActivity(SetPayPwdActivity.class, next).setup().get();
        assertTrue(texts(set), texts(set).contains("设置支付密码"));
        set.findViewById(R.id.pwd_send_smscode_tv).performClick();
        idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the stub server issued for the mobile, so the test can type the real one
        // after a wrong one.
        String code = server().smsCode(mobile);
        ((EditText) set.findViewById(R.id.pwd_code_et)).setText("123");
        set.findViewById(R.id.pwd_btn).performClick();
        // A three-character code is refused locally, before any request.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.pwd_code_et)).setText(code);
        ((EditText) set.findViewById(R.id.pwd_et1)).setText("12345");
        ((EditText) set.findViewById(R.id.pwd_et2)).setText("12345");
        set.findViewById(R.id.pwd_btn).performClick();
        assertEquals("支付密码长度为6位", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.pwd_et1)).setText("123456");
        ((EditText) set.findViewById(R.id.pwd_et2)).setText("123456");
        set.findViewById(R.id.pwd_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_toast_btn) != null);
        assertEquals(PAY_PASSWORD, me.info.getString("payPassword"));

        // A fresh security screen reads the now-set password and labels the entry as a reset.
        SecurityActivity again = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        idleUntil(() -> texts(again).contains("重置支付密码"));
        again.findViewById(R.id.security_pwd).performClick();
        SetPayPwdActivity reset = Robolectric.buildActivity(SetPayPwdActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertTrue(texts(reset), texts(reset).contains("重置支付密码"));
        ((EditText) reset.findViewById(R.id.pwd_code_et)).setText(code);
        ((EditText) reset.findViewById(R.id.pwd_et1)).setText("654321");
        ((EditText) reset.findViewById(R.id.pwd_et2)).setText("654321");
        reset.findViewById(R.id.pwd_btn).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PAY_PASSWORD, me.info.getString("payPassword"));
    }

    /**
     * A WeChat top-up cannot complete under the test runtime, so it stays as an unpaid bill that
     * is cancelled from its detail screen.
     */
    @Test
    public void topUpStaysUnpaidAndIsCancelledFromItsBill() {
        ApiServer.User me = server().user(signIn("18813000006"));
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.recharge_et)).setText("50");
        recharge.findViewById(R.id.recharge_btn).performClick();
        // Pressing pay before picking a way only toasts and sends nothing.
        assertEquals("选择付款方式", ShadowToast.getTextOfLatestToast());
        pastDoubleTapGuard();
        recharge.findViewById(R.id.recharge_wechat_layout).performClick();
        pastDoubleTapGuard();
        recharge.findViewById(R.id.recharge_btn).performClick();
        idleUntil(() -> "未安装微信或微信版本过低".equals(ShadowToast.getTextOfLatestToast()));
        // No cash arrives, but the server still records a Recharge bill for 50 yuan, held as 5000
        // cents.
        assertEquals(0, me.info.getIntValue("cash"));
        JSONObject bill = bill(me, "Recharge");
        assertEquals(5000, bill.getIntValue("cash"));

        BillRechargeActivity detail = Robolectric.buildActivity(BillRechargeActivity.class, billIntent(bill)).setup().get();
        idleUntil(() -> texts(detail).contains("￥50.00"));
        // The pay button is shown because the bill is still unpaid.
        assertTrue(detail.findViewById(R.id.bill_recharge_pay).isShown());
        detail.findViewById(R.id.bill_recharge_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tbtn_sure).performClick();
        idleUntil(() -> texts(detail).contains("订单已取消"));
        // Confirming cancel sets the server bill's status to 2.
        assertEquals(2, bill.getIntValue("status"));
    }

    /**
     * Withdraws 19.99 to a bound Alipay account and checks the wallet and the withdrawal bill.
     */
    @Test
    public void withdrawToTheBoundAccountAndSeeTheBill() {
        String mobile = "18813000007";
        ApiServer.User me = server().user(signIn(mobile));
        server().credit(me, 10000, "充值");
        me.info.put("payPassword", PAY_PASSWORD);
        bindAlipay(mobile, "alice@example.com");
        // The balance extra is in yuan, unlike the cents on the server.
        ExtractActivity extract = Robolectric.buildActivity(ExtractActivity.class, new Intent().putExtra("balance", 100.0).putExtra("count", -1)).setup().get();
        idleUntil(() -> texts(extract).contains("alice@example.com"));
        ((EditText) extract.findViewById(R.id.extract_et)).setText(".");
        assertEquals("0.", ((EditText) extract.findViewById(R.id.extract_et)).getText().toString());
        ((EditText) extract.findViewById(R.id.extract_et)).setText("19.99");
        // The screen previews the amount after the fee as soon as the text changes.
        assertTrue(texts(extract), texts(extract).contains("实际到账: 19.79"));
        extract.findViewById(R.id.extract_ali_layout).performClick();
        pastDoubleTapGuard();
        extract.findViewById(R.id.extract_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pop_pwd_psd) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pop_pwd_psd)).setText("123456");
        pastDoubleTapGuard();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_pwd_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_toast_btn) != null);
        // The full typed amount leaves the wallet: 10000 − 1999 = 8001 cents.
        assertEquals(8001, me.info.getIntValue("cash"));

        BillWithdrawalActivity detail = Robolectric.buildActivity(BillWithdrawalActivity.class, billIntent(bill(me, "Withdrawal"))).setup().get();
        idleUntil(() -> texts(detail).contains("19.80"));
        // The bill detail shows the requested 19.99, the 0.19 fee and the 19.80 figure it lists.
        assertTrue(texts(detail), texts(detail).contains("19.99") && texts(detail).contains("0.19"));
    }

    /**
     * One user gives three gifts that are paid partly beyond their stock from the wallet. The
     * receiver then cashes them in at 80%.
     */
    @Test
    public void giveGiftsFromTheWalletAndExchangeReceivedOnesForMoney() {
        String friend = signIn("18813000009");
        server().user(friend).info.put("nickname", "小红");
        ApiServer.User me = server().user(signIn("18813000008"));
        me.info.put("nickname", "小明");
        server().credit(me, 10000, "充值");
        me.info.put("payPassword", PAY_PASSWORD);
        // The giver holds only two of gift 2, so a count of three must make the popup report 道具不足.
        me.info.put("gifts", JSONObject.parseObject("{\"2\":2}"));
        GiftGivingActivity give = Robolectric.buildActivity(GiftGivingActivity.class, new Intent().putExtra("receiveUid", friend)).setup().get();
        idleUntil(() -> rows(give.findViewById(R.id.gift_giving_list)).contains("跑车"));
        assertTrue(rows(give.findViewById(R.id.gift_giving_list)), rows(give.findViewById(R.id.gift_giving_list)).contains("￥5.00/个"));
        give.findViewById(R.id.gift_giving_btn).performClick();
        assertEquals("请选择礼物", ShadowToast.getTextOfLatestToast());
        ListView list = give.findViewById(R.id.gift_giving_list);
        // Row 1 is selected, then plus is clicked three times, giving a total of three at ￥5.00
        // each, so ￥15.00 is due.
        rowView(list, 1).findViewById(R.id.item_gift_giving_layout).performClick();
        for (int i = 0; i < 3; i++) rowView(list, 1).findViewById(R.id.item_gift_giving_plus).performClick();
        pastDoubleTapGuard();
        give.findViewById(R.id.gift_giving_btn).performClick();
        View pay = awaitPopup();
        assertTrue(text(pay), text(pay).contains("道具 (道具不足)") && text(pay).contains("支付￥15.00"));
        payWithPassword(pay, R.id.pop_pay_balance_layout, "123456");
        // The clock is advanced by 1600 ms on each poll so that the delayed success toast can
        // fire.
        idleUntil(() -> { idleFor(1600); return "赠送成功".equals(ShadowToast.getTextOfLatestToast()); });
        // 10000 − 1500 = 8500 cents after paying from the wallet.
        assertEquals(8500, me.info.getIntValue("cash"));

        // Signs in as the friend, so the wealth screen below shows the received gifts.
        signIn("18813000009");
        MyWealthActivity wealth = Robolectric.buildActivity(MyWealthActivity.class).setup().get();
        idleUntil(() -> rows(wealth.findViewById(R.id.my_wealth_gift_list)).contains("红玫瑰"));
        wealth.findViewById(R.id.my_wealth_gift_change).performClick();
        Intent next = shadowOf(wealth).getNextStartedActivity();
        assertEquals(GiftChangeActivity.class.getName(), next.getComponent().getClassName());
        GiftChangeActivity change = Robolectric.buildActivity(GiftChangeActivity.class, next).setup().get();
        assertTrue(texts(change), texts(change).contains("兑现比例:80%"));
        change.findViewById(R.id.gift_change_all_cheange).performClick();
        // All three received gifts total ￥15.00, and 80% of that is ￥12.00.
        assertTrue(texts(change), texts(change).contains("总金额: ￥15.00") && texts(change).contains("实际兑现: ￥12.00"));
        pastDoubleTapGuard();
        change.findViewById(R.id.gift_change_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_toast_btn) != null);
        // The friend's cash rises from 0 to 1200 cents.
        assertEquals(1200, server().user(friend).info.getIntValue("cash"));

        BillGiftConvertActivity convert = Robolectric.buildActivity(BillGiftConvertActivity.class,
                billIntent(bill(server().user(friend), "GiftConvert"))).setup().get();
        idleUntil(() -> rows(convert.findViewById(R.id.bill_gift_convert_list)).contains("红玫瑰"));
        assertTrue(texts(convert), texts(convert).contains("80%"));
        ObviousActivity obvious = Robolectric.buildActivity(ObviousActivity.class, new Intent().putExtra("type", "gift")).setup().get();
        idleUntil(() -> fragmentRows(obvious, ObviousGiftFragment.class).contains("礼物兑换"));
        // The gift ledger names the giver's nickname in brackets.
        assertTrue(fragmentRows(obvious, ObviousGiftFragment.class), fragmentRows(obvious, ObviousGiftFragment.class).contains("【小明】"));
    }

    /**
     * Builds one bill of every kind and checks that each row opens its own detail screen. It then
     * pays a pending member renewal and cancels a pending gift order.
     */
    @Test
    public void billsListEveryKindOpenTheirDetailsAndPendingOrdersArePaidOrCancelled() {
        String friend = signIn("18813000011");
        ApiServer.User me = server().user(signIn("18813000010"));
        String token = server().issueToken(me);
        me.info.put("payPassword", PAY_PASSWORD);
        me.info.put("integral", 700);
        // The one gift of id 1 is what the gift order and the convert call below use.
        me.info.put("gifts", JSONObject.parseObject("{\"1\":1}"));
        // Four tryst bills are seeded directly. They share one array with the six bills the API
        // calls add, giving the expected ten rows.
        String[] tryst = {"TrystReleaseOrder", "TrystAcceptOrder", "TrystBalance", "TrystDialog"};
        JSONArray trystBills = new JSONArray();
        me.info.put("bills", trystBills);
        for (String kind : tryst) {
            // All tryst bills get the same date, so their order comes from their position in the
            // array.
            trystBills.add(JSONObject.parseObject("{billType:'" + kind + "',billTypeDesc:'" + kind + "',date:'2026-01-01 10:00:00',cash:100,status:1,symbol:'-',orderId:'t" + kind + "'}"));
        }
        api(token, "/v1/my/wealth/recharge", "payWay=AliPay&cash=20000");
        // The top-up is marked paid, which funds the wallet with 20000 cents so that the
        // withdrawal can succeed.
        markTopUpPaid(me, bill(me, "Recharge"));
        api(token, "/v1/my/wealth/withdrawal", "cash=1000&payWay=AliPay&userAccount=me@example.com&password=" + PAY_PASSWORD);
        api(token, "/v1/my/member/integral/convert", "priceId=10");
        // The member order is left unpaid, so it shows as in progress and is paid later from its
        // bill.
        String memberOrder = api(token, "/v1/my/member/submit/order/price", "priceId=20&couponId=").getJSONObject("data").getString("id");
        // The gift order is submitted but never paid, so it stays pending for the cancel step at
        // the end.
        api(token, "/v1/gift/give/order/submit", "{giftId:1,giftCount:1,receiveUid:'" + friend + "'}");
        api(token, "/v1/gift/convert", "{details:[{giftId:1,giftCount:1}]}");

        BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
        idleUntil(() -> fragmentRows(bills, BillAllFragment.class).contains("会员续费"));
        ListView all = fragment(bills, BillAllFragment.class).getView().findViewById(R.id.fg_bill_list);
        assertEquals(10, all.getAdapter().getCount());
        String rows = rows(all);
        assertTrue(rows, rows.contains("支付￥60.00") && rows.contains("- 600分") && rows.contains("+ ￥0.80") && rows.contains("账单处理中"));
        // Detail screens are listed in the row order the list shows: the six API bills newest
        // first, then the seeded tryst bills in reverse order.
        Class<?>[] details = {BillGiftConvertActivity.class, BillGiftDetailsActivity.class, BillMemberActivity.class, BillIntegralActivity.class,
                BillWithdrawalActivity.class, BillRechargeActivity.class,
                BillDialogActivity.class, BillTrystSettlementActivity.class, BillAcceptTrystActivity.class, BillSendTrystActivity.class};
        for (int i = 0; i < details.length; i++) {
            all.performItemClick(rowView(all, i), i, i);
            assertEquals(details[i].getName(), shadowOf(bills).getNextStartedActivity().getComponent().getClassName());
        }
        bills.findViewById(R.id.bill_processing_layout).performClick();
        idleUntil(() -> fragmentRows(bills, BillProcessingFragment.class).contains("会员续费"));
        String processing = fragmentRows(bills, BillProcessingFragment.class);
        // Each row ends in "|\n", so splitting on "|" gives one piece more than there are rows.
        // For example, "a|\nb|\n" splits into three pieces, meaning two rows; here three rows are
        // expected.
        assertEquals(processing, 3, processing.split("\\|").length - 1);

        BillMemberActivity member = Robolectric.buildActivity(BillMemberActivity.class,
                billIntent(bill(me, "MemberRenew"))).setup().get();
        idleUntil(() -> texts(member).contains("高级会员"));
        member.findViewById(R.id.bill_member_pay).performClick();
        payWithPassword(awaitPopup(), R.id.pop_pay_balance_layout, "123456");
        // The clock is advanced by 2100 ms on each poll to let the delayed refresh show the
        // finished state.
        idleUntil(() -> { idleFor(2100); return texts(member).contains("订单已完成"); });
        assertTrue(texts(member), texts(member).contains(memberOrder) && texts(member).contains("余额支付"));
        // 20000 credited, 1000 withdrawn, 80 gained from converting the gift and 6000 paid for the
        // renewal.
        assertEquals(20000 - 1000 + 80 - 6000, me.info.getIntValue("cash"));

        // The earlier convert spent the only gift, so it is restored here so that paying the gift
        // order from stock stays enabled.
        me.info.put("gifts", JSONObject.parseObject("{\"1\":1}"));
        BillGiftDetailsActivity gift = Robolectric.buildActivity(BillGiftDetailsActivity.class, billIntent(bill(me, "GiftGive"))).setup().get();
        idleUntil(() -> texts(gift).contains("糖果"));
        gift.findViewById(R.id.bill_gift_details_pay).performClick();
        View giftPay = awaitPopup();
        // The gift-stock option must be enabled, since one gift covers the pending one-gift order.
        assertTrue(text(giftPay), giftPay.findViewById(R.id.pop_pay_dj_layout).isEnabled());
        giftPay.findViewById(R.id.pop_pay_close).performClick();
        gift.findViewById(R.id.bill_gift_details_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tbtn_sure).performClick();
        idleUntil(() -> texts(gift).contains("订单已取消"));
    }

    /**
     * Probes the pay and gift endpoints directly for their refusals and for their effects on cash,
     * gift stock and bills. The order runs from missing password to success and then to repeat,
     * spent coupon and shortfalls.
     */
    @Test
    public void paymentsCheckPasswordBalanceOwnerAndStateGiftsTheStock() {
        ApiServer.User me = server().user(signIn("18813000012"));
        ApiServer.User other = server().user(signIn("18813000013"));
        String mine = server().issueToken(me);
        String theirs = server().issueToken(other);
        server().credit(me, 5000, "充值");
        me.info.put("gifts", JSONObject.parseObject("{\"1\":2}"));
        me.info.put("coupons", JSONArray.parseArray("[{id:'c9',couponName:'半价',couponDiscount:0.5,status:1}]"));
        // Price 10 with the half-price coupon is the order paid later, taking 1500 of the 5000
        // cents.
        String order = api(mine, "/v1/my/member/submit/order/price", "priceId=10&couponId=c9").getJSONObject("data").getString("id");
        String pay = "/v1/my/member/order/pay";
        String wallet = "&payWay=WalletPay&password=" + PAY_PASSWORD;
        // Before any pay password is stored, wallet payment is refused with a request to set one.
        assertEquals("请先设置支付密码", desc(api(mine, pay, "memberOrderId=" + order + wallet)));
        me.info.put("payPassword", PAY_PASSWORD);
        assertEquals("支付密码错误", desc(api(mine, pay, "memberOrderId=" + order + "&payWay=WalletPay&password=x")));
        // Another user's token cannot see the order.
        assertEquals("订单不存在", desc(api(theirs, "/v1/my/member/order/detail", "memberOrderId=" + order)));
        assertEquals("成功", desc(api(mine, pay, "memberOrderId=" + order + wallet)));
        assertEquals(3500, me.info.getIntValue("cash"));
        // A second payment of the same order is refused as already handled.
        assertEquals("订单已处理", desc(api(mine, pay, "memberOrderId=" + order + wallet)));
        // The coupon is used up by the paid order, so a new order cannot apply it.
        assertEquals("该优惠券不可使用", desc(api(mine, "/v1/my/member/submit/order/price", "priceId=10&couponId=c9")));
        String big = api(mine, "/v1/my/member/submit/order/price", "priceId=42&couponId=").getJSONObject("data").getString("id");
        assertEquals("余额不足", desc(api(mine, pay, "memberOrderId=" + big + wallet)));
        // 3501 cents is one more than the 3500 left.
        assertEquals("余额不足", desc(api(mine, "/v1/my/wealth/withdrawal", "cash=3501&payWay=AliPay&userAccount=a&password=" + PAY_PASSWORD)));

        assertEquals("糖果数量不足", desc(api(mine, "/v1/gift/convert", "{details:[{giftId:1,giftCount:3}]}")));
        // Giving to oneself is refused.
        assertEquals("无法赠送给该用户", desc(api(mine, "/v1/gift/give/order/submit", "{giftId:1,giftCount:1,receiveUid:'" + me.uid + "'}")));
        String give = api(mine, "/v1/gift/give/order/submit", "{giftId:1,giftCount:3,receiveUid:'" + other.uid + "'}").getString("data");
        // Three gifts are asked for while two are held, so paying from stock fails.
        assertEquals("道具不足", desc(api(mine, "/v1/gift/give/order/pay", "giveOrderId=" + give + "&payWay=GiftPay")));
        // The Alipay path only returns a payment string and leaves the bill unpaid, with status 0.
        assertTrue(api(mine, "/v1/gift/give/order/pay", "giveOrderId=" + give + "&payWay=AliPay").getString("data").contains("out_trade_no="));
        assertEquals(0, bill(me, "GiftGive").getIntValue("status"));
        assertEquals("成功", desc(api(mine, "/v1/gift/give/order/pay", "giveOrderId=" + give + wallet)));
        // The wallet covers the whole order, and the receiver's stock of gift 1 becomes 3.
        assertEquals(3, other.info.getJSONObject("gifts").getIntValue("1"));
        // 3500 − 300 = 3200 cents for the three gifts.
        assertEquals(3200, me.info.getIntValue("cash"));
        // Removes one bill and one cash log entry, then checks that each list total is 2.
        api(mine, "/v1/my/bill/list/remove", "billType=MemberRenew&orderId=" + big);
        api(mine, "/v1/my/wealth/cash/log/remove", "payId=" + server().cashLogs.get(me.uid).get(0).getString("payId"));
        assertEquals(2, api(mine, "/v1/my/bill/list/1", "").getJSONObject("data").getIntValue("total"));
        assertEquals(2, api(mine, "/v1/my/wealth/cash/log/1", "").getJSONObject("data").getIntValue("total"));
    }

    /**
     * The member card counts users whose refereeUid points here and those of them holding a
     * membership. The city promoter check admits only the paid member.
     */
    @Test
    public void memberCardCountsRefereesAndOnlyPaidMembersBecomeCityPromoters() {
        ApiServer.User me = server().user(signIn("18813000014"));
        ApiServer.User a = server().user(signIn("18813000015"));
        ApiServer.User b = server().user(signIn("18813000016"));
        me.info.put("nickname", "推荐人");
        a.info.put("refereeUid", me.uid);
        b.info.put("refereeUid", me.uid);
        // Only b has a membership with an expiry far ahead, so members is 1 while referees is 2.
        b.info.put("memberName", "初级会员");
        b.info.put("expire", "2099-01-01 00:00:00");
        String token = server().issueToken(me);
        JSONObject card = api(token, "/v1/my/member", "").getJSONObject("data");
        assertEquals("普通会员", card.getString("memberName"));
        assertEquals(2, card.getIntValue("referees"));
        assertEquals(1, card.getIntValue("members"));
        // A referee's own card names the referrer by nickname.
        assertEquals("推荐人", api(server().issueToken(a), "/v1/my/member", "").getJSONObject("data").getString("referee"));
        assertEquals("付费会员才能成为城市推广人", desc(api(token, "/v1/my/member/cityer/open/condition", "")));
        String city = server().issueToken(b);
        assertEquals("成功", desc(api(city, "/v1/my/member/cityer/open/condition", "")));
        assertEquals("成功", desc(api(city, "/v1/my/member/cityer/open", "")));
        // Opening the promoter role replaces b's member name on the card.
        assertEquals("城市推广人", api(city, "/v1/my/member", "").getJSONObject("data").getString("memberName"));
    }

    // ---- helpers ----

    static String desc(JSONObject response) {
        // Every API answer carries its message under desc, which the tests compare against the
        // server's texts.
        return response.getString("desc");
    }

    /** The one way a top-up gets paid here: test code marks it paid and funds the wallet, as the payment service would. */
    static void markTopUpPaid(ApiServer.User user, JSONObject bill) {
        // Status 1 marks the bill paid. The credit then adds the bill's cash, in cents, to the
        // wallet and its log.
        bill.put("status", 1);
        bill.put("payFinishTime", ApiServer.now());
        server().credit(user, bill.getIntValue("cash"), "充值");
    }

    /** The user's newest bill of the type, as the server keeps it. */
    static JSONObject bill(ApiServer.User user, String billType) {
        // Scans the whole array and keeps the last match, so the most recently added bill of the
        // type wins. Null means none matched. The user must already have a bills array, or the
        // loop throws.
        JSONObject found = null;
        for (Object o : user.info.getJSONArray("bills")) {
            if (billType.equals(((JSONObject) o).getString("billType"))) found = (JSONObject) o;
        }
        return found;
    }

    /** The extras a bill row hands its detail screen. */
    static Intent billIntent(JSONObject bill) {
        // Detail screens look the bill up by order id and show its type description.
        return new Intent().putExtra("orderId", bill.getString("orderId")).putExtra("billTypeDesc", bill.getString("billTypeDesc"));
    }

    /** Binds a withdrawal account through the API with an SMS code, as BindAActivity does. */
    static void bindAlipay(String mobile, String account) {
        // The code comes from the stub server and is sent with the bind request. The assertion
        // prints the whole reply when the code is not 0.
        String code = server().issueSmsCode(mobile);
        String token = server().issueToken(server().userByMobile(mobile));
        JSONObject bound = api(token, "/v1/my/set/withdrawal/account/bind", "code=" + code + "&authType=alipay&account=" + account);
        assertEquals(bound.toJSONString(), 0, bound.getIntValue("code"));
    }

    /**
     * The pay password as the server stores it: "123456" hashed twice with BenXianUitls.getMD5.
     * Tests compare stored values against it after typing "123456".
     */
    static final String PAY_PASSWORD = BenXianUitls.getMD5(BenXianUitls.getMD5("123456"));

    /** The screen's fragment of the class, null while it is not there. */
    static Fragment fragment(FragmentActivity activity, Class<?> type) {
        // Requires a created view, so a fragment still being attached counts as absent and polling
        // callers keep waiting.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f;
        }
        return null;
    }

    /** The row the recycler's adapter makes and binds at the position. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder bind(View recycler, int position) {
        // Makes and binds a holder directly from the adapter at the position, without laying out
        // the recycler, so rows off screen can be read and clicked.
        RecyclerView.Adapter adapter = ((RecyclerView) recycler).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder((ViewGroup) recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static View rowView(View list, int position) {
        // A null convert view makes the adapter inflate a fresh row, so clicks go to that new
        // view's listeners.
        return ((ListView) list).getAdapter().getView(position, null, (ViewGroup) list);
    }

    /**
     * Collects the visible texts of the view tree, one per line.
     */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        viewTexts(view, out);
        return out.toString();
    }

    /** The content of the payment popup once it shows. */
    static View awaitPopup() {
        // Waits until a popup window exists and is showing. An older dismissed popup would
        // otherwise be returned.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Lets the popup's pending requests, such as the balance it shows, finish before its
        // content is read.
        awaitAnswers();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** In the payment popup: picks the way, pays, and types the password into the dialog that asks for it, which it returns. */
    static Dialog payWithPassword(View popup, int way, String password) {
        // Pay way, pay button and password dialog are handled in that order. The dialog appears
        // only after the pay button and is found once it has the password field.
        pastDoubleTapGuard();
        popup.findViewById(way).performClick();
        pastDoubleTapGuard();
        popup.findViewById(R.id.pop_pay_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pop_pwd_psd) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pop_pwd_psd)).setText(password);
        pastDoubleTapGuard();
        dialog.findViewById(R.id.pop_pwd_btn).performClick();
        return dialog;
    }

    /** Another member gives gifts through the API, paid from gifts they are handed here. */
    private static void giveThroughApi(String fromUid, String toUid, int giftId, int count) {
        // Adds the count to the giver's stock first, creating the gifts map if absent, so that
        // paying from stock (GiftPay) cannot fall short.
        ApiServer.User from = server().user(fromUid);
        JSONObject gifts = from.info.getJSONObject("gifts") == null ? new JSONObject() : from.info.getJSONObject("gifts");
        gifts.put(String.valueOf(giftId), gifts.getIntValue(String.valueOf(giftId)) + count);
        from.info.put("gifts", gifts);
        String token = server().issueToken(from);
        JSONObject order = new JSONObject();
        order.put("giftId", giftId);
        order.put("giftCount", count);
        order.put("receiveUid", toUid);
        // The submit answer's data is the new order id, used to pay it.
        String id = api(token, "/v1/gift/give/order/submit", order.toJSONString()).getString("data");
        JSONObject paid = api(token, "/v1/gift/give/order/pay", "giveOrderId=" + id + "&payWay=GiftPay&password=");
        // A nonzero code fails with the full reply.
        assertEquals(paid.toJSONString(), 0, paid.getIntValue("code"));
    }

    /** A request to the API server as the app makes it: a form or JSON body and the token header. */
    static JSONObject api(String token, String path, String body) {
        // A body starting with "{" is sent as JSON; any other is sent as a form.
        boolean json = body.startsWith("{");
        try {
            // Always POSTs, with the token in a header as the app sends it.
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("token", token);
            c.setRequestProperty("Content-Type", json ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // The \A delimiter makes Scanner read the whole body as one token.
                return JSONObject.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (java.io.IOException e) {
            // I/O failures, including error statuses that make getInputStream throw, become
            // assertion failures naming the cause.
            throw new AssertionError(e);
        }
    }

    /** The texts of every row the list's adapter makes, rows ended by "|". */
    static String rows(View list) {
        // Rows are inflated fresh from the adapter, so rows not laid out on screen are included
        // too.
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = ((ListView) list).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            viewTexts(adapter.getView(i, null, (ViewGroup) list), out);
            // Each row ends with "|\n", which lets callers count rows by splitting on "|".
            out.append("|\n");
        }
        return out.toString();
    }

    /** The rows of the list in the screen's fragment of the class. */
    static String fragmentRows(FragmentActivity activity, Class<?> type) {
        Fragment fragment = fragment(activity, type);
        // An absent fragment yields "", so polling predicates that call contains never meet null.
        return fragment == null ? "" : rows(fragment.getView().findViewById(R.id.fg_bill_list));
    }

    static void viewTexts(View view, StringBuilder out) {
        // A view that is not visible is skipped with all its children, so hidden buttons and
        // labels never reach the assertions.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews, including EditTexts, add nothing. A TextView that is also a ViewGroup
        // adds its own text before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, matching the top-down order of
            // texts that the assertions rely on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                viewTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
