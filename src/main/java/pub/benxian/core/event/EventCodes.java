package pub.benxian.core.event;

/**
 * Named event codes; they stay apart from the literal codes the screens post (4 to 16).
 */
public class EventCodes {

    /** A new location fix was stored; data is null. */
    public static final int NEARBY_REFRESH = 100;
    /** The nearby filter changed; data is a ScreenEvent. */
    public static final int UPDATE_SCREEN = 101;
}
