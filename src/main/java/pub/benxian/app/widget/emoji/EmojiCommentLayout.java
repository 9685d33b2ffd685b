/*
 * Provides a comment input bar with an emoji panel, a send button and a public/private toggle,
 * inflated into this LinearLayout at construction. Construction finds the views, blocks the text
 * selection menu, recolours the send button as text is typed and wires the toggle; the face icon
 * and send button get their click handler only when setupFragment adds the emoji FaceFragment,
 * whose callbacks insert or delete emoji in the edit text. onClick then switches mState between
 * FACE and KEYBOARD along with the panel's visibility, and on send passes the trimmed text plus
 * the toggle state to the registered OnSendCommentClickListener before clearing the input.
 */
package pub.benxian.app.widget.emoji;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;

import pub.benxian.app.R;

public class EmojiCommentLayout extends LinearLayout implements View.OnClickListener {

    private FaceEditText mEt_comment;
    private ImageView mIv_face;
    private RelativeLayout mEmoji_layout_container;
    private Button mBtn_send_comment;
    private Context mContext;
    /**
     * Tracks which input the face icon last switched to; it starts at KEYBOARD with the panel
     * hidden, and onClick keeps it in step with showFaceView and hideFaceView.
     */
    private State mState = State.KEYBOARD;
    /**
     * When non-empty, a send with empty trimmed text returns early in onClick.
     */
    private String mClassTag = "";
    /**
     * Mirrors the selected state of the public toggle, true meaning selected; onClick sends its
     * negation as the second argument to onSendComment.
     */
    private boolean isSelect = false;
    private OnSendCommentClickListener listener;
    private OnBarrageCheckListener barrageListener;
    private LinearLayout mLlCommentPublic;
    /**
     * Only sets the toggle's initial selection and is updated by setIsPublic; the send path reads
     * isSelect instead.
     */
    private boolean isPublic = true;


    public EmojiCommentLayout(Context context) {
        super(context);
        init(context);
    }

