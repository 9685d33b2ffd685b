/*
 * Sorts each vertical offset into a state: 0 is expanded, an absolute offset of at least the total
 * scroll range is collapsed, and anything else is in between. For example, with a range of 300,
 * -300 is collapsed and -120 is in between. onStateChanged runs only when the state differs from
 * the last one.
 */
package pub.benxian.app.listener;

import android.support.design.widget.AppBarLayout;

/**
 * Turns an AppBarLayout's offsets into expanded, collapsed and in-between states, and reports
 * each change of state once.
 */
public abstract class AppBarLayoutStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        INTERMEDIATE
    }

    /**
     * Starts as INTERMEDIATE, so a first in-between offset reports nothing.
     */
    private State mCurrentState = State.INTERMEDIATE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.INTERMEDIATE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
