/*
 * A grid that shows picked image URIs as thumbnails, followed by an add-button cell while the
 * count is below maxImgCount. ImageItemAdapter builds the cells from mOrigBmpUris; the button cell
 * is an ImgSelBtn configured with the remaining slots and the request codes, and the most recently
 * built one is kept in mImgSelBtn. The host must forward onActivityResult here: select and camera
 * results append the path reported by that button, while a show-image result replaces the whole
 * list. Every change to the list or to the button settings calls notifyDataSetChanged so the grid
 * rebuilds its cells.
 */
package pub.benxian.app.widget.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.widget.image.listener.OnPhotoClickListener;
import pub.benxian.app.widget.image.listener.OnSelBtnClickListener;
import pub.benxian.core.util.log.LogUtils;

public class ImageSelView extends GridView {

    Context mContext;
    View imgSelConvertView;
    ImgSelBtn mImgSelBtn;
    /**
     * 请求码（相机）
     */
    private int REQ_CODE_TAKE_PHOTO = ImgSelBtn.REQ_CODE_TAKEPHOTO;
    /**
     * 请求码（选择照片）
     */
    private int REQ_CODE_SEL_IMAGE = ImgSelBtn.REQ_CODE_SELECT_IMG;
    /**
     * 请求码（显示图片）
     */
    private int REQ_CODE_SHOW_IMG = ImgSelBtn.REQ_CODE_SHOW_IMG;
    /**
     * Limit on images shown with an add cell; addImg does not check it, so adding past it only
     * hides the button.
     */
    private int maxImgCount = 6;

    /**
     * Backing list for every cell; callers share it through getImgUris, and a show-image result
     * swaps it for a new list.
     */
    ArrayList<String> mOrigBmpUris = new ArrayList<String>();

    /**
     * 投资笔记
     */
    public static final int INVESTMENT_NOTES = 2;

    /**
     * 意见反馈
     */
    public static final int FEEDBACK = 1;
    private OnPhotoClickListener mOnPhotoListener;

    private OnSelBtnClickListener mListener;

    public void setListener(OnSelBtnClickListener listener) {
        mListener = listener;
    }

    public void setPhotoListener(OnPhotoClickListener listener) {
        mOnPhotoListener = listener;
    }

    public ImageSelView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ImageSelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ImageSelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void setReqCodeTakePhoto(int reqCodeTakePhoto) {
        REQ_CODE_TAKE_PHOTO = reqCodeTakePhoto;
        // Notifies so that the next rebuilt button cell picks up the new code.
        mAdapter.notifyDataSetChanged();
    }

    public void setReqCodeSelImage(int reqCodeSelImage) {
        REQ_CODE_SEL_IMAGE = reqCodeSelImage;
        mAdapter.notifyDataSetChanged();
    }

    public final int getReqCodeTakePhoto() {
        return REQ_CODE_TAKE_PHOTO;
    }

    public final int getReqCodeSelectImg() {
        return REQ_CODE_SEL_IMAGE;
    }

    public void setReqCodeShowImg(int reqCodeShowImg) {
        // No refresh here because the button cell never receives this code; only onActivityResult
        // compares against it.
        REQ_CODE_SHOW_IMG = reqCodeShowImg;
    }

    public final int getReqCodeShowImg() {
        return REQ_CODE_SHOW_IMG;
    }

    public void setMaxImgCount(int maxImgCount) {
        this.maxImgCount = maxImgCount;
    }

    ImageItemAdapter mAdapter;

    private void init() {
        mAdapter = new ImageItemAdapter();
        setAdapter(mAdapter);
    }

    public void addImgs(String[] imgs) {
        for (String str : imgs) {
            addImg(str);
        }
    }

    public void addImgs(List<String> imgs) {
        for (String str : imgs) {
            addImg(str);
        }
    }

