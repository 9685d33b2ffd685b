/*
 * Single-method callback interface; implementers supply onTimer, which takes no arguments and
 * returns nothing.
 */
package pub.benxian.core.util.timer;

public interface ITimerListener {
    public void onTimer();
}
