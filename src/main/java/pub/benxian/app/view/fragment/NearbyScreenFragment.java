/*
 * Shows a bottom-anchored filter dialog for gender and distance whenever this fragment becomes
 * visible, and closes it when the fragment is hidden or its view is destroyed. Choices are kept in
 * two steps. Tapping a gender only sets the pending selectGender, and the confirm button copies it
 * into gender, reads the seek bar into geoRadius, and pushes both to the NearByFragment2 given
 * through setFragment. The visibility hint can arrive before or after onCreateView, so the
 * isVisible flag and the context check together make sure the dialog opens exactly when both a
 * view and visibility exist.
 */
package pub.benxian.app.view.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zhouyou.view.seekbar.SignSeekBar;

import pub.benxian.app.R;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.string.StringUtils;

/**
 * 附近页面筛选
 */
public class NearbyScreenFragment extends BaseFragment {

    private View mContentView;

    /**
     * Remembers the last visibility hint so onCreateView can open the dialog if the hint arrived
     * before the view was created.
     */
    private boolean isVisible;
    /**
     * The confirmed gender filter: null until first confirmed, "" for no preference, otherwise one
     * of the two gender strings set by the buttons.
     */
    private String gender;

    public NearbyScreenFragment() {

    }

    /**
     * 附近的人子fragment
     */
    private NearByFragment2 mFragment;

    /**
     * 显示搜索对话框
     */
    private Dialog searchDialog;

    //查询距离
    private int geoRadius = 60;

    /**
     * 筛选性别
     */
    private String selectGender;
    /**
     * 筛选性别
     */
    private TextView dialog_home_search_man, dialog_home_search_wman, dialog_home_search_wsw;

