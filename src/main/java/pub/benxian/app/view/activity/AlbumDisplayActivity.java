/*
 * Full-screen album viewer for one post: a pager shows the images passed in the launching intent,
 * with a page counter, a dot indicator, and the post's like and comment counts. onCreate must find
 * the views before initData reads the intent's movementBean and albums extras into them, and only
 * then attach listeners. Liking toggles through RequestCenter.praiseAction and adjusts the cached
 * count on success. Commenting opens MessageInputActivity and waits for an event with code 10
 * carrying the text, which is then posted through RequestCenter.comment; mTag ties that event to
 * this instance.
 */
package pub.benxian.app.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.AlbumDisplayPageAdapter;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.bean.MovementBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.emoji.activity.MessageInputActivity;
import pub.benxian.app.widget.viewpager.EmojiIndicatorView;
import pub.benxian.app.widget.viewpager.FixedViewPager;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.event.CommentEvent;
import pub.benxian.core.event.Event;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;

public class AlbumDisplayActivity extends BaseActivity implements View.OnClickListener
{

    private FixedViewPager mViewPager;
    private EmojiIndicatorView mAlbum_indicator;
    private List<String> albumBeanList;
    public static final String ALBUMS = "albums";
    public static final String POSITION = "position";
    private TextView mTvPraiseNum;
    private TextView mTvCommentNum;
    private ImageView mIvPraise;
    private MovementBean mMovementBean;
    private String mCommentNum;
    private String mSupportNum;
    private TextView mTvNum;
    /**
     * Identity string of this instance; it is written into MessageInputActivity.TAG before the
     * input screen opens and compared in onEvent, so only the viewer that opened the input posts
     * the comment.
     */
    private String mTag = toString();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_display);
        // initView must run first because initData writes into the views it finds; setListener
        // then adds the page listener and the click handlers.
        initView();
        initData();
        setListener();
    }

    private void initView()
    {
        mViewPager = (FixedViewPager) findViewById(R.id.viewpager);
        mAlbum_indicator = (EmojiIndicatorView) findViewById(R.id.album_indicator);
        mTvPraiseNum = (TextView) findViewById(R.id.tv_praise_num);
        mTvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
        mIvPraise = (ImageView) findViewById(R.id.iv_praise);
        mTvNum = (TextView) findViewById(R.id.tv_alumb_num);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void setListener()
    {
        mViewPager.addOnPageChangeListener(new DisplayPageChangeListener());
        findViewById(R.id.ll_praise).setOnClickListener(this);
        findViewById(R.id.ll_comment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_praise:
                // The current like state picks the action sent: "0" removes a like and "1" adds
                // one; the screen changes only after the server reports success.
                if (mMovementBean.isPraise())
                {
                    setPraise("0", mMovementBean.getUid(), mMovementBean.getId());
                } else
                {
                    setPraise("1", mMovementBean.getUid(), mMovementBean.getId());
                }

                break;
            case R.id.ll_comment:
                MessageInputActivity.TAG = mTag;
                startActivity(new Intent(AlbumDisplayActivity.this, MessageInputActivity.class));
                break;
        }
    }

    /**
     * Sends the like or unlike request. On success it flips the cached flag, recomputes the count
     * from mSupportNum and swaps the icon: for example "12" with action "1" becomes 13. A failure
     * shows the server message, and an invalid token shows the token-invalid dialog.
     */
    private void setPraise(final String action, String uid, String dynamicsId)
    {

        DisposeDataListener listener = new DisposeDataListener()
        {
            @Override
            public void onSuccess(Object responseObj)
            {
                Loader.stopLoading();
                if ("0".equals(action))
                {
                    mMovementBean.setIsPraise(false);
                    // mSupportNum must hold a plain integer string, since Integer.parseInt throws
                    // otherwise.
                    int i = Integer.parseInt(mSupportNum) - 1;
                    mSupportNum = String.valueOf(i);
                    mTvPraiseNum.setText(String.valueOf(i));
                    mIvPraise.setImageResource(R.drawable.icon_unselect_praise);
                } else
                {
                    mMovementBean.setIsPraise(true);
                    int i = Integer.parseInt(mSupportNum) + 1;
                    mSupportNum = String.valueOf(i);
                    mTvPraiseNum.setText(String.valueOf(i));
                    mIvPraise.setImageResource(R.drawable.icon_select_praise);
                }

            }

            @Override
            public void onFailure(Object reasonObj)
            {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(AlbumDisplayActivity.this, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj)
            {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(AlbumDisplayActivity.this);
            }
        };
        RequestCenter.praiseAction(listener, uid, dynamicsId, action);
    }

    protected void initData()
    {
        // The launching intent must supply a movementBean extra and an albums string list; both
        // are used at once without null checks.
        mMovementBean = (MovementBean) getIntent().getSerializableExtra("movementBean");
        mCommentNum = mMovementBean.getCommentNum();
        mSupportNum = mMovementBean.getSupportNum();
        mTvPraiseNum.setText(mSupportNum);
        mTvCommentNum.setText(mCommentNum);
        mIvPraise.setImageResource(mMovementBean.isIsPraise() ? R.drawable.icon_select_praise : R.drawable.icon_unselect_praise);

        albumBeanList = getIntent().getStringArrayListExtra("albums");
        int intExtra = getIntent().getIntExtra(POSITION, 0);
        // The counter reads "current/total" with one-based numbers, e.g. 1/4 for the first of four
        // images.
        mTvNum.setText((intExtra + 1) + "/" + albumBeanList.size());

        // The indicator gets one dot per image but is hidden when there are zero or one images,
        // since there is nothing to page through.
        mAlbum_indicator.init(albumBeanList.size());
        if (albumBeanList.size() <= 1)
        {
            mAlbum_indicator.setVisibility(View.GONE);
        } else
        {
            mAlbum_indicator.setVisibility(View.VISIBLE);
        }
        AlbumDisplayPageAdapter adapter = new AlbumDisplayPageAdapter(this, albumBeanList);
        mViewPager.setAdapter(adapter);
        // POSITION defaults to 0, the first image, when the caller gives none.
        mViewPager.setCurrentItem(intExtra);
        if (intExtra != 0)
        {
            mAlbum_indicator.playBy(0, intExtra);
        }
    }

    /**
     * Starts the viewer with the image URLs under ALBUMS, the start page under POSITION and the
     * post under movementBean, the extras initData reads.
     */
    public static void show(Context activity, MovementBean movementBean, ArrayList<String> list,
                            int position)
    {
        Intent intent = new Intent(activity, AlbumDisplayActivity.class);
        intent.putStringArrayListExtra(ALBUMS, list);
        intent.putExtra(POSITION, position);
        intent.putExtra("movementBean", movementBean);
        activity.startActivity(intent);
    }

    @Override
    public void onEvent(Event event)
    {
        super.onEvent(event);
        int code = event.getCode();
        switch (code)
        {
            // comment submitted from the message input screen
            case 10:
                // MessageInputActivity.TAG is static and holds whichever screen opened the input
                // last; matching it against mTag stops other open viewers from posting the same
                // comment.
                if (mTag.equals(MessageInputActivity.TAG))
                {
                    // Always sends a top-level comment ("0"), so the commentId branch in comment
                    // is never taken from this call.
                    comment(event, "0");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the comment request from the event's CommentEvent: post id, text, stored latitude and
     * longitude, the public flag as "1" or "0", and the reply flag. commentId is added only when
     * isreply is "1". Loading is shown before sending and stopped in every callback.
     */
    private void comment(Event event, String isreply)
    {
        Loader.showLoading(this, BenXianApplication.getInstance());
        CommentEvent data = (CommentEvent) event.getData();
        String content = data.getContent();
        RequestParams params = new RequestParams();
        params.put("dynamicsId", mMovementBean.getId());
        params.put("content", content);
        if (TextUtils.equals("1",isreply)){
            params.put("commentId",data.getCommentId());
        }
        params.put("lag", BenXianPreferences.getLatitude());
        params.put("lng", BenXianPreferences.getLongitude());
        params.put("isPublic", data.isPublic() ? "1" : "0");
        params.put("isReply", isreply);
        RequestCenter.comment(new DisposeDataListener()
        {
            @Override
            public void onSuccess(Object responseObj)
            {
                // On success the shown count is raised locally rather than fetched again, e.g. "7"
                // becomes "8"; mCommentNum must be an integer string.
                int i1 = Integer.parseInt(mCommentNum);
                int i = i1 + 1;
                mCommentNum = String.valueOf(i);
                mTvCommentNum.setText(mCommentNum);
                Loader.stopLoading();
                ToastUtil.showToast(AlbumDisplayActivity.this, "评论成功");
            }

            @Override
            public void onFailure(Object reasonObj)
            {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(AlbumDisplayActivity.this, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj)
            {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(AlbumDisplayActivity.this);
            }
        }, params);
    }

    /**
     * Keeps the dot indicator and the counter in step with the visible page; oldPosition remembers
     * the previously selected page so the indicator is told both the page left and the page
     * entered.
     */
    class DisplayPageChangeListener implements ViewPager.OnPageChangeListener
    {
        int oldPosition = mViewPager.getCurrentItem();

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }


        @Override
        public void onPageSelected(int position)
        {
            mAlbum_indicator.playBy(oldPosition, position);
            oldPosition = position;
            // The page index is zero-based, hence the +1: selecting index 2 of 5 shows 3/5.
            mTvNum.setText((position + 1) + "/" + albumBeanList.size());
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    }
}
