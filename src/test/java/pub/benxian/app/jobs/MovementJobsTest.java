/*
 * Exercises the post screens: publishing pictures or a video with a chosen or hidden place, the
 * nearby and per-member lists paging on, praising, comments and replies including private ones,
 * the comment-message list and post deletion. Seeding and server-side checks skip the UI and call
 * the stub server over OkHttp with tokens from server().issueToken, through api and send. Screens
 * are built with Robolectric, and fragments are hosted in plain FragmentActivity screens; when a
 * screen starts another, the test reads that intent and builds the next screen from it. Some steps
 * wait on wall-clock time, such as the two-second gap the comment send button needs.
 */
package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.model.MemberDetaiModel;
import pub.benxian.app.view.activity.CommentDetailActivity;
import pub.benxian.app.view.activity.LocationActivity;
import pub.benxian.app.view.activity.MovementDetailActivity;
import pub.benxian.app.view.activity.MovementMessageActivity;
import pub.benxian.app.view.activity.ReleaseActivity;
import pub.benxian.app.view.activity.VideoActivity;
import pub.benxian.app.view.fragment.FriendMovementFragment;
import pub.benxian.app.view.fragment.NearByFragment2;
import pub.benxian.app.view.fragment.NearbyMovementFragment;
import pub.benxian.app.widget.image.ImageSelView;
import pub.benxian.app.widget.emoji.activity.MessageInputActivity;
import pub.benxian.core.location.LocManager;
import pub.benxian.core.util.storage.BenXianPreferences;

/** Posts (movements), their comments and replies, the comment messages, videos. */
public class MovementJobsTest extends AppTest {

