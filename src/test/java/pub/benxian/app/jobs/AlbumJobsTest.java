package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pub.benxian.app.jobs.ProfileJobsTest.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.bean.MovementBean;
import pub.benxian.app.view.activity.AlbumActivity;
import pub.benxian.app.view.activity.AlbumDisplayActivity;

/** Issue 13, job 6: the album. */
public class AlbumJobsTest extends AppTest {

    @Test
    public void picturesAndAVideoAreAddedOneRemovedAndThePicturesShownFullScreen() throws Exception {
        signIn("13813000061");
        grant();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idleUntil(() -> album.findViewById(R.id.album_null_layout).getVisibility() == View.VISIBLE);

        menu(album, R.id.album_null_btn, "上传图片");
        pick(album, image("pic-a", 0xFFCC0000), image("pic-b", 0xFF00CC00), image("pic-c", 0xFF0000CC));
        RecyclerView rows = album.findViewById(R.id.album_rv);
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("已上传", ShadowToast.getTextOfLatestToast());

        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        menu(album, R.id.album_set_head, "上传视频");
        pick(album, video);
        idleUntil(() -> rows.getAdapter().getItemCount() == 4);
        JSONArray items = shown(album);
        assertEquals("video", items.getJSONObject(0).getString("type"));
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_big_start_img).getVisibility());

        layout(rows);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_album_click_layout).performClick();
        assertEquals(2, ((ViewPager) album.findViewById(R.id.album_photo_pager)).getCurrentItem());
        click(album.findViewById(R.id.album_delete));
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        String removed = items.getJSONObject(2).getString("id");
        JSONArray left = shown(album);
        assertTrue(left.stream().noneMatch(item -> removed.equals(((JSONObject) item).getString("id"))));

        ArrayList<String> urls = new ArrayList<>(java.util.Arrays.asList(left.getJSONObject(1).getString("fileUrl"),
                left.getJSONObject(2).getString("fileUrl")));
        MovementBean bean = new MovementBean();
        bean.setCommentNum("0");
        bean.setSupportNum("0");
        AlbumDisplayActivity display = Robolectric.buildActivity(AlbumDisplayActivity.class, new Intent()
                .putStringArrayListExtra("albums", urls).putExtra("position", 1).putExtra("movementBean", bean)).setup().get();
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
        click(album.findViewById(view));
        idleFor(10);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && item.contentEquals(((TextView) v).getText())).performClick();
    }
}
