/*
 * Builds the emoji panel in code: a seven-column GridView over EmojiUtil's list, plus one extra
 * cell at the end for delete. A tap on an emoji cell hands that Emoji to the listener. A tap on
 * the extra cell calls onEmojiDelete. Without a listener, taps are ignored.
 */
package pub.benxian.app.widget.emoji;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * The emoji panel: a grid of every emoji of EmojiUtil, its last cell the delete key.
 */
public class FaceFragment extends Fragment {

    private OnEmojiClickListener listener;

    public static FaceFragment Instance() {
        return new FaceFragment();
    }

    public void setListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is read once per view creation and captured by the adapter and click listener
        // below. Both must see the same size for the delete cell to be the last one.
        final List<Emoji> emojis = EmojiUtil.getEmojiList();
        final int padding = EmojiUtil.dip2px(getContext(), 6);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        grid.setPadding(padding, padding, padding, padding);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The extra count is the delete cell. With 20 emojis there are 21 cells, and
                // position 20 is delete.
                return emojis.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                // The delete cell has no Emoji behind it, so it returns null.
                return position < emojis.size() ? emojis.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused. Layout params, padding and image are set again on
                // every call, so a former delete cell shows an emoji correctly.
                ImageView image = convertView == null ? new ImageView(parent.getContext()) : (ImageView) convertView;
                // Each cell is 40 dp tall and fills its column's width.
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, EmojiUtil.dip2px(parent.getContext(), 40)));
                image.setPadding(padding, padding, padding, padding);
                if (position < emojis.size()) {
                    image.setImageResource(emojis.get(position).getImageUri());
                } else {
                    image.setImageResource(android.R.drawable.ic_input_delete);
                }
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) return;
                // Positions below the list size are emojis. The one position left over is the
                // delete key.
                if (position < emojis.size()) {
                    listener.onEmojiClick(emojis.get(position));
                } else {
                    listener.onEmojiDelete();
                }
            }
        });
        return grid;
    }

    public interface OnEmojiClickListener {
        void onEmojiDelete();

        void onEmojiClick(Emoji emoji);
    }
}
