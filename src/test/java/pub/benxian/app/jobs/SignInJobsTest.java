/*
 * Walks the sign-in paths end to end with Robolectric: SMS-code sign-in, WeChat sign-in with a
 * one-time phone binding, the Alipay and WeChat buttons without their apps, appeal and unfreeze
 * requests, the agreement pages and logout. Tests fill fields and pick images with helpers
 * statically imported from ProfileJobsTest, tap controls, and read toasts, dialogs, preferences
 * and started intents from the shadows, using idleUntil to wait for the server's answers.
 * weChatAnswer builds the intent WXEntryActivity receives after a WeChat authorization, with a
 * chosen code and error code, and is package-visible for other tests. closeDoneDialog closes the
 * dialog that the appeal and unfreeze flows show once sent.
 */
package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pub.benxian.app.jobs.ProfileJobsTest.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.view.activity.AgreementActivity;
import pub.benxian.app.view.activity.AppealActivity;
import pub.benxian.app.view.activity.BindingMobileActivity;
import pub.benxian.app.view.activity.FirstAgreementActivity;
import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.view.activity.LoginActivity;
import pub.benxian.app.view.activity.PerfectInfoActivity;
import pub.benxian.app.view.activity.SetActivity;
import pub.benxian.app.view.activity.TextWebActivity;
import pub.benxian.app.view.activity.ThawActivity;
import pub.benxian.app.wxapi.WXEntryActivity;
import pub.benxian.core.util.storage.BenXianPreferences;

/** Signing in, appeal and unfreeze, agreements, logging out; the code rules. */
public class SignInJobsTest extends AppTest {

    /**
     * A 7-digit number is refused on the spot: the phone error becomes visible with no waiting,
     * and no code is sent.
     */
    @Test
    public void signInWithAnSmsCodeLeadsANewMemberToCompleteTheProfile() {
        BenXianPreferences.setToken("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView send = login.findViewById(R.id.login_send_smscode_tv);
        type(login, R.id.login_phone_et, "1381300");
        tap(send);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_phone_error_tv).getVisibility());

