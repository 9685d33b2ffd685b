/*
 * Binds each ChatDataBean to one row layout that holds both sides. convert picks the side by
 * comparing the sender's uid with the stored own uid and picks the kind from type, then shows one
 * bubble and one content view. Both text views get the content on every bind; only their
 * visibility differs. Click and long-click listeners are added to the bubbles and image views on
 * each bind, and the activity's child handlers get the view id and position.
 */
package pub.benxian.app.chat.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.chat.module.ChatDataBean;
import pub.benxian.core.util.storage.BenXianPreferences;

/**
 * The letters of a private chat: mine on the right, the other's on the left; type 1 is text, 2 a
 * picture. A tap on a picture and a long press on any letter reach the activity as child clicks.
 */
public class ChatAdapter extends BaseQuickAdapter<ChatDataBean, BaseViewHolder> {

    public ChatAdapter(List<ChatDataBean> data) {
        super(R.layout.item_chat_message, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatDataBean item) {
        // A null sender counts as the other side; a sendUid of "7" with a stored uid of "7" is
        // drawn as mine.
        boolean mine = item.getSendUid() != null && item.getSendUid().equals(BenXianPreferences.getUid());
        // Any type other than "2", including null, is drawn as text.
        boolean image = "2".equals(item.getType());
        // setGone(id, true) shows a view and false hides it, so each row ends with one side and
        // one content view visible.
        helper.setGone(R.id.ll_mine_message, mine)
                .setGone(R.id.ll_other_message, !mine)
                .setGone(R.id.tv_mine_message, mine && !image)
                .setGone(R.id.tv_other_message, !mine && !image)
                .setGone(R.id.iv_mine_img_message, mine && image)
                .setGone(R.id.iv_other_img_message, !mine && image)
                .setText(R.id.tv_mine_message, item.getContent())
                .setText(R.id.tv_other_message, item.getContent())
                .addOnClickListener(R.id.iv_mine_img_message)
                .addOnClickListener(R.id.iv_other_img_message)
                .addOnClickListener(R.id.ll_mine_message)
                .addOnClickListener(R.id.ll_other_message)
                .addOnLongClickListener(R.id.iv_mine_img_message)
                .addOnLongClickListener(R.id.iv_other_img_message)
                .addOnLongClickListener(R.id.ll_mine_message)
                .addOnLongClickListener(R.id.ll_other_message);
        if (image) {
            // Only the image view on the message's own side is loaded.
            ImageView view = helper.getView(mine ? R.id.iv_mine_img_message : R.id.iv_other_img_message);
            Glide.with(mContext).load(item.getFileUrl()).into(view);
        }
    }
}
