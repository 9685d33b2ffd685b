/*
 * Title bar view that inflates a layout holding a back image, a title text and a right-hand text,
 * and passes taps on the back and right views to a ClickCallback the caller supplies. Only the
 * attribute-set constructor inflates and wires the child views, so the getters and setTitle depend
 * on the view having been built that way. setClickCallback must be called before the user can tap
 * either view.
 */
package pub.benxian.app.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pub.benxian.app.R;

/**
 * toolbar
 */
public class NavigationSysColorView extends RelativeLayout implements View.OnClickListener {
    private ImageView leftView;
    private TextView titleView;
    private TextView rightView;
    private ClickCallback callback;

    /**
     * Nothing is inflated here, so every child view field stays null.
     */
    public NavigationSysColorView(Context context) {
        super(context);
    }

    public NavigationSysColorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View view = LayoutInflater.from(context).inflate(R.layout.navigation_view, this, true);
        leftView = view.findViewById(R.id.navigation_lift);
        leftView.setOnClickListener(this);
        titleView = view.findViewById(R.id.navigation_titlt);
        rightView = view.findViewById(R.id.navigation_right);
        rightView.setOnClickListener(this);

    }


    public ImageView getBackView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public TextView getRightView() {
        return rightView;
    }

    public void setClickCallback(ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the matching callback method; there is no null check, so a
        // callback must be set before the first tap.
        switch (v.getId()) {
            case R.id.navigation_lift:
                callback.onBackClick();
                break;
            case R.id.navigation_right:
                callback.onRightClick();
                break;
        }
    }

    public interface ClickCallback {
        void onBackClick();

        void onRightClick();

    }
}
