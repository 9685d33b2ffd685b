package pub.benxian.core.util.timer;

import java.util.TimerTask;

/**
 * A timer task that tells its listener of each tick, on the Timer's thread.
 */
public class BaseTimerTask extends TimerTask {

    private final ITimerListener listener;

    public BaseTimerTask(ITimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onTimer();
    }
}
