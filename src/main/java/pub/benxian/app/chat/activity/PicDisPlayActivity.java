/*
 * Full-screen viewer that pages through a list of picture addresses from the launching intent,
 * starting at a given index. A dot indicator follows the current page. Tapping the root layout
 * closes the screen, using the transition-aware finish on newer APIs. Page changes reach
 * EmojiIndicatorView through DisplayPageChangeListener, which remembers the previous page so the
 * indicator can move from the old page to the new one.
 */
package pub.benxian.app.chat.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import pub.benxian.app.R;
import pub.benxian.app.chat.adapter.PicDisplayPageAdapter;
import pub.benxian.app.widget.viewpager.EmojiIndicatorView;
import pub.benxian.app.widget.viewpager.FixedViewPager;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.util.log.LogUtils;

public class PicDisPlayActivity extends BaseActivity {

    /**
     * Intent extra keys. initViewPager reads the same literal strings, "albums" and "position", so
     * callers using these constants match.
     */
    public static final String PICS = "albums";
    public static final String POSITION = "position";
    private FixedViewPager mViewpager;
    private RelativeLayout mActivityAlbumDisplay;
    private EmojiIndicatorView mAlbum_indicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_dis_play);
        initView();
    }

    private void initView() {
        mViewpager = (FixedViewPager) findViewById(R.id.viewpager);
        mActivityAlbumDisplay = (RelativeLayout) findViewById(R.id.activity_album_display);
        mAlbum_indicator = (EmojiIndicatorView) findViewById(R.id.album_indicator);
        mActivityAlbumDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On these versions finishAfterTransition plays any shared-element return
                // animation before closing. Otherwise a plain finish is used.
                if (Build.VERSION.SDK_INT > 21) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        });

        //监听滑动的监听
        mViewpager.addOnPageChangeListener(new DisplayPageChangeListener());
        initViewPager();

    }

    private void initViewPager() {
        // The list extra must be present, because it is used with no null check. The start
        // position defaults to 0 when it is missing.
        ArrayList<String> pics = getIntent().getStringArrayListExtra("albums");
        int position = getIntent().getIntExtra("position", 0);
        LogUtils.e("position--->" + position);
        for (String pic : pics) {
            LogUtils.e("url--->" + pic);
        }
        // The indicator is sized to the number of pictures and hidden when there are zero or one,
        // since there is nothing to page between.
        mAlbum_indicator.init(pics.size());

        if (pics.size() <= 1) {

            mAlbum_indicator.setVisibility(View.GONE);
        } else {

            mAlbum_indicator.setVisibility(View.VISIBLE);

        }

        PicDisplayPageAdapter adapter = new PicDisplayPageAdapter(PicDisPlayActivity.this, pics);
        mViewpager.setAdapter(adapter);
        // Setting the start page may not trigger onPageSelected, so the listener added below takes
        // its oldPosition from the current page.
        mViewpager.setCurrentItem(position);
        DisplayPageChangeListener startListener = new DisplayPageChangeListener();
        startListener.oldPosition = mViewpager.getCurrentItem();
        mViewpager.addOnPageChangeListener(startListener);

    }


    class DisplayPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Last selected page, passed to playBy together with the new page. For example, moving
         * from page 2 to page 3 calls playBy(2, 3) and then stores 3.
         */
        int oldPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mAlbum_indicator.playBy(oldPosition, position);
            oldPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
