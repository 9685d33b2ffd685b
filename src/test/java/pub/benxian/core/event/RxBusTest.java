/*
 * Checks that RxBus posts made on a background thread reach the onEvent of live BaseActivity and
 * BaseFragment subscribers only once the main looper runs, and only on the main thread. Screen and
 * Part record themselves into the shared received list and assert the looper on each call. A
 * stopped activity and its fragment must still receive the event, a destroyed one must not, and a
 * post that is not an Event must reach no onEvent.
 */
package pub.benxian.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.base.BaseFragment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    /**
     * Shared by every Screen and Part instance and cleared at the start of the test.
     */
    static final List<Object> received = new ArrayList<>();

    public static class Screen extends BaseActivity {
        @Override
        public void onEvent(Event event) {
            super.onEvent(event);
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            received.add(this);
            received.add(event);
        }
    }

    public static class Part extends BaseFragment {
        @Override
        public void onEvent(Event event) {
            super.onEvent(event);
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            received.add(this);
        }
    }

    @Test
    public void anEventReachesEveryLiveScreenOnTheMainThread() throws Exception {
        received.clear();
        // back gets a fragment in the container with id 1 and is then paused and stopped, so it is
        // alive but not in front.
        ActivityController<Screen> back = Robolectric.buildActivity(Screen.class).setup();
        FrameLayout box = new FrameLayout(back.get());
        box.setId(1);
        back.get().setContentView(box);
        Part part = new Part();
        back.get().getSupportFragmentManager().beginTransaction().add(1, part).commitNow();
        back.pause().stop();
        ActivityController<Screen> front = Robolectric.buildActivity(Screen.class).setup();
        ActivityController<Screen> gone = Robolectric.buildActivity(Screen.class).setup();
        // gone is destroyed before anything is posted and must receive nothing.
        gone.pause().stop().destroy();

        final Event<String> event = new Event<>(13, "x");
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                RxBus.getDefault().post(event);
                // Each screen adds two entries per call and the fragment adds one, so the expected
                // 5 is 2 + 2 + 1 for the Event alone; the post of 14 must call no onEvent at all.
                RxBus.getDefault().post(14);
            }
        });
        poster.start();
        poster.join();
        // Nothing has arrived before the main looper runs, because delivery is queued to it.
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, received.size());
        assertTrue(received.contains(back.get()));
        assertTrue(received.contains(front.get()));
        assertTrue(received.contains(part));
        assertTrue(!received.contains(gone.get()));
        assertSame(event, received.get(received.indexOf(front.get()) + 1));
        // Delivery leaves the event's code at 13.
        assertEquals(13, event.getCode());
    }
}
