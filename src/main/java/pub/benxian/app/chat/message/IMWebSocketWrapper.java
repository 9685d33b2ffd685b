/*
 * Wraps one OkHttp WebSocket at a time and turns its listener events into state changes and data
 * callbacks on the delegate. connect reads both the url and the delegate, so setURL and
 * setDelegate must be called first. connect sets the state to Connecting and opens the socket; the
 * listener later moves the state to Open or Closed. Each connect replaces webSocket, and every
 * listener callback compares its socket with that field, so late events from an earlier socket
 * change nothing.
 */
package pub.benxian.app.chat.message;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The raw socket, an OkHttp WebSocket: it reports state changes and frames to the delegate on
 * OkHttp's reader thread.
 */
public class IMWebSocketWrapper {
    /**
     * A single static client serves every wrapper, so their connection pool and dispatcher threads
     * are shared.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    private String url;
    private IMWebSocketWrapperDelegate delegate;
    private WebSocket webSocket;
    /**
     * Volatile because it is written on OkHttp's reader thread and read through getState on the
     * caller's thread.
     */
    private volatile IMConnectionState state = IMConnectionState.Closed;

    /**
     * The url carries the scheme, for example "ws://host:8080".
     */
    public void setURL(String url) {
        this.url = url;
    }

    public void setDelegate(IMWebSocketWrapperDelegate delegate) {
        this.delegate = delegate;
    }

    public IMConnectionState getState() {
        return state;
    }

    /**
     * Opening goes on in the background; the result tells only whether it could start.
     */
    public boolean connect() {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed url or an
            // unsupported scheme. That case is reported as a failure, and the state stays as it
            // was.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            delegate.didFailedWithError(IMConnectionError.Failed);
            return false;
        }
        // The delegate hears Connecting here, on the caller's thread, before the new socket
        // exists.
        changeState(IMConnectionState.Connecting);
        webSocket = httpClient.newWebSocket(request, new Listener());
        return true;
    }

    public void disConnect() {
        if (webSocket != null) {
            changeState(IMConnectionState.Closing);
            // Code 1000 is a normal closure. The state turns Closed only when onClosed arrives for
            // this socket.
            webSocket.close(1000, null);
        }
    }

    /**
     * True while sent text still waits in the socket's outgoing queue.
     */
    public boolean hasSendingMessage() {
        return webSocket != null && webSocket.queueSize() > 0;
    }

    public void sendText(String text, int msgBaseId) {
        // send returns false once the socket is closing or closed. A missing socket also counts as
        // not sent, and the delegate gets the result synchronously in every case.
        boolean send = webSocket != null && webSocket.send(text);
        delegate.didReceiveMessageSendResult(msgBaseId, send);
    }

    private void changeState(IMConnectionState newState) {
        state = newState;
        delegate.didConnectionStateChanged(newState);
    }

    /**
     * Events of a replaced socket are ignored.
     */
    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            if (socket == webSocket) {
                changeState(IMConnectionState.Open);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (socket == webSocket) {
                delegate.didReceiveData(text.getBytes(), true);
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            if (socket == webSocket) {
                delegate.didReceiveData(bytes.toByteArray(), false);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the peer's close frame with a normal closure so OkHttp can finish the
            // handshake and call onClosed.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            if (socket == webSocket) {
                changeState(IMConnectionState.Closed);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (socket == webSocket) {
                // The state is set directly, so didConnectionStateChanged is not called. The
                // delegate learns of the failure only through didFailedWithError.
                state = IMConnectionState.Closed;
                delegate.didFailedWithError(IMConnectionError.Failed);
            }
        }
    }

    public interface IMWebSocketWrapperDelegate {
        void didConnectionStateChanged(IMConnectionState state);

        void didFailedWithError(IMConnectionError error);

        void didReceiveMessageSendResult(int msgBaseId, boolean send);

        /**
         * isText tells a text frame from a binary one.
         */
        void didReceiveData(byte[] data, boolean isText);
    }
}
