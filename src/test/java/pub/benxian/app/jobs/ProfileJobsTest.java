/*
 * Drives the profile, album and real-name screens under Robolectric as a member would use them.
 * Each test signs in with its own phone number, builds a screen, fills its fields and taps save,
 * then waits on the screen's own state. A second instance of the screen is then built, which must
 * load the saved values back. The helpers at the bottom play the system's part: pick answers a
 * picker with ClipData built from PNGs that image writes, choose and menu work the dialogs, and
 * field reads private screen state by reflection so a test can wait for data that loads
 * asynchronously.
 */
package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.bean.MovementBean;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.AlbumActivity;
import pub.benxian.app.view.activity.AlbumDisplayActivity;
import pub.benxian.app.view.activity.BaseInfoActivity;
import pub.benxian.app.view.activity.ConditionActivity;
import pub.benxian.app.view.activity.HomeActivity;
import pub.benxian.app.view.activity.IntroduceActivity;
import pub.benxian.app.view.activity.PerfectInfoActivity;
import pub.benxian.app.view.activity.PersonalInfoActivity;
import pub.benxian.app.view.activity.RegisterInfoActivity;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.picker.WheelView;
import pub.benxian.core.util.storage.BenXianPreferences;

/** Completing and editing the profile, the album; what another member sees. */
public class ProfileJobsTest extends AppTest {