    public EmojiCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Only this constructor, the one used when inflating from XML, forces vertical
        // orientation; the others keep LinearLayout's default.
        setOrientation(LinearLayout.VERTICAL);
    }

    public EmojiCommentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        setup();
    }

    /**
     * 设置tag，tag非空时不发送空内容
     */
    public void setClassTag(String mClassTag) {
        this.mClassTag = mClassTag;
    }

    /**
     * 设置当前评论公开/私密状态
     */
    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
        // Keeps isSelect and the toggle's selected state equal; e.g. setIsPublic(false) selects
        // the toggle, so a later send passes false as the second argument.
        this.isSelect = !isPublic;
        mLlCommentPublic.setSelected(!isPublic);
    }

    private void setup() {
        // Passing this as the root attaches the inflated layout to this view, so root here is this
        // layout itself.
        View root = LayoutInflater.from(mContext).inflate(R.layout.emoji_comment_layout, this);
        mEt_comment = (FaceEditText) root.findViewById(R.id.et_comment);
        mIv_face = (ImageView) root.findViewById(R.id.iv_face);
        mEmoji_layout_container = (RelativeLayout) root.findViewById(R.id.emoji_layout_container);
        mBtn_send_comment = (Button) root.findViewById(R.id.btn_send_comment);
        mLlCommentPublic = (LinearLayout) root.findViewById(R.id.ll_comment_public);

        mEt_comment.clearFocus();
        //废掉长按选择
        mEt_comment.setLongClickable(false);
        // Together with the disabled long click, the interceptor below cancels the selection
        // action mode so no copy/paste menu opens.
        mEt_comment.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());

        mEt_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw length, not the trimmed text, so typing only spaces switches to the
                // theme background even though onClick will not send it.
                if (s.toString().length() > 0) {
                    mBtn_send_comment.setBackgroundResource(R.drawable.button_theme_round_bg);
                } else {
                    mBtn_send_comment.setBackgroundResource(R.drawable.button_drak_round_bg);
                }
            }
        });

        // isPublic is still true here, so the toggle starts unselected.
        mLlCommentPublic.setSelected(!isPublic);//默认公开
        mLlCommentPublic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips isSelect and the toggle's selection together; e.g. two taps return both to
                // false.
                if (!isSelect) {
                    isSelect = true;
                    mLlCommentPublic.setSelected(true);
                } else {
                    isSelect = false;
                    mLlCommentPublic.setSelected(false);
                }
            }
        });

    }


    /**
     * 在FragmentActivity中添加表情面板
     */
    public void setupFragment(FragmentActivity activity) {
        // Must run for the face icon and send button to respond, since commonOperate is the only
        // place their click listener is set. The fragment goes into emoji_layout_container through
        // the activity's fragment manager, and commit schedules the add rather than performing it
        // at once.
        Fragment fragment = commonOperate();
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(R.id.emoji_layout_container, fragment).commit();
    }

    /**
     * 通用设置
     */
    private Fragment commonOperate() {
        mIv_face.setOnClickListener(this);
        mBtn_send_comment.setOnClickListener(this);
        // The callbacks edit mEt_comment; an IOException while inserting an emoji is only printed
        // and the click is otherwise ignored.
        FaceFragment faceFragment = FaceFragment.Instance();
        faceFragment.setListener(new FaceFragment.OnEmojiClickListener() {
            @Override
            public void onEmojiDelete() {
                EmojiUtil.deleteContentFromEditText(mEt_comment);
            }

            @Override
            public void onEmojiClick(Emoji emoji) {
                try {
                    EmojiUtil.convertEmojiToEditText(mEt_comment, mContext, emoji);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return faceFragment;
    }

    /**
     * 初始化表情控件
     */
    private void initFaceViewStates() {
        hideFaceView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_face:
                // Toggles between the two states; returning to KEYBOARD only hides the panel and
                // restores the face icon, without opening the keyboard.
                switch (mState) {
                    case FACE:
                        mState = State.KEYBOARD;
                        hideFaceView();
                        break;
                    case KEYBOARD:
                        mState = State.FACE;
                        showFaceView();
                        break;
                }
                break;

            case R.id.btn_send_comment:
                // Trimming makes whitespace-only input count as empty.
                String content = mEt_comment.getText().toString().trim();

                if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(mClassTag)) {
                    return;
                }

                // Empty content does not reach the listener, and with no listener registered a tap
                // does nothing.
                if (listener != null && !TextUtils.isEmpty(content)) {
                    try {
                        // The comment is sent, and the bar reset, only when
                        // NoFastClickUtils.isFastClick() returns true; otherwise the text stays in
                        // the box. Any exception from the listener or the reset is printed and
                        // swallowed.
                        if (NoFastClickUtils.isFastClick()) {
                            // E.g. with the toggle unselected, isSelect is false and the listener
                            // receives true.
                            listener.onSendComment(content, !isSelect);
                            mState = State.KEYBOARD;
                            hideFaceView();
                            hideKeyboard();
                            // Clearing the text also fires the watcher above, which restores the
                            // dark send button background.
                            mEt_comment.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 显示提示
     */
    private void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示表情布局
     */
    public void showFaceView() {
        // The icon shows a keyboard while the panel is open, so the next tap on it returns to the
        // KEYBOARD state.
        mIv_face.setImageResource(R.mipmap.temp_input_icon_keyboard);
        mEmoji_layout_container.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏表情布局
     */
    public void hideFaceView() {
        mIv_face.setImageResource(R.mipmap.icon_face);
        mEmoji_layout_container.setVisibility(View.GONE);
    }


    /**
     * Uses this view's window token, so the layout must be attached to a window; HIDE_NOT_ALWAYS
     * does not hide a keyboard the user opened explicitly.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showKeyboard() {
        mEt_comment.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEt_comment, 0);
    }

    public State getState() {
        return mState;
    }

    public void setHint(String hintStr) {
        mEt_comment.setHint(hintStr);
    }

    public void setText(String hintStr) {
        mEt_comment.setText(hintStr);
    }

    public void setSendText(String sendText) {
        mBtn_send_comment.setText(sendText);
    }

    public void setOnCommentReturnClickListener(OnSendCommentClickListener listener) {
        this.listener = listener;
    }

    public void setBarrageListener(OnBarrageCheckListener listener) {
        this.barrageListener = listener;
    }


    /**
     * FACE while the emoji panel is open through the face icon, KEYBOARD otherwise.
     */
    public enum State {
        FACE, KEYBOARD
    }


    public interface OnSendCommentClickListener {
        /**
         * barrage carries !isSelect, which is true when the public toggle is not selected.
         */
        void onSendComment(String content, boolean barrage);
    }

    public void setIconGone() {
        mIv_face.setVisibility(GONE);
    }

    public FaceEditText getEditText() {
        return mEt_comment;
    }

    /**
     * Reads the container's visibility directly, so it also reflects showFaceView and hideFaceView
     * calls made from outside, not just mState.
     */
    public boolean getFaceVisiblity() {
        return mEmoji_layout_container.getVisibility() == View.VISIBLE;
    }


    /**
     * 禁止系统长按弹框
     */
    private class ActionModeCallbackInterceptor implements android.view.ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            // Returning false aborts the action mode before it starts, so the other callbacks are
            // not reached from a selection.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
        }

    }

    public interface OnBarrageCheckListener {
        void onBarrageCheck(boolean isSelect);
    }
}
