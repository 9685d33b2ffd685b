/*
 * Drives the inviter's date screens end to end under Robolectric against a stub API server, and
 * checks the server's date rules directly over HTTP. Each test signs in a member and seeds users,
 * balances and pay passwords on the server's user records. It then either taps through activities,
 * passing each started intent to the next screen and feeding results back with receiveResult, or
 * calls endpoints with call and form. Those two throw IllegalStateException carrying the server's
 * desc on any nonzero code, which failure captures. Shared helpers build a one-invitee date body,
 * move a date forward in order (create, release, pay, accept with change, clock in, scan), and
 * read screen text by walking view trees.
 */
package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.benxian.app.jobs.WalletJobsTest.payWithPassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.view.activity.AddTrystPersonActivity;
import pub.benxian.app.view.activity.EvaluateActivity;
import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.view.activity.ReportActivity;
import pub.benxian.app.view.activity.TrystCountActivity;
import pub.benxian.app.view.activity.TyrstEndActivity;
import pub.benxian.app.view.activity.LiaisonActivity;
import pub.benxian.app.view.activity.PayDialogActivity;
import pub.benxian.app.view.activity.TrystClockActivity;
import pub.benxian.app.view.activity.TrystQRCodeActivity;
import pub.benxian.app.view.activity.TrystDetailsActivity;
import pub.benxian.app.view.activity.TrystOneOrderActivity;
import pub.benxian.app.view.activity.MeettingTypeActivity;
import pub.benxian.app.view.activity.SendTrystActivity;
import pub.benxian.app.view.activity.TrystOrderActivity;
import pub.benxian.core.ui.picker.WheelView;
import pub.benxian.stubs.server.ApiServer;

/** Dates, the inviter's side. */
public class DatesInviterJobsTest extends AppTest {

