/*
 * Drives the settings screens, push-notification handling, deep links, the video player and the
 * scan screen through Robolectric, checking what each screen shows, saves and starts next. Screens
 * are built with Robolectric.buildActivity and worked with taps. The private open(Activity) helper
 * pops the intent a screen started and builds that screen from it, so a test can walk from one
 * screen to the next. The overloaded open(JPushReceiver, String) wraps a JSON extras string in an
 * opened-notification intent and hands it to the receiver. Results are read from view texts,
 * toasts, dialogs, stored preferences and the started-intent queues of the shadows, and
 * closeScreens runs after every test.
 */
package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.bean.ReleaseBean;
import pub.benxian.app.chat.activity.ChattingActivity;
import pub.benxian.app.jpush.JPushReceiver;
import pub.benxian.app.view.activity.BindAccountActivity;
import pub.benxian.app.view.activity.PrivacySetActivity;
import pub.benxian.app.view.activity.ScanActivity;
import pub.benxian.app.view.activity.SchemeActivity;
import pub.benxian.app.view.activity.SetActivity;
import pub.benxian.app.view.activity.SuggestActivity;
import pub.benxian.app.view.activity.VideoPlayActivity;
import pub.benxian.core.util.storage.BenXianPreferences;

/** Settings, push notifications, deep links, the video player and the scan screen. */
public class SettingsJobsTest extends AppTest {

    @Test
    public void privacyAndNotificationSwitchesAreSavedAndReadBackPerMember() throws Exception {
        // The switches are read for this member; a different member signed in at the end must see
        // its own values.
        signIn("19190000101");
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        tap(set.findViewById(R.id.set_privacy));
        Activity privacy = open(set);
        assertTrue(privacy instanceof PrivacySetActivity);
        TextView refuse = privacy.findViewById(R.id.privacy_refuse_tv);
        TextView show = privacy.findViewById(R.id.privacy_show_tv);
        TextView tryst = privacy.findViewById(R.id.privacy_yh_notify_tv);
        TextView gift = privacy.findViewById(R.id.privacy_gift_notify_tv);
        // The labels are read only after awaitAnswers, so the asserted starting state is the one
        // shown once the screen's requests are answered: refuse off, and show, tryst and gift on.
        awaitAnswers();
        assertEquals("关闭 开启 开启 开启", labels(refuse, show, tryst, gift));

        // Taps three of the four switches and leaves tryst alone; each tapped label flips (refuse
        // 关闭→开启, show 开启→关闭, gift 开启→关闭), which gives the string asserted below.
        for (int id : new int[]{R.id.privacy_refuse_layout, R.id.privacy_show_layout, R.id.privacy_gift_notify_layout}) {
            tap(privacy.findViewById(id));
            idleFor(100);
        }
        awaitAnswers();
        assertEquals("开启 关闭 开启 关闭", labels(refuse, show, tryst, gift));

        // A fresh screen for the same member reads the switches back, so the flipped values must
        // have been stored and not just held in the first screen's views.
        Activity again = Robolectric.buildActivity(PrivacySetActivity.class).setup().get();
        TextView giftAgain = again.findViewById(R.id.privacy_gift_notify_tv);
        awaitAnswers();
        assertEquals("开启 关闭 开启 关闭", labels(again.findViewById(R.id.privacy_refuse_tv),
                again.findViewById(R.id.privacy_show_tv), again.findViewById(R.id.privacy_yh_notify_tv), giftAgain));

        // Another member's screen still shows refuse as 关闭, so the value saved above is kept per
        // member and not shared between accounts.
        signIn("19190000102");
        Activity other = Robolectric.buildActivity(PrivacySetActivity.class).setup().get();
        awaitAnswers();
        assertEquals("关闭", ((TextView) other.findViewById(R.id.privacy_refuse_tv)).getText().toString());
    }

