/*
 * Drives the app's home, nearby, follow, search, member-page and QR screens under Robolectric
 * against the stub ApiServer, then checks both what the screens render and what the server's user
 * records hold afterwards. Each test seeds users by writing straight into the stub's user info
 * maps through member, placed, paid and follows, builds activities, and waits with idleUntil or
 * idleFor until asynchronous requests have answered. View checks go through viewTexts, which
 * flattens visible TextView text into newline-separated strings, and fragment, which finds a
 * fragment by type. The last three tests call RequestCenter directly through await, success and
 * failure, which turn listener callbacks into returned values.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.view.activity.HomeSearchActivity;
import pub.benxian.app.view.activity.MemberInfoActivity;
import pub.benxian.app.view.activity.QRCodeActivity;
import pub.benxian.app.view.activity.SchemeActivity;
import pub.benxian.app.view.activity.SearchActivity;
import pub.benxian.app.view.fragment.AttentionFragment;
import pub.benxian.app.view.fragment.FansFragment;
import pub.benxian.app.view.fragment.FollowFragment;
import pub.benxian.app.view.fragment.HomeFragment;
import pub.benxian.app.view.fragment.HotFragment;
import pub.benxian.app.view.fragment.IdolFragment;
import pub.benxian.app.view.fragment.NearByFragment2;
import pub.benxian.app.view.fragment.NearByPeopleFragment;
import pub.benxian.app.view.fragment.RecommendFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.location.LocManager;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.zxing.app.CaptureActivity;
import pub.benxian.stubs.server.ApiServer;

/** Home, discovery, follow, a member's page, QR codes, from the app's screens. */
public class HomeFollowQrJobsTest extends AppTest {

    // ---- the jobs ----