    @Test
    public void sendsADateWithTypePeoplePlaceTimeAndDeposit() throws Exception {
        String me = signIn("13816000001");
        // Marks the sender as a paid member with a far-future expiry, the state the membership
        // test shows the server needs for type T02 dates.
        member(me);
        invitee("13816000002", "小青");
        invitee("13816000003", "小蓝");
        // Loads the stub server's dicts.json resource into DataConstants before the form opens.
        dicts();
        SendTrystActivity send = open(SendTrystActivity.class);
        // Submitting the still-empty form must be refused with the validation toast.
        click(send, R.id.send_tryst_bottom_layout);
        assertEquals("请选择完整", ShadowToast.getTextOfLatestToast());

        click(send, R.id.send_tryst_type_layout);
        // The type screen is built from the intent the form actually started, so it gets whatever
        // extras the form put in.
        MeettingTypeActivity types = open(MeettingTypeActivity.class, shadowOf(send).getNextStartedActivity());
        GridView grid = types.findViewById(R.id.gridview);
        // The grid's adapter arrives after loading, so the click waits for it; performItemClick
        // with a null view still fires the item listener.
        idleUntil(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 1, 1);
        click(types, R.id.btn_sure);
        // Waiting on the duration text proves the chosen type reached the form before its type and
        // subject lines are checked.
        idleUntil(() -> texts(send).contains("2小时"));
        assertTrue(texts(send).contains("多人约会\n"));
        assertTrue(texts(send).contains("吃饭\n"));

        click(send, R.id.send_tryst_trystDeposit_layout);
        // Opening the deposit row raises a wheel popup, and popupSure accepts whichever row it
        // shows.
        popupSure();
        click(send, R.id.send_tryst_time_layout);
        // The test reuses this same dialog after the second click on the time row, so the year
        // wheel and sure button are found on it again.
        Dialog picker = ShadowDialog.getLatestDialog();
        // Accepting the untouched default time is refused with the toast asking for a time more
        // than an hour ahead.
        tap(picker.findViewById(R.id.core_date_sure));
        assertEquals("请选择一小时以后的时间", ShadowToast.getTextOfLatestToast());
        click(send, R.id.send_tryst_time_layout);
        // Moving the year wheel to row 1 gives a time that passes that check.
        spin(picker.findViewById(R.id.core_date_year), 1);
        tap(picker.findViewById(R.id.core_date_sure));
        click(send, R.id.send_tryst_address_layout);
        // The address screen is never run; the test returns the extras the form reads (address,
        // display text, and longitude and latitude as strings) under request code 1001.
        Intent place = new Intent().putExtra("strAddress", "人民路1号").putExtra("showText", "人民路1号")
                .putExtra("lng", "120.1").putExtra("lat", "30.2");
        // getNextStartedActivityForResult removes the pending start, so the result is matched to
        // the intent the form launched.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, 1001, place);

        click(send, R.id.send_tryst_pile_layout);
        // The add-people intent is kept so the result can later be delivered against it.
        Intent add = shadowOf(send).getNextStartedActivityForResult().intent;
        AddTrystPersonActivity people = open(AddTrystPersonActivity.class, add);
        ListView list = people.findViewById(R.id.add_person_list);
        // The list fills asynchronously; more than two rows must be present before the two names
        // are picked.
        idleUntil(() -> list.getAdapter().getCount() > 2);
        pick(list, "小青");
        pick(list, "小蓝");
        click(people, R.id.add_person_btn);
        // Hands the people screen's result code and intent back to the form, as Android does when
        // that screen finishes.
        shadowOf(send).receiveResult(add, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        // The label counting chosen people must show both picks.
        assertTrue(texts(send).contains("编辑2/5"));

        // Submitting finishes the form; peekNextStartedActivity reads the started order intent
        // without removing it.
        click(send, R.id.send_tryst_bottom_layout);
        idleUntil(send::isFinishing);
        Intent next = shadowOf(send).peekNextStartedActivity();
        TrystOrderActivity order = open(TrystOrderActivity.class, next);
        awaitAnswers();
        String shown = texts(order);
        // The whole screen text is the failure message, so a wrong total shows what was drawn.
        assertTrue(shown, shown.contains("￥100"));
        // The data extra carries the created date as JSON; trystNumber must equal the two picked
        // invitees.
        JSONObject tryst = json(next.getStringExtra("data"));
        assertEquals(2, tryst.getIntValue("trystNumber"));
    }


    @Test
    public void paysTheOrderWithTheWalletWhileAlipayLeavesItUnpaid() throws Exception {
        String me = signIn("13816000011");
        // The organizer gets 10000 and a pay password stored as the double MD5 that the wallet
        // dialog sends.
        ApiServer.User organizer = server().user(me);
        server().credit(organizer, 10000, "充值");
        organizer.info.put("payPassword", md5md5("123456"));
        ApiServer.User her = invitee("13816000012", "小红");
        // Created through the API with gift "2" twice, so the order screen starts from the
        // server's answer rather than from the form.
        JSONObject data = call(token(organizer), "/v1/tryst/createTryst", date(her, "2", 2));
        TrystOrderActivity order = open(TrystOrderActivity.class,
                new Intent().putExtra("data", data.toJSONString()));
        awaitAnswers();
        assertTrue(texts(order).contains("红玫瑰  x2"));
        assertTrue(texts(order).contains("￥60"));

        // The first press turns the button's label to "支付订单" and raises the pay popup.
        click(order, R.id.tryst_order_btn);
        idleUntil(() -> "支付订单".equals(((TextView) order.findViewById(R.id.tryst_order_btn)).getText().toString()));
        // Paying with Alipay ends with a toast starting "支付", but the sender's row stays at DS011
        // and the invitee lists nothing.
        tap(popup().findViewById(R.id.pop_pay_ali_layout));
        tap(popup().findViewById(R.id.pop_pay_btn));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("支付"));
        assertEquals("DS011", call(token(organizer), "/v1/tryst/getList?current=1&type=all", null)
                .getJSONArray("records").getJSONObject(0).getString("st"));
        assertEquals(0, call(token(her), "/v1/tryst/getList?current=1&type=invitee", null).getIntValue("total"));

        // The popup opens again with no method chosen, so paying right away asks for a method.
        click(order, R.id.tryst_order_btn);
        tap(popup().findViewById(R.id.pop_pay_btn));
        assertEquals("选择支付方式", ShadowToast.getTextOfLatestToast());
        tap(popup().findViewById(R.id.pop_pay_balance_layout));
        tap(popup().findViewById(R.id.pop_pay_btn));
        // The password dialog is recognised by its button, since the latest dialog may briefly be
        // a different one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pop_pwd_btn) != null);
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((TextView) pwd.findViewById(R.id.pop_pwd_psd)).setText("123");
        tap(pwd.findViewById(R.id.pop_pwd_btn));
        assertEquals("密码长度为6位", ShadowToast.getTextOfLatestToast());
        ((TextView) pwd.findViewById(R.id.pop_pwd_psd)).setText("123456");
        tap(pwd.findViewById(R.id.pop_pwd_btn));
        idleUntil(() -> !pwd.isShowing());
        // Balances are in cents: 10000 less the ￥60 order (6000) leaves 4000.
        assertEquals(4000, organizer.info.getIntValue("cash"));
        JSONObject row = call(token(her), "/v1/tryst/getList?current=1&type=invitee", null).getJSONArray("records").getJSONObject(0);
        // Only after the wallet payment does the invitee's list show the date, at DS02.
        assertEquals("DS02", row.getString("st"));

        // a single invitee's order, confirmed from its row and paid in the same visit
        ApiServer.User him = invitee("13816000013", "小刚");
        // This date has no gift; the extra 5000 raises the balance to 9000, and paying the 5000
        // deposit set in date() brings it back to 4000.
        call(token(organizer), "/v1/tryst/createTryst", date(him, null, 0));
        server().credit(organizer, 5000, "充值");
        Activity home = open(HomeActivity.class);
        click(home, R.id.meeting_layout_view);
        click(home, R.id.fg_meeting_all_layout);
        // Each tab has a list with this id, so the visible one is the one searched for.
        ListView all = visibleList(home);
        idleUntil(() -> rows(all).size() == 2);
        // The row containing the new invitee's name decides which position to click.
        int mine = rows(all).get(0).contains("小刚") ? 0 : 1;
        all.performItemClick(null, mine, mine);
        // The one-element array lets the lambda keep the intent; polling drops any other started
        // intents until one targets TrystOneOrderActivity.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && TrystOneOrderActivity.class.getName().equals(next[0].getComponent().getClassName()));
        TrystOneOrderActivity one = open(TrystOneOrderActivity.class, next[0]);
        click(one, R.id.tryst_order_btn);
        // The shared wallet helper chooses the balance row and enters the password, returning the
        // password dialog.
        Dialog again = payWithPassword(popup(), R.id.pop_pay_balance_layout, "123456");
        idleUntil(() -> !again.isShowing());
        assertEquals(4000, organizer.info.getIntValue("cash"));
        assertEquals("DS02", call(token(him), "/v1/tryst/getList?current=1&type=invitee", null).getJSONArray("records").getJSONObject(0).getString("st"));
    }


