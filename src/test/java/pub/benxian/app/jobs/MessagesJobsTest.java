/*
 * Drives the app's messaging screens under Robolectric against a stub API server: the
 * system-message centre, private letters between members, pictures in a chat, reporting a chat,
 * the blacklist and the paid-membership rule for letters. Each test seeds members on server(),
 * signs one in with switchTo, builds screens and waits with idleUntil or awaitAnswers for the
 * server's replies before asserting on rendered text. Chat screens keep polling with the signed-in
 * token, so each screen built through keep is recorded in a static list, and closeKept destroys
 * them before a member switch and after every test. The view-tree helpers (texts, withText, find,
 * dialogView) do all lookups by walking views depth first.
 */
package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.chat.activity.ChattingActivity;
import pub.benxian.app.chat.activity.MsgReportActivity;
import pub.benxian.app.chat.activity.PicDisPlayActivity;
import pub.benxian.app.chat.adapter.ChatAdapter;
import pub.benxian.app.view.activity.ScanActivity;
import pub.benxian.app.view.activity.msg.MessageCenterActivity;
import pub.benxian.app.view.activity.msg.MessageDetailsActivity;
import pub.benxian.app.view.activity.msg.MessageListActivity;
import pub.benxian.app.view.fragment.BlackListFragment;
import pub.benxian.app.view.fragment.MessageListFragment;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.stubs.server.ApiServer;
import pub.benxian.stubs.server.MessageArea;

/** System messages, private letters between two members, the blacklist. */
public class MessagesJobsTest extends AppTest {

