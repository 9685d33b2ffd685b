package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.benxian.app.jobs.ProfileJobsTest.*;

import android.content.Intent;
import android.view.View;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.AlbumActivity;
import pub.benxian.app.view.activity.BindingMobileActivity;
import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.view.activity.LoginActivity;
import pub.benxian.app.view.activity.PerfectInfoActivity;
import pub.benxian.app.wxapi.WXEntryActivity;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.util.storage.BenXianPreferences;

/** Issue 13: the rules the sign-in and profile jobs rest on. */
public class AccountRulesTest extends AppTest {

    @Test
    public void anSmsCodeMustMatchAndServesOneSignInOnly() {
        BenXianPreferences.setToken("");
        String mobile = "13813000081";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_et, mobile);
        click(login.findViewById(R.id.login_send_smscode_tv));
        idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = server().smsCode(mobile);
        stopCountdown(login);
        type(login, R.id.login_code_et, code.equals("000000") ? "111111" : "000000");
        click(login.findViewById(R.id.login_btn));
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", BenXianPreferences.getToken());
        type(login, R.id.login_code_et, code);
        click(login.findViewById(R.id.login_btn));
        idleUntil(() -> !BenXianPreferences.getToken().isEmpty());

        BenXianPreferences.setToken("");
        ShadowToast.reset();
        click(login.findViewById(R.id.login_btn));
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", BenXianPreferences.getToken());
    }

    @Test
    public void aWeChatIdentityIsBoundOnlyWithTheCodeOfThePhoneAndACancelEndsTheSignIn() {
        BenXianPreferences.setToken("");
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class,
                SignInJobsTest.weChatAnswer(null, BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get();
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        WXEntryActivity granted = Robolectric.buildActivity(WXEntryActivity.class, SignInJobsTest.weChatAnswer("wx-13-rules")).setup().get();
        idleUntil(() -> shadowOf(granted).peekNextStartedActivity() != null);
        Intent binding = shadowOf(granted).getNextStartedActivity();
        BindingMobileActivity bind = Robolectric.buildActivity(BindingMobileActivity.class, binding).setup().get();
        type(bind, R.id.binding_mobile_phone_et, "13813000082");
        type(bind, R.id.binding_mobile_code_et, "12345");
        click(bind.findViewById(R.id.binding_mobile_btn));
        assertEquals("验证码长度为6位", ShadowToast.getTextOfLatestToast());
        server().issueSmsCode("13813000083");
        type(bind, R.id.binding_mobile_code_et, server().smsCode("13813000083"));
        click(bind.findViewById(R.id.binding_mobile_btn));
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", BenXianPreferences.getToken());

        WXEntryActivity unbound = Robolectric.buildActivity(WXEntryActivity.class, SignInJobsTest.weChatAnswer("wx-13-rules")).setup().get();
        idleUntil(() -> shadowOf(unbound).peekNextStartedActivity() != null);
        assertEquals(BindingMobileActivity.class.getName(), shadowOf(unbound).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherMemberSeesTheAlbumWithoutEditingAndACompleteProfileIsNotAskedAgain() throws Exception {
        String owner = signIn("13813000084");
        server().user(owner).info.put("nickname", "阿青");
        server().user(owner).info.put("gender", "女");
        Counted uploads = new Counted();
        RequestCenter.uploadFile(uploads, image("own-1", 0xFF446688), null, okhttp3.MediaType.parse("image/png"));
        RequestCenter.uploadFile(uploads, image("own-2", 0xFF884466), null, okhttp3.MediaType.parse("image/png"));
        idleUntil(() -> uploads.done == 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        long end = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > end);
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(PerfectInfoActivity.class.getName(), started.getComponent().getClassName());
        }

        signIn("13813000085");
        AlbumActivity theirs = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("uid", owner)).setup().get();
        idleUntil(() -> theirs.findViewById(R.id.album_content).getVisibility() == View.VISIBLE);
        assertEquals(2, ((android.support.v7.widget.RecyclerView) theirs.findViewById(R.id.album_rv)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, theirs.findViewById(R.id.album_btn_layout).getVisibility());
    }

    private static final class Counted implements DisposeDataListener {
        int done;

        @Override
        public void onSuccess(Object obj) {
            done++;
        }

        @Override
        public void onFailure(Object obj) {
        }

        @Override
        public void onTokenInvald(Object obj) {
        }
    }
}