        // With 11 digits the code is sent; the button may already read 299s when checked, so both
        // 300s and 299s are accepted, and it stays disabled during the countdown.
        String mobile = "13813000001";
        type(login, R.id.login_phone_et, mobile);
        tap(send);
        idleUntil(() -> "300s".contentEquals(send.getText()) || "299s".contentEquals(send.getText()));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isEnabled());

        // The first five characters of the real code are rejected without waiting for the server,
        // and the SMS error view is shown.
        String code = server().smsCode(mobile);
        type(login, R.id.login_code_et, code.substring(0, 5));
        tap(login.findViewById(R.id.login_btn));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_sms_error_tv).getVisibility());

        // The full code signs in: the stored uid is the server's record for this phone, and the
        // stored head image is a URL under the server's /files/ path.
        type(login, R.id.login_code_et, code);
        tap(login.findViewById(R.id.login_btn));
        idleUntil(() -> !BenXianPreferences.getToken().isEmpty());
        assertEquals(server().userByMobile(mobile).uid, BenXianPreferences.getUid());
        assertEquals(mobile, BenXianPreferences.getUserPhone());
        assertTrue(BenXianPreferences.getHeadImage(), BenXianPreferences.getHeadImage().startsWith(server().baseUrl() + "/files/"));
        stopCountdown(login);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // A newly created member has no completed profile, so HomeActivity goes on to start
        // PerfectInfoActivity.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        idleUntil(() -> shadowOf(homeActivity).peekNextStartedActivity() != null
                && PerfectInfoActivity.class.getName().equals(shadowOf(homeActivity).getNextStartedActivity().getComponent().getClassName()));
    }

    /**
     * The first WeChat answer for an unbound code finishes WXEntryActivity and starts the
     * phone-binding screen with authType weixin.
     */
    @Test
    public void weChatSignInBindsAPhoneOnceAndThenSignsInAtOnce() {
        BenXianPreferences.setToken("");
        WXEntryActivity first = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("wx-13-a")).setup().get();
        idleUntil(first::isFinishing);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(BindingMobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("weixin", next.getStringExtra("authType"));

        BindingMobileActivity bind = Robolectric.buildActivity(BindingMobileActivity.class, next).setup().get();
        String mobile = "13813000021";
        type(bind, R.id.binding_mobile_phone_et, mobile);
        tap(bind.findViewById(R.id.binding_mobile_send_smscode_tv));
        idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.binding_mobile_code_et, server().smsCode(mobile));
        tap(bind.findViewById(R.id.binding_mobile_btn));
        idleUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertEquals(server().userByMobile(mobile).uid, BenXianPreferences.getUid());
        stopCountdown(bind);

        // After logging out, the same WeChat code signs in directly: the token comes back, the
        // bound phone is stored and no further screen is started.
        BenXianPreferences.setToken("");
        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("wx-13-a")).setup().get();
        idleUntil(() -> !BenXianPreferences.getToken().isEmpty());
        assertTrue(again.isFinishing());
        assertEquals(mobile, BenXianPreferences.getUserPhone());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void alipaySignInEndsAsTheServiceAnswersWithoutTheAlipayApp() {
        BenXianPreferences.setToken("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.login_aliauth_tv));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && (ShadowToast.getTextOfLatestToast().startsWith("授权过程出错") || "取消授权".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", BenXianPreferences.getToken());
        // Without a WeChat client, the WeChat button only toasts.
        tap(login.findViewById(R.id.login_wxauth_tv));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppealAndAnUnfreezeRequestAreSentWithTheirPhotos() throws Exception {
        // Both requests are made while signed out, through links on the login screen.
        BenXianPreferences.setToken("");
        grant();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.login_appeal_tv));
        AppealActivity appeal = Robolectric.buildActivity(AppealActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(appeal, R.id.appeal_old_phone_et, "13813000031");
        type(appeal, R.id.appeal_phone_et, "13813000032");
        tap(appeal.findViewById(R.id.appeal_send_smscode_tv));
        idleUntil(() -> server().smsCode("13813000032") != null);
        awaitAnswers();
        type(appeal, R.id.appeal_code_et, server().smsCode("13813000032"));
        type(appeal, R.id.appeal_name, "李雷");
        // A 13-character ID number is refused with a length toast; the 18-character one passes,
        // and the missing photo is reported next.
        type(appeal, R.id.appeal_id_card, "1101011990010");
        tap(appeal.findViewById(R.id.appeal_btn));
        assertEquals("身份证号位数错误", ShadowToast.getTextOfLatestToast());
        type(appeal, R.id.appeal_id_card, "110101199001011234");
        tap(appeal.findViewById(R.id.appeal_btn));
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // Tapping the image area and picking a picture sets the status text to 已选择图片, which must
        // appear before the request is submitted.
        tap(appeal.findViewById(R.id.appeal_image_loyout));
        pick(appeal, image("hold", 0xFF808000));
        idleUntil(() -> "已选择图片".equals(text(appeal, R.id.appeal_image_statu)));
        tap(appeal.findViewById(R.id.appeal_btn));
        closeDoneDialog();
        assertTrue(appeal.isFinishing());
        stopCountdown(appeal);

        // The unfreeze form needs only a phone, its code and a photo, and it ends the same way as
        // the appeal: the sent dialog is closed and the screen finishes.
        tap(login.findViewById(R.id.login_thaw_tv));
        ThawActivity thaw = Robolectric.buildActivity(ThawActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(thaw, R.id.thaw_phone_et, "13813000033");
        tap(thaw.findViewById(R.id.thaw_send_smscode_tv));
        idleUntil(() -> server().smsCode("13813000033") != null);
        awaitAnswers();
        type(thaw, R.id.thaw_code_et, server().smsCode("13813000033"));
        tap(thaw.findViewById(R.id.thaw_image_loyout));
        pick(thaw, image("evidence", 0xFF008080));
        idleUntil(() -> "已选择图片".equals(text(thaw, R.id.thaw_image_statu)));
        tap(thaw.findViewById(R.id.thaw_btn));
        closeDoneDialog();
        assertTrue(thaw.isFinishing());
        stopCountdown(thaw);
    }

    @Test
    public void theAgreementsOpenTheirPages() {
        // The agreement list is reached from the settings screen of a signed-in member.
        signIn("13813000041");
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        tap(set.findViewById(R.id.set_agreement));
        AgreementActivity agreements = Robolectric.buildActivity(AgreementActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        tap(agreements.findViewById(R.id.agreement_friend));
        TextWebActivity page = Robolectric.buildActivity(TextWebActivity.class, shadowOf(agreements).getNextStartedActivity()).setup().get();
        assertTrue(texts(page).contains("爽见约会协议条款"));
        // The WebView is searched for inside text_web_content, and the URL it last loaded is
        // compared in its percent-encoded form.
        WebView web = (WebView) find(page.findViewById(R.id.text_web_content), v -> v instanceof WebView);
        assertEquals("https://terms.example/%E7%BA%A6%E4%BC%9A%E5%8D%8F%E8%AE%AE%E6%9D%A1%E6%AC%BE.html", shadowOf(web).getLastLoadedUrl());

        // the first date asks for the date agreement (as the home search starts it); agreeing answers 1007 with the row
        BenXianPreferences.setFirstTyrst(true);
        // The flag is set to true first, so the assert at the end shows that confirming clears it;
        // index 3 from the intent must come back unchanged in the result.
        FirstAgreementActivity first = Robolectric.buildActivity(FirstAgreementActivity.class, new Intent()
                .putExtra("title", "约会协议").putExtra("type", "2").putExtra("index", 3)
                .putExtra("url", "https://agree.example/%E7%BA%A6%E4%BC%9A%E5%8D%8F%E8%AE%AE%E6%9D%A1%E6%AC%BE.html")).setup().get();
        assertTrue(texts(first).contains("约会协议"));
        first.findViewById(R.id.first_agreement_sure).performClick();
        assertEquals(1007, shadowOf(first).getResultCode());
        assertEquals(3, shadowOf(first).getResultIntent().getIntExtra("index", 0));
        assertFalse(BenXianPreferences.getFirstTyrst());
    }

    /** Taps the button of the dialog that tells the request was sent. */
    private static void closeDoneDialog() {
        // Waits for any dialog that holds dialog_toast_btn, since the sent dialog appears only
        // after the server answers.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_toast_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_toast_btn).performClick();
    }

    /** The intent the WeChat app hands back after the member grants the sign-in. */
    static Intent weChatAnswer(String code) {
        // Defaults to a granted answer, with ERR_OK.
        return weChatAnswer(code, BaseResp.ErrCode.ERR_OK);
    }

    static Intent weChatAnswer(String code, int errCode) {
        // toBundle writes the response fields into the bundle, so WXEntryActivity reads the code
        // and error code the way it would from the WeChat app.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The message extras name the WeChat package and a content string, and the checksum call
        // below is given these same content, version and package values.
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000D00;
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", sdkVersion);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return new Intent().putExtras(extras);
    }

    @Test
    public void logOutRevokesTheTokenAndReturnsToLogin() {
        // Confirming the dialog empties the token and returns to LoginActivity.
        signIn("13813000071");
        String token = BenXianPreferences.getToken();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        tap(set.findViewById(R.id.set_out_btn));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出登陆?", text(dialog, R.id.dialog_tvtn_toast_tv));
        dialog.findViewById(R.id.dialog_tbtn_sure).performClick();
        idleUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", BenXianPreferences.getToken());

        // Reusing the old token is refused: logging out again brings up the expired-login dialog,
        // and its sure button also leads to LoginActivity.
        BenXianPreferences.setToken(token);
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        tap(again.findViewById(R.id.set_out_btn));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tbtn_sure).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message) != null);
        assertEquals("当前登陆已失效,请重新登陆", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anSmsCodeMustMatchAndServesOneSignInOnly() {
        BenXianPreferences.setToken("");
        String mobile = "13813000081";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_et, mobile);
        tap(login.findViewById(R.id.login_send_smscode_tv));
        idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = server().smsCode(mobile);
        stopCountdown(login);
        // The wrong code is chosen so it cannot equal the real one: 000000, unless that happens to
        // be the code, then 111111.
        type(login, R.id.login_code_et, code.equals("000000") ? "111111" : "000000");
        tap(login.findViewById(R.id.login_btn));
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", BenXianPreferences.getToken());
        type(login, R.id.login_code_et, code);
        tap(login.findViewById(R.id.login_btn));
        idleUntil(() -> !BenXianPreferences.getToken().isEmpty());

        // The toast is reset so that the earlier 验证码错误 cannot satisfy the wait; tapping sign-in
        // again with the same, already used code must fail anew, so one code serves one sign-in.
        BenXianPreferences.setToken("");
        ShadowToast.reset();
        tap(login.findViewById(R.id.login_btn));
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", BenXianPreferences.getToken());
    }

    @Test
    public void aWeChatIdentityIsBoundOnlyWithTheCodeOfThePhoneAndACancelEndsTheSignIn() {
        BenXianPreferences.setToken("");
        WXEntryActivity cancelled = Robolectric.buildActivity(WXEntryActivity.class,
                weChatAnswer(null, BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get();
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        WXEntryActivity granted = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("wx-13-rules")).setup().get();
        idleUntil(() -> shadowOf(granted).peekNextStartedActivity() != null);
        Intent binding = shadowOf(granted).getNextStartedActivity();
        BindingMobileActivity bind = Robolectric.buildActivity(BindingMobileActivity.class, binding).setup().get();
        // A five-digit code is refused locally with the length toast before any request.
        type(bind, R.id.binding_mobile_phone_et, "13813000082");
        type(bind, R.id.binding_mobile_code_et, "12345");
        tap(bind.findViewById(R.id.binding_mobile_btn));
        assertEquals("验证码长度为6位", ShadowToast.getTextOfLatestToast());
        // A valid code issued for a different phone is refused by the server, so the WeChat
        // identity is not bound to 13813000082 and no token is stored.
        server().issueSmsCode("13813000083");
        type(bind, R.id.binding_mobile_code_et, server().smsCode("13813000083"));
        tap(bind.findViewById(R.id.binding_mobile_btn));
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", BenXianPreferences.getToken());

        // Because binding failed, the same WeChat code again leads to the binding screen.
        WXEntryActivity unbound = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("wx-13-rules")).setup().get();
        idleUntil(() -> shadowOf(unbound).peekNextStartedActivity() != null);
        assertEquals(BindingMobileActivity.class.getName(), shadowOf(unbound).getNextStartedActivity().getComponent().getClassName());
    }
}
