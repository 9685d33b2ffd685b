/*
 * Shows a centred sheet listing invited people in a six-column grid, where tapping a portrait
 * opens that person's FriendActivity and tapping the sheet's outer layout closes it. The list is
 * given once in the constructor; show builds a new view, adapter and CustomCenterSheet on every
 * call and stores the sheet, which both dismiss and the outer-layout tap close.
 */
package pub.benxian.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.InvitePeopleAdapter;
import pub.benxian.app.bean.InvitePeopleBean;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.widget.recyclerview.HomeDecoration;

public class MeetingMoreDialog {


    private CustomCenterSheet mPopWindow;
    private Context mContext;
    /**
     * Held by reference and handed to the adapter on each show, so changes made to it before show
     * appear in the grid.
     */
    private List<InvitePeopleBean> mList;

    public MeetingMoreDialog(Context context, List<InvitePeopleBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void show() {
        View mPopView = LayoutInflater.from(mContext).inflate(R.layout.meeting_more_layout, null, false);
        RecyclerView recyclerView = (RecyclerView) mPopView.findViewById(R.id.recyclerview);
        RelativeLayout dialogLayout = (RelativeLayout) mPopView.findViewById(R.id.ll_dialog);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 6));
        // The adapter starts with an empty list and receives mList only after bindToRecyclerView
        // below.
        InvitePeopleAdapter invitePeopleAdapter = new InvitePeopleAdapter(R.layout.item_meeting_invite_layout, new ArrayList<InvitePeopleBean>(), true);
        recyclerView.setAdapter(invitePeopleAdapter);
        int mSpace = 10;
        // Passes a spacing of 10 and a white colour to HomeDecoration for the gaps between grid
        // cells.
        recyclerView.addItemDecoration(new HomeDecoration(mContext, mSpace, Color.parseColor("#ffffff")));
        invitePeopleAdapter.bindToRecyclerView(recyclerView);
        invitePeopleAdapter.setNewData(mList);
        // The cast requires mContext to be an Activity.
        mPopWindow = CustomCenterSheet.getInstance((Activity) mContext, mPopView, dialogLayout);
        mPopWindow.setFocusable(false);
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.show();
        // Registered after show, which still works because taps can only arrive later; it closes
        // the sheet stored by this call.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });

        invitePeopleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the portrait child reacts; position indexes the adapter's current data,
                // which is mList, and that entry's inviteeId goes to FriendActivity under the
                // "uid" extra.
                if (view.getId() == R.id.iv_sportrait) {
                    InvitePeopleBean data = (InvitePeopleBean) adapter.getData().get(position);
                    mContext.startActivity(new Intent(mContext, FriendActivity.class).putExtra("uid", data.getInviteeId()));
                }
            }
        });
    }

    /**
     * Valid only after show has run at least once, since mPopWindow is null before that.
     */
    public void dismiss() {
        mPopWindow.dismiss();
    }
}