    @Test
    public void systemMessagesShowInTheCentreTheirListAndDetailAndAreReadOnce() {
        // switchTo closes the kept chats before signing in; the uid it returns is the key for the
        // server's user record.
        String uid = switchTo("19190000001");
        ApiServer.User me = server().user(uid);
        // Two SYSTEM messages and one ACTIVITY message; the detail check at the end expects a real
        // line break where this text has the escaped sequence.
        MessageArea.send(me, MessageArea.SYSTEM, "账号审核通过", "你的资料已通过审核\\n欢迎使用");
        MessageArea.send(me, MessageArea.SYSTEM, "系统维护通知", "今晚维护");
        MessageArea.send(me, MessageArea.ACTIVITY, "七夕活动", "活动开始");

        Activity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        TextView systemCount = centre.findViewById(R.id.msg_cneter_system_count);
        // Waits for "2", so only the two SYSTEM messages count on the system badge; the ACTIVITY
        // message appears in the centre as its own entry.
        idleUntil(() -> "2".contentEquals(systemCount.getText()));
        assertTrue(texts(centre).contains("系统维护通知"));
        assertTrue(texts(centre).contains("七夕活动"));

        centre.findViewById(R.id.msg_cneter_system_layout).performClick();
        Activity list = open(centre);
        ListView rows = list.findViewById(R.id.msg_list_list);
        // The ListView adapter count includes header and footer views, so the two messages are
        // added to both counts.
        idleUntil(() -> rows.getAdapter().getCount() == 2 + rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        assertTrue(texts(list).contains("系统通知"));
        // The later-sent notice appears first in the collected text, so the list shows the newest
        // message at the top.
        assertTrue(texts(list).indexOf("系统维护通知") < texts(list).indexOf("账号审核通过"));

        // Adapter position 2 is the row of the first-sent message, as the detail body check below
        // shows; performItemClick gets the same value as position and id.
        View row = rows.getAdapter().getView(2, null, rows);
        rows.performItemClick(row, 2, 2);
        Activity detail = open(list);
        assertTrue(detail instanceof MessageDetailsActivity);
        assertTrue(texts(detail).contains("你的资料已通过审核\n欢迎使用"));

        // A fresh centre reads the count again; it drops from 2 to 1 because opening the detail
        // marked only that one message read.
        Activity again = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        TextView count = again.findViewById(R.id.msg_cneter_system_count);
        idleUntil(() -> "1".contentEquals(count.getText()));
    }

    @Test
    public void twoMembersWriteToEachOtherFromTheLetterList() throws Exception {
        // member gives each user a nickname and a paid membership that expires far ahead; the
        // third member only writes.
        ApiServer.User ann = member("19190000011", "安娜");
        ApiServer.User bo = member("19190000012", "博文");
        member("19190000013", "晨宇");

        // Bo and Cy each write to Ann from their chats
        switchTo("19190000012");
        // chat builds a kept ChattingActivity aimed at the given member; say types, taps send and
        // idles 500 ms for the reply.
        ChattingActivity chat = chat(ann);
        say(chat, "你好，安娜");
        switchTo("19190000013");
        say(chat(ann), "周末有空吗");

        switchTo("19190000011");
        ListView list = letters(new MessageListFragment());
        // Two rows for two writers: the list holds one row per conversation partner.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        String rows = texts(list);
        assertTrue(rows.contains("你好，安娜") && rows.contains("周末有空吗"));
        // The later writer's name comes before the earlier one's, so conversations are ordered
        // newest first.
        assertTrue(rows.indexOf("晨宇") >= 0 && rows.indexOf("晨宇") < rows.indexOf("博文"));

        // Ann opens Bo's letter (the older, second row) and answers: Bo sees both, his own on the right
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The letter row was clicked in the fragment, so its host screen, the ScanActivity built
        // by letters, is the one that started the chat.
        ChattingActivity annChat = (ChattingActivity) open(host);
        assertTrue(texts(annChat).contains("博文"));
        RecyclerView annRows = annChat.findViewById(R.id.rv_chat);
        // One item: only the letter from the second member exists before the reply is sent.
        idleUntil(() -> annRows.getAdapter().getItemCount() == 1);
        say(annChat, "你好，博文");

        switchTo("19190000012");
        ChattingActivity boChat = chat(ann);
        RecyclerView boRows = boChat.findViewById(R.id.rv_chat);
        // The second member's chat loads both letters from the server, his own and the reply.
        idleUntil(() -> boRows.getAdapter().getItemCount() == 2);
        // layout measures and places the list at a fixed 1080x1920; without it the RecyclerView
        // has no laid-out children for getChildAt.
        layout(boRows);
        // Child 0 is the older letter, his own, in the "mine" bubble; child 1 is the reply, in the
        // "other" bubble.
        View mine = boRows.getChildAt(0);
        View theirs = boRows.getChildAt(1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_mine_message).getVisibility());
        assertEquals("你好，安娜", ((TextView) mine.findViewById(R.id.tv_mine_message)).getText().toString());
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.ll_other_message).getVisibility());
        assertEquals("你好，博文", ((TextView) theirs.findViewById(R.id.tv_other_message)).getText().toString());

        // new letters bring Bo to the last one; once he scrolls up to read, a poll leaves him there
        String annToken = DatesInviterJobsTest.token(ann);
        for (int i = 0; i < 60; i++) {
            DatesInviterJobsTest.form(annToken, "/v1/user/sendprivateletter", "receivceeUid=" + bo.uid + "&type=1&content=" + i);
        }
        LinearLayoutManager boLines = (LinearLayoutManager) boRows.getLayoutManager();
        // onTimer runs one poll; 2 old + 60 new letters give the 62 items awaited.
        boChat.onTimer();
        idleUntil(() -> boRows.getAdapter().getItemCount() == 62);
        layout(boRows);
        // After the poll with new letters the list sits at its end: the last visible position 61
        // is the 62nd item.
        assertEquals(61, boLines.findLastVisibleItemPosition());
        // The member scrolls to the top; the next poll brings nothing new and must leave the first
        // visible row at 0.
        boRows.scrollToPosition(0);
        layout(boRows);
        boChat.onTimer();
        // awaitAnswers lets the poll's reply arrive before the position is checked.
        awaitAnswers();
        layout(boRows);
        assertEquals(0, boLines.findFirstVisibleItemPosition());

        // Ann deletes the conversation with Cy from her list
        switchTo("19190000011");
        // A new fragment in a new host screen loads the first member's list afresh.
        ListView after = letters(new MessageListFragment());
        idleUntil(() -> after.getAdapter().getCount() == 2);
        layout(after);
        // Row order is not relied on here: the row whose text holds the third member's name is the
        // one to delete.
        int cyRow = texts(after.getChildAt(0)).contains("晨宇") ? 0 : 1;
        // withText finds the delete label inside that row only; tapDialog then confirms in the
        // dialog it opens.
        withText(after.getChildAt(cyRow), "删除").performClick();
        tapDialog("确定");
        // The count falls to 1 once the server answers, and a success toast is shown.
        idleUntil(() -> after.getAdapter().getCount() == 1);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        layout(after);
        assertTrue(texts(after).contains("博文"));
        assertFalse(texts(after).contains("晨宇"));
    }

    @Test
    public void aPictureIsSentViewedAndALetterDeleted() throws Exception {
        ApiServer.User dan = member("19190000021", "丹丹");
        member("19190000022", "二宝");
        // The second member signs in and writes to the first, so all letters in this test are
        // "mine".
        switchTo("19190000022");
        ChattingActivity chat = chat(dan);
        say(chat, "先发一句");
        RecyclerView rows = chat.findViewById(R.id.rv_chat);

        // pickPicture grants permissions, taps the attach button, answers the picker with a PNG
        // and waits one second for the compressor thread.
        pickPicture(chat, withText(chat.getWindow().getDecorView(), chat.getString(R.string.attach_picture)));
        // Two items: the text letter and the picture.
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows);
        View picture = rows.getChildAt(1).findViewById(R.id.iv_mine_img_message);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        // Tapping the picture starts the viewer with an "albums" list whose first URL points at
        // the stub server's /files/ path.
        Intent view = shadowOf(chat).getNextStartedActivity();
        String url = view.getStringArrayListExtra("albums").get(0);
        assertTrue(url.startsWith(server().baseUrl() + "/files/"));
        Activity display = Robolectric.buildActivity(PicDisPlayActivity.class, view).setup().get();
        // With one picture the viewer's album indicator stays hidden.
        assertEquals(View.GONE, display.findViewById(R.id.album_indicator).getVisibility());

        // a long press offers the delete; the text letter goes, the picture stays
        rows.getChildAt(0).findViewById(R.id.ll_mine_message).performLongClick();
        // The long press shows a menu first; its delete entry then opens a confirmation.
        tapDialog("删除消息");
        tapDialog("确定");
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        layout(rows);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_mine_img_message).getVisibility());

        // the pressed letter is deleted though a poll drops the picture (deleted on another phone) first
        say(chat, "再说一句");
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows);
        rows.getChildAt(1).findViewById(R.id.ll_mine_message).performLongClick();
        tapDialog("删除消息");
        // After the first delete the picture is the only item, at index 0, so its id is read from
        // the adapter data.
        String pictureId = ((ChatAdapter) rows.getAdapter()).getData().get(0).getId();
        // The picture is deleted on the server with the sender's own token while the delete menu
        // for the second letter is still open.
        DatesInviterJobsTest.text(DatesInviterJobsTest.token(server().userByMobile("19190000022")), "/v1/user/delete/" + pictureId);
        // The poll drops the picture, so the pressed letter moves from position 1 to 0 before the
        // confirmation.
        chat.onTimer();
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        // Confirming still deletes the letter that was pressed, leaving no items.
        tapDialog("确定");
        idleUntil(() -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aLetterIsReportedWithAPictureAndAText() throws Exception {
        ApiServer.User eve = member("19190000031", "小伊");
        member("19190000032", "阿飞");
        switchTo("19190000032");
        ChattingActivity chat = chat(eve);
        ((NavigationWitColorView) chat.findViewById(R.id.chat_head)).getRightMore().performClick();
        // The header's more button opens a menu; the report entry starts the report screen.
        tapDialog("举报");
        Activity report = open(chat);
        assertTrue(report instanceof MsgReportActivity);

        ((TextView) report.findViewById(R.id.et_content)).setText("骚扰信息");
        report.findViewById(R.id.tv_commit).performClick();
        // Committing with text but no picture is refused with a toast and the screen stays open.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        // The picture is attached through the screen's add view, which starts the picker.
        pickPicture(report, report.findViewById(R.id.iv_add));
        idleFor(200);
        report.findViewById(R.id.tv_commit).performClick();
        // awaitToast waits for the success toast; the report screen then finishes.
        awaitToast("举报成功");
        assertTrue(report.isFinishing());
    }

    @Test
    public void aMemberBlockedFromTheChatCannotWriteAndIsUnblockedFromTheList() {
        ApiServer.User fay = member("19190000041", "菲菲");
        ApiServer.User gus = member("19190000042", "古斯");
        ApiServer.User hal = member("19190000043", "海力");
        switchTo("19190000041");
        // The first member blocks both others in turn from each chat's header menu, confirming
        // each time.
        for (ApiServer.User other : new ApiServer.User[]{gus, hal}) {
            ChattingActivity chat = chat(other);
            idleFor(100);
            ((NavigationWitColorView) chat.findViewById(R.id.chat_head)).getRightMore().performClick();
            tapDialog("加入黑名单");
            tapDialog("确定");
            awaitToast("操作成功");
            // The toast is reset so the second pass cannot be satisfied by the first pass's toast.
            ShadowToast.reset();
        }

        switchTo("19190000042");
        say(chat(fay), "在吗");
        // A blocked member's letter is refused by the server, shown as a toast.
        awaitToast("对方已拒收你的私信");

        switchTo("19190000041");
        RecyclerView list = blacklist();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // The member blocked later is listed first.
        assertTrue(texts(list).indexOf("海力") < texts(list).indexOf("古斯"));
        // Child 1 is the member blocked first; its remove button unblocks him.
        withText(list.getChildAt(1), "移除").performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        assertTrue(texts(list).contains("海力"));
        assertFalse(texts(list).contains("古斯"));

        switchTo("19190000042");
        ChattingActivity again = chat(fay);
        say(again, "现在呢");
        RecyclerView rows = again.findViewById(R.id.rv_chat);
        // After the unblock his letter goes through and appears as the chat's one item.
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void lettersAreForPaidMembersAndTheirListsAreEachMembersOwn() {
        ApiServer.User ida = member("19190000051", "艾达");
        // These two members get only a nickname, unlike member(), so neither has a paid
        // membership.
        server().userByMobile("19190000052").info.put("nickname", "吉米");
        server().userByMobile("19190000053").info.put("nickname", "卡尔");
        ApiServer.User kai = server().userByMobile("19190000053");
        // The third member has a membership name but an expiry in the past.
        kai.info.put("memberName", "高级会员");
        kai.info.put("expire", "2000-01-01 00:00:00");

        // an unpaid (or expired) member is offered membership, and the server refuses his letter
        for (String mobile : new String[]{"19190000052", "19190000053"}) {
            // signIn is used here without closing kept chats; each unpaid member's letter is
            // refused with the membership toast.
            signIn(mobile);
            say(chat(ida), "你好");
            awaitToast("只有充值会员才可以发起私信哦！");
            ShadowToast.reset();
        }
        switchTo("19190000051");
        // The paid member writes to the expired member, who then finds that letter in his list.
        say(chat(server().userByMobile("19190000053")), "你好卡尔");
        switchTo("19190000053");
        ListView list = letters(new MessageListFragment());
        idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Opening a letter as an unpaid member shows a popup, not a dialog, offering membership.
        idleUntil(() -> popupShowing());
        assertTrue(texts(dialogView()).contains("只有充值会员才可以发起私信哦！"));
        // tapDialog goes through dialogView, which prefers the showing popup; its button starts
        // the membership screen from the host.
        tapDialog("去充值");
        assertEquals("pub.benxian.app.view.activity.BuyMemberActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // the sender's own list shows the letter as read; a missing member is refused
        switchTo("19190000051");
        ListView own = letters(new MessageListFragment());
        idleUntil(() -> own.getAdapter().getCount() == 1);
        // The sender's own row hides the state mark, while the recipient's row shows it, as the
        // next check asserts.
        assertEquals(View.GONE, own.getAdapter().getView(0, null, own).findViewById(R.id.iv_state).getVisibility());
        switchTo("19190000053");
        ListView theirs = letters(new MessageListFragment());
        idleUntil(() -> theirs.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, theirs.getAdapter().getView(0, null, theirs).findViewById(R.id.iv_state).getVisibility());
        switchTo("19190000051");
        // An unknown uid and name; the server answers that the user does not exist.
        chat(new String[]{"99999999", "无此人"});
        awaitToast("用户不存在");
    }

    // ---- helpers ----

    /** Signs the member in, first closing the chats open (they poll with the token signed in). */
    private static String switchTo(String mobile) {
        // The kept chats are closed first so none keeps polling with the old member's token.
        closeKept();
        return signIn(mobile);
    }


    /**
     * Shared by all tests of the class; entries are added by keep and removed only by closeKept.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Keeps the screen to be closed after the test, so no chat goes on polling. */
    static <T extends ActivityController<?>> T keep(T controller) {
        // Returns the same controller so the call can wrap a buildActivity chain.
        started.add(controller);
        return controller;
    }

    /** Lets the kept screens' last requests come back, then closes them. */
    @After
    public void closeScreens() {
        // Runs after each test so no screen from one test keeps polling into the next.
        closeKept();
    }

    static void closeKept() {
        // Pending answers are let in before the screens are destroyed.
        awaitAnswers();
        for (ActivityController<?> controller : started) {
            // Each screen is taken through pause, stop and destroy in that lifecycle order, then
            // the list is emptied.
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    private static void awaitToast(String text) {
        try {
            // Waits for the latest toast to read the text.
            idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // If the wait times out, the assertion is repeated with assertEquals so the failure
            // shows both the expected and the actual toast.
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** A paid member with a nickname. */
    private static ApiServer.User member(String mobile, String nickname) {
        // Gender, age and a far-off expiry are set along with the nickname, making the member a
        // paid one.
        ApiServer.User user = server().userByMobile(mobile);
        user.info.put("nickname", nickname);
        user.info.put("gender", "女");
        user.info.put("age", "25");
        user.info.put("memberName", "高级会员");
        user.info.put("expire", "2099-12-31 23:59:59");
        return user;
    }

    /** The chat with the member, as the letter list starts it. */
    private static ChattingActivity chat(ApiServer.User other) {
        // The member's uid and stored nickname are passed as the chat screen's uid and userName
        // extras.
        return chat(new String[]{other.uid, other.info.getString("nickname")});
    }

    private static ChattingActivity chat(String[] other) {
        // The portrait extra is empty, so the chat has no picture of the other member.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("uid", other[0]).putExtra("userName", other[1]).putExtra("sportrait", "");
        // Kept so closeKept destroys it; the short idle and awaitAnswers let its first load arrive
        // before it is returned.
        ChattingActivity chat = keep(Robolectric.buildActivity(ChattingActivity.class, intent)).setup().get();
        idleFor(50);
        awaitAnswers();
        return chat;
    }

    /** Types the text into the chat's input and taps send. */
    private static void say(ChattingActivity chat, String text) {
        // The first EditText under the input menu is the message field.
        View input = chat.findViewById(R.id.input_menu_chatting);
        ((TextView) firstOf(input, android.widget.EditText.class)).setText(text);
        withText(input, "发送").performClick();
        // 500 ms lets the send request and its answer complete before the caller asserts.
        idleFor(500);
    }

    /** Grants the picker's permissions, taps the view and hands back a picked PNG. */
    private static void pickPicture(Activity activity, View button) throws Exception {
        // Camera and storage permissions are granted beforehand so the button goes on to start the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        // The picker intent is the one the button started for a result; it is passed back with the
        // answer.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // nanoTime keeps each picked file's name distinct within the cache directory.
        File png = new File(activity.getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result hands the file's URI back as if the picker had returned it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        long end = System.currentTimeMillis() + 1000; // the compressor works on its own thread
        // Waits on wall-clock time, idling the looper meanwhile, until one second has passed.
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The fragment's list, the fragment shown in a bare screen of the app. */
    private static ListView letters(MessageListFragment fragment) {
        // The list view is read from the fragment's own view, which exists once host returns.
        return host(fragment).findViewById(R.id.fg_message_item_list);
    }

    private static RecyclerView blacklist() {
        // The blacklist fragment is hosted the same way as the letter list.
        return host(new BlackListFragment()).findViewById(R.id.follow_item_rv);
    }

    /** The bare screen that shows the fragment last hosted. */
    private static ScanActivity host;

    /**
     * Each call builds a new ScanActivity and overwrites the static host, so open(host) follows
     * the screen last hosted.
     */
    private static View host(Fragment fragment) {
        host = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // commitNow adds the fragment at once, so getView is not null on return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** The activity the screen started last, created as Android would. */
    @SuppressWarnings("unchecked")
    private static Activity open(Activity from) {
        // peek leaves the intent queued; getNextStartedActivity then takes it.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The started class is loaded by its component name so the next screen can be built
            // from the same intent.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // The new screen is kept for closing, and awaitAnswers lets its first requests
            // complete.
            Activity screen = keep(Robolectric.buildActivity(type, next)).setup().get();
            awaitAnswers();
            return screen;
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static void layout(View view) {
        // A short idle first lets pending adapter changes land before the fixed-size measure and
        // layout.
        idleFor(100);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps the view with the text in the dialog shown last. */
    static void tapDialog(String text) {
        // Idling before and after lets the dialog appear and the tap's work run.
        idleFor(100);
        withText(dialogView(), text).performClick();
        idleFor(100);
    }

    private static boolean popupShowing() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a popup that is still showing counts; a dismissed one is ignored.
        return popup != null && popup.isShowing();
    }

    /** The centre sheet (a popup) when one is up, else the dialog shown last. */
    static View dialogView() {
        // A showing popup takes precedence over any dialog; without either, the assertion fails.
        if (popupShowing()) return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Every text under the view, shown or not. */
    static String texts(View view) {
        // Texts are joined with line breaks in depth-first order, including hidden views; callers
        // compare indexOf values to check row order.
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static View withText(View root, String text) {
        // contentEquals compares with the CharSequence as shown, so styled text matches too; the
        // first match in depth-first order is returned.
        View found = find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertNotNull("no view reads " + text, found);
        return found;
    }

    private static View firstOf(View root, Class<?> type) {
        // Returns the first view of the type in depth-first order, or null.
        return find(root, type::isInstance);
    }

    private static View find(View view, java.util.function.Predicate<View> test) {
        // Pre-order: the view itself is tested before its children; null when nothing in the tree
        // matches.
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
