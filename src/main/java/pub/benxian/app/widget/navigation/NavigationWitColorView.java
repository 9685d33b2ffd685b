/*
 * Richer title bar that, besides back, title and right-hand views, can show a chat avatar or a
 * profile strip with avatar, nickname, age and gender; tapping the strip opens a friend screen.
 * Only the attribute-set constructor inflates the layout and finds the child views, so the setters
 * and getters depend on it. Taps on the back view, the right text and the right button go to a
 * ClickCallback of NavigationSysColorView's type, which must be set before any of them is tapped.
 */
package pub.benxian.app.widget.navigation;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import pub.benxian.app.R;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.storage.BenXianPreferences;

/**
 * toolbar
 */
public class NavigationWitColorView extends RelativeLayout implements View.OnClickListener {
    private ImageView leftView;
    private TextView  titleView;
    private TextView  rightView;
    private TextView mBtnRight;
    private LinearLayout      mLlMiddle;
    private CircleImageView    mIvChatSportrait;
    private ConstraintLayout mMovementCl;
    private CircleImageView mIvSportrait;
    private TextView mTvNick;
    private ImageView mIvGender;
    private TextView mTvAge;

    private NavigationSysColorView.ClickCallback callback;
    private ImageView mIvRightMore;
    private LinearLayout mLlGender;
    /**
     * Used by the profile strip's click listener to start activities; both constructors set it.
     */
    private Context mContext;

    /**
     * No layout is inflated here, so every child view field stays null.
     */
    public NavigationWitColorView(Context context) {
        super(context);
        this.mContext = context;
    }

    public NavigationWitColorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.navigation_wit_view, this, true);
        leftView = view.findViewById(R.id.navigation_wit_lift);
        leftView.setOnClickListener(this);
        titleView = view.findViewById(R.id.navigation_wit_titlt);
        rightView = view.findViewById(R.id.navigation_wit_right);
        mLlMiddle = view.findViewById(R.id.ll_chat_middle);
        mIvChatSportrait = view.findViewById(R.id.iv_chat_sportrait);
        mMovementCl = view.findViewById(R.id.movement_title);
        mIvSportrait = view.findViewById(R.id.iv_sportrait);
        mTvNick = view.findViewById(R.id.tv_nick);
        mIvGender = view.findViewById(R.id.iv_gender);
        mTvAge = view.findViewById(R.id.tv_grade);
        mBtnRight = view.findViewById(R.id.btn_right);
        mIvRightMore = view.findViewById(R.id.iv_right_more);
        mLlGender = view.findViewById(R.id.ll_gender);
        rightView.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        
    }



    public ImageView getRightMore(){
        return mIvRightMore;
    }

    /**
     * Shows the chat avatar and loads the image at url with Glide; def_head_image is shown if
     * loading fails.
     */
    public void setChatSportrait(String url) {
        mIvChatSportrait.setVisibility(View.VISIBLE);
        ((RequestBuilder) Glide.with(getContext())
                .load(url)
                .error(R.mipmap.def_head_image))
                .into(mIvChatSportrait);
    }

    /**
     * Fills and shows the profile strip; nick and age are displayed as given, and uid decides what
     * the strip's tap opens.
     */
    public void setMovementTitle(String url,String nick,String age,String gender,final String uid){
        mMovementCl.setVisibility(View.VISIBLE);
        // Gender is matched exactly: "男" picks the male icon and background, "女" the female ones,
        // and any other value, null included, hides the icon and uses the default background.
        if ("男".equals(gender)) {
            mIvGender.setVisibility(View.VISIBLE);
            mIvGender.setImageResource(R.mipmap.icon_white_male);
            mLlGender.setBackgroundResource(R.drawable.shape_male_bg);
        } else if ("女".equals(gender)) {
            mIvGender.setVisibility(View.VISIBLE);
            mIvGender.setImageResource(R.mipmap.icon_white_female);
            mLlGender.setBackgroundResource(R.drawable.shape_female_bg);
        } else {
            mLlGender.setBackgroundResource(R.drawable.shape_gender_default_bg);
            mIvGender.setVisibility(View.GONE);
        }

        mTvAge.setText(age);
        mTvNick.setText(nick);

        ((RequestBuilder) Glide.with(getContext())
                .load(url)
                .error(R.mipmap.icon_default))
                .into(mIvSportrait);

        // Each call replaces the previous listener, so a tap always uses the uid passed most
        // recently.
        mMovementCl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When uid equals the stored uid an empty uid extra is sent, e.g. stored "42" and
                // uid "42" gives uid "", while uid "7" is passed through unchanged.
                if (BenXianPreferences.getUid().equals(uid)) {
                    mContext.startActivity(new Intent(mContext,FriendActivity.class).putExtra("uid",""));
                } else {
                    mContext.startActivity(new Intent(mContext,FriendActivity.class).putExtra("uid",uid));
                }
            }
        });

    }

    /**
     * GONE, unlike INVISIBLE, also releases the button's space in the layout.
     */
    public void setRightVisible(boolean isVisibility) {
        if (isVisibility){
            mBtnRight.setVisibility(View.VISIBLE);
        }else {
            mBtnRight.setVisibility(View.GONE);
        }
    }



    public ImageView getBackView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getRightView() {
        return rightView;
    }

    /**
     * Exposes the middle container so callers can show or fill it; this class itself never changes
     * it.
     */
    public LinearLayout getMiddleView() {
        return mLlMiddle;
    }


    /**
     * Takes NavigationSysColorView's callback type, so one implementation can serve both title
     * bars.
     */
    public void setClickCallback(NavigationSysColorView.ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The right text and the right button both lead to onRightClick, so the callback cannot
        // tell which one was tapped.
        switch (v.getId()) {
            case R.id.navigation_wit_lift:
                callback.onBackClick();
                break;
            case R.id.navigation_wit_right:
                callback.onRightClick();
                break;
            case R.id.btn_right:
                callback.onRightClick();
        }
    }

    public interface ClickCallback {
        void onBackClick();

        void onRightClick();

    }
}