    public void addImg(String str) {
        LogUtils.e("path---->" + str);
        // Null or empty paths are logged but not added, so the cell count stays the same.
        if (!TextUtils.isEmpty(str)) {
            mOrigBmpUris.add(str);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void addImg(Uri uri) {
        if (uri != null) {
            mOrigBmpUris.add(uri.toString());
            mAdapter.notifyDataSetChanged();
        }
    }

    public ArrayList<String> getImgUris() {
        // Returns the live list, so a caller's edits change what the grid shows once the next
        // notify happens.
        return mOrigBmpUris;
    }

    public void remove(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        mOrigBmpUris.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // With wrap_content height, the grid gets an AT_MOST size large enough for every row, so
        // it measures its full height instead of scrolling inside itself. The size is shifted
        // right by two because a measure spec keeps its mode in the top two bits.
        if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both select and camera codes take the path from the latest button cell, so that cell
        // must have been built before the request was launched.
        if (requestCode == getReqCodeSelectImg() || requestCode == getReqCodeTakePhoto()) {
            if (resultCode == Activity.RESULT_OK) {
                addImg(mImgSelBtn.getImgPath());
            }

        } else if (requestCode == getReqCodeShowImg() && data != null) {
            // The returned intent's "data" list replaces the current one, and the adapter then
            // reads from the new list.
            mOrigBmpUris = data.getStringArrayListExtra("data");
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setAddImage(int add_image) {
        if (mAdapter != null) {
            mAdapter.setAddImage(add_image);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setAddName(String add_str) {
        if (mAdapter != null) {
            mAdapter.setAddName(add_str);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setCloseStatus(boolean isClose) {
        if (mAdapter != null) {
            mAdapter.setCloseStatus(isClose);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setCloseType(int closeType) {
        if (mAdapter != null) {
            mAdapter.setCloseType(closeType);
        }
    }

    /**
     * Cells are the image positions 0 to size-1, plus the button at the last position while below
     * the limit. getItem and getItemId return null and 0, so the position alone identifies a cell.
     */
    public class ImageItemAdapter extends BaseAdapter {

        private boolean isClose;
        private String addName;
        private int addImage;
        private int closeType;


        public void setAddName(String add_name) {
            addName = add_name;
        }


        public void setAddImage(int add_image) {
            addImage = add_image;
        }


        public void setCloseStatus(boolean isClose) {
            this.isClose = isClose;
        }

        public void setCloseType(int closeType) {
            this.closeType = closeType;
        }


        @Override
        public int getCount() {
            // A null list, which getStringArrayListExtra gives when the extra is missing, counts
            // as a single button cell. With maxImgCount 6, three images give four cells with the
            // button last, while six or more give exactly the image count and no button.
            if (mOrigBmpUris == null) {
                return 1;
            }
            if (mOrigBmpUris.size() >= maxImgCount) {
                return mOrigBmpUris.size();
            }
            return mOrigBmpUris.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            /**
             * 判断当前位置是否为图片选择按钮：没有图片，或者图片未达到最大限制时的最后一项
             */
            if (mOrigBmpUris == null || mOrigBmpUris.size() == 0 || (mOrigBmpUris.size() < maxImgCount && position == getCount()
                    - 1)) {
                // The button cell is inflated anew on every call and never recycled. The view and
                // its ImgSelBtn are stored in fields so that onActivityResult can read the picked
                // path.
                imgSelConvertView = View.inflate(mContext, R.layout.widget_sel_img_btn, null);
                mImgSelBtn = (ImgSelBtn) imgSelConvertView.findViewById(R.id.sel_btn);
                // Here getCount() - 1 equals the image count, so this passes the slots left: with
                // a limit of 6 and two images, getCount is 3 and the button allows 4. An empty
                // list gives 6.
                mImgSelBtn.setMaxSelectCount(maxImgCount - (getCount() - 1));
                mImgSelBtn.setReqCodeTakePhoto(getReqCodeTakePhoto());
                mImgSelBtn.setReqCodeSelectImg(getReqCodeSelectImg());
                mImgSelBtn.setAddName(addName);
                mImgSelBtn.setAddImage(addImage);
                if (mListener != null) {
                    mImgSelBtn.setListener(mListener);
                }
                /**
                 * 返回图片选择按钮
                 */
                return imgSelConvertView;

            } else {
                /**
                 * 返回当前位置上的图片对象
                 */
                ViewHolder viewHolder = null;
                // A convert view without a tag is a button cell, so it is not reused for an image
                // and a fresh item view is inflated instead.
                if (convertView == null || convertView.getTag() == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(mContext, R.layout.item_imgseled, null);

                    viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                    viewHolder.close = (ImageView) convertView.findViewById(R.id.remove);
                    if (isClose) {
                        viewHolder.close.setVisibility(GONE);
                    } else {
                        viewHolder.close.setVisibility(VISIBLE);
                    }
                    viewHolder.close.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The list entry is dropped before the listener is told, so the
                            // listener already sees the shortened list.
                            int pos = (Integer) view.getTag();
                            mOrigBmpUris.remove(pos);
                            if (mOnPhotoListener != null) {
                                mOnPhotoListener.onPhotoRemove(pos);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.close.setTag(position);
                // Caching is turned off on disk and in memory, so each bind loads the image from
                // its URI again.
                Glide.with(mContext).load(mOrigBmpUris.get(position)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(viewHolder.img);
                // A click handler is attached only if a photo listener was set before this bind.
                if (mOnPhotoListener != null) {
                    viewHolder.img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOnPhotoListener.onPhotoClick(position);
                        }
                    });
                }

                return convertView;
            }
        }

        class ViewHolder {
            public ImageView img;
            public ImageView close;
        }
    }
}