    @Test
    public void homeShowsBannersAndPopularMembersAndPagesOnAtTheBottom() {
        // The signed-in account is a fan here only in the sense of a viewer; it follows nobody and
        // is not one of the twelve seeded members.
        signIn("14140000001");
        // Twelve members get distinct mobiles by appending 10 to 21, nicknames ending 0 to 11, and
        // alternating genders starting with 男 at even i. Twelve exceeds one page of ten, so a
        // second page exists.
        String[] uids = new String[12];
        for (int i = 0; i < 12; i++) {
            uids[i] = member("141400001" + (10 + i), "热门" + i, i % 2 == 0 ? "男" : "女").uid;
        }
        // uids[0] gets eleven followers (i = 1..11) and uids[1] gets ten (i = 2..11). The
        // assertion below expects them as the first two rows in that order.
        for (int i = 1; i < 12; i++) {
            follows(uids[i], uids[0]);
            if (i > 1) follows(uids[i], uids[1]);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // HotFragment is nested: it lives in HomeFragment's child manager, not in the activity's
        // manager.
        View hot = fragment(fragment(home.getSupportFragmentManager(), HomeFragment.class).getChildFragmentManager(), HotFragment.class).getView();
        RecyclerView list = hot.findViewById(R.id.fg_home_item_rv);
        // The first page is expected to hold exactly ten rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // No member was placed, so the first row's nickname is followed by the "--km" distance
        // text, then the second row's nickname.
        assertTrue(viewTexts(list).startsWith("热门0\n--km\n热门1\n"));

        // Scrolling far past the end is what asks for the next page; the idle lets the scroll
        // finish before waiting for more than ten rows.
        list.smoothScrollBy(0, 100000);
        idleFor(2000);
        idleUntil(() -> list.getAdapter().getItemCount() > 10);

        // The banner container's first child is the ViewPager that pages the banner images.
        ViewPager banner = (ViewPager) ((ViewGroup) hot.findViewById(R.id.fg_home_banner)).getChildAt(0);
        idleUntil(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
        // The stub server is expected to serve exactly two banners.
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        // Clicking a banner page is expected to leave a showing dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nearbyTabListsMembersAroundTheFixAndItsFilterNarrowsThem() {
        signIn("14140000002");
        // One degree of latitude is about 111 km, so the two near members sit about 0.1 and 0.2 km
        // north of the fix at 30.0, and the far one about 167 km away.
        placed(member("14140000201", "近男14", "男"), 30.001, 120.0);
        placed(member("14140000202", "近女14", "女"), 30.002, 120.0);
        placed(member("14140000203", "远女14", "女"), 31.5, 120.0);
        // Location permissions are granted before the activity is built so its permission check
        // passes during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleFor(500);
        HomeFragment homeFragment = fragment(home.getSupportFragmentManager(), HomeFragment.class);
        // Clicking the nearby tab is what creates NearByFragment2 in HomeFragment's child manager.
        homeFragment.getView().findViewById(R.id.fg_home_nearby_layout).performClick();
        idleFor(500);
        // The fix is pushed straight into LocManager's listener, which stands in for a provider
        // callback and triggers the nearby request.
        LocManager.getInstance(home).onLocationChanged(fix(30.0, 120.0));
        NearByFragment2 nearby = fragment(homeFragment.getChildFragmentManager(), NearByFragment2.class);
        View people = fragment(nearby.getChildFragmentManager(), NearByPeopleFragment.class).getView();
        RecyclerView list = people.findViewById(R.id.recyclerview);
        // Only the two near members are expected; the far one is outside whatever radius the
        // screen asks for.
        idleUntil(() -> viewTexts(list).contains("近女14"));
        assertTrue(viewTexts(list).contains("近男14"));
        assertFalse(viewTexts(list).contains("远女14"));

        ((ViewPager) nearby.getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        // Selecting the viewpager's third page leaves the filter dialog as the latest dialog,
        // which is read next.
        idleFor(500);
        View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Picking the women option and confirming should drop the male member from the list.
        filter.findViewById(R.id.dialog_home_search_wman).performClick();
        clickText(filter, "确定");
        idleUntil(() -> !viewTexts(list).contains("近男14"));
        assertTrue(viewTexts(list).contains("近女14"));
    }

    @Test
    public void followAndUnfollowFromThePopularList() {
        // The idol gets three followers (mobiles ending 302 to 304) so it appears on the popular
        // list.
        String me = signIn("14140000003");
        ApiServer.User idol = member("14140000301", "偶像14", "女");
        for (int i = 2; i < 5; i++) {
            follows(member("1414000030" + i, "粉" + i, "男").uid, idol.uid);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = fragment(fragment(home.getSupportFragmentManager(), HomeFragment.class).getChildFragmentManager(), HotFragment.class)
                .getView().findViewById(R.id.fg_home_item_rv);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // row scrolls the list until the idol's row is bound, since it may be off screen.
        ImageView follow = row(list, "偶像14").findViewById(R.id.item_home_gz_img);
        // The not-followed icon is checked by the resource id the drawable was created from.
        assertEquals(R.mipmap.home_item_wgz, shadowOf(follow.getDrawable()).getCreatedFromResId());

        follow.performClick();
        // The server record is checked first, then the icon; the row is looked up again because
        // the adapter may rebind a different view.
        idleUntil(() -> following(me, idol.uid));
        idleUntil(() -> shadowOf(((ImageView) row(list, "偶像14").findViewById(R.id.item_home_gz_img)).getDrawable())
                .getCreatedFromResId() == R.mipmap.home_item_ygz);

        // A second click on the same icon unfollows.
        row(list, "偶像14").findViewById(R.id.item_home_gz_img).performClick();
        idleUntil(() -> !following(me, idol.uid));
    }

    @Test
    public void myIdolsFansAndRecommendedAreListedUnderFollow() {
        // Me follows two idols directly in the server's data, not through the screens.
        String me = signIn("14140000004");
        follows(me, member("14140000401", "偶像甲14", "女").uid);
        follows(me, member("14140000402", "偶像乙14", "男").uid);
        // Two named fans plus nine more (mobiles ending 410 to 418) make eleven fans, one more
        // than a page of ten.
        follows(member("14140000403", "粉丝甲14", "男").uid, me);
        follows(member("14140000404", "粉丝乙14", "女").uid, me);
        for (int i = 0; i < 9; i++) follows(member("141400004" + (10 + i), "粉丝" + i, "男").uid, me);
        // Setting refereeUid to me makes this member one that me recommended, which is what the
        // recommend tab lists.
        member("14140000405", "推荐14", "女").info.put("refereeUid", me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The follow entry in the home activity's bar creates FollowFragment; the attention layout
        // then creates AttentionFragment with its own pages.
        home.findViewById(R.id.follow_layout_view).performClick();
        idleFor(500);
        FollowFragment follow = fragment(home.getSupportFragmentManager(), FollowFragment.class);
        follow.getView().findViewById(R.id.fg_follow_attention_layout).performClick();
        idleFor(500);
        AttentionFragment attention = fragment(follow.getChildFragmentManager(), AttentionFragment.class);
        FragmentManager pages = attention.getChildFragmentManager();

        // The trailing newline makes the match end exactly at the nickname's text view.
        idleUntil(() -> viewTexts(fragment(pages, IdolFragment.class).getView()).contains("偶像乙14\n"));
        assertTrue(viewTexts(fragment(pages, IdolFragment.class).getView()).contains("偶像甲14\n"));
        attention.getView().findViewById(R.id.fg_follow_fans_layout).performClick();
        // The fans page is created only after its tab is clicked, so this waits for both the
        // fragment and its view.
        idleUntil(() -> fragment(pages, FansFragment.class) != null && fragment(pages, FansFragment.class).getView() != null);
        RecyclerView fans = fragment(pages, FansFragment.class).getView().findViewById(R.id.follow_item_rv);
        // Ten of the eleven fans fill the first page.
        idleUntil(() -> fans.getAdapter() != null && fans.getAdapter().getItemCount() == 10);
        assertTrue(viewTexts(fans).contains("粉丝乙14\n"));
        fans.smoothScrollBy(0, 100000);
        idleFor(2000);
        // Scrolling to the end loads the second page holding the eleventh fan.
        idleUntil(() -> fans.getAdapter().getItemCount() == 11);
        attention.getView().findViewById(R.id.fg_follow_tj_layout).performClick();
        idleUntil(() -> viewTexts(fragment(pages, RecommendFragment.class).getView()).contains("推荐14\n"));
        // The recommend page must not list members me merely follows.
        assertFalse(viewTexts(fragment(pages, RecommendFragment.class).getView()).contains("偶像甲14"));
    }

    @Test
    public void searchFromHomeFindsMembersByConditionsAndPagesOn() {
        String me = signIn("14140000005");
        // Search needs a paid account; the rules test below shows code 4000 for an unpaid one.
        paid(me);
        // Using me's own mobile gives the signed-in account a nickname and gender rather than
        // creating another member.
        member("14140000005", "搜索者14", "男");
        // Of the twelve women, eleven are age 25 and one is 40, so with ages 20 to 30, keyword
        // T14S and type 恋爱 exactly eleven match: ten on the first page and one on the next.
        for (int i = 0; i < 12; i++) {
            ApiServer.User u = member("141400005" + (10 + i), "搜到" + i, "女");
            u.info.put("age", i < 11 ? "25" : "40");
            u.info.put("introduce", "爱旅行 T14S");
            u.info.put("searchFriendType", "交友,恋爱");
        }
        // This woman matches age and keyword but her only type is 结婚, so the type filter must
        // exclude her.
        ApiServer.User other = member("14140000598", "结婚14", "女");
        other.info.putAll(JSONObject.parseObject("{\"age\":\"25\",\"introduce\":\"T14S\",\"searchFriendType\":\"结婚\"}"));
        // This man matches the keyword only and must be excluded by the gender choice.
        member("14140000599", "男士14", "男").info.put("introduce", "T14S");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        fragment(home.getSupportFragmentManager(), HomeFragment.class).getView().findViewById(R.id.fg_home_search).performClick();
        // Clicking the search box starts SearchActivity; the started intent is fed to a new
        // controller to get it running.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        // The search screen loads data on setup; the wait lets those answers arrive before inputs
        // are touched.
        awaitAnswers();
        idleFor(1000);
        search.findViewById(R.id.search_woman_rb).performClick();
        ((EditText) search.findViewById(R.id.search_start_age_et)).setText("30");
        ((EditText) search.findViewById(R.id.search_end_age_et)).setText("20");
        // A start age of 30 above an end age of 20 is rejected with a toast, and no results screen
        // is started.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("输入的年龄不合理", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.search_start_age_et)).setText("20");
        ((EditText) search.findViewById(R.id.search_end_age_et)).setText("30");
        // The search button is clicked again shortly after; passing the double-tap guard and
        // idling lets each later click count.
        pastDoubleTapGuard();
        idleFor(600);
        // Expanding the open layout gives access to the keyword field filled next.
        search.findViewById(R.id.search_open_layout).performClick();
        ((EditText) search.findViewById(R.id.search_gzj_et)).setText("T14S");
        pastDoubleTapGuard();
        idleFor(600);
        search.findViewById(R.id.search_date_type_layout).performClick();
        View types = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Pending main-looper work is run so the dialog's options are in place before clickText
        // searches them.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(types, "恋爱");
        types.findViewById(R.id.dialog_friend_sure).performClick();
        // After confirming, the chosen type is shown back on the search form.
        assertEquals("恋爱", ((TextView) search.findViewById(R.id.search_date_type_tv)).getText().toString());
        pastDoubleTapGuard();
        idleFor(600);
        search.findViewById(R.id.search_btn).performClick();
        next = shadowOf(search).getNextStartedActivity();
        assertEquals(HomeSearchActivity.class.getName(), next.getComponent().getClassName());
        HomeSearchActivity results = Robolectric.buildActivity(HomeSearchActivity.class, next).setup().get();
        RecyclerView list = results.findViewById(R.id.home_search_rv);
        // Ten results on the first page, then the eleventh after scrolling to the end.
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(viewTexts(list).contains("搜到"));
        list.smoothScrollBy(0, 100000);
        idleFor(2000);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        // Neither excluded member may appear anywhere on the results screen.
        assertFalse(texts(results).contains("男士14") || texts(results).contains("结婚14"));
    }

    @Test
    public void membersPageShowsTheProfileFollowsAndSharesToMissingApps() {
        String me = signIn("14140000006");
        ApiServer.User friend = member("14140000601", "朋友14", "女");
        // The profile fields feed the checks below: height shown in cm and the comma-separated
        // themes split into separate texts.
        friend.info.putAll(JSONObject.parseObject("{\"birthday\":\"1995-05-05\",\"height\":\"168\",\"searchFriendTheme\":\"美食,电影\",\"auditStatus\":\"1\"}"));
        // Me's own audit status is set to "0" so the page can be checked for not overwriting it
        // with the friend's "1".
        BenXianPreferences.setAuditStatus("0");
        FriendActivity page = Robolectric.buildActivity(FriendActivity.class, new Intent().putExtra("uid", friend.uid)).setup().get();
        idleUntil(() -> texts(page).contains("朋友14"));
        assertEquals("a friend's head image under review is not mine", "0", BenXianPreferences.getAuditStatus());
        assertTrue(texts(page).contains("168cm"));
        // Each theme is its own text view, so they flatten to consecutive lines.
        assertTrue(texts(page).contains("美食\n电影\n"));
        ImageView follow = page.findViewById(R.id.member_info_follow_state);
        // follow_1 is the not-followed icon and follow_2 the followed one; the same view is
        // reused, so no lookup again is needed.
        assertEquals(R.mipmap.follow_1, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        idleUntil(() -> following(me, friend.uid));
        idleUntil(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.mipmap.follow_2);

        // No WeChat or QQ app is installed in the test environment, so each share option answers
        // with a not-installed toast.
        page.findViewById(R.id.iv_share).performClick();
        idleFor(300);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友");
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ好友");
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());

        // MemberInfoActivity shows the same friend; since me already follows her, its follow click
        // unfollows.
        MemberInfoActivity detail = Robolectric.buildActivity(MemberInfoActivity.class, new Intent().putExtra("uid", friend.uid)).setup().get();
        idleUntil(() -> texts(detail).contains("朋友14"));
        detail.findViewById(R.id.member_info_follow_state).performClick();
        idleUntil(() -> !following(me, friend.uid));
    }

    @Test
    public void myRefereeCodeIsShownFromTheScannerDrawnAndSaved() throws Exception {
        String me = signIn("14140000007");
        // Camera and storage permissions are granted before home is built so the scanner can
        // start.
        HomeActivity home = homeWithCameraGranted();
        home.findViewById(R.id.camara_layout_view).performClick();
        // The camera entry starts CaptureActivity for a result.
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        // The referee button finishes the scanner; its result code is handed back to home with no
        // data intent.
        scanner.findViewById(R.id.core_capture_referee).performClick();
        assertTrue(scanner.isFinishing());
        shadowOf(home).receiveResult(capture, shadowOf(scanner).getResultCode(), null);
        // Home answers that result by starting QRCodeActivity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());

        QRCodeActivity code = Robolectric.buildActivity(QRCodeActivity.class, next).setup().get();
        ImageView image = code.findViewById(R.id.qrcode_image);
        // The code image is filled in asynchronously, so the wait is for a bitmap drawable.
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(texts(code).contains("我的推荐码"));
        // The drawn bitmap is decoded with ZXing; its content is a JSON object of type referee
        // carrying me's uid, keys spelled as the app uses them.
        assertEquals("{\"qrCodeTYpe\":\"referee\",\"uid\":\"" + me + "\"}", decode(((BitmapDrawable) image.getDrawable()).getBitmap()));

        // A long click on the code opens the save dialog.
        code.findViewById(R.id.qrcode_content_layout).performLongClick();
        idleFor(300);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存到相册");
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningAFollowCodeFromHomeMakesTheTwoFollowEachOther() {
        String me = signIn("14140000008");
        ApiServer.User owner = member("14140000801", "码主14", "男");
        HomeActivity home = homeWithCameraGranted();
        home.findViewById(R.id.camara_layout_view).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        // The scan result is handed to home directly with RESULT_OK, skipping the camera; the
        // SCAN_RESULT extra carries a concern code for the owner.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "{\"qrCodeTYpe\":\"concern\",\"uid\":\"" + owner.uid + "\"}"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(viewTexts(dialog).contains("是否互相关注?"));
        dialog.findViewById(R.id.dialog_tbtn_sure).performClick();
        // The toast names the owner by nickname once the follow request has answered.
        idleUntil(() -> "已与码主14互相关注".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming makes the follow mutual: each now lists the other under concerns.
        assertTrue(following(me, owner.uid) && following(owner.uid, me));
    }

    @Test
    public void aRefereeFromTheInstallLinkIsSetWhenHomeOpens() {
        String me = signIn("14140000009");
        ApiServer.User referee = member("14140000901", "推荐人14", "女");
        // The link carries the referee's uid and type=1, which end up as refereeUid and
        // refereeType on me's server record.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.share-host.example/app.html?refereeUid=" + referee.uid + "&type=1"));
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // The idle of 2.1 s is long enough for SchemeActivity to have started HomeActivity.
        idleFor(2100);
        Intent next = shadowOf(scheme).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Until home sends it, the referee is held in preferences.
        assertEquals(referee.uid, BenXianPreferences.getRecommend());

        Robolectric.buildActivity(HomeActivity.class, next).setup();
        // Home sends the stored referee and the preference is emptied once that has happened.
        idleUntil(() -> BenXianPreferences.getRecommend().isEmpty());
        assertEquals(referee.uid, server().user(me).info.getString("refereeUid"));
        assertEquals("1", server().user(me).info.getString("refereeType"));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void followRulesAndWhatTheOtherSideSees() {
        // Signing in twice leaves the second account, me, as the current user; idol is the first.
        String idol = signIn("14140001001");
        String me = signIn("14140001002");
        // Following oneself and following an unknown uid are both refused with their messages.
        assertEquals("不能关注自己", failure(l -> RequestCenter.addFollow(l, me)).getEmsg());
        assertEquals("用户不存在", failure(l -> RequestCenter.addFollow(l, "999999")).getEmsg());
        // Following the same idol twice succeeds both times, yet the idol list total stays at one.
        success(l -> RequestCenter.addFollow(l, idol));
        success(l -> RequestCenter.addFollow(l, idol));
        JSONObject idols = success(l -> RequestCenter.getFollow(l, "idol", 1)).getJSONObject("data");
        assertEquals(1, idols.getIntValue("total"));
        assertTrue(idols.getJSONArray("records").getJSONObject(0).getBoolean("isConcern"));

        // Switching to the idol shows me as a fan whose isConcern is false, since the idol does
        // not follow back.
        signIn("14140001001");
        JSONObject fans = success(l -> RequestCenter.getFollow(l, "fans", 1)).getJSONObject("data");
        assertEquals(me, fans.getJSONArray("records").getJSONObject(0).getString("uid"));
        assertFalse(fans.getJSONArray("records").getJSONObject(0).getBoolean("isConcern"));

        signIn("14140001002");
        // After cancelling, my idol list is empty.
        success(l -> RequestCenter.cancelFollow(l, idol));
        assertEquals(0, success(l -> RequestCenter.getFollow(l, "idol", 1)).getJSONObject("data").getIntValue("total"));
    }

    @Test
    public void qrCodesAreTheAppsCipherAndScansAndRefereesFollowTheirRules() throws Exception {
        String owner = signIn("14140001101");
        // The QR code data comes back encrypted; DesUtil.decrypt2 turns it into the JSON that
        // holds the owner's uid.
        String referee = pub.benxian.core.util.des.DesUtil.decrypt2(
                success(l -> RequestCenter.getQRCode(l, "referee")).getString("data"));
        assertEquals(owner, JSONObject.parseObject(referee).getString("uid"));
        // Only known code types are accepted.
        assertEquals("二维码类型无效", failure(l -> RequestCenter.getQRCode(l, "other")).getEmsg());
        // The owner may not scan their own referee code.
        assertEquals("不能扫描自己的二维码", failure(l -> RequestCenter.scan(l, referee)).getEmsg());

        String me = signIn("14140001102");
        assertTrue(success(l -> RequestCenter.scan(l, referee)).getString("desc").endsWith("已成为你的推荐人"));
        assertEquals("已有推荐人", failure(l -> RequestCenter.scan(l, referee)).getEmsg());
        assertEquals("已有推荐人", failure(l -> RequestCenter.setRecommend(l, owner, "1")).getEmsg());
        assertEquals(owner, server().user(me).info.getString("refereeUid"));

        signIn("14140001103");
        // A third account sees an unknown referee uid refused, and a concern code without a uid
        // rejected as invalid.
        assertEquals("推荐人不存在", failure(l -> RequestCenter.setRecommend(l, "999999", "2")).getEmsg());
        assertEquals("无效的二维码", failure(l -> RequestCenter.scan(l, "{\"qrCodeTYpe\":\"concern\"}")).getEmsg());

        signIn("14140001101");
        // The owner's recommend list now shows me as the first record.
        JSONObject recommended = success(l -> RequestCenter.getFollow(l, "recommend", 1)).getJSONObject("data");
        assertEquals(me, recommended.getJSONArray("records").getJSONObject(0).getString("uid"));
    }

    @Test
    public void listsKeepToTheirRulesAndSearchIsForPaidMembers() {
        String me = signIn("14140001201");
        // A secret entry with key "2" set to on is expected to keep this member off the popular
        // list, while the plain one appears.
        member("14140001206", "隐14R", "女").info.put("secret", JSONObject.parseObject("{\"2\":\"on\"}"));
        member("14140001207", "显14R", "女");
        StringBuilder popular = new StringBuilder();
        // Pages are fetched from page 1 until a response holds an empty records array; the page ==
        // 1 test makes the first fetch happen before the accumulated text is searched. All
        // responses are concatenated into one string.
        for (int page = 1; page == 1 || popular.indexOf("\"records\":[]") < 0; page++) {
            RequestParams hot = new RequestParams();
            hot.put("page", String.valueOf(page));
            popular.append(success(l -> RequestCenter.getHotList(l, hot)));
        }
        assertTrue(popular.indexOf("显14R") > 0);
        assertTrue(popular.indexOf("隐14R") < 0);

        // At 10.0 north, 0.01 degrees of latitude is about 1.1 km and 0.2 degrees is 0.2 × 111.2 ≈
        // 22.2 km, which is the distance asserted below.
        placed(member("14140001202", "近14R", "女"), 10.01, 10.0);
        placed(member("14140001203", "中14R", "男"), 10.2, 10.0);
        RequestParams params = new RequestParams();
        params.put("page", "1");
        // Without latitude and longitude the nearby list is refused.
        assertEquals("无法获取位置", failure(l -> RequestCenter.getNearList(l, params)).getEmsg());
        params.put("latitude", "10.0");
        params.put("longitude", "10.0");
        // A 5 km radius keeps only the member about 1.1 km away.
        params.put("geoRadius", "5");
        assertEquals("[\"近14R\"]", nicknames(success(l -> RequestCenter.getNearList(l, params))));
        // A 60 km radius takes in both, and the gender filter then leaves only the man 22.2 km
        // away.
        params.put("geoRadius", "60");
        params.put("gender", "男");
        assertEquals("[\"中14R\"]", nicknames(success(l -> RequestCenter.getNearList(l, params))));
        assertEquals("22.2km", success(l -> RequestCenter.getNearList(l, params)).getJSONObject("data")
                .getJSONArray("records").getJSONObject(0).getString("distance"));

        // The height range has a minimum of 175 and an empty maximum, so 180 matches and 170 does
        // not.
        String query = "{\"gender\":\"男\",\"height\":[\"175\",\"\"],\"introduce\":\"H14R\",\"page\":1}";
        OkHttpException unpaid = failure(l -> RequestCenter.homeSearch(l, query));
        // An unpaid account gets error code 4000.
        assertEquals(4000, unpaid.getEcode());
        paid(me);
        // These members are added only after the unpaid check, which therefore runs against no
        // H14R members.
        member("14140001204", "高14R", "男").info.putAll(JSONObject.parseObject("{\"height\":\"180\",\"introduce\":\"H14R\"}"));
        member("14140001205", "矮14R", "男").info.putAll(JSONObject.parseObject("{\"height\":\"170\",\"introduce\":\"H14R\"}"));
        assertEquals("[\"高14R\"]", nicknames(success(l -> RequestCenter.homeSearch(l, query))));
    }

    // ---- helpers ----

    /** The one loading dialog is static: none is left over from another test's screens. */
    @Before
    @After
    public void noLoaderLeftOver() throws Exception {
        // Loader keeps its dialog in the private static field sDialog; reflection sets it to null
        // before and after each test.
        java.lang.reflect.Field dialog = Loader.class.getDeclaredField("sDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
    }

    /**
     * Writes nickname and gender into the stub's user record for that mobile and returns the
     * record so callers can add more fields.
     */
    private static ApiServer.User member(String mobile, String nickname, String gender) {
        ApiServer.User user = server().userByMobile(mobile);
        user.info.put("nickname", nickname);
        user.info.put("gender", gender);
        return user;
    }

    /**
     * Coordinates are stored as strings, in the same shape as the other info fields.
     */
    private static void placed(ApiServer.User user, double latitude, double longitude) {
        user.info.put("latitude", String.valueOf(latitude));
        user.info.put("longitude", String.valueOf(longitude));
    }

    /**
     * A member name plus an expiry far ahead is what makes the account paid for search.
     */
    private static void paid(String uid) {
        server().user(uid).info.put("memberName", "高级会员");
        server().user(uid).info.put("expire", "2099-01-01 00:00:00");
    }

    /**
     * The concerns array is created on first use; the same idol added twice is stored twice, since
     * there is no check for duplicates.
     */
    @SuppressWarnings("unchecked")
    private static void follows(String fan, String idol) {
        ((java.util.List<Object>) server().user(fan).info.computeIfAbsent("concerns", k -> new com.alibaba.fastjson.JSONArray())).add(idol);
    }

    /**
     * A user with no concerns array follows nobody.
     */
    private static boolean following(String fan, String idol) {
        com.alibaba.fastjson.JSONArray idols = server().user(fan).info.getJSONArray("concerns");
        return idols != null && idols.contains(idol);
    }

    /** A fix as AMap hands it to LocManager's listener. */
    private static AMapLocation fix(double latitude, double longitude) {
        // Error code 0 marks the fix as successful, so LocManager's listener treats it as a usable
        // location.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setErrorCode(0);
        return fix;
    }

    /**
     * The permissions are granted before build, and the one-second idle lets home's setup work run
     * before the caller clicks.
     */
    private static HomeActivity homeWithCameraGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleFor(1000);
        return home;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Flattens a view tree into its visible texts, one per line; for example a row with texts "a"
     * and "b" gives "a\nb\n".
     */
    private static String viewTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // GONE and INVISIBLE views are skipped together with all their children, and empty texts
        // add nothing.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The list's row showing the text, scrolled to as the user would. */
    private static View row(RecyclerView list, String text) {
        // Each position is scrolled to and the looper idled so its holder is bound; positions
        // without a bound holder are passed over.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && viewTexts(holder.itemView).contains(text)) return holder.itemView;
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Clicks the view showing exactly this text, or its nearest ancestor with a click listener,
     * then idles the main looper so the click's work runs.
     */
    private static void clickText(View root, String text) {
        View found = find(root, text);
        assertNotNull(text, found);
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // The match is on the whole text, and the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Collects each record's nickname into a JSON array string, such as ["近14R"], so the lists
     * compare with one assertEquals.
     */
    private static String nicknames(JSONObject response) {
        com.alibaba.fastjson.JSONArray names = new com.alibaba.fastjson.JSONArray();
        for (Object row : response.getJSONObject("data").getJSONArray("records")) {
            names.add(((JSONObject) row).getString("nickname"));
        }
        return names.toJSONString();
    }

    /**
     * Reads every pixel of the bitmap and decodes it with ZXing; a bitmap with no readable code
     * makes decode throw.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }


    // ---- requests as the screens send them ----

    private interface Request {
        /**
         * One RequestCenter call taking the listener that receives its answer.
         */
        void send(DisposeDataListener listener);
    }

    /** Sends the request, runs the main looper until its callback, and returns {kind, value}. */
    private static Object[] await(Request request) {
        // outcome[0] holds the callback kind and outcome[1] its value; a token callback leaves the
        // value null.
        Object[] outcome = new Object[2];
        request.send(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                outcome[0] = "success";
                outcome[1] = responseObj;
            }

            @Override
            public void onFailure(Object reasonObj) {
                outcome[0] = "failure";
                outcome[1] = reasonObj;
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                outcome[0] = "token";
            }
        });
        // Whichever callback fires first ends the wait.
        idleUntil(() -> outcome[0] != null);
        return outcome;
    }

    /**
     * Fails with the response as its message unless the call succeeded, then parses the response's
     * text as a JSON object.
     */
    private static JSONObject success(Request request) {
        Object[] outcome = await(request);
        assertEquals(String.valueOf(outcome[1]), "success", outcome[0]);
        return JSONObject.parseObject(outcome[1].toString());
    }

    /**
     * Fails unless the failure callback fired, and returns its reason as the exception that
     * carries the code and message.
     */
    private static OkHttpException failure(Request request) {
        Object[] outcome = await(request);
        assertEquals("failure", outcome[0]);
        return (OkHttpException) outcome[1];
    }
}
