package pub.benxian.core.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide event bus. Anything may be posted from any thread; each Event reaches every
 * subscriber on the main thread, other objects reach nobody.
 */
public class RxBus {

    private static final RxBus DEFAULT = new RxBus();

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(final Object event) {
        if (!(event instanceof Event)) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Subscriber subscriber : subscribers) {
                    subscriber.onEvent((Event) event);
                }
            }
        });
    }

    public void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    /** Kept by BaseActivity and BaseFragment from their creation to their destruction. */
    public interface Subscriber {
        void onEvent(Event event);
    }
}