    @Test
    public void theSettingsScreenOpensEachSettingAndLogsOut() throws Exception {
        signIn("19190000111");
        String token = BenXianPreferences.getToken();
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Each row pairs a view id name on the settings screen with the simple class name of the
        // screen it must start; getIdentifier turns the name into the runtime id, so every name
        // here must match an id in the layout.
        String[][] rows = {{"set_security", "SecurityActivity"}, {"set_account", "BindAccountActivity"},
                {"set_suggest", "SuggestActivity"}, {"set_contact_us", "ContactUsActivity"},
                {"set_agreement", "AgreementActivity"}, {"set_about", "TextWebActivity"}};
        // shown collects the texts of every opened screen, so each check below only needs some
        // screen to contain the expected title.
        String shown = "";
        for (String[] row : rows) {
            tap(set.findViewById(set.getResources().getIdentifier(row[0], "id", set.getPackageName())));
            // peekNextStartedActivity reads the intent without removing it, so open(set) can still
            // pop it and build the screen.
            Intent next = shadowOf(set).peekNextStartedActivity();
            assertEquals("pub.benxian.app.view.activity." + row[1], next.getComponent().getClassName());
            shown += texts(open(set));
        }
        assertTrue(shown.contains("账号安全") && shown.contains("提现账号") && shown.contains("意见反馈"));
        assertTrue(shown.contains("联系我们") && shown.contains("客服邮箱"));

        // binding a withdrawal account checks its field before asking the server
        Activity account = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        awaitAnswers();
        // Tapping the WeChat button opens the binding screen, and submitting that screen with an
        // empty field stops at the toast without any request.
        account.findViewById(R.id.bind_account_wx_btn).performClick();
        Activity bind = open(account);
        assertTrue(texts(bind).contains("绑定微信账号"));
        bind.findViewById(R.id.bind_btn).performClick();
        assertEquals("请输入提现账号", ShadowToast.getTextOfLatestToast());

        // Logging out asks for confirmation; after 确定 the settings screen starts LoginActivity and
        // the stored token is emptied.
        tap(set.findViewById(R.id.set_out_btn));
        MessagesJobsTest.tapDialog("确定");
        idleUntil(() -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals("pub.benxian.app.view.activity.LoginActivity",
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", BenXianPreferences.getToken());

        // the old token is refused: a settings screen asks to log in again
        BenXianPreferences.setToken(token);
        // Building any screen with the restored token must bring up the expired-login dialog,
        // because the token was refused by the server as well as cleared locally.
        Robolectric.buildActivity(PrivacySetActivity.class).setup();
        awaitDialog("当前登陆已失效,请重新登陆");
    }

    @Test
    public void feedbackNeedsAKindAndForOtherATextThenIsSent() throws Exception {
        signIn("19190000121");
        Activity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        // Submitting with no kind chosen toasts 请选择; choosing the other kind then requires its
        // text, and the screen toasts 请输入 until the field is filled.
        tap(suggest.findViewById(R.id.suggest_btn));
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        tap(suggest.findViewById(R.id.suggest_other_layout));
        tap(suggest.findViewById(R.id.suggest_btn));
        assertEquals("请输入", ShadowToast.getTextOfLatestToast());

        ((TextView) suggest.findViewById(R.id.suggest_other_et)).setText("希望增加夜间模式");
        tap(suggest.findViewById(R.id.suggest_btn));
        // Once the feedback is sent, a dialog with the dialog_toast_btn button appears; clicking
        // it finishes the screen.
        awaitDialog("知道了").findViewById(R.id.dialog_toast_btn).performClick();
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void anOpenedNotificationLeadsToTheScreenItNames() {
        // The member is given a level name and an expiry far ahead so that the private-letter
        // notice below is allowed; moving the expiry into the past later turns the same notice
        // into a refusal toast.
        String uid = signIn("19190000131");
        server().user(uid).info.put("memberName", "高级会员");
        server().user(uid).info.put("expire", "2099-12-31 23:59:59");
        String other = server().userByMobile("19190000132").uid;
        JPushReceiver receiver = new JPushReceiver();

        // The from field of each JSON extras picks the target: system opens MessageCenterActivity,
        // and dynamics opens MovementDetailActivity with the id passed on as a string extra.
        open(receiver, "{\"from\":\"system\"}");
        Intent centre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("pub.benxian.app.view.activity.msg.MessageCenterActivity", centre.getComponent().getClassName());

        open(receiver, "{\"from\":\"dynamics\",\"id\":\"77\"}");
        Intent movement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("pub.benxian.app.view.activity.MovementDetailActivity", movement.getComponent().getClassName());
        assertEquals("77", movement.getStringExtra("id"));

        // The chat intent appears only after the looper has run, hence idleUntil; it is then fed
        // to ChattingActivity, which must show the nickname taken from the notice.
        open(receiver, "{\"from\":\"privateLetter\",\"uid\":\"" + other + "\",\"nickname\":\"推送来信\",\"headImageUrl\":\"\"}");
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent letter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The controller goes through MessagesJobsTest.keep, and closeScreens calls
        // MessagesJobsTest.closeKept after each test.
        Activity chat = MessagesJobsTest.keep(Robolectric.buildActivity(ChattingActivity.class, letter)).setup().get();
        assertTrue(texts(chat).contains("推送来信"));

        // a notification without "from", one only received, or a letter for an unpaid member, opens nothing
        open(receiver, "{}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A received, not opened, notification with a valid from is handed over as well; because
        // getNextStartedActivity pops one intent at a time, the assertNull at the end covers both
        // this case and the unpaid letter.
        Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"from\":\"system\"}");
        receiver.onReceive(RuntimeEnvironment.getApplication(), received);
        // With the expiry in the past, the same letter notice toasts the members-only message and
        // starts nothing.
        server().user(uid).info.put("expire", "2000-01-01 00:00:00");
        open(receiver, "{\"from\":\"privateLetter\",\"uid\":\"" + other + "\",\"nickname\":\"x\"}");
        idleUntil(() -> "只有充值会员才可以发起私信哦！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDeepLinkKeepsItsReferrerAndGoesToLoginOrHome() {
        // With an empty token the deep link leads to login, and the refereeUid and type from the
        // query are stored in preferences.
        BenXianPreferences.setToken("");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("benxian://open?refereeUid=10088&type=2"));
        Activity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // Nothing is started at once; the move to LoginActivity happens only after 2000 ms of
        // looper time has passed.
        assertNull(shadowOf(scheme).getNextStartedActivity());
        idleFor(2000);
        assertEquals("pub.benxian.app.view.activity.LoginActivity",
                shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10088", BenXianPreferences.getRecommend());
        assertEquals("2", BenXianPreferences.getType());

        // When signed in, a new intent on an existing SchemeActivity goes to HomeActivity at once
        // with no idling, and the new query's values overwrite the stored ones: 10088 and 2 become
        // 10099 and 1.
        signIn("19190000141");
        ActivityController<SchemeActivity> again = Robolectric.buildActivity(SchemeActivity.class, link).setup();
        again.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("benxian://open?refereeUid=10099&type=1")));
        assertEquals("pub.benxian.app.view.activity.HomeActivity",
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10099", BenXianPreferences.getRecommend());
        assertEquals("1", BenXianPreferences.getType());
    }

    @Test
    public void aVideoPlaysFromItsThumbnailAndTheScanScreenIsBare() {
        ReleaseBean video = new ReleaseBean();
        video.setVideoPath(server().baseUrl() + "/files/none.mp4");
        video.setFrameAtTime("");
        video.setVideoWidth(720);
        video.setVideoHeight(1280);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("video", video);
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        View thumb = player.findViewById(R.id.iv_thumb);
        View play = player.findViewById(R.id.btn_video_play);
        // Before play, both the thumbnail and the play button show; clicking play hides both, and
        // clicking the video area brings back only the play button.
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(View.GONE, thumb.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        player.findViewById(R.id.rl_videoView).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());

        // The scan screen shows no text at all, which texts reports as an empty string.
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals("", texts(scan));
    }

    // ---- helpers ----

    @After
    public void closeScreens() {
        // Runs after each test and pairs with the MessagesJobsTest.keep call in the notification
        // test.
        MessagesJobsTest.closeKept();
    }

    /** Waits for a dialog that shows the text, and returns it. */
    private static Dialog awaitDialog(String text) {
        // Polls until the latest dialog is showing and the texts of its decor view contain the
        // wanted text, which may be any part of the dialog, such as its message or a button label
        // like 知道了.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && MessagesJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** Hands the receiver an opened notification with the extras. */
    private static void open(JPushReceiver receiver, String extras) {
        // The JSON goes under EXTRA_EXTRA of an ACTION_NOTIFICATION_OPENED intent; a different
        // action, as in the received case, uses the same extra.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extras);
        receiver.onReceive(RuntimeEnvironment.getApplication(), opened);
    }

    /**
     * Joins the texts with one space between them and none at the ends; for refuse off and the
     * other three on, this gives 关闭 开启 开启 开启, the form the privacy asserts compare against.
     */
    private static String labels(TextView... views) {
        StringBuilder out = new StringBuilder();
        for (TextView view : views) {
            out.append(out.length() == 0 ? "" : " ").append(view.getText());
        }
        return out.toString();
    }

    /**
     * The cast is unchecked because Class.forName yields Class<?>; the class name comes from the
     * started intent's component.
     */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity from) {
        // Waits until from has started something, then pops that intent so that later peeks see
        // the next one.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The popped intent is passed to the new screen so that its extras reach it, and
            // awaitAnswers runs before returning so the screen's loaded content is in place for
            // the caller.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            awaitAnswers();
            return screen;
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an AssertionError instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