    /**
     * One client for all direct calls; the 10-second read timeout bounds each request to the stub
     * server.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();

    // ---- jobs ----

    @Test
    public void publishPicturesWithThePlaceHidden() throws Exception {
        // signIn returns the member's uid, used below to list his posts.
        String uid = signIn("15813000001");
        // The stored address is the place the release screen shows before one is chosen.
        BenXianPreferences.setAddress("西湖区文三路");
        ReleaseActivity release = start(ReleaseActivity.class, new Intent());
        assertTrue(texts(release).contains("西湖区文三路"));
        release.findViewById(R.id.btn_right).performClick();
        // Publishing with no content is refused with a toast.
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) release.findViewById(R.id.et_content)).setText("周末爬山");
        release.findViewById(R.id.iv_add).performClick();
        idleFor(10);
        // The add button opens a dialog; its picture entry starts a GET_CONTENT picker for a
        // result.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上传照片");
        Intent picker = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Two picked pictures come back as ClipData, a multiple selection; the different colours
        // make the two PNG files differ.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture(release, 0xFF3366CC)));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture(release, 0xFFCC6633))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(release).receiveResult(picker, Activity.RESULT_OK, picked);
        ImageSelView photos = release.findViewById(R.id.image_sel_view);
        // Waits until the picker answer is processed into two images and the image view is shown.
        idleUntil(() -> photos.getVisibility() == View.VISIBLE && photos.getImgUris().size() == 2);

        release.findViewById(R.id.tv_location).performClick();
        Intent place = shadowOf(release).getNextStartedActivity();
        // Location permissions are granted before the place screen is created.
        grantLocation();
        LocationActivity location = start(LocationActivity.class, place);
        // The "don't show" option finishes the place screen and puts its label on the release
        // screen.
        location.findViewById(R.id.tv_nodisplay_location).performClick();
        idleFor(10);
        assertTrue(location.isFinishing());
        assertEquals("不显示位置", ((TextView) release.findViewById(R.id.tv_location)).getText().toString());

        release.findViewById(R.id.btn_right).performClick();
        idleUntil(release::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The member's first listed post is the new one; its fileUrl holds the two uploaded files
        // separated by a comma.
        JSONObject post = api("15813000001", "/v1/home/dynamics/list/1?uid=" + uid).getJSONArray("data").getJSONObject(0);
        assertEquals("周末爬山", post.getString("content"));
        assertEquals("不显示位置", post.getString("address"));
        assertEquals(2, post.getString("fileUrl").split(",").length);
        assertEquals(2, post.getIntValue("itemType"));
    }

    @Test
    public void publishAtAPlaceChosenFromTheMapsResults() throws Exception {
        signIn("15813000005");
        BenXianPreferences.setAddress("西湖区文三路");
        ReleaseActivity release = start(ReleaseActivity.class, new Intent());
        ((EditText) release.findViewById(R.id.et_content)).setText("湖边喝茶");
        release.findViewById(R.id.tv_location).performClick();
        grantLocation();
        LocationActivity location = start(LocationActivity.class, shadowOf(release).getNextStartedActivity());
        // A fixed location is handed straight to the place screen's listener.
        AMapLocation fix = new AMapLocation("test");
        fix.setLatitude(22.54);
        fix.setLongitude(114.05);
        fix.setCity("深圳市");
        fix.setStreet("深南大道");
        location.onLocationSeccuss(fix);
        // the map service can't be reached; the test answers the place search the screen made
        PoiSearch.Query query = new PoiSearch.Query("深南大道", "", "深圳市");
        query.setPageSize(20);
        query.setPageNum(0);
        java.util.ArrayList<PoiItem> places = new java.util.ArrayList<>();
        places.add(new PoiItem("p1", new LatLonPoint(22.541, 114.051), "莲花山公园", "公园"));
        places.add(new PoiItem("p2", new LatLonPoint(22.55, 114.06), "市民中心", "广场"));
        location.onPoiSearched(PoiResult.createPagedResult(query, null, null, null, 20, 1, places), 1000);
        RecyclerView rows = location.findViewById(R.id.recyclerview_location);
        idleUntil(() -> texts(location).contains("市民中心"));
        // Row 0 is the first place returned, whose name becomes the post's place.
        row(rows, 0).performClick();
        idleFor(10);
        assertEquals("莲花山公园", ((TextView) release.findViewById(R.id.tv_location)).getText().toString());
        release.findViewById(R.id.btn_right).performClick();
        idleUntil(release::isFinishing);
        // The nearby search at the same fix with a 5 km radius finds the new post first.
        JSONObject near = api("15813000005", "/v1/home/neardynamics?current=1&latitude=22.54&longitude=114.05&geoRadius=5")
                .getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertEquals("湖边喝茶", near.getString("content"));
        assertEquals("莲花山公园", near.getString("address"));
        // The chosen place is 0.001° north and east of the fix, about 0.15 km away, which the
        // server shows as "0.2km".
        assertEquals("0.2km", near.getString("distance"));
    }

    @Test
    public void nearbyPostsPageOnAndArePraisedAndUnpraised() throws Exception {
        signIn("15813000010");
        String other = member("15813000011", "山风", "女");
        for (int i = 1; i <= 12; i++) {
            // Twelve posts near the coming fix and one far away, which the nearby list must leave
            // out.
            publish(other, "近处动态" + i, 45.75, 126.65);
        }
        publish(other, "远处动态", 39.9, 116.4);
        grantLocation();
        NearByFragment2 nearby = new NearByFragment2();
        FragmentActivity host = host(nearby);
        AMapLocation fix = new AMapLocation("test");
        fix.setLatitude(45.7512);
        fix.setLongitude(126.6421);
        fix.setAddress("哈尔滨市南岗区");
        ((LocManager.OnLocationListener) nearby).onLocationSeccuss(fix);
        RecyclerView list = nearbyList(nearby);
        // The first page holds 10 posts, the newest, numbered 12, among them.
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(texts(host).contains("近处动态12"));
        assertTrue(texts(host).contains("山风"));

        // Scrolling to the last row loads the next page; after the scroll time the list holds all
        // 12 near posts.
        list.smoothScrollToPosition(9);
        idleFor(3000);
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        idleFor(100);

        // The first tap on praise sets the count to 1 and selects the icon; a second tap takes
        // both back.
        row(list, 0).findViewById(R.id.ll_praise).performClick();
        idleUntil(() -> "1".equals(text(row(list, 0), R.id.tv_praise_num)));
        assertTrue(row(list, 0).findViewById(R.id.iv_praise).isSelected());
        row(list, 0).findViewById(R.id.ll_praise).performClick();
        idleUntil(() -> "0".equals(text(row(list, 0), R.id.tv_praise_num)));
        assertFalse(row(list, 0).findViewById(R.id.iv_praise).isSelected());
        assertFalse(texts(host).contains("远处动态"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((View) list.getParent()).getRootView().findViewById(R.id.iv_release).performClick();
        assertEquals(ReleaseActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMembersPostsPageOn() throws Exception {
        signIn("15813000020");
        String other = member("15813000021", "林间", "男");
        for (int i = 1; i <= 11; i++) {
            publish(other, "林间的动态" + i, 30.27, 120.15);
        }
        // With myself false the fragment lists another member's posts; 11 posts give a first page
        // of 10, then one more.
        FragmentActivity host = host(friendMovements(server().userByMobile("15813000021").uid, false));
        RecyclerView list = host.findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(texts(host).contains("林间的动态11"));
        assertTrue(texts(host).contains("林间"));
        list.smoothScrollToPosition(9);
        idleFor(3000);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void commentWithAnEmojiPrivatelyAndDeleteMyOwn() throws Exception {
        String owner = member("15813000030", "湖畔", "女");
        // The post belongs to one member while a second member comments on it.
        String id = publish(owner, "湖边日落", 30.27, 120.15);
        signIn("15813000031");
        MovementDetailActivity detail = start(MovementDetailActivity.class, new Intent().putExtra("id", id));
        idleUntil(() -> texts(detail).contains("湖边日落"));
        assertTrue(texts(detail).contains("最新评论（0）"));

        // The first face of the grid is inserted as "[微笑]" ahead of the typed words, and the
        // comment is made private.
        writeComment(detail, R.id.ll_comment, "真美", true, true);
        idleUntil(() -> texts(detail).contains("[微笑]真美"));
        awaitAnswers(); // the count and the comments come in separate answers
        assertTrue(texts(detail).contains("最新评论（1）"));
        // The private comment carries a private label in the list.
        assertTrue(texts(detail).contains("私密"));
        Thread.sleep(2100); // the send button takes one tap in two seconds
        writeComment(detail, R.id.ll_comment, "想去", false, true);
        idleUntil(() -> texts(detail).contains("想去"));
        awaitAnswers();
        assertTrue(texts(detail).contains("最新评论（2）"));

        RecyclerView list = detail.findViewById(R.id.recyclerview);
        // Row 1 holds the newer comment, so the first one written is at row 2.
        View mine = row(list, 2);
        assertEquals("[微笑]真美", text(mine, R.id.tv_comment_content));
        mine.findViewById(R.id.tv_delete).performClick();
        // Deleting asks for confirmation in a popup, not a dialog.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定");
        idleUntil(() -> texts(detail).contains("最新评论（1）"));
        awaitAnswers();
        assertFalse(texts(detail).contains("真美"));
        assertTrue(texts(detail).contains("想去"));
    }

    @Test
    public void theOwnerRepliesAndReadsTheCommentsDetail() throws Exception {
        String owner = member("15813000040", "岸边", "男");
        // member returns the mobile, which signIn accepts; the owner's uid is checked later as the
        // host user.
        String uid = signIn(owner);
        String id = publish(owner, "今天钓到鱼", 30.27, 120.15);
        String guest = member("15813000041", "钓友", "男");
        // A null visibility makes the comment public.
        comment(guest, id, "多大的鱼", null);
        MovementDetailActivity detail = start(MovementDetailActivity.class, new Intent().putExtra("id", id));
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        idleUntil(() -> texts(detail).contains("多大的鱼"));

        // The owner replies from the first comment row; the row then shows a reply count link.
        writeComment(detail, R.id.tv_reply, "三斤", false, false);
        idleUntil(() -> texts(detail).contains("共1条评论>"));
        assertTrue(texts(detail).contains("三斤"));

        // The reply area opens the comment detail with the post owner's uid as hostUserId.
        row(list, 1).findViewById(R.id.ll_reply).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(uid, open.getStringExtra("hostUserId"));
        CommentDetailActivity comment = start(CommentDetailActivity.class, open);
        idleUntil(() -> texts(comment).contains("多大的鱼"));
        assertTrue(texts(comment).contains("钓友"));
        assertTrue(texts(comment).contains("三斤"));
        Thread.sleep(2100);
        ((EditText) comment.findViewById(R.id.et_comment)).setText("下次一起");
        comment.findViewById(R.id.btn_send_comment).performClick();
        RecyclerView replies = comment.findViewById(R.id.recyclerview);
        idleUntil(() -> replies.getAdapter().getItemCount() == 3); // the comment and two replies
        // A reply in the comment detail is shown with a prefix naming the member replied to.
        assertEquals("回复 钓友：下次一起", text(row(replies, 2), R.id.tv_comment_content));
    }

    @Test
    public void commentMessagesOnMyPostsAreListedThenMarkedRead() throws Exception {
        String me = "15813000050";
        String uid = signIn(me);
        String first = publish(me, "第一条", 30.27, 120.15);
        String second = publish(me, "第二条", 30.27, 120.15);
        String guest = member("15813000051", "路人甲", "女");
        comment(guest, first, "沙发", null);
        comment(guest, second, "板凳", null);
        // With myself true the fragment shows the unread comment banner; the controller is kept
        // for the pause and resume below.
        ActivityController<FragmentActivity> controller = hostController(friendMovements(uid, true));
        FragmentActivity host = controller.get();
        idleUntil(() -> texts(host).contains("路人甲评论了你的动态："));
        // Two unread comments, one on each post; the newest, "板凳", is shown in the banner.
        assertEquals("2", text(host.getWindow().getDecorView(), R.id.tv_comment_num));
        assertTrue(texts(host).contains("板凳"));

        host.findViewById(R.id.rl_unread_message).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        MovementMessageActivity messages = start(MovementMessageActivity.class, open);
        RecyclerView rows = messages.findViewById(R.id.movement_message_rv);
        // The message list shows the newest comment first.
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("板凳", text(row(rows, 0), R.id.tv_comment_content));
        assertEquals("沙发", text(row(rows, 1), R.id.tv_comment_content));
        // Opening the message list marks the comments read on the server; the API is polled until
        // the unread count is 0.
        idleUntil(() -> api(me, "/v1/home/getnoread").getJSONObject("data").getIntValue("unReadNum") == 0);
        // Pausing and resuming the host makes the fragment refresh its banner to zero.
        controller.pause().resume();
        idleUntil(() -> texts(host).contains("你有0条未读消息"));
    }

    @Test
    public void aPublishedVideoPlaysFromItsPost() throws Exception {
        String uid = signIn("15813000060");
        BenXianPreferences.setAddress("滨江区");
        ReleaseActivity release = start(ReleaseActivity.class, new Intent());
        File video = new File(release.getCacheDir(), "clip.mp4");
        // The file holds plain bytes; the media shadows below supply an 8-second duration, a
        // 1280x720 size and a frame for the thumbnail.
        Files.write(video.toPath(), "video bytes of the test".getBytes("UTF-8"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));

        release.findViewById(R.id.iv_add).performClick();
        idleFor(10);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上传视频");
        Intent picker = shadowOf(release).getNextStartedActivityForResult().intent;
        shadowOf(release).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // The thumbnail shows at once after the picker answer is received.
        assertEquals(View.VISIBLE, release.findViewById(R.id.iv_thumb1).getVisibility());
        release.findViewById(R.id.btn_right).performClick();
        idleUntil(release::isFinishing);

        JSONObject post = api("15813000060", "/v1/home/dynamics/list/1?uid=" + uid).getJSONArray("data").getJSONObject(0);
        // A video post is stored with itemType 4.
        assertEquals(4, post.getIntValue("itemType"));
        MovementDetailActivity detail = start(MovementDetailActivity.class, new Intent().putExtra("id", post.getString("id")));
        // Waits for the horizontal video view of this 1280x720 clip.
        idleUntil(() -> detail.findViewById(R.id.iv_video_horizontal).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.iv_video_horizontal).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        VideoActivity player = start(VideoActivity.class, play);
        String path = shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath();
        // The player plays the post's fileUrl, and downloading it returns the bytes written above.
        assertEquals(post.getString("fileUrl"), path);
        try (okhttp3.Response response = HTTP.newCall(new Request.Builder().url(path).build()).execute()) {
            assertEquals("video bytes of the test", response.body().string());
        }
    }

    // ---- rules and error paths ----

    @Test
    public void aPrivateCommentIsSeenByThePostsOwnerAndItsWriterOnly() throws Exception {
        String owner = member("15813000070", "主人", "女");
        String writer = member("15813000071", "写者", "男");
        String id = publish(owner, "私密测试", 30.27, 120.15);
        // "0" makes the comment private and "1" public.
        comment(writer, id, "悄悄话", "0");
        comment(writer, id, "大家好", "1");
        // A third member sees only the public comment, and the count shows 1.
        signIn("15813000072");
        MovementDetailActivity detail = start(MovementDetailActivity.class, new Intent().putExtra("id", id));
        idleUntil(() -> texts(detail).contains("大家好"));
        assertFalse(texts(detail).contains("悄悄话"));
        assertTrue(texts(detail).contains("最新评论（1）"));
        // The post's owner and the private comment's writer both get two comments from the API.
        assertEquals(2, api(owner, "/v1/home/comment/list/1?dynamicsId=" + id).getJSONArray("data").size());
        assertEquals(2, api(writer, "/v1/home/comment/list/1?dynamicsId=" + id).getJSONArray("data").size());
    }

    @Test
    public void theOwnerDeletesAPostAndItsDetailIsGone() throws Exception {
        String uid = signIn("15813000080");
        String id = publish("15813000080", "要删的动态", 30.27, 120.15);
        String stranger = member("15813000081", "陌生人", "男");
        // A stranger's delete is refused with a message in "desc".
        assertEquals("只能删除自己的动态", api(stranger, "/v1/home/deletedynamics?id=" + id).getString("desc"));
        MovementDetailActivity detail = start(MovementDetailActivity.class, new Intent().putExtra("id", id));
        idleUntil(() -> texts(detail).contains("要删的动态"));
        // The first open of the detail makes the read count 1.
        assertTrue(texts(detail).contains("·阅读数：1"));
        // The more button shows for the owner; its menu and a popup confirmation delete the post.
        View more = detail.findViewById(R.id.iv_right_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        idleFor(10);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除动态");
        idleFor(10);
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定");
        idleUntil(detail::isFinishing);
        // The owner's list is empty once the post is deleted.
        assertEquals(0, api(stranger, "/v1/home/dynamics/list/1?uid=" + uid).getJSONArray("data").size());

        start(MovementDetailActivity.class, new Intent().putExtra("id", id));
        // Opening the deleted post shows a "does not exist" toast.
        idleUntil(() -> "动态不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers ----

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Screens built here are not recorded for closing; none of them poll.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the input from the view (the header's or the first comment row's), types, adds an emoji, sends. */
    private void writeComment(MovementDetailActivity detail, int button, String text, boolean emoji, boolean isPrivate) {
        // The header's comment button writes a comment; any other id is a button in the first
        // comment row, writing a reply.
        View from = button == R.id.ll_comment ? detail.findViewById(R.id.ll_comment)
                : row(detail.findViewById(R.id.recyclerview), 1).findViewById(button);
        from.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        MessageInputActivity input = start(MessageInputActivity.class, open);
        ((EditText) input.findViewById(R.id.et_comment)).setText(text);
        if (emoji) {
            input.findViewById(R.id.iv_face).performClick();
            // The grid is the first child of the emoji container; item 0 is clicked without a
            // view.
            GridView faces = (GridView) ((ViewGroup) input.findViewById(R.id.emoji_layout_container)).getChildAt(0);
            faces.performItemClick(null, 0, 0);
        }
        if (isPrivate) {
            // Tapping the public switch makes the comment private.
            input.findViewById(R.id.ll_comment_public).performClick();
        }
        input.findViewById(R.id.btn_send_comment).performClick();
        // The input screen finishes once the comment is sent.
        assertTrue(input.isFinishing());
    }

