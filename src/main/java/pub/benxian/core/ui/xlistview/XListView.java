/*
 * Adds a header whose text row's height follows the finger and a footer with a load-more label,
 * then reads touches itself. A downward drag at the top grows the header; releasing past
 * refreshHeight (60 dp) holds it at that height and calls onRefresh, while a shorter pull
 * collapses it. Load-more starts from a footer tap or from the list coming to rest with its last
 * row, the footer, in view. refreshing and loading exclude each other and block repeat calls until
 * stopRefresh or stopLoadMore clears them.
 */
package pub.benxian.core.ui.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import pub.benxian.app.R;

/**
 * A list with one header row that is pulled down to refresh and a footer that loads more,
 * tapped or reached by scrolling to the end. The listener is called once per pull or load;
 * the caller ends it with stopRefresh or stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private final TextView headerText;
    private final TextView footerText;
    private final View footer;
    private final int refreshHeight;
    private boolean footerAdded;
    private boolean pullRefresh = true;
    private boolean pullLoad;
    private boolean refreshing;
    private boolean loading;
    private float lastY = -1;
    private IXListViewListener listener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        View header = LayoutInflater.from(context).inflate(R.layout.core_xlistview_header, this, false);
        headerText = (TextView) header.findViewById(R.id.core_xlistview_header_text);
        addHeaderView(header);
        footer = LayoutInflater.from(context).inflate(R.layout.core_xlistview_footer, this, false);
        footerText = (TextView) footer.findViewById(R.id.core_xlistview_footer_text);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The list watches its own scroll state for load-on-scroll; a later setOnScrollListener
        // replaces it, since ListView holds one listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The guard keeps a second setAdapter from adding the footer twice.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        if (!enable) setHeaderHeight(0);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footerText.setVisibility(enable ? VISIBLE : GONE);
        if (!loading) footerText.setText("查看更多");
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    private void startLoadMore() {
        if (!pullLoad || loading || refreshing) return;
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null) listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        headerText.getLayoutParams().height = Math.max(0, height);
        headerText.requestLayout();
        // While refreshing the label is left alone, so the refresh text set before the call
        // survives.
        if (!refreshing) headerText.setText(height > refreshHeight ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int height = headerText.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) lastY = ev.getRawY();
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A drag counts only at the top of the list, and an upward move only while the
                // header is open; it grows the header by a damped amount, so 90 px of finger
                // travel adds 50 px, and it consumes the event so the list doesn't scroll.
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    setHeaderHeight(height + (int) (deltaY / 1.8f));
                    setSelection(0);
                    return true;
                }
                break;
            default:
                // Up, cancel or any other action ends the drag; -1 makes the next move start from
                // its own point.
                lastY = -1;
                if (!refreshing && height > 0) {
                    if (height > refreshHeight && listener != null && !loading) {
                        // refreshing is set before setHeaderHeight so that call keeps the refresh
                        // label instead of writing the pull label.
                        refreshing = true;
                        headerText.setText("正在刷新...");
                        setHeaderHeight(refreshHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes header and footer, so this fires when the footer row is visible.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) startLoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
