/*
 * Lets the user rate a date by choosing one comment option from one of three categories. On
 * creation it shows a loader and fetches every option, sorting each by its typeCode into the good,
 * mid or low JSON array. Tapping a category view marks it selected, swaps the three backgrounds
 * and fills the LabelsView with that category's options. The submit button takes the first
 * selected label index, looks it up in the selected category's array and posts that option with
 * the invitee id and the stored uid. On success a dialog appears, and its cancel callback closes
 * the dialog and finishes the activity.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.labels.LabelsView;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;

public class EvaluateActivity extends BaseActivity  implements View.OnClickListener,BenXianDialogs.OnBenXianDialogListener{
    /**
     * Read from the "inviteeId" intent extra in initView and sent unchanged as the inviteeId field
     * of the comment request.
     */
    private String inviteeId;
    //导航栏
    private NavigationWitColorView evaluate_bar;
    //好评
    private TextView evaluate_good;
    //中评
    private TextView evaluate_mid;
    //差评
    private TextView evaluate_low;
    //评语
    private LabelsView evaluate_labels;

    /**
     * onClick sets all three flags together, so at most one is true. checkData uses the true one
     * to decide which array the selected label index points into. All three are false until the
     * first category tap.
     */
    private boolean goodSelect = false;
    private boolean midSelect = false;
    private boolean lowSelect = false;

    /**
     * Filled only by getAllComment's success callback and never cleared, so each array keeps the
     * server's order. Label positions rely on that order, because onClick builds labels by walking
     * the same array from index 0.
     */
    private JSONArray goodDatas;
    private JSONArray midDatas;
    private JSONArray lowDatas;
    /**
     * Rebuilt as a new list on every category switch and handed to the LabelsView, so label
     * position i is entry i of the chosen array.
     */
    private ArrayList<String> label;

    private BenXianDialogs benXianDialogs;
    /**
     * Created only when the comment post succeeds; onClickDiagCancel cancels it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        Loader.showLoading(context,getApplication());
        initView();
        getAllComment();
    }

    private void initView() {
        inviteeId = getIntent().getStringExtra("inviteeId");
        goodDatas = new JSONArray();
        midDatas = new JSONArray();
        lowDatas = new JSONArray();

        // Registering this activity as the listener routes the success dialog's cancel event to
        // onClickDiagCancel.
        benXianDialogs = new BenXianDialogs();
        benXianDialogs.setOnBenXianDialogListener(this);
        //导航栏
        evaluate_bar = (NavigationWitColorView) findViewById(R.id.evaluate_bar);
        evaluate_bar.setTitle("评价详情");
        evaluate_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        //好评
        evaluate_good = (TextView) findViewById(R.id.evaluate_good);
        evaluate_good.setOnClickListener(this);

        //中评
        evaluate_mid = findViewById(R.id.evaluate_mid);
        evaluate_mid.setOnClickListener(this);

        //差评
        evaluate_low = findViewById(R.id.evaluate_low);
        evaluate_low.setOnClickListener(this);

        //评语
        evaluate_labels = findViewById(R.id.evaluate_labels);

        // Submitting goes through checkData, which needs both a selected category and a selected
        // label.
        findViewById(R.id.evaluate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //好评
            case R.id.evaluate_good:
                // Tapping the category that is already selected returns at once, so its label list
                // is not rebuilt.
                if (goodSelect){
                    break;
                }
                goodSelect = true;
                midSelect = false;
                lowSelect = false;

                evaluate_good.setBackgroundResource(R.mipmap.good_select);
                evaluate_mid.setBackgroundResource(R.mipmap.mid_no_select);
                evaluate_low.setBackgroundResource(R.mipmap.low_no_select);
                // Each label joins value, trystIntegral and inviteeIntegral with fixed separators.
                // For example, value "A", trystIntegral "2" and inviteeIntegral "-1" give "A  约会方2
                // 被约方-1". Before the options arrive the array is empty, so the view gets an empty
                // list.
                label = new ArrayList<>();
                for (int i=0;i<goodDatas.size();i++){
                    label.add(goodDatas.getJSONObject(i).getString("value")+"  约会方"+goodDatas.getJSONObject(i).getString("trystIntegral")+"  被约方"+goodDatas.getJSONObject(i).getString("inviteeIntegral"));
                }
                evaluate_labels.setLabels(label);
                break;
            //中评
            case R.id.evaluate_mid:
                if (midSelect){
                    break;
                }
                goodSelect = false;
                midSelect = true;
                lowSelect = false;
                evaluate_good.setBackgroundResource(R.mipmap.good_no_select);
                evaluate_mid.setBackgroundResource(R.mipmap.mid_select);
                evaluate_low.setBackgroundResource(R.mipmap.low_no_select);
                label = new ArrayList<>();
                for (int i=0;i<midDatas.size();i++){
                    label.add(midDatas.getJSONObject(i).getString("value")+"  约会方"+midDatas.getJSONObject(i).getString("trystIntegral")+"  被约方"+midDatas.getJSONObject(i).getString("inviteeIntegral"));
                }
                evaluate_labels.setLabels(label);
                break;
            //差评
            case R.id.evaluate_low:
                if (lowSelect){
                    break;
                }
                goodSelect = false;
                midSelect = false;
                lowSelect = true;
                evaluate_good.setBackgroundResource(R.mipmap.good_no_select);
                evaluate_mid.setBackgroundResource(R.mipmap.mid_no_select);
                evaluate_low.setBackgroundResource(R.mipmap.low_select);
                label = new ArrayList<>();
                for (int i=0;i<lowDatas.size();i++){
                    label.add(lowDatas.getJSONObject(i).getString("value")+"  约会方"+lowDatas.getJSONObject(i).getString("trystIntegral")+"  被约方"+lowDatas.getJSONObject(i).getString("inviteeIntegral"));
                }
                evaluate_labels.setLabels(label);
                break;
        }
    }
    //获取标签
    private void  getAllComment(){
        RequestCenter.getAllComment(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed as an object whose "data" array holds every option. Each
                // option goes into one array by typeCode: "Y" into goodDatas, "M" into midDatas,
                // "N" into lowDatas. Options with any other code are dropped.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i=0;i<jsonArray.size();i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String typeCode = jsonObject1.getString("typeCode");
                    if ("Y".equals(typeCode)){
                        goodDatas.add(jsonObject1);
                    }
                    if ("M".equals(typeCode)){
                        midDatas.add(jsonObject1);
                    }
                    if ("N".equals(typeCode)){
                        lowDatas.add(jsonObject1);
                    }
                }
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object responseObj) {
                Loader.stopLoading();
                // The failure payload is cast to OkHttpException, and its getEmsg text is shown as
                // a toast.
                OkHttpException e = (OkHttpException)responseObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }
    //评价约会
    private void checkData(){
        // These are positions in the LabelsView, and only the first one is used below.
        List<Integer> selectLabels = evaluate_labels.getSelectLabels();
        // With nothing selected, the method toasts and returns before the loader is shown.
        if (selectLabels.size() == 0){
            ToastUtil.showToast(context,"请选择评价");
            return;
        }
        Loader.showLoading(context,getApplication());
        // Only the category whose flag is set sends a request. The index maps back into that
        // category's array because onClick built the label list from it in order. If no category
        // flag is set, no request is made.
        if (goodSelect){
            commentTryst("Y",goodDatas.getJSONObject(selectLabels.get(0)).getString("typeName"),goodDatas.getJSONObject(selectLabels.get(0)).getString("value"));
        }
        if (midSelect){
            commentTryst("M",midDatas.getJSONObject(selectLabels.get(0)).getString("typeName"),midDatas.getJSONObject(selectLabels.get(0)).getString("value"));
        }
        if (lowSelect){
            commentTryst("N",lowDatas.getJSONObject(selectLabels.get(0)).getString("typeName"),lowDatas.getJSONObject(selectLabels.get(0)).getString("value"));
        }
    }

    /**
     * Builds a JSON body with inviteeId, trystId from BenXianPreferences.getUid(), typeCode, and
     * the chosen option's typeName and value. It serialises the body with fastjson and passes the
     * string to RequestCenter.commentTryst.
     */
    private void commentTryst(String typeCode,String typeName,String value){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("inviteeId",inviteeId);
        jsonObject.put("trystId", BenXianPreferences.getUid());
        jsonObject.put("typeCode",typeCode);
        jsonObject.put("typeName",typeName);
        jsonObject.put("value",value);
        String jsonString = JSON.toJSONString(jsonObject);
        RequestCenter.commentTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // A new Dialog is made on each success and stored in the field so
                // onClickDiagCancel can cancel it.
                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity,dialog,R.mipmap.dialog_evaluate_seccuss);
            }

            @Override
            public void onFailure(Object responseObj) {
                Loader.stopLoading();
                OkHttpException e = (OkHttpException)responseObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },jsonString);
    }
    @Override
    public void onClickDiagCancel() {

        dialog.cancel();
        finish();
    }
}