    @Test
    public void aNewMemberCompletesTheProfileWithNameGenderAndIntroduction() {
        signIn("13813000051");
        PerfectInfoActivity perfect = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
        RadioButton woman = perfect.findViewById(R.id.base_info_woman_rb);
        // The wait covers two things: the gender buttons must be enabled and the screen's private
        // model must be filled before any field is typed into.
        idleUntil(() -> perfect.findViewById(R.id.base_info_man_rb).isEnabled() && field(perfect, "model") != null);
        type(perfect, R.id.base_info_name_et, "春花");
        tap(perfect.findViewById(R.id.tv_keep));
        // A name alone is not enough to save; the screen refuses with a toast and stays open.
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

        woman.setChecked(true);
        type(perfect, R.id.introduce_et, "爱看电影");
        sleep(1500); // a second save is taken 2 s after the first
        tap(perfect.findViewById(R.id.tv_keep));
        idleUntil(perfect::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Fresh screens are built, so these values can only come from what the save stored.
        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        idleUntil(() -> "春花".equals(text(personal, R.id.person_nike_name)));
        IntroduceActivity introduce = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        idleUntil(() -> "爱看电影".equals(text(introduce, R.id.introduce_et)));
    }

    @Test
    public void baseInfoIsSavedAndReadBackRefusingAFilteredNickname() {
        signIn("13813000052");
        BaseInfoActivity edit = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        idleUntil(() -> field(edit, "model") != null);
        type(edit, R.id.base_info_name_et, "赌博达人");
        // Saving on this screen is the right-hand item of its navigation bar.
        right(edit, R.id.base_info_bar);
        assertEquals("昵称中包含赌博敏感词", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.base_info_name_et, "秋月");
        ((RadioButton) edit.findViewById(R.id.base_info_man_rb)).setChecked(true);
        type(edit, R.id.base_info_height_et, "175");
        type(edit, R.id.base_info_weight_et, "65");
        tap(edit.findViewById(R.id.base_info_education_layout));
        // The education picker opens as a popup window, not a dialog, so it is fetched from the
        // application's shadow.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        layout(pop.getContentView());
        WheelView wheel = pop.getContentView().findViewById(R.id.test_wheelView);
        // The label is read from the fourth row before scrolling, and the assertion below expects
        // it to become the selection after a two-row scroll.
        String second = ((TextView) ((ViewGroup) wheel.getChildAt(0)).getChildAt(3)).getText().toString();
        idleFor(10);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Each row is taken as 40 dp tall, so two rows are 2 * 40 * density pixels. At density 1.5
        // that is 2 * 60 = 120 px.
        wheel.scrollTo(0, 2 * (int) (40 * edit.getResources().getDisplayMetrics().density));
        // The idle time lets the wheel settle on a row before confirm reads it.
        idleFor(300);
        pop.getContentView().findViewById(R.id.pop_wheel_sure).performClick();
        assertEquals(second, text(edit, R.id.base_info_education_tv));
        right(edit, R.id.base_info_bar);
        idleUntil(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        BaseInfoActivity again = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        idleUntil(() -> "175".equals(text(again, R.id.base_info_height_et)));
        String shown = texts(again);
        // The trailing newline ties each value to the end of its own text. For example, "65\n"
        // does not match a field holding "650".
        assertTrue(shown, shown.contains("秋月\n") && shown.contains("65\n") && shown.contains(second + "\n"));
        assertTrue(((RadioButton) again.findViewById(R.id.base_info_man_rb)).isChecked());
    }

    @Test
    public void theIntroductionIsSavedOnceItPassesTheWordFilter() {
        signIn("13813000053");
        IntroduceActivity edit = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        awaitAnswers();
        type(edit, R.id.introduce_et, "远离毒品，喜欢爬山");
        right(edit, R.id.introduce_bar);
        // The word filter runs on save, before any request is made, and the screen stays open.
        assertEquals("介绍中包含毒品敏感词", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.introduce_et, "喜欢爬山和游泳");
        right(edit, R.id.introduce_bar);
        idleUntil(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        PerfectInfoActivity perfect = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
        idleUntil(() -> "喜欢爬山和游泳".equals(text(perfect, R.id.introduce_et)));
    }

    @Test
    public void aNewHeadImageIsPickedCroppedAndUploadedForReview() throws IOException {
        String uid = signIn("13813000054");
        grant();
        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        awaitAnswers();
        // No audit badge is shown before a head image has been sent.
        assertEquals(View.GONE, personal.findViewById(R.id.tv_audit_status).getVisibility());
        tap(personal.findViewById(R.id.person_info_head_img));
        pick(personal, image("head", 0xFF3366CC));
        // After the pick, the screen starts a UCrop screen for a result. The test does that
        // screen's work: it writes a cropped PNG at the requested output path and returns
        // RESULT_OK with that path.
        ShadowActivity.IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        java.nio.file.Files.copy(image("cropped", 0xFF3366CC).toPath(), new File(out.getPath()).toPath());
        shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        idleUntil(() -> personal.findViewById(R.id.tv_audit_status).getVisibility() == View.VISIBLE);
        // The head image kept in preferences is the server's pending headImageUrlTemp, not a
        // reviewed image.
        assertEquals(server().user(uid).info.getString("headImageUrlTemp"), BenXianPreferences.getHeadImage());
    }

    @Test
    public void friendSearchConditionsAreChosenFromTheDictionaryAndKept() {
        signIn("13813000055");
        ConditionActivity edit = Robolectric.buildActivity(ConditionActivity.class).setup().get();
        // The dialog rows come from this dictionary list, so choosing before it loads would find
        // no rows.
        idleUntil(() -> field(edit, "trystTypeDatas") != null);
        // Ticks rows 0 and 1 for the date type and row 2 for the theme. The names come back joined
        // by a space, the same way the screen shows them.
        String type = choose(edit, R.id.condition_date_type_layout, 0, 1);
        String theme = choose(edit, R.id.condition_theme_layout, 2);
        assertEquals(type, text(edit, R.id.condition_date_type_tv));
        right(edit, R.id.condition_bar);
        idleUntil(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        ConditionActivity again = Robolectric.buildActivity(ConditionActivity.class).setup().get();
        idleUntil(() -> theme.equals(text(again, R.id.condition_theme_tv)));
        assertEquals(type, text(again, R.id.condition_date_type_tv));
    }

    @Test
    public void realNameDataGoesForReviewWithThreeIdPhotos() throws IOException {
        signIn("13813000056");
        grant();
        RegisterInfoActivity reg = Robolectric.buildActivity(RegisterInfoActivity.class).setup().get();
        idleUntil(() -> "未认证".equals(text(reg, R.id.register_info_state)));
        assertEquals("13813000056", text(reg, R.id.register_info_phone_tv));
        right(reg, R.id.register_info_bar);
        // With name, ID number and photos all empty, saving is refused.
        assertEquals("请输入完整", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.register_info_name_et, "王小明");
        type(reg, R.id.register_info_id_et, "110101199001011234");
        int[] layouts = {R.id.register_info_just_layout, R.id.register_info_back_layout, R.id.register_info_personal_layout};
        int[] states = {R.id.register_info_just_state, R.id.register_info_back_state, R.id.register_info_personal_state};
        // Each of the three photo slots gets its own picture. The colours are 0xFF000000,
        // 0xFF404040 and 0xFF808080, so the files differ.
        for (int i = 0; i < 3; i++) {
            tap(reg.findViewById(layouts[i]));
            pick(reg, image("id" + i, 0xFF000000 + i * 0x404040));
            // The state id is copied into a local because the lambda cannot capture the changing
            // loop index.
            int state = states[i];
            idleUntil(() -> "已选择图片".equals(text(reg, state)));
        }
        right(reg, R.id.register_info_bar);
        idleUntil(reg::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        RegisterInfoActivity again = Robolectric.buildActivity(RegisterInfoActivity.class).setup().get();
        // After submission the state reads as under review, and the photos show as uploaded.
        idleUntil(() -> "认证中".equals(text(again, R.id.register_info_state)));
        String shown = texts(again);
        assertTrue(shown, shown.contains("王小明\n") && shown.contains("110101199001011234\n") && shown.contains("已上传\n"));
    }

    /** Opens a condition's dialog, ticks the rows and confirms; returns the names ticked, as the screen joins them. */
    private static String choose(Activity activity, int layout, int... rows) {
        // Opening the condition's layout shows the dialog, which is then taken as the latest
        // dialog.
        tap(activity.findViewById(layout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_friend_list);
        StringBuilder names = new StringBuilder();
        for (int row : rows) {
            // Rows are built from the adapter by position rather than taken from the list's
            // children, so they exist even though the list is never laid out.
            View item = list.getAdapter().getView(row, null, list);
            // A space separates names, with none before the first; ticking rows 0 and 1 gives
            // "first second".
            names.append(names.length() > 0 ? " " : "").append(((TextView) item.findViewById(R.id.item_friend_type_name)).getText());
            item.findViewById(R.id.item_friend_type_layout).performClick();
        }
        // Confirming hands the ticked rows back to the screen's text field.
        dialog.findViewById(R.id.dialog_friend_sure).performClick();
        return names.toString();
    }

    /** Stops a screen's SMS countdown, which would tick on into the next test. */
    static void stopCountdown(Activity activity) {
        ((java.util.Timer) field(activity, "mTimer")).cancel();
    }

    static void grant() {
        // The permissions are granted on the shadow application, so screens that check camera or
        // storage access go on without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the picker the screen opened with the files, as the system's picker would. */
    static void pick(Activity activity, File... files) {
        // This takes the next activity the screen started for a result, meaning the picker the
        // last tap opened. If none was started, picker is null and the call fails.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent();
        ClipData clip = null;
        for (File file : files) {
            // The first file creates the ClipData with an empty label, and each later file is
            // added as another item. With no files the clip stays null.
            if (clip == null) {
                clip = ClipData.newRawUri("", Uri.fromFile(file));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        data.setClipData(clip);
        // The result is delivered to the screen's onActivityResult with the picker's own request
        // code.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    /** A small picture of one colour, made for the test. */
    static File image(String name, int color) throws IOException {
        // The image is 40 by 30 pixels and filled with one colour. PNG is lossless, so the quality
        // argument has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // createTempFile adds a random part to the name, so repeated names do not collide.
        File file = File.createTempFile(name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void right(Activity activity, int bar) {
        View view = activity.findViewById(bar);
        // The two kinds of navigation bar use different ids for their right-hand item.
        tap(view.findViewById(view instanceof NavigationWitColorView ? R.id.navigation_wit_right : R.id.navigation_right));
    }

    /** The first view under root that matches, depth first. */
    static View find(View root, java.util.function.Predicate<View> match) {
        // The root is tested before its children, so a matching parent wins over a matching child.
        // Null comes back when nothing matches.
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** Lays a view out as on a 1080-pixel-wide screen (a popup's content is not laid out here). */
    static void layout(View view) {
        // The width is fixed at exactly 1080 px and the height may take up to 1920 px, so content
        // sizes itself within a phone-sized frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Object field(Object target, String name) {
        try {
            // getDeclaredField looks only at the object's own class. A field declared in a
            // superclass throws, and the test fails with an AssertionError.
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void sleep(long millis) {
        try {
            // This sleeps on the real clock rather than Robolectric's, so wall-clock intervals
            // measured by the screen actually pass.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void picturesAndAVideoAreAddedOneRemovedAndThePicturesShownFullScreen() throws Exception {
        signIn("13813000061");
        grant();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // The empty-state layout is shown only once the album has loaded with no items.
        idleUntil(() -> album.findViewById(R.id.album_null_layout).getVisibility() == View.VISIBLE);

        menu(album, R.id.album_null_btn, "上传图片");
        pick(album, image("pic-a", 0xFFCC0000), image("pic-b", 0xFF00CC00), image("pic-c", 0xFF0000CC));
        RecyclerView rows = album.findViewById(R.id.album_rv);
        // Three picked pictures give three album rows, and the toast confirms the upload.
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("已上传", ShadowToast.getTextOfLatestToast());

        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The file only needs to exist. The shadow media player is told it lasts 8000 ms and
        // prepares with no delay, and the metadata retriever supplies a frame at time 1 as its
        // thumbnail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        menu(album, R.id.album_set_head, "上传视频");
        pick(album, video);
        idleUntil(() -> rows.getAdapter().getItemCount() == 4);
        JSONArray items = shown(album);
        // The video is listed first, ahead of the pictures.
        assertEquals("video", items.getJSONObject(0).getString("type"));
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_big_start_img).getVisibility());

        // The RecyclerView must be laid out, or findViewHolderForAdapterPosition finds no holder.
        layout(rows);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_album_click_layout).performClick();
        // Clicking a row opens the big view paged to that same position.
        assertEquals(2, ((ViewPager) album.findViewById(R.id.album_photo_pager)).getCurrentItem());
        // Delete removes the item on the current page, which is position 2.
        tap(album.findViewById(R.id.album_delete));
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        // The removed id is read from items, the array fetched before the delete.
        String removed = items.getJSONObject(2).getString("id");
        JSONArray left = shown(album);
        assertTrue(left.stream().noneMatch(item -> removed.equals(((JSONObject) item).getString("id"))));

        // Positions 1 and 2 are the pictures left after the delete, since the video still sits at
        // 0.
        ArrayList<String> urls = new ArrayList<>(java.util.Arrays.asList(left.getJSONObject(1).getString("fileUrl"),
                left.getJSONObject(2).getString("fileUrl")));
        MovementBean bean = new MovementBean();
        bean.setCommentNum("0");
        bean.setSupportNum("0");
        // The display starts at index 1; its counter is the position plus one over the count, so 1
        // of 2 items shows "2/2".
        AlbumDisplayActivity.show(album, bean, urls, 1);
        AlbumDisplayActivity display = Robolectric.buildActivity(AlbumDisplayActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        assertEquals("2/2", text(display, R.id.tv_alumb_num));
        ((ViewPager) display.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals("1/2", text(display, R.id.tv_alumb_num));
    }

    /** The items the screen shows, as the server listed them. */
    private static JSONArray shown(AlbumActivity album) {
        return (JSONArray) field(album, "datas");
    }

    /** Taps the view, then the bottom menu's item. */
    private static void menu(AlbumActivity album, int view, String item) {
        tap(album.findViewById(view));
        idleFor(10);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && item.contentEquals(((TextView) v).getText())).performClick();
    }

    @Test
    public void anotherMemberSeesTheAlbumWithoutEditingAndACompleteProfileIsNotAskedAgain() throws Exception {
        String owner = signIn("13813000084");
        // Nickname and gender are set directly on the server so the owner's profile counts as
        // complete.
        server().user(owner).info.put("nickname", "阿青");
        server().user(owner).info.put("gender", "女");
        Counted uploads = new Counted();
        // Two pictures go into the owner's album through the request layer itself, bypassing any
        // screen.
        RequestCenter.uploadFile(uploads, image("own-1", 0xFF446688), null, okhttp3.MediaType.parse("image/png"));
        RequestCenter.uploadFile(uploads, image("own-2", 0xFF884466), null, okhttp3.MediaType.parse("image/png"));
        idleUntil(() -> uploads.done == 2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        long end = System.currentTimeMillis() + 2000;
        // Two seconds of real time give the home screen's startup checks a chance to run and open
        // screens.
        idleUntil(() -> System.currentTimeMillis() > end);
        // Every screen home started is drained, and none may be the profile-completion screen.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(PerfectInfoActivity.class.getName(), started.getComponent().getClassName());
        }

        signIn("13813000085");
        // The uid extra makes the album show the owner's items to the second member.
        AlbumActivity theirs = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("uid", owner)).setup().get();
        idleUntil(() -> theirs.findViewById(R.id.album_content).getVisibility() == View.VISIBLE);
        assertEquals(2, ((RecyclerView) theirs.findViewById(R.id.album_rv)).getAdapter().getItemCount());
        // The editing buttons are hidden from anyone but the owner.
        assertEquals(View.INVISIBLE, theirs.findViewById(R.id.album_btn_layout).getVisibility());
    }

    /**
     * Only successes are counted; failures and token errors are ignored, so a failed upload keeps
     * done below 2.
     */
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
