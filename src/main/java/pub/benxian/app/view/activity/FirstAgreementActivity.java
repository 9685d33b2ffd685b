/*
 * Shows an agreement web page and reports back to the caller whether the user accepted it. The
 * page is loaded with AgentWeb into the content layout, using the "url" extra, and the "title"
 * extra goes in the navigation bar. The back arrow walks back through the web history before it
 * closes the screen. Cancel just finishes. Confirm uses the "type" extra to choose a result: "1"
 * returns 1006 with the original intent, "2" clears one stored first-time flag and returns 1007
 * with "index", and "3" clears a comment flag and returns 1007.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.just.agentweb.AgentWeb;

import pub.benxian.app.R;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.util.storage.BenXianPreferences;

/**
 * 首次进入的协议
 */
public class FirstAgreementActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout first_agreement_content;
    private NavigationSysColorView first_agreement_bar;

    private AgentWeb mAgentWeb;

    private String type;
    private int index;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_agreement);
        initView();
    }

    private void initView() {
        // The caller must supply "type", because the confirm handler calls equals on it directly.
        type = getIntent().getStringExtra("type");
        // Defaults to 0 and is only sent back for type "2".
        index = getIntent().getIntExtra("index",0);
        first_agreement_bar = (NavigationSysColorView) findViewById(R.id.first_agreement_bar);
        first_agreement_bar.setTitle(getIntent().getStringExtra("title"));
        first_agreement_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                // back() returns false when the page has no history left to go back to, so only
                // then does the back arrow close the activity.
                if (!mAgentWeb.back()) {
                    finish();
                }
            }

            @Override
            public void onRightClick() {
            }
        });
        first_agreement_content = (RelativeLayout) findViewById(R.id.first_agreement_content);

        findViewById(R.id.first_agreement_cancel).setOnClickListener(this);
        findViewById(R.id.first_agreement_sure).setOnClickListener(this);
        // -1 is MATCH_PARENT, so the web view fills the content layout; the url is loaded straight
        // away.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(first_agreement_content, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb().ready().go(getIntent().getStringExtra("url"));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.first_agreement_cancel:
                finish();
                break;
            case R.id.first_agreement_sure:
                // Any other type value leaves the activity open and sets no result.
                if (type.equals("1")){
                    setResult(DataConstants.CITY_RED_CODE,getIntent());
                    finish();
                }else if (type.equals("2")){
                    BenXianPreferences.setFirstTyrst(false);
                    Intent intent = getIntent();
                    intent.putExtra("index",index);
                    setResult(1007, intent);
                    finish();
                }else if (type.equals("3")){
                    BenXianPreferences.setFirstComment(false);
                    setResult(1007,getIntent());
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AgentWeb instance created in initView when the activity is torn down.
        mAgentWeb.destroy();
    }
}
