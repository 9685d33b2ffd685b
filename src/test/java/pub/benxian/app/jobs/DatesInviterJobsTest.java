package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.view.activity.AddTrystPersonActivity;
import pub.benxian.app.view.activity.MeettingTypeActivity;
import pub.benxian.app.view.activity.SendTrystActivity;
import pub.benxian.app.view.activity.TrystOrderActivity;
import pub.benxian.core.ui.picker.WheelView;
import pub.benxian.stubs.server.ApiServer;

/** Issue 16: dates, the inviter's side. */
public class DatesInviterJobsTest extends AppTest {

    @Test
    public void sendsADateWithTypePeoplePlaceTimeAndDeposit() throws Exception {
        String me = signIn("13816000001");
        member(me);
        invitee("13816000002", "小青");
        invitee("13816000003", "小蓝");
        dicts();
        SendTrystActivity send = Robolectric.buildActivity(SendTrystActivity.class).setup().get();
        click(send, R.id.send_tryst_bottom_layout);
        assertEquals("请选择完整", ShadowToast.getTextOfLatestToast());

        click(send, R.id.send_tryst_type_layout);
        MeettingTypeActivity types = Robolectric.buildActivity(MeettingTypeActivity.class, shadowOf(send).getNextStartedActivity()).setup().get();
        GridView grid = types.findViewById(R.id.gridview);
        idleUntil(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 1, 1);
        click(types, R.id.btn_sure);
        idleUntil(() -> texts(send).contains("2小时"));
        assertTrue(texts(send).contains("多人约会\n"));
        assertTrue(texts(send).contains("吃饭\n"));

        click(send, R.id.send_tryst_trystDeposit_layout);
        popupSure();
        click(send, R.id.send_tryst_time_layout);
        Dialog picker = ShadowDialog.getLatestDialog();
        click(picker.findViewById(R.id.core_date_sure));
        assertEquals("请选择一小时以后的时间", ShadowToast.getTextOfLatestToast());
        click(send, R.id.send_tryst_time_layout);
        spin(picker.findViewById(R.id.core_date_year), 1);
        click(picker.findViewById(R.id.core_date_sure));
        click(send, R.id.send_tryst_address_layout);
        Intent place = new Intent().putExtra("strAddress", "人民路1号").putExtra("showText", "人民路1号")
                .putExtra("lng", "120.1").putExtra("lat", "30.2");
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, 1001, place);

        click(send, R.id.send_tryst_pile_layout);
        Intent add = shadowOf(send).getNextStartedActivityForResult().intent;
        AddTrystPersonActivity people = Robolectric.buildActivity(AddTrystPersonActivity.class, add).setup().get();
        ListView list = people.findViewById(R.id.add_person_list);
        idleUntil(() -> list.getAdapter().getCount() > 2);
        pick(list, "小青");
        pick(list, "小蓝");
        click(people, R.id.add_person_btn);
        shadowOf(send).receiveResult(add, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        assertTrue(texts(send).contains("编辑2/5"));

        click(send, R.id.send_tryst_bottom_layout);
        idleUntil(send::isFinishing);
        Intent next = shadowOf(send).peekNextStartedActivity();
        TrystOrderActivity order = Robolectric.buildActivity(TrystOrderActivity.class, next).setup().get();
        idleFor(100);
        String shown = texts(order);
        assertTrue(shown, shown.contains("￥100"));
        JSONObject tryst = json(next.getStringExtra("data"));
        assertEquals(2, tryst.getIntValue("trystNumber"));
    }

    // ---- helpers ----

    static void member(String uid) {
        ApiServer.User user = server().user(uid);
        user.info.put("memberName", "高级会员");
        user.info.put("expire", "2999-01-01 00:00:00");
    }

    static ApiServer.User invitee(String mobile, String nickname) {
        ApiServer.User user = server().userByMobile(mobile);
        user.info.put("nickname", nickname);
        user.info.put("headImageUrl", "http://127.0.0.1/" + mobile + ".png");
        return user;
    }

    static void dicts() throws Exception {
        try (java.io.InputStream in = ApiServer.class.getResourceAsStream("dicts.json")) {
            DataConstants.setData(JSONObject.parseObject(new String(readAll(in), "UTF-8")));
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        idleFor(10);
    }

    static void popupSure() {
        click(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_wheel_sure));
    }

    /** Turns a wheel by hand to the row at index. */
    static void spin(WheelView wheel, int index) {
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        wheel.scrollTo(0, index * wheel.getChildAt(0).getHeight() / ((android.view.ViewGroup) wheel.getChildAt(0)).getChildCount());
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idleFor(300);
    }

    /** Clicks the row of the list showing the name. */
    static void pick(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView shown = row.findViewById(R.id.item_add_tryst_person_name);
            if (shown != null && name.equals(shown.getText().toString())) {
                click(row.findViewById(R.id.item_add_tryst_person_clicl_layout));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
