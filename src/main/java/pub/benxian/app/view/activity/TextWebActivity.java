/*
 * Shows a web page whose title and address arrive as the "title" and "url" intent extras, hosting
 * an AgentWeb view inside a container layout that it creates in initView and destroys in
 * onDestroy.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;

import pub.benxian.app.R;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.core.base.BaseActivity;

/**
 * 功能描述: 加载服务器文字图片页面
 */

public class TextWebActivity extends BaseActivity {

    private Intent intent;
    private NavigationSysColorView text_web_bar;
    private LinearLayout text_web_content;
    private AgentWeb mAgentWeb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_web);
        initView();
    }

    private void initView() {
        intent = getIntent();
        //导航栏
        text_web_bar = (NavigationSysColorView) findViewById(R.id.text_web_bar);
        //标题
        text_web_bar.setTitle(intent.getStringExtra("title"));
        text_web_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Back first steps through web history; the screen finishes only when AgentWeb
                // reports there is no page to go back to.
                if (!mAgentWeb.back()) {
                    finish();
                }
            }

            @Override
            public void onRightClick() {
            }
        });
        // Used as the AgentWeb parent. The -1 layout params are MATCH_PARENT in both directions,
        // so the web view fills the container, and the url extra is loaded at once.
        text_web_content = (LinearLayout) findViewById(R.id.text_web_content);
        //加载页面
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(text_web_content, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(intent.getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view together with the activity.
        mAgentWeb.destroy();
    }
}