    @Test
    public void listsMyDatesPinsAndDeletesThemAndShowsADatesDetails() throws Exception {
        String me = signIn("13816000021");
        String token = token(server().user(me));
        // Two single-invitee dates are made through the API, so the sent list starts with two
        // rows.
        call(token, "/v1/tryst/createTryst", date(invitee("13816000022", "小紫"), null, 0));
        call(token, "/v1/tryst/createTryst", date(invitee("13816000023", "小橙"), null, 0));
        Activity home = open(HomeActivity.class);
        click(home, R.id.meeting_layout_view);
        ListView sent = home.findViewById(R.id.fg_meeting_item_list);
        idleUntil(() -> rows(sent).size() == 2);
        assertTrue(rows(sent).get(0), rows(sent).get(0).contains("主题：吃饭"));
        // Row 0 is the date created second, whose details name its invitee and show the address.
        sent.performItemClick(null, 0, 0);
        TrystDetailsActivity details = open(TrystDetailsActivity.class,
                shadowOf(home).getNextStartedActivity());
        idleUntil(() -> texts(details).contains("人民路1号"));
        // Invitee rows are joined with "|" so one message shows them all; the time must not be the
        // dashed placeholder.
        String invitees = String.join("|", rows(details.findViewById(R.id.tryst_details_list)));
        assertTrue(invitees, invitees.contains("小橙") && invitees.contains("主题：吃饭") && !invitees.contains("约会时间：------"));

        click(home, R.id.fg_meeting_all_layout);
        ListView all = visibleList(home);
        idleUntil(() -> rows(all).size() == 2);
        // The all tab also lists the later date first.
        assertTrue(rows(all).get(0).contains("小橙"));
        // menu finds the button on a freshly built row, even though it stays hidden until a swipe;
        // pinning row 1 moves the earlier date to the top.
        menu(all, 1, "置顶");
        idleUntil(() -> rows(all).get(0).contains("小紫"));
        // Row 1 is now the later date, so deleting it leaves only the pinned one.
        menu(all, 1, "删除");
        idleUntil(() -> rows(all).size() == 1);
        assertTrue(rows(all).get(0).contains("小紫"));
    }