    /**
     * 搜索筛选
     */
    private TextView tvSure;
    /**
     * 导航栏
     */
    private NavigationWitColorView dialog_home_search_bar;
    /**
     * 筛选距离
     */
    private SignSeekBar dialog_home_search_seekbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_nearby_screen, container, false);
        LogUtils.e("onCreateView---->");
        // context must be set before showSearchPopWindow, which builds the dialog and reads
        // colours from it.
        context = getActivity();
        // Covers the case where the fragment was made visible before its view existed.
        if (isVisible) {
            showSearchPopWindow();
        }
        return mContentView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        LogUtils.e("isVisible--->" + isVisibleToUser);
        // A non-null context means onCreateView has run. Before that, the dialog is deferred to
        // onCreateView. Any false hint cancels an open dialog.
        if (isVisibleToUser && context != null) {
            showSearchPopWindow();
        } else if (searchDialog != null) {
            searchDialog.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog window does not outlive the fragment's view.
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * 显示搜索弹窗
     */
    private void showSearchPopWindow() {

        // Each call builds a new dialog and replaces the searchDialog reference.
        searchDialog = new Dialog(context);
        // The pending choice restarts from the confirmed gender, so a selection that was never
        // confirmed is dropped the next time the dialog opens.
        selectGender = gender;

        View V = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_home_search, null);
        dialog_home_search_bar = (NavigationWitColorView) V.findViewById(R.id.dialog_home_search_bar);
        //对话框标题
        dialog_home_search_bar.setTitle("筛选");
        //对话框右侧按钮
        dialog_home_search_bar.getRightView().setText("确定");
        //对话框右侧按钮颜色
        dialog_home_search_bar.getRightView().setTextColor(context.getResources().getColor(R.color.color_ff7171));
        //设置点击事件
        dialog_home_search_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Back resends the last confirmed gender and radius unchanged, ignoring any
                // pending selection and seek bar movement.
                mFragment.updateScreend(gender, geoRadius);
            }

            @Override
            public void onRightClick() {
                // Confirm commits the pending gender and the seek bar value, keeping the pending
                // value in step; both the gender and the radius are sent to mFragment, which must
                // be set through setFragment before this runs.
                gender = selectGender;
                selectGender = gender;
                // The seek bar's progress becomes the radius; the dialog labels it in km.
                geoRadius = dialog_home_search_seekbar.getProgress();
                //更新筛选
                mFragment.updateScreend(gender, geoRadius);

            }
        });
        dialog_home_search_man = (TextView) V.findViewById(R.id.dialog_home_search_man);
        dialog_home_search_wman = (TextView) V.findViewById(R.id.dialog_home_search_wman);
        dialog_home_search_wsw = (TextView) V.findViewById(R.id.dialog_home_search_wsw);
        // Paints the highlight for the starting selection before any button is tapped.
        setDialoGenderBtnBackgroundResource();
        dialog_home_search_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the pending choice changes here; nothing is sent until confirm.
                selectGender = "男";
                setDialoGenderBtnBackgroundResource();
            }
        });
        dialog_home_search_wman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGender = "女";
                setDialoGenderBtnBackgroundResource();
            }
        });
        dialog_home_search_wsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty string means no gender filter and highlights the third button.
                selectGender = "";
                setDialoGenderBtnBackgroundResource();
            }
        });
        dialog_home_search_seekbar = (SignSeekBar) V.findViewById(R.id.dialog_home_search_seekbar);
        // The seek bar opens at the last confirmed radius, which is 60 the first time.
        dialog_home_search_seekbar.setProgress(geoRadius);
        dialog_home_search_seekbar.setUnit("km");

        // A fully transparent window background lets the inflated layout's own shape show.
        searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps cannot dismiss it; it closes when the visibility hint turns
        // false or the view is destroyed.
        searchDialog.setCancelable(false);
        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.getWindow().setGravity(Gravity.BOTTOM);
        searchDialog.show();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = searchDialog.getWindow().getAttributes();
        // After show, the width is set to the full display width (factor 1), so the bottom sheet
        // spans the screen. For example, a 1080 px wide display gives p.width 1080.
        p.width = (int) (d.getWidth() * 1);
        searchDialog.getWindow().setAttributes(p);
        searchDialog.getWindow().setContentView(V);
    }

    /**
     * 设置性别背景
     */
    private void setDialoGenderBtnBackgroundResource() {
        // A null or empty pending value highlights the no-preference button. A non-empty value
        // other than the two gender strings matches neither branch below and leaves the previous
        // styling in place.
        if (StringUtils.isEmpty(selectGender)) {
            dialog_home_search_man.setBackgroundResource(R.mipmap.dialog_home_search_no_select);
            dialog_home_search_wman.setBackgroundResource(R.mipmap.dialog_home_search_no_select);
            dialog_home_search_wsw.setBackgroundResource(R.mipmap.dialog_home_search_select);
            dialog_home_search_man.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
            dialog_home_search_wman.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
            dialog_home_search_wsw.setTextColor(context.getResources().getColor(R.color.color_ff7171));
        } else {

            if (selectGender.equals("男")) {
                dialog_home_search_man.setBackgroundResource(R.mipmap.dialog_home_search_select);
                dialog_home_search_wman.setBackgroundResource(R.mipmap.dialog_home_search_no_select);
                dialog_home_search_wsw.setBackgroundResource(R.mipmap.dialog_home_search_no_select);
                dialog_home_search_man.setTextColor(context.getResources().getColor(R.color.color_ff7171));
                dialog_home_search_wman.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
                dialog_home_search_wsw.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
            }
            if (selectGender.equals("女")) {
                dialog_home_search_man.setBackgroundResource(R.mipmap.dialog_home_search_no_select);
                dialog_home_search_wman.setBackgroundResource(R.mipmap.dialog_home_search_select);
                dialog_home_search_wsw.setBackgroundResource(R.mipmap.dialog_home_search_no_select);
                dialog_home_search_man.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
                dialog_home_search_wman.setTextColor(context.getResources().getColor(R.color.color_ff7171));
                dialog_home_search_wsw.setTextColor(context.getResources().getColor(R.color.color_8b8b8b));
            }
        }
    }

    /**
     * 设置Fragment
     *
     * @param mFragment
     */
    public void setFragment(NearByFragment2 mFragment) {
        // Must be called before either toolbar button is tapped, because both callbacks use
        // mFragment directly.
        this.mFragment = mFragment;
    }

}
