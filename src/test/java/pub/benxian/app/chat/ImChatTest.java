/*
 * Drives the IM library against a local relay. Before each test the relay is started, the library
 * is initialised with its port, a listener that collects received messages is registered, and the
 * test waits until the client connects. The client in this process is one account and an ImPeer
 * the other, so the tests cover text both ways, messages held for an offline account, a refused
 * password and a second login pushing out the first.
 */
package pub.benxian.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pub.benxian.app.AppTest;
import pub.benxian.app.chat.controller.ChattingUI;
import pub.benxian.app.chat.message.IMCallBack;
import pub.benxian.app.chat.message.IMClient;
import pub.benxian.app.chat.message.IMMessage;
import pub.benxian.app.chat.message.IMMessageListener;
import pub.benxian.app.chat.message.IMOptions;
import pub.benxian.app.chat.message.IMTextMessageBody;
import pub.benxian.stubs.im.ImRelay;

/**
 * The IM library against the relay: this process's client is one account, an ImPeer the other.
 */
public class ImChatTest extends AppTest {
    /**
     * Written from the library's callback and polled on the test thread, hence a copy-on-write
     * list; being static it keeps messages from earlier tests, so lookups filter by sender.
     */
    private static final List<IMMessage> received = new CopyOnWriteArrayList<>();
    private static final IMMessageListener listener = new IMMessageListener() {
        public void onMessageReceived(List<IMMessage> messages) { received.addAll(messages); }
        public void onCmdMessageReceived(List<IMMessage> messages) { }
        public void onMessageRead(List<IMMessage> messages) { }
        public void onMessageDelivered(List<IMMessage> messages) { }
        public void onMessageChanged(IMMessage message, Object change) { }
    };
    private int port;

    @Before
    public void initAndConnect() throws Exception {
        // The port from startOnce is used both by the client's options and by every ImPeer.
        port = ImRelay.startOnce();
        IMOptions options = new IMOptions();
        options.setAppKey("benxian");
        options.setIMServer("ws://127.0.0.1");
        options.setImPort(port);
        assertTrue(ChattingUI.getInstance().init(RuntimeEnvironment.getApplication(), options));
        IMClient.getInstance().chatManager().addMessageListener(listener);
        idleUntil(() -> IMClient.getInstance().isConnected());
    }

    @Test
    public void textReachesTheOtherAccountBothWays() throws Exception {
        ImPeer bob = new ImPeer(port);
        bob.login("bob", "b-secret");
        assertEquals(0, login("Alice", "a-secret"));

        // -1 means no status callback yet; the callback puts 0 on success or the error code.
        int[] sent = {-1};
        IMMessage message = IMMessage.createTxtSendMessage("hello bob", "bob");
        message.setMessageStatusCallback(callback(sent));
        IMClient.getInstance().chatManager().sendMessage(message);
        // Bob's frame shows the text and the sender in lower case: "alice" for the account logged
        // in as "Alice".
        JSONObject notify = bob.next("NotifyChatMsg");
        assertEquals("hello bob", notify.getJSONObject("msg").getString("msg"));
        assertEquals("alice", notify.getString("from"));
        idleUntil(() -> sent[0] != -1);
        assertEquals(0, sent[0]);

        assertEquals(0, bob.sendText("alice", "hello alice").getInt("RespCode"));
        IMMessage got = awaitMessageFrom("bob");
        assertEquals("hello alice", ((IMTextMessageBody) got.getBody()).getText());
        // A round trip through a Parcel checks that the received body can be written and read back
        // with its text intact.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(got.getBody(), 0);
        parcel.setDataPosition(0);
        assertEquals("hello alice", ((IMTextMessageBody) parcel.readParcelable(getClass().getClassLoader())).getText());
        parcel.recycle();
        bob.close();
    }

    @Test
    public void messageToAnOfflineAccountArrivesAtItsLogin() throws Exception {
        ImPeer carol = new ImPeer(port);
        carol.login("carol", "c-secret");
        // Carol sends to dave before dave logs in, so the message must be held and delivered when
        // this client logs in as dave.
        assertEquals(0, carol.sendText("dave", "see you later").getInt("RespCode"));
        assertEquals(0, login("dave", "d-secret"));
        IMMessage got = awaitMessageFrom("carol");
        assertEquals("see you later", ((IMTextMessageBody) got.getBody()).getText());
        assertEquals("dave", got.getTo());
        carol.close();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        ImPeer erin = new ImPeer(port);
        assertEquals(0, erin.login("erin", "e-secret").getInt("RespCode"));
        // erin exists after the peer's login with e-secret, so this client's login with another
        // password fails with code 202.
        assertEquals(202, login("erin", "guess"));
        erin.close();
    }

    @Test
    public void secondLoginKicksTheFirst() throws Exception {
        assertEquals(0, login("frank", "f-secret"));
        assertTrue(IMClient.getInstance().isLoggedInBefore());
        ImPeer second = new ImPeer(port);
        assertEquals(0, second.login("frank", "f-secret").getInt("RespCode"));
        // After the same account logs in from the peer, isLoggedInBefore must turn false for this
        // client.
        idleUntil(() -> !IMClient.getInstance().isLoggedInBefore());
        second.close();
    }

    /**
     * Returns 0 on success or the error code, running the main looper until the callback has
     * written it.
     */
    private static int login(String user, String password) throws Exception {
        int[] code = {-1};
        IMClient.getInstance().login(user, password, callback(code));
        idleUntil(() -> code[0] != -1);
        return code[0];
    }

    /**
     * Scans the whole list on each poll and keeps the last message from that sender, for up to
     * idleUntil's 10 s.
     */
    private static IMMessage awaitMessageFrom(String from) throws Exception {
        IMMessage[] found = {null};
        idleUntil(() -> {
            for (IMMessage message : received) {
                if (from.equals(message.getFrom())) {
                    found[0] = message;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Puts 0 on success, else the error code, into code[0].
     */
    private static IMCallBack callback(int[] code) {
        return new IMCallBack() {
            public void onSuccess() { code[0] = 0; }
            public void onError(int error, String message) { code[0] = error; }
            public void onProgress(int progress, String status) { }
        };
    }
}