    @Test
    public void confirmsChecksInOpensTheChatAndShowsTheQrCode() throws Exception {
        String me = signIn("13816000031");
        ApiServer.User organizer = server().user(me);
        ApiServer.User her = invitee("13816000032", "小绿");
        // The invitee's changed time, 2999-02-02 20:00, is what the liaison screen must show.
        String id = acceptedWithChange(organizer, her);
        LiaisonActivity liaison = open(LiaisonActivity.class, new Intent().putExtra("tyrstId", id));
        idleUntil(() -> texts(liaison).contains("2999-02-02 20:00"));
        click(liaison, R.id.liaison_sure_btn);
        // The confirm dialog is accepted, then a location fix is supplied, and only then does the
        // screen finish with its success toast.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tbtn_sure));
        fix(120.1, 30.2);
        idleUntil(liaison::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        TrystClockActivity clock = open(TrystClockActivity.class, new Intent().putExtra("tyrstId", id));
        TextView clockBtn = clock.findViewById(R.id.clock_btn);
        // The clock button must be shown and read "打卡" before it is pressed.
        idleUntil(() -> clockBtn.isShown() && "打卡".contentEquals(clockBtn.getText()));
        click(clock, R.id.clock_btn);
        // A fix 0.0001 degrees off the date's place is supplied, after which a dialog must appear.
        fix(120.1001, 30.2001);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The invitee clocks in through the API so both sides have checked in.
        call(token(her), "/v1/tryst/inviteeClock", "{\"id\":\"" + id + "\",\"clockXy\":\"120.1,30.2\"}");

        // A fresh clock screen loads the state after both check-ins and shows the invitee.
        TrystClockActivity chat = open(TrystClockActivity.class, new Intent().putExtra("tyrstId", id));
        idleUntil(() -> texts(chat).contains("小绿"));
        click(chat, R.id.clock_scan_click_layout);
        click(chat, R.id.clock_scan_open_btn);
        // Opening the chat starts the pay dialog for a result; it must show a fee of 5.
        Intent pay = shadowOf(chat).getNextStartedActivityForResult().intent;
        PayDialogActivity payDialog = open(PayDialogActivity.class, pay);
        assertTrue(texts(payDialog).contains("沟通费 5"));
        click(payDialog, R.id.pay_dialog_wallet);
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((TextView) pwd.findViewById(R.id.pop_pwd_psd)).setText("123456");
        tap(pwd.findViewById(R.id.pop_pwd_btn));
        idleUntil(payDialog::isFinishing);
        // The pay dialog's result code is fed back to the chat, which then hides the open-chat
        // layout.
        shadowOf(chat).receiveResult(pay, shadowOf(payDialog).getResultCode(), null);
        idleUntil(() -> chat.findViewById(R.id.clock_scan_open_layout).getVisibility() == View.GONE);
        // The invitee's message is posted first, so it is row 0 and the member's reply is row 1.
        call(token(her), "/v1/tryst/writeDialogAndPush", "{\"inviteeId\":\"" + id + "\",\"text\":\"我到了\",\"uid\":\"" + her.uid + "\"}");
        ((TextView) chat.findViewById(R.id.clock_scan_edit)).setText("我也到了");
        click(chat, R.id.clock_scan_send_msg);
        ListView messages = chat.findViewById(R.id.clock_scan_list);
        idleUntil(() -> rows(messages).size() == 2);
        assertTrue(rows(messages).get(0).contains("我到了"));
        assertTrue(rows(messages).get(1).contains("我也到了"));

        click(chat, R.id.clock_scan_qrcode);
        TrystQRCodeActivity qr = open(TrystQRCodeActivity.class, shadowOf(chat).getNextStartedActivity());
        android.widget.ImageView code = qr.findViewById(R.id.qrcode_image);
        // A BitmapDrawable in the image shows the code has been drawn.
        idleUntil(() -> code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }


    @Test
    public void endsADateRatesAndReportsTheInviteeAndCountsMyDates() throws Exception {
        String me = signIn("13816000041");
        ApiServer.User organizer = server().user(me);
        ApiServer.User her = invitee("13816000042", "小白");
        // A second, unrelated date is also sent, so the counts below differ from one another.
        String id = scanned(organizer, her);
        call(token(organizer), "/v1/tryst/createTryst", date(invitee("13816000043", "小黑"), null, 0));
        pub.benxian.core.util.storage.BenXianPreferences.setFirstComment(false);
        TyrstEndActivity end = open(TyrstEndActivity.class, new Intent().putExtra("tyrstId", id));
        idleUntil(() -> texts(end).contains("约会成功"));

        // Confirming the end opens the rating screen.
        click(end, R.id.end_sure_btn);
        EvaluateActivity rate = open(EvaluateActivity.class, shadowOf(end).getNextStartedActivity());
        awaitAnswers();
        click(rate, R.id.evaluate_btn);
        // Submitting with no rating chosen is refused.
        assertEquals("请选择评价", ShadowToast.getTextOfLatestToast());
        click(rate, R.id.evaluate_good);
        // Choosing good shows each label with its count for the inviting and the invited side.
        assertTrue(texts(rate).contains("准时赴约  约会方2  被约方2"));
        tap(named(rate.findViewById(R.id.evaluate_labels), "相谈甚欢  约会方3  被约方3"));
        click(rate, R.id.evaluate_btn);
        // Polls the invitee's good count on the server until the rating is stored.
        idleUntil(() -> count(her, "good") == 1);

        click(end, R.id.end_refuse_btn);
        ReportActivity report = open(ReportActivity.class, shadowOf(end).getNextStartedActivity());
        // Camera and storage permissions are granted before the upload button is pressed.
        shadowOf(report.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(report, R.id.report_upload_btn);
        Intent picker = shadowOf(report).getNextStartedActivityForResult().intent;
        // A real 8×8 PNG is written to a temp file and returned as the picker's data URI.
        java.io.File picture = java.io.File.createTempFile("proof", ".png");
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        idleUntil(() -> texts(report).contains("已选择证明材料"));
        // The dialog present after the picture is chosen is remembered; after reporting, the test
        // waits for a different showing dialog without a progress bar, so not the loading dialog.
        Dialog picked = ShadowDialog.getLatestDialog();
        click(report, R.id.report_btn);
        idleUntil(() -> ShadowDialog.getLatestDialog() != picked && ShadowDialog.getLatestDialog().isShowing()
                && first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ProgressBar.class) == null);

        TrystCountActivity count = open(TrystCountActivity.class);
        // The sent count is awaited first because the screen fills it asynchronously; the total
        // and ended counts are read once it is there.
        idleUntil(() -> ((TextView) count.findViewById(R.id.tryst_count_send)).getText().toString().equals("2"));
        assertEquals("3", ((TextView) count.findViewById(R.id.tryst_count_total)).getText().toString());
        assertEquals("1", ((TextView) count.findViewById(R.id.tryst_count_end)).getText().toString());
    }


    @Test
    public void typesAndDatesFollowMembershipAndTheFormsRules() throws Exception {
        String me = signIn("13816000051");
        ApiServer.User organizer = server().user(me);
        ApiServer.User her = invitee("13816000052", "小灰");
        SendTrystActivity send = open(SendTrystActivity.class);
        click(send, R.id.send_tryst_type_layout);
        MeettingTypeActivity types = open(MeettingTypeActivity.class, shadowOf(send).getNextStartedActivity());
        GridView grid = types.findViewById(R.id.gridview);
        idleUntil(() -> grid.getAdapter() != null);
        // For a non-member, picking position 2 leaves the sure button disabled.
        grid.performItemClick(null, 2, 2);
        assertTrue(!types.findViewById(R.id.btn_sure).isEnabled());

        String mine = token(organizer);
        // replace swaps every "T01", so typeCode, subjectCode and durationCode become T02, T02-S1
        // and T02-S1-2h.
        String multi = date(her, null, 0).replace("T01", "T02");
        assertEquals("付费会员才能发布此类约会", failure(() -> call(mine, "/v1/tryst/createTryst", multi)));
        // Only trystTime contains "2999-", so this moves just the time into the past.
        assertEquals("约会时间已过", failure(() -> call(mine, "/v1/tryst/createTryst", date(her, null, 0).replace("2999-", "2001-"))));
        // Naming the organizer as the invitee is refused.
        assertEquals("被约方不存在", failure(() -> call(mine, "/v1/tryst/createTryst", date(organizer, null, 0))));
        // member edits the server's record, so the same token can now create the T02 date.
        member(me);
        call(mine, "/v1/tryst/createTryst", multi);
    }

    @Test
    public void ordersArePaidOnceWithTheRightPasswordAndCancelsRefund() throws Exception {
        String me = signIn("13816000061");
        ApiServer.User organizer = server().user(me);
        organizer.info.put("payPassword", md5md5("123456"));
        // 6000 covers exactly the two-gift order (￥60), so the balance reaches 0 after paying.
        server().credit(organizer, 6000, "充值");
        ApiServer.User her = invitee("13816000062", "小金");
        String mine = token(organizer);
        String tid = call(mine, "/v1/tryst/createTryst", date(her, "2", 2)).getString("trystId");
        // The order is released before paying, the same order acceptedWithChange follows.
        call(mine, "/v1/tryst/trystReleaseOrder", "{\"tid\":\"" + tid + "\"}");
        // A wrong password fails, and the date stays at DS011.
        assertEquals("支付密码错误", failure(() -> form(mine, "/v1/tryst/thirdPay", "trystId=" + tid + "&payWay=WalletPay&walletPassword=x")));
        assertTrue(text(mine, "/v1/tryst/getTrystAllInfo?id=" + tid).contains("DS011"));
        form(mine, "/v1/tryst/thirdPay", "trystId=" + tid + "&payWay=WalletPay&walletPassword=" + md5md5("123456"));
        // A second payment finds no order pending.
        assertEquals("没有待支付的订单", failure(() -> form(mine, "/v1/tryst/thirdPay", "trystId=" + tid + "&payWay=WalletPay&walletPassword=" + md5md5("123456"))));
        assertEquals(0, organizer.info.getIntValue("cash"));
        // Only the organizer may cancel; the invitee's attempt fails.
        assertEquals("不是你发起的约会", failure(() -> call(token(her), "/v1/tryst/trystAllCancel?id=" + tid, null)));
        call(mine, "/v1/tryst/trystAllCancel?id=" + tid, null);
        // Cancelling refunds the 6000 and moves the date to DS08.
        assertEquals(6000, organizer.info.getIntValue("cash"));
        assertTrue(text(mine, "/v1/tryst/getTrystAllInfo?id=" + tid).contains("DS08"));
    }

    // ---- helpers ----

    /** Starts a screen as Android would, with its first answers shown; the test base ends it after the test. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start, resume and visible; awaitAnswers then
        // lets its first requests answer.
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        awaitAnswers();
        return opened;
    }

    static <T extends Activity> T open(Class<T> screen) {
        // Opens the screen with no extras.
        return open(screen, null);
    }


    /**
     * Checked failures are rethrown as AssertionError, so the method fits the polling lambdas,
     * which call it without a throws clause.
     */
    static int count(ApiServer.User user, String key) {
        try {
            return call(token(user), "/v1/tryst/getTrystCount", null).getIntValue(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first view of the type in the tree (the loading dialog is the one with a progress bar). */
    static View first(View view, Class<?> type) {
        // Searches depth first, checking the view itself before its children, and returns the
        // first match or null.
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = first(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Lets lambdas that throw checked exceptions be passed to failure.
     */
    interface Step {
        void run() throws Exception;
    }

    /** The message a call fails with. */
    static String failure(Step step) throws Exception {
        // Only IllegalStateException, what call and form throw on an error code, is caught; other
        // exceptions propagate, and a step that succeeds fails the test.
        try {
            step.run();
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
        throw new AssertionError("no failure");
    }

    /** A date both sides checked in to and the invitee confirmed by scanning its code (DS071); returns its record id. */
    static String scanned(ApiServer.User organizer, ApiServer.User her) throws Exception {
        String id = acceptedWithChange(organizer, her);
        String mine = token(organizer), hers = token(her);
        // The organizer accepts with type Y and an empty localXy before both sides clock in at the
        // date's place.
        call(mine, "/v1/tryst/trystAccept?type=Y&localXy=&id=" + id, null);
        call(mine, "/v1/tryst/trystClock", "{\"id\":\"" + id + "\",\"clockXy\":\"120.1,30.2\"}");
        call(hers, "/v1/tryst/inviteeClock", "{\"id\":\"" + id + "\",\"clockXy\":\"120.1,30.2\"}");
        // The QR endpoint returns encrypted text; decrypt2 turns it into the JSON the invitee
        // posts back to trystScan with scanXy added.
        JSONObject code = JSONObject.parseObject(pub.benxian.core.util.des.DesUtil.decrypt2(text(mine, "/v1/tryst/getTrystQRcode?inviteeId=" + id)));
        code.put("scanXy", "120.1,30.2");
        call(hers, "/v1/tryst/trystScan", code.toJSONString());
        return id;
    }

    static String text(String token, String path) throws Exception {
        // A GET whose data field is returned as a string, for endpoints where call would find no
        // object.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl() + path).openConnection();
        http.setRequestProperty("token", token);
        return JSONObject.parseObject(new String(readAll(http.getInputStream()), "UTF-8")).getString("data");
    }

    /** A paid date the invitee accepted with a later time (DS03); returns its record id. */
    static String acceptedWithChange(ApiServer.User organizer, ApiServer.User her) throws Exception {
        // Both sides get the same double-MD5 password and 10000 each, enough for the organizer's
        // 5000 deposit and the invitee's payment.
        String pw = md5md5("123456");
        organizer.info.put("payPassword", pw);
        her.info.put("payPassword", pw);
        server().credit(organizer, 10000, "充值");
        server().credit(her, 10000, "充值");
        String mine = token(organizer), hers = token(her);
        JSONObject order = call(mine, "/v1/tryst/createTryst", date(her, null, 0));
        call(mine, "/v1/tryst/trystReleaseOrder", "{\"tid\":\"" + order.getString("trystId") + "\"}");
        form(mine, "/v1/tryst/thirdPay", "trystId=" + order.getString("trystId") + "&payWay=WalletPay&walletPassword=" + pw);
        // The invitee's first row is this date, since she has no other.
        String id = call(hers, "/v1/tryst/getList?current=1&type=invitee", null).getJSONArray("records").getJSONObject(0).getString("id");
        JSONObject detail = call(hers, "/v1/tryst/getTrystInfo?id=" + id, null);
        // The invitee edits the time and saves the whole detail, then pays the order code that
        // change produces.
        detail.put("trystTime", "2999-02-02 20:00:00");
        call(hers, "/v1/tryst/modifyTryst", detail.toJSONString());
        String code = call(hers, "/v1/tryst/getTrystOrderInfo?id=" + id, null).getString("orderCode");
        form(hers, "/v1/tryst/thirdPay", "orderCode=" + code + "&payWay=WalletPay&walletPassword=" + pw);
        return id;
    }

    /** Hands the location manager a fix, as AMap would. */
    static void fix(double lng, double lat) {
        // The AMapLocation goes straight into LocManager's listener, so screens waiting for a
        // location get this one.
        com.amap.api.location.AMapLocation fix = new com.amap.api.location.AMapLocation("gps");
        fix.setLongitude(lng);
        fix.setLatitude(lat);
        pub.benxian.core.location.LocManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).onLocationChanged(fix);
    }

    static void form(String token, String path, String body) throws Exception {
        // Posts a form-encoded body; unlike call it discards the data and only checks the code.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl() + path).openConnection();
        http.setRequestProperty("token", token);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(body.getBytes("UTF-8"));
        JSONObject envelope = JSONObject.parseObject(new String(readAll(http.getInputStream()), "UTF-8"));
        if (envelope.getIntValue("code") != 0) throw new IllegalStateException(envelope.getString("desc"));
    }

    /** The texts of each row of a list, as its adapter draws them. */
    static java.util.List<String> rows(ListView list) {
        // getView with no view to reuse builds each row fresh, so rows never laid out on screen
        // are read too.
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder out = new StringBuilder();
            viewTexts(list.getAdapter().getView(i, null, list), out);
            rows.add(out.toString());
        }
        return rows;
    }

    private static void viewTexts(View view, StringBuilder out) {
        // A GONE subtree adds nothing, while INVISIBLE views still add their text, one line per
        // TextView.
        if (view.getVisibility() == View.GONE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) viewTexts(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Clicks the swipe-menu button named title on the row at position. */
    static void menu(ListView list, int position, String title) {
        // The tapped button belongs to a freshly built row, so it acts through whatever listener
        // the adapter set on it.
        tap(named(list.getAdapter().getView(position, null, list), title));
    }

    /** The text view showing title, shown or not (the menu buttons show only after a swipe). */
    static View named(View view, String title) {
        // contentEquals compares the CharSequence directly, so styled text matches too.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = named(((android.view.ViewGroup) view).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }

    /** The date list of the tab now shown. */
    static ListView visibleList(Activity home) {
        return findShown(home.getWindow().getDecorView());
    }

    private static ListView findShown(View view) {
        // Any view not VISIBLE cuts off its whole subtree, leaving hidden tabs' lists out.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ListView && view.getId() == R.id.fg_meeting_item_list) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findShown(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A date of the first type from the signed-in member to one invitee, with a deposit of 50 and a gift. */
    static String date(ApiServer.User invitee, String giftId, int gifts) {
        // Amounts are strings in cents, so 5000 on each side is a ￥50 deposit.
        JSONObject m = new JSONObject();
        m.put("type", "普通约会");
        m.put("typeCode", "T01");
        m.put("subject", "吃饭");
        m.put("subjectCode", "T01-S1");
        m.put("duration", "2h");
        m.put("durationCode", "T01-S1-2h");
        m.put("trystTime", "2999-01-01 19:00:00");
        m.put("address", "人民路1号");
        m.put("addressXy", "120.1,30.2");
        m.put("payType", "我买单");
        m.put("payTypeCode", "1");
        m.put("limitNumber", "1");
        m.put("trystDeposit", "5000");
        m.put("inviteeDeposit", "5000");
        // All five Alter flags are set to 1.
        for (String alter : new String[]{"subjectAlter", "durationAlter", "trystTimeAlter", "addressAlter", "inviteeDepositAlter"}) {
            m.put(alter, "1");
        }
        JSONObject gift = new JSONObject();
        gift.put("giftCode", giftId);
        gift.put("giftName", "红玫瑰");
        gift.put("giftNumber", String.valueOf(gifts));
        // With a null giftId the gift list is empty and the gifts count is ignored.
        m.put("giftDtos", giftId == null ? new JSONArray() : new JSONArray(java.util.Collections.singletonList(gift)));
        JSONObject one = new JSONObject();
        // The single invitee is named by uid and the nickname that invitee set.
        one.put("inviteeId", invitee.uid);
        one.put("inviteeName", invitee.info.getString("nickname"));
        m.put("inviteeList", new JSONArray(java.util.Collections.singletonList(one)));
        return m.toJSONString();
    }

    static String token(ApiServer.User user) {
        // A new token comes from the stub server on each call.
        return server().issueToken(user);
    }

    /** Calls the API as the token's member (GET without a body, JSON POST with one) and returns data; fails on an error code. */
    static JSONObject call(String token, String path, String body) throws Exception {
        // The token header identifies the caller; a body switches the request to a JSON POST.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl() + path).openConnection();
        http.setRequestProperty("token", token);
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(body.getBytes("UTF-8"));
        }
        JSONObject envelope = JSONObject.parseObject(new String(readAll(http.getInputStream()), "UTF-8"));
        if (envelope.getIntValue("code") != 0) throw new IllegalStateException(envelope.getString("desc"));
        // data is returned only when it is an object; arrays, strings or a missing field give
        // null.
        return envelope.get("data") instanceof JSONObject ? envelope.getJSONObject("data") : null;
    }

    static String md5md5(String plain) {
        // Double MD5, the form stored as payPassword and sent as walletPassword.
        return pub.benxian.app.uitl.BenXianUitls.getMD5(pub.benxian.app.uitl.BenXianUitls.getMD5(plain));
    }

    static View popup() {
        // Waits for pending answers first, so the latest popup is the one the last tap raised.
        awaitAnswers();
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void member(String uid) {
        ApiServer.User user = server().user(uid);
        // The membership name and far-future expiry are written straight onto the server's record.
        user.info.put("memberName", "高级会员");
        user.info.put("expire", "2999-01-01 00:00:00");
    }

    static ApiServer.User invitee(String mobile, String nickname) {
        // userByMobile gives the record for that number; the nickname and head image are then set
        // on it.
        ApiServer.User user = server().userByMobile(mobile);
        user.info.put("nickname", nickname);
        user.info.put("headImageUrl", "http://127.0.0.1/" + mobile + ".png");
        return user;
    }

    static void dicts() throws Exception {
        // try-with-resources closes the resource stream once DataConstants has the parsed JSON.
        try (java.io.InputStream in = ApiServer.class.getResourceAsStream("dicts.json")) {
            DataConstants.setData(JSONObject.parseObject(new String(readAll(in), "UTF-8")));
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops on -1; read gives 0 only for an empty buffer, and this one holds 8192
        // bytes.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static void popupSure() {
        tap(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_wheel_sure));
    }

    /** Turns a wheel by hand to the row at index. */
    static void spin(WheelView wheel, int index) {
        // Down and up bracket the scroll as a drag; the offset is index times one row, so content
        // 400 pixels tall with 10 rows scrolls 40 pixels for index 1.
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        wheel.scrollTo(0, index * wheel.getChildAt(0).getHeight() / ((android.view.ViewGroup) wheel.getChildAt(0)).getChildCount());
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // The 300 ms idle lets the wheel settle on the row.
        idleFor(300);
    }

    /** Clicks the row of the list showing the name. */
    static void pick(ListView list, String name) {
        // Rows are built fresh and matched by the exact name text; the tap goes to the row's click
        // layout, and an unknown name fails the test.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView shown = row.findViewById(R.id.item_add_tryst_person_name);
            if (shown != null && name.equals(shown.getText().toString())) {
                tap(row.findViewById(R.id.item_add_tryst_person_clicl_layout));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
