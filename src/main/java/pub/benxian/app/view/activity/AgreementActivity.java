/*
 * Shows two entries that each open TextWebActivity with a title and a fixed web page URL, one for
 * the user agreement and one for a second terms page. Taps that come within 500 ms of the previous
 * accepted tap are ignored.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import pub.benxian.app.R;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    private NavigationWitColorView agreement_bar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initView();
    }

    private void initView() {
        agreement_bar = findViewById(R.id.agreement_bar);
        agreement_bar.setTitle("用户协议");
        // The right button does nothing here; only the back button closes the screen.
        agreement_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        findViewById(R.id.agreement_service).setOnClickListener(this);
        findViewById(R.id.agreement_friend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Uses the inherited lastClickTime so that a quick double tap does not open the page
        // twice.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 500L) {
            return ;
        }
        lastClickTime = currentTimeMillis;
        switch (v.getId()) {
            case R.id.agreement_service:
                startActivity(new Intent(context, TextWebActivity.class)
                .putExtra("title","用户协议")
                .putExtra("url","https://terms.example/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE.html"));
                break;
            case R.id.agreement_friend:
                startActivity(new Intent(context, TextWebActivity.class)
                        .putExtra("title","爽见约会协议条款")
                        .putExtra("url","https://terms.example/%E7%BA%A6%E4%BC%9A%E5%8D%8F%E8%AE%AE%E6%9D%A1%E6%AC%BE.html"));
                break;
        }
    }
}
