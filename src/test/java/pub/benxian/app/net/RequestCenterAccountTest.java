/*
 * Drives RequestCenter's account calls (SMS code, mobile login, logout, dictionaries, update check
 * and a thaw upload with a file) against TestServer, and checks which of the three
 * DisposeDataListener callbacks each call gets. Every request goes through await, which hands it
 * an Outcome as listener, runs the main looper until a callback is recorded, and asserts that one
 * callback was counted and that it came on the main thread. success also requires the success kind
 * and parses the callback argument's text as JSON. The tests share the token kept in
 * BenXianPreferences and the state of TestServer.
 */
package pub.benxian.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import pub.benxian.app.AppTest;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.stubs.server.TestServer;

/** Account requests through RequestCenter, as the screens make them, against the stand-in server. */
public class RequestCenterAccountTest extends AppTest {

    @Test
    public void loginWithTheIssuedCodeGivesATokenAndAWrongCodeTheServersMessage() {
        // Each test logs in with its own number, so the code issued here belongs to this number
        // only.
        String mobile = "13800000001";
        String code = issueCode(mobile);

        // The wrong code always differs from the issued one: an issued "111111" gets "222222", and
        // any other code, say "483920", gets "111111".
        Outcome wrong = await(listener -> RequestCenter.loginMobile(listener, loginParams(mobile, code.equals("111111") ? "222222" : "111111")));
        assertEquals("failure", wrong.kind);
        OkHttpException e = (OkHttpException) wrong.value;
        // The server's own error code comes back here; -1 is what a call gets when no server
        // answers, as the stopped-server test shows.
        assertNotEquals(-1, e.getEcode());
        // getEmsg() is compared through its text, which must be the server's message for a wrong
        // code.
        assertEquals("验证码错误", e.getEmsg().toString());

        // The same number with the issued code succeeds, and the answer's data carries the token
        // and the member.
        JSONObject data = success(listener -> RequestCenter.loginMobile(listener, loginParams(mobile, code))).getJSONObject("data");
        assertFalse(data.getString("token").isEmpty());
        assertEquals(mobile, data.getJSONObject("userMember").getString("mobile"));
        assertFalse(data.getJSONObject("userMember").getString("uid").isEmpty());
    }

    @Test
    public void aRevokedTokenComesBackThroughOnTokenInvald() {
        String mobile = "13800000002";
        String code = issueCode(mobile);
        String token = success(listener -> RequestCenter.loginMobile(listener, loginParams(mobile, code)))
                .getJSONObject("data").getString("token");
        BenXianPreferences.setToken(token);

        // The first logout with the stored token succeeds, and the server then no longer accepts
        // it, so the same call again must end in onTokenInvald rather than onFailure.
        success(RequestCenter::out);
        assertEquals("token", await(RequestCenter::out).kind);
    }

    @Test
    public void commonRequestsAnswerWhileLoggedOut() throws Exception {
        // The empty token is the logged-out state, and dicts, appUpdate and thaw must all still
        // succeed in it.
        BenXianPreferences.setToken("");
        assertEquals("男", success(listener -> RequestCenter.dicts(listener, "all"))
                .getJSONObject("data").getJSONArray("gender").getJSONObject(0).getString("name"));
        assertEquals(1, success(RequestCenter::appUpdate).getIntValue("versionCode"));

        String mobile = "13800000003";
        String code = issueCode(mobile);
        // A three-byte temp file is sent as the "evidenceFile" part, next to the mobile and the
        // freshly issued code.
        File evidence = File.createTempFile("evidence", ".png");
        Files.write(evidence.toPath(), new byte[] {1, 2, 3});
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        success(listener -> RequestCenter.thaw(listener, params, evidence, "evidenceFile"));
    }

    @Test
    public void withTheServerStoppedACallFailsWithMinusOne() {
        TestServer.stop();
        // The server is restarted in finally, so a failed assertion here does not leave it stopped
        // for the calls that follow.
        try {
            Outcome outcome = await(RequestCenter::appUpdate);
            assertEquals("failure", outcome.kind);
            assertEquals(-1, ((OkHttpException) outcome.value).getEcode());
        } finally {
            TestServer.restart();
        }
        // The same call succeeding again shows that the restart brought the server back.
        success(RequestCenter::appUpdate);
    }

    /**
     * Fails the test unless sendSmsCode succeeds, then reads back the code TestServer issued to
     * that number, which must have six characters.
     */
    private static String issueCode(String mobile) {
        success(listener -> RequestCenter.sendSmsCode(listener, mobile));
        String code = TestServer.smsCode(mobile);
        assertEquals(6, code.length());
        return code;
    }

    private static RequestParams loginParams(String mobile, String code) {
        RequestParams params = new RequestParams();
        params.put("mobileSystem", "android");
        params.put("mobileSystemVersion", "15");
        params.put("mobileBrandDevice", "test  robolectric");
        params.put("mobileAppVersion", "1.0");
        params.put("regId", "");
        params.put("mobile", mobile);
        params.put("code", code);
        return params;
    }

    /**
     * One request with the listener left open, so await can pass in its own Outcome.
     */
    private interface Request {
        void send(DisposeDataListener listener);
    }

    /** The one callback a request got: its kind, its argument and whether it ran on the main thread. */
    private static final class Outcome implements DisposeDataListener {
        /**
         * Stays null until the first callback, which is what await waits on.
         */
        String kind;
        Object value;
        /**
         * Counts every callback, so await can check that only one had come by the time it stops
         * idling.
         */
        int calls;
        boolean onMainThread;

        @Override
        public void onSuccess(Object responseObj) {
            record("success", responseObj);
        }

        @Override
        public void onFailure(Object reasonObj) {
            record("failure", reasonObj);
        }

        @Override
        public void onTokenInvald(Object reasonObj) {
            record("token", reasonObj);
        }

        /**
         * A later callback would overwrite kind and value; the count keeps track of it.
         */
        private void record(String kind, Object value) {
            this.kind = kind;
            this.value = value;
            calls++;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    /** Sends the request and runs the main looper until its callback came (10 s at most). */
    private static Outcome await(Request request) {
        Outcome outcome = new Outcome();
        request.send(outcome);
        // idleUntil comes from AppTest and keeps running the main looper while no callback has set
        // kind.
        idleUntil(() -> outcome.kind != null);
        assertEquals(1, outcome.calls);
        assertTrue(outcome.onMainThread);
        return outcome;
    }

    private static JSONObject success(Request request) {
        Outcome outcome = await(request);
        // The assertion message is the value's text, so a failure shows what the server or the
        // exception said.
        assertEquals(String.valueOf(outcome.value), "success", outcome.kind);
        // Parses the value's toString(), so any argument whose text is JSON works, not only a
        // String.
        return JSONObject.parseObject(outcome.value.toString());
    }
}
