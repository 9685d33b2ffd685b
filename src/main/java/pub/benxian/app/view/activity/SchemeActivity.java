/*
 * Handles OpenInstall wake-ups. Two seconds after creation, and again on every new intent, it asks
 * OpenInstall for the wake-up data. The adapter stores refereeUid and type from that JSON in
 * preferences. It then clears the stack to the login screen when no token is saved, or to the home
 * screen when one is.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import pub.benxian.app.R;
import pub.benxian.core.app.ActivityCollector;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;

public class SchemeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    private final Handler handler = new Handler();

    private void initView() {
        // Waits 2000 ms before querying, with the layout shown meanwhile.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
            }
        }, 2000);
    }

    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
        appData.getChannel();
        String bindData = appData.getData();
        Log.e("OpenInstall", "getWakeUp : wakeupData = " + bindData);

        // 处理数据
        if (!StringUtils.isEmpty(bindData)){
            JSONObject jsonObject = JSONObject.parseObject(bindData);
            String refereeUid = jsonObject.getString("refereeUid");
            String type = jsonObject.getString("type");
            BenXianPreferences.setRecommend(refereeUid);
            BenXianPreferences.setType(type);
        }


        // The saved token decides the target: empty goes to LoginActivity and anything else to
        // HomeActivity, both started through startCleanActivity.
        if (TextUtils.isEmpty(BenXianPreferences.getToken())) {
            ActivityCollector.startCleanActivity(new Intent(activity, LoginActivity.class), activity);
        } else {
            ActivityCollector.startCleanActivity(new Intent(activity, HomeActivity.class), activity);
        }
    }};

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent is queried immediately, without the delay, because getIntent would still
        // return the one that created the activity.
        super.onNewIntent(intent);
        //获取intent
        OpenInstall.getWakeUp(intent, wakeUpAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Drops the adapter reference when the activity is destroyed.
        wakeUpAdapter = null;
    }
}
