/*
 * A clickable add-image cell: it inflates an icon and a label into itself and forwards a click
 * anywhere on the view to the OnSelBtnClickListener. ImageSelView sets the request codes,
 * remaining count, label and icon each time it builds this cell, and later calls getImgPath to
 * learn which file was picked or taken. The path joins the storage directory from FileUtils with a
 * static name shared by all instances.
 */
package pub.benxian.app.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pub.benxian.app.R;
import pub.benxian.app.uitl.FileUtils;
import pub.benxian.app.widget.image.listener.OnSelBtnClickListener;

/**
 * 选择图片控件
 */
public class ImgSelBtn extends RelativeLayout {

    /**
     * Being static, the name is shared by every instance, so getImgPath returns the same path from
     * any of them.
     */
    private static String SNewImgName;

    Context mContext;

    /**
     * ImageSelView copies these defaults into its own request-code fields.
     */
    public static final int REQ_CODE_TAKEPHOTO = 0;

    public static final int REQ_CODE_SELECT_IMG = 10000;

    public static final int REQ_CODE_SHOW_IMG = 2;
    private ImageView mImageView;
    private TextView mTvName;
    private int maxSelectCount = 5;
    /**
     * 请求码（拍照）
     */
    private int mReqCodeTakePhoto = REQ_CODE_TAKEPHOTO;

    /**
     * 请求码（选择照片）
     */
    private int mReqCodeSelectImg = REQ_CODE_SELECT_IMG;
    private OnSelBtnClickListener listener;

    public void setListener(OnSelBtnClickListener listener) {
        this.listener = listener;
    }

    public ImgSelBtn(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ImgSelBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ImgSelBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * 设置请求码（相机）
     * <p>
     * 默认值：ImgSelBtn.REQ_CODE_TAKEPHOTO
     *
     * @param reqCodeTakePhoto
     */
    public void setReqCodeTakePhoto(int reqCodeTakePhoto) {
        mReqCodeTakePhoto = reqCodeTakePhoto;
    }

    public int getReqCodeTakePhoto() {
        return mReqCodeTakePhoto;
    }

    public void setReqCodeSelectImg(int reqCodeSelectImg) {
        mReqCodeSelectImg = reqCodeSelectImg;
    }

    public int getReqCodeSelectImg() {
        return mReqCodeSelectImg;
    }

    /**
     * 设置最多可选择图片张数
     * <p>
     * 默认值为：5
     *
     * @param maxSelectCount 最多可选择图片张数
     */
    public void setMaxSelectCount(int maxSelectCount) {
        // Negative counts are clamped to zero; for example, -2 becomes 0.
        if (maxSelectCount < 0) {
            maxSelectCount = 0;
        }
        this.maxSelectCount = maxSelectCount;
    }

    public void init() {
        // Passing this as the root attaches the inflated layout as this view's own children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.img_select_btn, this);
        mImageView = (ImageView) view.findViewById(R.id.icon_add);
        mTvName = (TextView) view.findViewById(R.id.tv_name);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click names the file that a photo taken now is saved under.
                SNewImgName = System.currentTimeMillis() + ".jpg";
                // The listener is read at click time, so setListener may be called after init.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public String getImgName() {
        return SNewImgName;
    }

    public String getImgPath() {
        return FileUtils.getAbsoluteStoragePath() + getImgName();
    }

    public void setAddImage(int add_image) {
        if (mImageView != null) {
            mImageView.setImageResource(add_image);
        }
    }

    public void setAddName(String add_name) {
        if (mTvName != null) {
            mTvName.setText(add_name);
        }
    }
}
