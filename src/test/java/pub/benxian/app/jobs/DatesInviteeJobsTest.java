/*
 * Plays the invitee's side of a date: her steps go through the app's screens, the organizer's
 * through direct API calls with his token, and statuses and balances are checked on the stub
 * server. The tests cover answering an invitation with a changed time and paying the deposit,
 * checking in, chatting and scanning the organizer's code, viewing an ended date with its rating,
 * and refusals and stops with the order the server enforces between steps. Helpers come from
 * DatesInviterJobsTest and WalletJobsTest.
 */
package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.benxian.app.jobs.DatesInviterJobsTest.*;
import static pub.benxian.app.jobs.WalletJobsTest.fragmentRows;
import static pub.benxian.app.jobs.WalletJobsTest.payWithPassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.view.activity.BillActivity;
import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.view.activity.invitee.InviteeClockActivity;
import pub.benxian.app.view.activity.invitee.InviteeDepositActivity;
import pub.benxian.app.view.activity.invitee.InviteeEndActivity;
import pub.benxian.app.view.activity.invitee.InviteeLiaisonActivity;
import pub.benxian.app.view.fragment.BillAllFragment;
import pub.benxian.core.util.des.DesUtil;
import pub.benxian.stubs.server.ApiServer;

/** Dates, the invitee's side. */
public class DatesInviteeJobsTest extends AppTest {

