package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.view.activity.MyWealthActivity;
import pub.benxian.app.view.activity.ObviousActivity;
import pub.benxian.stubs.server.ApiServer;

/** Issue 18: the wallet, top-up and withdrawal, the pay password, gifts, membership and bills. */
public class WalletJobsTest extends AppTest {

    @Test
    public void walletShowsBalanceOwnedGiftsAndBothLedgers() {
        String giver = signIn("18813000002");
        String uid = signIn("18813000001");
        ApiServer.User me = server().user(uid);
        server().credit(me, 12345, "充值");
        server().credit(me, 500, "活动奖励");
        me.info.put("gifts", JSONObject.parseObject("{\"2\":3,\"4\":2}"));
        giveThroughApi(giver, uid, 1, 4);
        giveThroughApi(giver, uid, 3, 1);

        MyWealthActivity wealth = Robolectric.buildActivity(MyWealthActivity.class).setup().get();
        idleUntil(() -> texts(wealth).contains("128.45") && rows(wealth.findViewById(R.id.my_wealth_gift_list)).contains("蓝色妖姬"));
        String gifts = rows(wealth.findViewById(R.id.my_wealth_gift_list));
        assertTrue(gifts, gifts.contains("糖果\n4") && gifts.contains("红玫瑰\n3") && gifts.contains("巧克力\n2"));

        wealth.findViewById(R.id.my_wealth_obvious).performClick();
        Intent next = shadowOf(wealth).getNextStartedActivity();
        assertEquals(ObviousActivity.class.getName(), next.getComponent().getClassName());
        ObviousActivity obvious = Robolectric.buildActivity(ObviousActivity.class, next).setup().get();
        idleUntil(() -> fragmentRows(obvious, 0).contains("活动奖励") && fragmentRows(obvious, 1).contains("糖果"));
        String balance = fragmentRows(obvious, 0);
        assertTrue(balance, balance.indexOf("活动奖励\n") < balance.indexOf("充值\n"));
        assertTrue(balance, balance.contains("+ ￥5.00") && balance.contains("+ ￥123.45"));
        String received = fragmentRows(obvious, 1);
        assertTrue(received, received.contains("+ 蓝色妖姬x1") && received.contains("+ 糖果x4"));
    }

    // ---- helpers ----

    /** Another member gives gifts through the API, paid from gifts they are handed here. */
    private static void giveThroughApi(String fromUid, String toUid, int giftId, int count) {
        ApiServer.User from = server().user(fromUid);
        JSONObject gifts = from.info.getJSONObject("gifts") == null ? new JSONObject() : from.info.getJSONObject("gifts");
        gifts.put(String.valueOf(giftId), gifts.getIntValue(String.valueOf(giftId)) + count);
        from.info.put("gifts", gifts);
        String token = server().issueToken(from);
        JSONObject order = new JSONObject();
        order.put("giftId", giftId);
        order.put("giftCount", count);
        order.put("receiveUid", toUid);
        String id = api(token, "/v1/gift/give/order/submit", order.toJSONString(), true).getString("data");
        JSONObject paid = api(token, "/v1/gift/give/order/pay", "giveOrderId=" + id + "&payWay=GiftPay&password=", false);
        assertEquals(paid.toJSONString(), 0, paid.getIntValue("code"));
    }

    /** A request to the API server as the app makes it: a form or JSON body and the token header. */
    static JSONObject api(String token, String path, String body, boolean json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("token", token);
            c.setRequestProperty("Content-Type", json ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JSONObject.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of every row the list's adapter makes, rows ended by "|". */
    static String rows(View list) {
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = ((ListView) list).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            viewTexts(adapter.getView(i, null, (ViewGroup) list), out);
            out.append("|\n");
        }
        return out.toString();
    }

    /** The rows of the list in the screen's index-th fragment. */
    static String fragmentRows(FragmentActivity activity, int index) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView() == null ? "" : rows(fragment.getView().findViewById(R.id.fg_bill_list));
    }

    static void viewTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                viewTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
