package pub.benxian.core.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;

/**
 * Base of every fragment: context and mContext are the host activity; RxBus events reach
 * onEvent on the main thread from onCreate to onDestroy.
 */
public class BaseFragment extends Fragment implements RxBus.Subscriber {

    protected Activity context;
    protected Context mContext;
    protected long lastClickTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (Activity) context;
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(Event event) {
    }
}
