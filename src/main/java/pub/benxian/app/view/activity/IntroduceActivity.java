/*
 * Loads the user's personal introduction into an edit box and saves it back. onCreate shows a
 * loader and fetches the current text. The save button on the bar calls saveIntroduce, which
 * rejects empty text, checks it against a keyword list read from keyword.json, and only then sends
 * it, closing the screen on success. Each callback stops the loader that its request started.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class IntroduceActivity extends BaseActivity {

    private NavigationSysColorView introduce_bar;
    private EditText introduce_et;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        initView();
        // Stopped by whichever callback of getIntroduce runs.
        Loader.showLoading(context, getApplication());
        getIntroduce();
    }

    private void initView(){
        introduce_bar = (NavigationSysColorView) findViewById(R.id.introduce_bar);
        introduce_bar.setTitle("个人介绍");
        introduce_bar.getBackView().setImageResource( R.mipmap.return_fff);
        introduce_bar.getRightView().setText("保存");
        introduce_bar.getRightView().setTextColor(getResources().getColor(R.color.color_ffffff));
        introduce_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                saveIntroduce();
            }
        });
        introduce_et = (EditText) findViewById(R.id.introduce_et);
    }

    private void getIntroduce(){
        RequestCenter.getIntroduce(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // An empty stored introduction leaves the box blank so the user types a new one.
                if (!StringUtils.isEmpty(object.getString("data"))){
                    introduce_et.setText(object.getString("data"));
                }
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"获取信息失败，请稍后再试");
                // A failed fetch closes the screen right after the toast.
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    private void saveIntroduce(){
        // Checked before the loader is shown, so an empty box only shows a toast.
        if (StringUtils.isEmpty(introduce_et.getText().toString())){
            ToastUtil.showToast(context,"请输入个人介绍");
            return;
        }
        Loader.showLoading(context, getApplication());
        boolean isContainKey = false;
        String keyWord = "";
        // If keyword.json can't be read as a JSON array, the save stops and the loader that was
        // just shown is closed.
        JSONArray array = JSONArray.parseArray(BenXianUitls.getJson( "keyword.json", context));
        if (array==null){
            ToastUtil.showToast(context,"检验数据出错");
            Loader.stopLoading();
            return;
        }
        String s = introduce_et.getText().toString();
        // Reject the text if it contains any of the sensitive keywords
        for (int i = 0;i<array.size();i++){
            // Plain case-sensitive substring match in list order, so the first listed keyword
            // found is the one reported; e.g. with keywords "ab" then "b" and text "xb", "b" is
            // reported.
            int pos = s.indexOf(array.getString(i));
            if (pos!=-1){
                isContainKey = true;
                keyWord = array.getString(i);
                break;
            }
        }
        if (isContainKey){
            Loader.stopLoading();
            ToastUtil.showToast(context,"介绍中包含"+keyWord+"敏感词");
            return;
        }

        // The text is read from the box again at send time and sent unchanged.
        RequestCenter.saveIntroduce(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(context,"保存成功");
                Loader.stopLoading();
                // Success closes the screen; failure keeps it open with the server's message so
                // the user can retry.
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e= (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },introduce_et.getText().toString());
    }
}