    private static FriendMovementFragment friendMovements(String uid, boolean myself) {
        // The model carries the uid, whether it is the signed-in member's own page, and the stored
        // nickname.
        MemberDetaiModel model = new MemberDetaiModel();
        model.setUid(uid);
        model.setMyself(myself);
        model.setNickname(server().user(uid).info.getString("nickname"));
        return FriendMovementFragment.getInstance(model);
    }

    private static RecyclerView nearbyList(NearByFragment2 nearby) {
        idleFor(100);
        // After a short idle the nearby screen's child fragments exist; the posts tab is the
        // NearbyMovementFragment among them.
        for (Fragment child : nearby.getChildFragmentManager().getFragments()) {
            if (child instanceof NearbyMovementFragment) {
                return child.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no nearby posts tab");
    }

    private FragmentActivity host(Fragment fragment) {
        return hostController(fragment).get();
    }

    private ActivityController<FragmentActivity> hostController(Fragment fragment) {
        // A plain FragmentActivity hosts the fragment; commitNow makes its view exist when the
        // controller is returned.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    private static void grantLocation() {
        // Both fine and coarse location are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A member with the nickname and gender given (profile fields as the profile area keeps them). */
    private static String member(String mobile, String nickname, String gender) {
        // Unlike member in the messages tests, no membership is set; the mobile is returned as the
        // member's key for token and api.
        server().userByMobile(mobile).info.put("nickname", nickname);
        server().userByMobile(mobile).info.put("gender", gender);
        server().userByMobile(mobile).info.put("age", "26");
        return mobile;
    }

    /** Publishes a text post as the mobile's member; returns its id. */
    private static String publish(String mobile, String content, double lat, double lng) throws IOException {
        // The form posts a text post of type 2 at the given latitude ("lag") and longitude with a
        // fixed address.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("content", content).addFormDataPart("type", "2")
                .addFormDataPart("lag", String.valueOf(lat)).addFormDataPart("lng", String.valueOf(lng))
                .addFormDataPart("address", "测试地点").build();
        // A code of 0 means the server accepted the post.
        assertEquals(0, send(new Request.Builder().url(server().baseUrl() + "/v1/home/publishing")
                .header("token", token(mobile)).post(body)).getIntValue("code"));
        // The member's newest post, index 0 of his list, is the one just published.
        return api(mobile, "/v1/home/dynamics/list/1?uid=" + server().userByMobile(mobile).uid)
                .getJSONArray("data").getJSONObject(0).getString("id");
    }

    private static void comment(String mobile, String postId, String content, String isPublic) throws IOException {
        // Posts a top-level comment (isReply=0); isPublic defaults to "1" when null is given.
        JSONObject answer = api(mobile, "/v1/home/additionalcomments?isReply=0&dynamicsId=" + postId + "&content=" + content
                + "&isPublic=" + (isPublic == null ? "1" : isPublic));
        assertEquals(0, answer.getIntValue("code"));
    }

    private static String token(String mobile) {
        // A token is issued on each call for the member with this mobile.
        return server().issueToken(server().userByMobile(mobile));
    }

    private static JSONObject api(String mobile, String path) {
        // The IOException is wrapped so api can be called inside idleUntil lambdas.
        try {
            return send(new Request.Builder().url(server().baseUrl() + path).header("token", token(mobile)));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject send(Request.Builder request) throws IOException {
        // The response is closed once its body is read and parsed into JSON.
        try (okhttp3.Response response = HTTP.newCall(request.build()).execute()) {
            return json(response.body().string());
        }
    }

    private static File picture(Activity activity, int color) throws IOException {
        // A 40x30 PNG filled with one colour, named by nanoTime so each call makes a new file.
        File file = new File(activity.getCacheDir(), "picked" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static View row(RecyclerView list, int position) {
        // The holder is null when the row is not bound; the list scrolls to it and looks again
        // after 50 ms.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            idleFor(50);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickText(View root, String text) {
        // Clicks every TextView whose text matches, not only the first, and does nothing when none
        // does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
