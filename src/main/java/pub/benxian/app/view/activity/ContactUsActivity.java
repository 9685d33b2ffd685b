/*
 * The contact screen opened from the settings: how to reach the service team.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import pub.benxian.app.R;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;

/**
 * Holds no state. Everything shown comes from activity_contact_us, and the only behaviour is the
 * bar's back button.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        NavigationWitColorView contact_us_bar = findViewById(R.id.contact_us_bar);
        contact_us_bar.setTitle("联系我们");
        // The bar takes NavigationSysColorView's callback type. Back simply closes the screen.
        contact_us_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            // The bar's right button does nothing here.
            @Override
            public void onRightClick() {

            }
        });
    }
}
