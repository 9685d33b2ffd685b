package pub.benxian.stubs.im;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the IM server the chat library (pub.benxian.app.chat.message) talks to, which
 * can't be had: a WebSocket relay on a loopback port, its state in memory. An account is made at
 * its first login and needs the same password after (else LoginRsp code 202); a second login of
 * an account kicks the first socket (KickUserMsg). ChatReq is acknowledged to the sender and
 * delivered as NotifyChatMsg to every socket of the receiver, or kept until the receiver logs in;
 * it is refused (403) when the receiver blocked the sender. Also HeartBeat (no answer),
 * LogoutReq and the blacklist requests; requests of a socket not logged in get 401, unknown
 * ones 404.
 */
public class ImRelay extends WebSocketServer {
    private static final String PORT_PROPERTY = "benxian.im.relay.port";

    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<JSONObject>> kept = new HashMap<>();
    private final Map<String, Set<String>> blacklists = new HashMap<>();

    private ImRelay() {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /**
     * Starts the relay once per JVM (the port is kept in a system property, so test sandboxes
     * share it) and returns its port on 127.0.0.1.
     */
    public static synchronized int startOnce() throws InterruptedException {
        String port = System.getProperty(PORT_PROPERTY);
        if (port == null) {
            ImRelay relay = new ImRelay();
            relay.start();
            if (!relay.started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("IM relay did not start");
            }
            port = String.valueOf(relay.getPort());
            System.setProperty(PORT_PROPERTY, port);
        }
        return Integer.parseInt(port);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    /**
     * A socket's attachment is {account, token} while it is logged in.
     */
    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        try {
            JSONObject frame = new JSONObject(text);
            if (frame.has("C2S_Common")) {
                frame = frame.getJSONObject("C2S_Common").getJSONObject("Msg");
            }
            String name = frame.keys().next();
            JSONObject body = frame.getJSONObject(name);
            String[] login = conn.getAttachment();
            if (name.equals("LoginReq")) {
                login(conn, body);
            } else if (name.equals("HeartBeat")) {
                return;
            } else if (name.equals("LogoutReq")) {
                conn.setAttachment(null);
                send(conn, "ResponseMessage", answer(body, 0));
            } else if (login == null || !login[1].equals(body.optString("Token"))) {
                send(conn, "ResponseMessage", answer(body, 401));
            } else if (name.equals("ChatReq")) {
                chat(conn, login[0], body);
            } else if (name.equals("AddBlockUserReq")) {
                blacklist(login[0]).add(body.getString("Account"));
                send(conn, "ResponseMessage", answer(body, 0));
            } else if (name.equals("RemoveBlockUserReq")) {
                blacklist(login[0]).remove(body.getString("Account"));
                send(conn, "ResponseMessage", answer(body, 0));
            } else if (name.equals("BlockUserListReq")) {
                JSONObject params = new JSONObject().put("blacklist", new JSONArray(blacklist(login[0])));
                send(conn, "ResponseMessage", answer(body, 0).put("params", params));
            } else {
                send(conn, "ResponseMessage", answer(body, 404));
            }
        } catch (JSONException e) {
            System.err.println("IM relay: bad frame " + text + ": " + e);
        }
    }

    private void login(WebSocket conn, JSONObject body) throws JSONException {
        String account = body.getString("Account");
        String password = body.getString("Password");
        String known = passwords.get(account);
        if (known != null && !known.equals(password)) {
            send(conn, "LoginRsp", answer(body, 202));
            return;
        }
        passwords.put(account, password);
        for (WebSocket other : sockets(account)) {
            if (other != conn) {
                other.setAttachment(null);
                send(other, "KickUserMsg", new JSONObject());
            }
        }
        String token = UUID.randomUUID().toString();
        conn.setAttachment(new String[] {account, token});
        send(conn, "LoginRsp", answer(body, 0).put("Token", token));
        List<JSONObject> messages = kept.remove(account);
        if (messages != null) {
            for (JSONObject message : messages) {
                send(conn, "NotifyChatMsg", message);
            }
        }
    }

    private void chat(WebSocket conn, String from, JSONObject body) throws JSONException {
        String to = body.getString("to");
        if (blacklist(to).contains(from)) {
            send(conn, "ResponseMessage", answer(body, 403));
            return;
        }
        JSONObject message = new JSONObject(body, new String[] {"conversationId", "to", "messageId", "type", "msg", "ext"});
        message.put("from", from).put("timestamp", System.currentTimeMillis());
        JSONObject params = new JSONObject().put("messageId", message.getString("messageId")).put("timestamp", message.getLong("timestamp"));
        send(conn, "ResponseMessage", answer(body, 0).put("params", params));
        List<WebSocket> receivers = sockets(to);
        for (WebSocket receiver : receivers) {
            send(receiver, "NotifyChatMsg", message);
        }
        if (receivers.isEmpty()) {
            if (!kept.containsKey(to)) {
                kept.put(to, new ArrayList<JSONObject>());
            }
            kept.get(to).add(message);
        }
    }

    private List<WebSocket> sockets(String account) {
        List<WebSocket> result = new ArrayList<>();
        for (WebSocket conn : getConnections()) {
            String[] login = conn.getAttachment();
            if (login != null && login[0].equals(account)) {
                result.add(conn);
            }
        }
        return result;
    }

    private Set<String> blacklist(String account) {
        if (!blacklists.containsKey(account)) {
            blacklists.put(account, new LinkedHashSet<String>());
        }
        return blacklists.get(account);
    }

    private static JSONObject answer(JSONObject request, int code) throws JSONException {
        return new JSONObject().put("ProtocolId", request.optInt("ProtocolId")).put("RespCode", code);
    }

    private static void send(WebSocket conn, String name, JSONObject body) throws JSONException {
        conn.send(new JSONObject().put(name, body).toString());
    }
}