    @Test
    public void answersAnInvitationWithAChangeAndPaysTheDeposit() throws Exception {
        ApiServer.User organizer = invitee("13817000001", "阿杰");
        String her = signIn("13817000002");
        ApiServer.User me = server().user(her);
        // The pay password is stored as md5md5 of the digits, so entering 654321 in the pay dialog
        // later matches.
        me.info.put("payPassword", md5md5("654321"));
        server().credit(me, 8000, "充值");
        // Two dates are released from the organizer; the received list below must show both rows.
        released(organizer, invitee("13817000002", "小雨"));
        released(organizer, me);

        Activity home = open(HomeActivity.class);
        click(home, R.id.meeting_layout_view);
        click(home, R.id.fg_meeting_receive_layout);
        ListView received = visibleList(home);
        // Rows load asynchronously, so both must be present before the first row is checked and
        // clicked.
        idleUntil(() -> rows(received).size() == 2);
        assertTrue(rows(received).get(0).contains("阿杰"));
        received.performItemClick(null, 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        InviteeLiaisonActivity liaison = open(InviteeLiaisonActivity.class, open);
        idleUntil(() -> texts(liaison).contains("2999-01-01 19:00"));

        click(liaison, R.id.invitee_liaison_tryst_time_layout);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Moving the year wheel before confirming makes the answer carry a changed time.
        spin(picker.findViewById(R.id.core_date_year), 2);
        tap(picker.findViewById(R.id.core_date_sure));
        click(liaison, R.id.invitee_liaison_btn);
        fix(120.1, 30.2);
        // The answer is checked on the server through the organizer's newest row, not on the
        // screen.
        idleUntil(() -> "DS021".equals(row(organizer, "all").getString("st")));

        click(liaison, R.id.invitee_liaison_sure_btn);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tbtn_sure));
        // The deposit screen is built from the intent the liaison screen started for a result.
        InviteeDepositActivity deposit = open(InviteeDepositActivity.class,
                shadowOf(liaison).getNextStartedActivityForResult().intent);
        awaitAnswers();
        assertTrue(texts(deposit).contains("50"));
        click(deposit, R.id.invitee_deposit_btn);
        Dialog pwd = payWithPassword(popup(), R.id.pop_pay_balance_layout, "654321");
        idleUntil(() -> !pwd.isShowing());
        // 8000 credited minus the 5000 deposit leaves 3000; the organizer's row then reads DS03.
        assertEquals(3000, me.info.getIntValue("cash"));
        assertEquals("DS03", row(organizer, "all").getString("st"));
    }

    @Test
    public void checksInScansTheInvitersCodeAndChats() throws Exception {
        ApiServer.User organizer = invitee("13817000011", "阿强");
        String her = signIn("13817000012");
        ApiServer.User me = server().user(her);
        String id = acceptedWithChange(organizer, me);
        // The organizer accepts with type=Y and clocks in at 120.1,30.2 through the API, so only
        // her check-in is left for the screen.
        call(token(organizer), "/v1/tryst/trystAccept?type=Y&localXy=&id=" + id, null);
        String mine = token(organizer);
        call(mine, "/v1/tryst/trystClock", "{\"id\":\"" + id + "\",\"clockXy\":\"120.1,30.2\"}");

        InviteeClockActivity clock = open(InviteeClockActivity.class, new Intent().putExtra("tyrstId", id));
        idleUntil(() -> clock.findViewById(R.id.clock_invitee_layout).isShown());
        click(clock, R.id.clock_invitee_btn);
        // Her fix is 0.0001 off the organizer's clock-in point on each axis.
        fix(120.1001, 30.2001);
        idleUntil(() -> "DS07".equals(row(organizer, "all").getString("st")));

        InviteeClockActivity meet = open(InviteeClockActivity.class, new Intent().putExtra("tyrstId", id));
        idleUntil(() -> meet.findViewById(R.id.clock_invitee_scan_layout).isShown());
        click(meet, R.id.clock_invitee_scan_click_layout);
        String order = text(mine, "/v1/tryst/createDialogOrder?payCash=500&id=" + id);
        server().credit(organizer, 500, "充值");
        call(mine, "/v1/tryst/payDialogOrder?payWay=WalletPay&password=" + md5md5("123456") + "&dialogOrderId=" + order, null);
        call(mine, "/v1/tryst/writeDialogAndPush", "{\"inviteeId\":\"" + id + "\",\"text\":\"我在门口\",\"uid\":\"" + organizer.uid + "\"}");
        ((TextView) meet.findViewById(R.id.clock_invitee_scan_edit)).setText("看到你了");
        click(meet, R.id.clock_invitee_scan_send_msg);
        ListView messages = meet.findViewById(R.id.clock_invitee_scan_list);
        // Two rows, the organizer's message and hers; hers must be the second.
        idleUntil(() -> rows(messages).size() == 2);
        assertTrue(rows(messages).get(1).contains("看到你了"));

        shadowOf(meet.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(meet, R.id.clock_invitee_scan_qrcode);
        Intent scanner = shadowOf(meet).getNextStartedActivityForResult().intent;
        // No scanner runs: the code text comes from the API, is decrypted with DesUtil.decrypt2
        // and is returned as SCAN_RESULT, as a scanner screen would return it.
        String code = DesUtil.decrypt2(text(mine, "/v1/tryst/getTrystQRcode?inviteeId=" + id));
        shadowOf(meet).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        fix(120.1, 30.2);
        idleUntil(() -> "DS071".equals(row(organizer, "all").getString("st")));
        assertEquals(10000, organizer.info.getIntValue("cash"));

        BillActivity bills = open(BillActivity.class);
        idleUntil(() -> fragmentRows(bills, BillAllFragment.class).contains("约会结算"));
        String settled = fragmentRows(bills, BillAllFragment.class);
        // Cuts out the "|"-delimited cell holding 约会结算: from the "|" before it to the next "|", so
        // "a|约会结算 + ￥50|b" gives "约会结算 + ￥50", which must contain "+ ￥".
        settled = settled.substring(settled.lastIndexOf("|", settled.indexOf("约会结算")) + 1);
        assertTrue(settled, settled.substring(0, settled.indexOf("|")).contains("+ ￥"));
    }

    @Test
    public void showsTheEndedDateAndTheInvitersRating() throws Exception {
        ApiServer.User organizer = invitee("13817000021", "阿飞");
        String her = signIn("13817000022");
        // The organizer's comment on a scanned date is what her end screen's dialog must show; the
        // two-button layout stays hidden for her.
        String id = scanned(organizer, server().user(her));
        call(token(organizer), "/v1/tryst/commentTryst", "{\"inviteeId\":\"" + id + "\",\"value\":\"表现一般\"}");
        InviteeEndActivity end = open(InviteeEndActivity.class, new Intent().putExtra("tyrstId", id));
        idleUntil(() -> texts(end).contains("约会成功"));
        assertTrue(texts(end).contains("人民路1号"));
        assertFalse(end.findViewById(R.id.end_tow_btn_layout).isShown());
        click(end, R.id.end_show_btn);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_desc) != null);
        assertEquals("表现一般", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_comment_desc)).getText().toString());
    }

    @Test
    public void refusalsAndStopsSettleTheDepositsAndStepsKeepTheirOrder() throws Exception {
        ApiServer.User organizer = invitee("13817000031", "阿亮");
        String her = signIn("13817000032");
        ApiServer.User me = server().user(her);
        released(organizer, me);
        // The first row of her invitee list is the date just released.
        String first = call(token(me), "/v1/tryst/getList?current=1&type=invitee", null).getJSONArray("records").getJSONObject(0).getString("id");
        InviteeLiaisonActivity liaison = open(InviteeLiaisonActivity.class, new Intent().putExtra("tyrstId", first));
        idleUntil(() -> texts(liaison).contains("人民路1号"));
        click(liaison, R.id.invitee_liaison_refuse_btn);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tbtn_sure));
        fix(120.1, 30.2);
        // Refusing finishes the screen; the date then tops the refuse list as DS13, and the
        // organizer's cash is back at the 5000 credited in released.
        idleUntil(liaison::isFinishing);
        assertEquals("DS13", row(organizer, "refuse").getString("st"));
        assertEquals(5000, organizer.info.getIntValue("cash"));
        assertEquals(first, call(token(me), "/v1/tryst/getList?current=1&type=refuse", null).getJSONArray("records").getJSONObject(0).getString("id"));

        String mine = token(organizer), hers = token(me);
        String id = acceptedWithChange(organizer, me);
        call(mine, "/v1/tryst/trystAccept?type=Y&localXy=&id=" + id, null);
        String scan = "{\"inviteeId\":\"" + id + "\",\"trystId\":\"" + row(organizer, "all").getString("tid")
                + "\",\"trystUid\":\"" + organizer.uid + "\"}";
        // failure returns the server's message; scanning before both parties have arrived is
        // refused.
        assertEquals("双方均到达后才能扫码", failure(() -> call(hers, "/v1/tryst/trystScan", scan)));
        call(hers, "/v1/tryst/stopInviteeApply?id=" + id, null);
        // An approval call from her own token fails right after her stop request; the organizer's
        // answer follows.
        assertEquals("没有待处理的中止申请", failure(() -> call(hers, "/v1/tryst/partyStopInviteeApply?type=Y&id=" + id, null)));
        int before = organizer.info.getIntValue("cash");
        // The organizer answering N moves the date to the finish list as DS09 and pays him two
        // sums of 5000: from a before of 0 the balance reaches 10000.
        call(mine, "/v1/tryst/partyStopInviteeApply?type=N&id=" + id, null);
        assertEquals("DS09", row(organizer, "finish").getString("st"));
        assertEquals(before + 5000 + 5000, organizer.info.getIntValue("cash"));
        // A comment is refused on a date that ended this way.
        assertEquals("约会成功后才能评价", failure(() -> call(hers, "/v1/tryst/commentTryst",
                "{\"inviteeId\":\"" + id + "\",\"value\":\"准时赴约\"}")));
    }

    // ---- helpers ----

    /** A paid date from the organizer to her, waiting for her answer (DS02). */
    static void released(ApiServer.User organizer, ApiServer.User her) throws Exception {
        // Creates the date, gives the organizer pay password 123456 and 5000 of credit, releases
        // the order and pays it from the wallet by form post; the trystId from createTryst ties
        // the three calls together.
        String mine = token(organizer);
        JSONObject order = call(mine, "/v1/tryst/createTryst", date(her, null, 0));
        organizer.info.put("payPassword", md5md5("123456"));
        server().credit(organizer, 5000, "充值");
        call(mine, "/v1/tryst/trystReleaseOrder", "{\"tid\":\"" + order.getString("trystId") + "\"}");
        form(mine, "/v1/tryst/thirdPay", "trystId=" + order.getString("trystId") + "&payWay=WalletPay&walletPassword=" + md5md5("123456"));
    }

    /** The organizer's newest row of a list. */
    static JSONObject row(ApiServer.User organizer, String type) {
        // The checked exception is wrapped in an AssertionError so row can be called inside
        // idleUntil's lambda.
        try {
            return call(token(organizer), "/v1/tryst/getList?current=1&type=" + type, null).getJSONArray("records").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
