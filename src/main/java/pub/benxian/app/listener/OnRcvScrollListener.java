package pub.benxian.app.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onBottom when a scroll of the list comes to rest at its end, whatever its layout manager.
 */
public class OnRcvScrollListener extends RecyclerView.OnScrollListener implements OnBottomListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
            onBottom();
        }
    }

    @Override
    public void onBottom() {
    }
}
