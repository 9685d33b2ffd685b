package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.view.activity.LoginActivity;
import pub.benxian.app.view.activity.PerfectInfoActivity;
import pub.benxian.app.view.activity.SetActivity;
import pub.benxian.core.util.storage.BenXianPreferences;

/** Issue 13, jobs 1–4 and 7: signing in, appeal and unfreeze, agreements, logging out. */
public class SignInJobsTest extends AppTest {

    @Test
    public void signInWithAnSmsCodeLeadsANewMemberToCompleteTheProfile() {
        BenXianPreferences.setToken("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView send = login.findViewById(R.id.login_send_smscode_tv);
        type(login, R.id.login_phone_et, "1381300");
        click(send);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_phone_error_tv).getVisibility());

        String mobile = "13813000001";
        type(login, R.id.login_phone_et, mobile);
        click(send);
        idleUntil(() -> "300s".contentEquals(send.getText()) || "299s".contentEquals(send.getText()));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isEnabled());

        String code = server().smsCode(mobile);
        type(login, R.id.login_code_et, code.substring(0, 5));
        click(login.findViewById(R.id.login_btn));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_sms_error_tv).getVisibility());

        type(login, R.id.login_code_et, code);
        click(login.findViewById(R.id.login_btn));
        idleUntil(() -> !BenXianPreferences.getToken().isEmpty());
        assertEquals(server().userByMobile(mobile).uid, BenXianPreferences.getUid());
        assertEquals(mobile, BenXianPreferences.getUserPhone());
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        idleUntil(() -> shadowOf(homeActivity).peekNextStartedActivity() != null
                && PerfectInfoActivity.class.getName().equals(shadowOf(homeActivity).getNextStartedActivity().getComponent().getClassName()));
    }

    @Test
    public void logOutRevokesTheTokenAndReturnsToLogin() {
        signIn("13813000071");
        String token = BenXianPreferences.getToken();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(set.findViewById(R.id.set_out_btn));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog).contains("退出登陆?"));
        dialog.findViewById(R.id.dialog_tbtn_sure).performClick();
        idleUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", BenXianPreferences.getToken());

        BenXianPreferences.setToken(token);
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        click(again.findViewById(R.id.set_out_btn));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tbtn_sure).performClick();
        idleUntil(() -> texts(org.robolectric.shadows.ShadowDialog.getLatestDialog()).contains("当前登陆已失效,请重新登陆"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_sure).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap, after the 500 ms the screens' debounce wants between taps. */
    private static void click(View view) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    private static String texts(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
