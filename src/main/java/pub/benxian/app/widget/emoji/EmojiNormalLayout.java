/*
 * Hosts an emoji panel for an EditText and a face icon that live outside this view. setupFragment
 * stores the target EditText and adds a FaceFragment to emoji_normal_container, through the
 * activity's fragment manager or the host fragment's child manager; the fragment's callbacks
 * insert or delete emoji in that EditText. setFaceImage registers the icon that opens the panel
 * and hides the keyboard, while tapping the panel's root view hides it again. Both setup calls are
 * needed before the panel is used, since the show, hide and emoji paths read the fields they set.
 */
package pub.benxian.app.widget.emoji;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import pub.benxian.app.R;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.base.BaseFragment;

public class EmojiNormalLayout extends RelativeLayout {


    private Context context;
    /**
     * Set by setupFragment; the emoji callbacks read this field at click time, so the latest
     * setupFragment call decides which EditText receives emoji.
     */
    private EditText sendMessageEdit;
    /**
     * Set by setFaceImage; showFaceView and hideFaceView change its image, so it must be set
     * before either runs, including the hide triggered by tapping the root view.
     */
    private ImageView faceImage;
    private RelativeLayout mEmoji_root_view;

    public EmojiNormalLayout(Context context) {
        super(context);
        init(context);
    }


    public EmojiNormalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiNormalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setup();
    }

    private void setup() {
        View root = LayoutInflater.from(context).inflate(R.layout.emoji_normal_layout, this);
        mEmoji_root_view = (RelativeLayout) root.findViewById(R.id.emoji_root_view);
        // This is RelativeLayout's LayoutParams, making the root view fill this layout in both
        // directions.
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEmoji_root_view.setLayoutParams(params);
        // A tap on the root view that no child consumes closes the panel.
        mEmoji_root_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFaceView();
            }
        });
    }


    /**
     * 放在activity中使用的当{@link BaseActivity}
     */
    public void setupFragment(BaseActivity activity, EditText sendMessageEdit) {
        this.sendMessageEdit = sendMessageEdit;
        Fragment emojiFragment = commonOperate();
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(R.id.emoji_normal_container, emojiFragment).commit();
    }

    /**
     * 放在fragment中的使用基类为{@link BaseFragment}
     */
    public void setupFragment(BaseFragment fragment, EditText sendMessageEdit) {
        this.sendMessageEdit = sendMessageEdit;
        Fragment emojiFragment = commonOperate();
        // The child fragment manager ties the emoji fragment's lifecycle to the host fragment
        // rather than to the activity.
        FragmentManager fm = fragment.getChildFragmentManager();
        fm.beginTransaction().add(R.id.emoji_normal_container, emojiFragment).commit();
    }

    /**
     * 通用设置
     */
    private Fragment commonOperate() {
        FaceFragment faceFragment = FaceFragment.Instance();
        faceFragment.setListener(new FaceFragment.OnEmojiClickListener() {
            @Override
            public void onEmojiDelete() {
                EmojiUtil.deleteContentFromEditText(sendMessageEdit);
            }

            @Override
            public void onEmojiClick(Emoji emoji) {
                try {
                    EmojiUtil.convertEmojiToEditText(sendMessageEdit, context, emoji);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return faceFragment;
    }

    public void setFaceImage(ImageView image) {
        this.faceImage = image;
        this.faceImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon only opens the panel; closing it goes through hideFaceView, for example
                // by tapping the root view.
                showFaceView();
                hideKeyboard();
            }
        });
    }

    /**
     * 显示表情布局
     */
    public void showFaceView() {
        mEmoji_root_view.setVisibility(View.VISIBLE);
        // The icon shows the keyboard image while the panel is open, and hideFaceView switches it
        // back to the face image.
        faceImage.setImageResource(R.mipmap.input_icon_keyboard);
        mEmoji_root_view.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏表情布局
     */
    public void hideFaceView() {
        mEmoji_root_view.setVisibility(View.GONE);
        faceImage.setImageResource(R.mipmap.input_icon_face);
        mEmoji_root_view.setVisibility(View.GONE);
    }

    /**
     * Public so hosts can close the keyboard themselves; it needs this view attached to a window
     * for its window token.
     */
    public void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showKeyboard() {
        sendMessageEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(sendMessageEdit, 0);
    }

    /**
     * True while the panel's root view is visible, whichever call made it so.
     */
    public boolean getFaceVisiblity() {
        return mEmoji_root_view.getVisibility() == View.VISIBLE;
    }

    /**
     * 状态
     */
    public enum EmojiState {
        /**
         * 表情状态
         */
        EMOJI,
        /**
         * 键盘状态
         */
        KEYBOARD,
    }

}
