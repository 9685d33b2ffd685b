package pub.benxian.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import pub.benxian.core.app.ActivityCollector;
import pub.benxian.core.http.client.CommonOkHttpClient;
import pub.benxian.stubs.server.ApiServer;
import pub.benxian.stubs.server.TestServer;

/**
 * The base of the app's tests: the stand-in API server is up before the application starts, and
 * the main looper is run until what a test waits for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Destroys the screens a test left open, as Android would on leaving, so that their timers,
     * polls and event subscriptions end with the test.
     */
    @After
    public void destroyScreens() throws Exception {
        awaitAnswers();
        for (Activity activity : new ArrayList<>(ActivityCollector.activities)) {
            if (activity.isDestroyed()) continue;
            try {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
                // a timer the screen leaves running (an SMS countdown) then updates no window
                activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
            } catch (RuntimeException e) {
                // a screen that never got past its start may not stop cleanly
            }
        }
        ActivityCollector.activities.clear();
    }

    /** Waits until every request the screens sent is answered and the answers are shown. */
    protected static void awaitAnswers() {
        Dispatcher requests;
        try {
            Field client = CommonOkHttpClient.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            requests = ((OkHttpClient) client.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // a request's answer may start the next one: wait until none is left after an idle
        for (int quiet = 0; quiet < 2; ) {
            idleUntil(() -> requests.runningCallsCount() + requests.queuedCallsCount() == 0);
            quiet = requests.runningCallsCount() + requests.queuedCallsCount() == 0 ? quiet + 1 : 0;
        }
    }

    protected static ApiServer server() {
        return TestServer.start();
    }

    /** Runs the main looper, with the work other threads post to it, until done holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, so delayed work (countdowns, polls) comes due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits out the screens' guard against a second tap within 500 ms of wall time. */
    protected static void pastDoubleTapGuard() {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps as a user does, past the screens' double-tap guard, and lets the tap's work run. */
    protected static void tap(View view) {
        pastDoubleTapGuard();
        view.performClick();
        idleFor(50);
    }

    /** A member signed in through the API, with the token, uid and head image kept as the login screen keeps them. */
    protected static String signIn(String mobile) {
        ApiServer api = server();
        String token = api.issueToken(api.userByMobile(mobile));
        pub.benxian.core.util.storage.BenXianPreferences.setToken(token);
        pub.benxian.core.util.storage.BenXianPreferences.setUid(api.userByMobile(mobile).uid);
        pub.benxian.core.util.storage.BenXianPreferences.setHeadImage(api.userByMobile(mobile).info.getString("headImageUrl"));
        return api.userByMobile(mobile).uid;
    }

    /** Every text a screen shows, one per line. */
    protected static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }
}
