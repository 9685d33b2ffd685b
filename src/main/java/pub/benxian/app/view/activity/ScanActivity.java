/*
 * Bare activity that only runs the base class setup; it sets no layout and adds no behaviour.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import pub.benxian.core.base.BaseActivity;

public class ScanActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
