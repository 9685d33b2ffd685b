/*
 * Hosts a comment input screen: on creation it wires up the emoji comment bar, reads the reply
 * target and visibility from the launching intent, and opens the soft keyboard on the bar's text
 * field. When the user sends non-empty text, a CommentEvent is posted on the RxBus and the screen
 * closes through onBackPressed, whose finish plays the exit animation. Tapping the surrounding
 * content also closes it, as does the keyboard hiding while the bar is in keyboard state. The
 * input listener reads the bar's state whenever the keyboard shows or hides, to switch between
 * keyboard and emoji panel.
 */
package pub.benxian.app.widget.emoji.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import pub.benxian.app.R;
import pub.benxian.app.uitl.keyboard.KeyboardUtil;
import pub.benxian.app.widget.emoji.EmojiCommentLayout;
import pub.benxian.app.widget.emoji.InputViewSensitiveLinearLayout;
import pub.benxian.core.event.CommentEvent;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;

public class MessageInputActivity extends FragmentActivity implements EmojiCommentLayout.OnBarrageCheckListener {

    private String mReplyId;
    private boolean isPublic;

    public static String TAG;

    EmojiCommentLayout mEmojiCommentLayout;
    InputViewSensitiveLinearLayout mInputLayoutContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_input);

        mInputLayoutContent = (InputViewSensitiveLinearLayout) findViewById(R.id.input_layout_content);
        mEmojiCommentLayout = (EmojiCommentLayout) findViewById(R.id.emoji_comment_layout);

        initData();
        setListener();

        KeyboardUtil.showSoftInputFromWindow(this, mEmojiCommentLayout.getEditText());

    }

    private void setListener() {
        mInputLayoutContent.setOnInputViewListener(new MyOnInputViewListener());
        mInputLayoutContent.setOnTouchListener(new LocalOnTouchListener());
        mEmojiCommentLayout.setOnCommentReturnClickListener(new SendOnCommentReturnClickListener());
        mEmojiCommentLayout.setOnTouchListener(new EmojiOnTouchListener());
        mEmojiCommentLayout.setBarrageListener(this);
    }

    private void initData() {
        mEmojiCommentLayout.setupFragment(this);

        getIntentData();

    }

    private void getIntentData() {
        // A missing or empty reply id makes a send post the plain-comment event instead of a reply
        // event.
        mReplyId = getIntent().getStringExtra("reply_id"); // 评论id
        // Defaults to true when the extra is absent. The value is handed to the bar, and the flag
        // that reaches onSendComment comes from the bar rather than from this field.
        isPublic = getIntent().getBooleanExtra("isPublic", true);
        mEmojiCommentLayout.setIsPublic(isPublic);
        mEmojiCommentLayout.setHint(getString(R.string.input_thanks_to_other));
        mEmojiCommentLayout.setSendText(getString(R.string.send));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so this exit animation replaces the default transition; every
        // close path, including onBackPressed, ends here.
        overridePendingTransition(0, R.anim.actionsheet_dialog_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBarrageCheck(boolean checked) {

    }

    /**
     * 发送监听
     */
    class SendOnCommentReturnClickListener implements EmojiCommentLayout.OnSendCommentClickListener {
        @Override
        public void onSendComment(String content, boolean isPublic) {
            // Null or empty content shows a toast and keeps the screen open without posting
            // anything.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(MessageInputActivity.this, "写点评论吧（50字以内）", Toast.LENGTH_LONG).show();
                return;
            } else {

                CommentEvent commentEvent = new CommentEvent();
                commentEvent.setPublic(isPublic);
                commentEvent.setContent(content);

                // With a reply id the event carries that id and is posted with code 9; otherwise
                // it goes out with code 10 and no comment id.
                if (!TextUtils.isEmpty(mReplyId)) {
                    commentEvent.setCommentId(mReplyId);
                    RxBus.getDefault().post(new Event<>(9, commentEvent));
                } else {
                    RxBus.getDefault().post(new Event<>(10, commentEvent));
                }
                // Closing right after posting means each successful send delivers exactly one
                // event.
                onBackPressed();
            }
        }
    }

    /**
     * 监听
     */
    class MyOnInputViewListener implements InputViewSensitiveLinearLayout.OnInputViewListener {
        @Override
        public void onShowInputView() {
            mEmojiCommentLayout.hideFaceView();
        }

        @Override
        public void onHideInputView() {
            // If the keyboard hides while the bar is in keyboard state, the screen closes. In any
            // other state the bar has moved away from the keyboard, so the face panel is shown in
            // its place.
            if (mEmojiCommentLayout.getState() == EmojiCommentLayout.State.KEYBOARD) {
                onBackPressed();
            } else {
                mEmojiCommentLayout.showFaceView();
            }
        }
    }

    class LocalOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only ACTION_DOWN closes the screen, so one tap triggers one close; returning true
            // claims the rest of that gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onBackPressed();
            }
            return true;
        }
    }

    class EmojiOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Claims every touch on the comment bar, so none of them is passed on to other
            // handlers.
            return true;
        }
    }
}
