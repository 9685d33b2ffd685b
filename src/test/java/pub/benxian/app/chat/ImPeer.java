/*
 * Opens its own OkHttp WebSocket to the relay and speaks the JSON frames directly, so a second
 * account can act beside the process's single IM library. Each outgoing frame wraps its body under
 * the frame's name, with a rising ProtocolId and, after login, the token; incoming frames are
 * queued by OkHttp's listener thread and read in order by next.
 */
package pub.benxian.app.chat;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 * A second account on the relay, speaking the frames itself: the IM library is one per process.
 */
class ImPeer extends WebSocketListener {
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private final WebSocket socket;
    private String token;
    private int protocolId;

    ImPeer(int port) {
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + port).build(), this);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        frames.add(text);
    }

    /**
     * The body of the next frame named name; frames of other names before it are skipped.
     */
    JSONObject next(String name) throws Exception {
        while (true) {
            String frame = frames.poll(10, TimeUnit.SECONDS);
            if (frame == null) {
                throw new AssertionError("no " + name);
            }
            JSONObject json = new JSONObject(frame);
            // A frame of another name is dropped, not kept for a later call.
            if (json.has(name)) {
                return json.getJSONObject(name);
            }
        }
    }

    JSONObject login(String account, String password) throws Exception {
        send("LoginReq", new JSONObject().put("Account", account).put("Password", password));
        JSONObject rsp = next("LoginRsp");
        // Null when the response has no Token, so later frames then go without one.
        token = rsp.optString("Token", null);
        return rsp;
    }

    JSONObject sendText(String to, String text) throws Exception {
        JSONObject msg = new JSONObject().put("type", 0).put("msg", text);
        // messageId is built before send raises protocolId: after login protocolId is 1, so
        // messageId is "peer1" and the frame's ProtocolId 2.
        send("ChatReq", new JSONObject().put("to", to).put("conversationId", to)
                .put("messageId", "peer" + protocolId).put("type", 0).put("msg", msg));
        return next("ResponseMessage");
    }

    private void send(String name, JSONObject body) throws Exception {
        body.put("ProtocolId", ++protocolId);
        if (token != null) {
            body.put("Token", token);
        }
        socket.send(new JSONObject().put(name, body).toString());
    }

    void close() {
        socket.close(1000, null);
    }
}
