/*
 * Singleton that sends chat protocol messages over a web socket wrapper and routes the replies. A
 * caller sets the URL, then calls connect. connect starts a 60-second timer that sweeps expired
 * callbacks and sends a heartbeat. sendMessage serializes a message and wraps it under its request
 * name. It records any callback in callbackMap, keyed by message id, before sending. Incoming
 * frames are parsed and handed to handleData on the handler's thread, which builds the message
 * class by reflection. Responses there fire and remove their pending callback, and every message
 * type is passed to the delegate. A pending callback otherwise ends only in handleTimeOutMessage,
 * with code 301.
 */
package pub.benxian.app.chat.message;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pub.benxian.core.util.log.LogUtils;

public class IMWebSocketClient implements IMWebSocketWrapper.IMWebSocketWrapperDelegate{
    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only
     * instance.
     */
    private static IMWebSocketClient ourInstance = new IMWebSocketClient();
    private IMWebSocketWrapper webSocketWrapper;
    private String url;
    private IMWebSocketClientDelegate delegate;
    /**
     * Read and changed only inside blocks synchronized on this instance: handleTimeOutMessage,
     * sendMessage and the dispatch in handleData.
     */
    private Map<Integer, IMMessageCallbackWrapper> callbackMap = new HashMap<>();
    private Timer timer;
    /**
     * Measured in milliseconds (120 s). With the sweep running every 60 s from connect, a callback
     * fails between 120 and 180 s after it was sent. Example: a callback registered at 10 s is 110
     * s old at the 120 s sweep and survives. It is 170 s old at the 180 s sweep and is failed
     * then.
     */
    private final int expireTime = 120*1000;
    /**
     * A Handler built with no Looper binds to the thread that loads this class, so that thread
     * must have a Looper. Every post below runs on that thread.
     */
    private Handler handler = new Handler();

    public static IMWebSocketClient getInstance() {
        return ourInstance;
    }

    private IMWebSocketClient() {
    }

    /**
     * When b is true every pending callback is failed, otherwise only those at least expireTime
     * old. Each is removed and then answered with code 301. Keys are collected first so the map is
     * not changed while it is being iterated.
     */
    synchronized void handleTimeOutMessage(boolean b){

        if(callbackMap.size() == 0){
            return;
        }

        List<Integer> timeoutList = new ArrayList<>();

        for (Integer msgBase : callbackMap.keySet()) {
            IMMessageCallbackWrapper wrapper =  callbackMap.get(msgBase);
            if(b || System.currentTimeMillis() - wrapper.getTimestamp() >= expireTime){
                timeoutList.add(msgBase);
            }
        }
        for (Integer i : timeoutList) {
            IMMessageCallbackWrapper wrapper = callbackMap.remove(i);
            if(wrapper == null){
                continue;
            }
            IMWebSocketClient.IMMessageCallback callback = wrapper.getCallback();
            IMResponseMessage respMessage = new IMResponseMessage();
            // The failure reply carries the original message id, so the callback can tell which
            // request timed out.
            respMessage.setMsgBaseId(i);
            respMessage.setRespCode(301);
            // The callback runs while the lock on this instance is held.
            callback.onResp(respMessage);
        }

    }

    public boolean hasSendingMessage(){

        if(webSocketWrapper == null){
            return false;
        }
        return webSocketWrapper.hasSendingMessage();
    }

    /**
     * Reports Closed before the first connect and after disConnect, since both leave the wrapper
     * null.
     */
    public IMConnectionState getState(){
        if(webSocketWrapper == null){
            return IMConnectionState.Closed;
        }
        return webSocketWrapper.getState();
    }

    /**
     * Any network change tears the connection down, which fails every pending callback with 301. A
     * new connect follows unless there is no network.
     */
    public void onNetworkChanged(NetworkState state){
        disConnect();
        if(state != NetworkState.NETWORK_NONE){
            connect();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns false without a URL. Otherwise it reuses the existing wrapper, and it cancels any
     * earlier timer so only one sweep and heartbeat timer runs. The first run is immediate (delay
     * 0).
     */
    boolean connect() {

        if(url == null){
            return false;
        }

        if(webSocketWrapper == null){
            webSocketWrapper = new IMWebSocketWrapper();
        }
        webSocketWrapper.setURL(url);
        webSocketWrapper.setDelegate(this);


        if(timer != null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs on its own thread; posting moves the sweep and the heartbeat send
                // onto the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleTimeOutMessage(false);
                        IMHeartBeat beat = new IMHeartBeat();

                        // Sent with no callback, so nothing is registered. If the socket is not
                        // open, sendMessage itself tries to connect.
                        sendMessage(beat);

                    }
                });
            }
        },0, 60*1000);


        return webSocketWrapper.connect();

    }

    boolean disConnect(){

        // Pending callbacks are failed before the socket is dropped, so none is left waiting for a
        // reply that can no longer arrive. Always returns true.
        handleTimeOutMessage(true);

        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(webSocketWrapper == null){
            return true;
        }
        webSocketWrapper.disConnect();
        webSocketWrapper = null;
        return true;
    }



    void setDelegate(IMWebSocketClientDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Sends the raw text "ping" with a fresh global id, and only while the socket is Open.
     */
    void sendHeartBeat() {
        if(webSocketWrapper == null || webSocketWrapper.getState() != IMConnectionState.Open){
            if(webSocketWrapper != null && webSocketWrapper.getState() == IMConnectionState.Connecting){

            }
            return;
        }
        webSocketWrapper.sendText("ping",IMMessage.getGlobalMsgId());
    }


    public void sendMessage(IMMessageBase messageBase){
        sendMessage(messageBase, null);
    }

    /**
     * When the socket is not Open, the callback gets code 2 at once and nothing is sent or queued.
     * A reconnect then starts unless one is already Connecting. A null message gets 500. Otherwise
     * the JSON is built as {name: json} from the request name. With protocol wrapping it becomes
     * {"C2S_Common": {"Msg": {name: json}, "ServerType": ...}}, where ServerType appears only when
     * it is set.
     */
    public void sendMessage(IMMessageBase messageBase, IMMessageCallback callback) {
        LogUtils.e("websocketclient--->send message");
        if(webSocketWrapper == null || webSocketWrapper.getState() != IMConnectionState.Open){
            LogUtils.e("websocketclient--->websocket not connected");
            if(callback != null){
                IMResponseMessage responseMessage = new IMResponseMessage();
                responseMessage.setRespCode(2);
                callback.onResp(responseMessage);
            }

            if(getState() != IMConnectionState.Connecting){
                connect();
            }
        }
        else {
            if (messageBase == null){
                LogUtils.e("websocketclient--->message is null");
                if (callback != null){
                    IMResponseMessage responseMessage = new IMResponseMessage();
                    responseMessage.setRespCode(500);
                    callback.onResp(responseMessage);
                }
                return;
            }
            //快速获取对象的数据格式，转换为json
            JSONObject jsonObject = null;
            try {
                jsonObject = messageBase.toJSON();
                if (IMSessionManager.getInstance().getToken() != null) {
                    jsonObject.put("token", IMSessionManager.getInstance().getToken());
                }

                JSONObject result = null;
                //获取请求的方法属性
                String requestName = IMMessageBase.requestNameForRequest(messageBase);

                if (requestName != null) {
                    result = new JSONObject();
                    result.put(requestName, jsonObject);
                    jsonObject = result;
                    if(messageBase.needProtocolWrap())
                    {
                        JSONObject common = new JSONObject();
                        common.put("Msg", result);
                        if (messageBase.getServerType() != null)
                        {
                            common.put("ServerType", messageBase.getServerType());
                        }

                        JSONObject wrapObj = new JSONObject();
                        wrapObj.put("C2S_Common", common);

                        result = wrapObj;
                    }
                }
                // With no request name, result is still null here, so the message is answered with
                // 500 below and not sent.
                jsonObject = result;
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e("websocketclient--->message is not valid");
            }

            if (jsonObject == null) {
                if (callback != null) {
                    IMResponseMessage responseMessage = new IMResponseMessage();
                    responseMessage.setRespCode(500);
                    callback.onResp(responseMessage);
                }
                return;
            }
            String sendData = jsonObject.toString();
            LogUtils.e("imwebsocketclient--->send data:" + sendData);

            // Registered before the text is handed to the wrapper. A second message with the same
            // id replaces the earlier entry, and the earlier callback is then never called.
            if (callback != null) {
                synchronized (this) {
                    IMMessageCallbackWrapper wrapper = new IMMessageCallbackWrapper(callback, messageBase, System.currentTimeMillis());
                    callbackMap.put(new Integer(messageBase.getMsgBaseId()), wrapper);
                }
            }

            webSocketWrapper.sendText(sendData, messageBase.getMsgBaseId());
        }
    }

    /**
     * Only the first key of the top-level object is read. It picks the class name, and its value
     * is the message body. The class is created with newInstance, so it needs an accessible
     * no-argument constructor.
     */
    private void handleData(final JSONObject jsonObject) throws JSONException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = jsonObject.keys();
                String key = null;
                if(iterator.hasNext()){
                    key = iterator.next().toString();
                }
                if(key == null){
                    return;
                }
                String className = IMMessageBase.responseClassNameForResponseName(key);
                if(className == null){
                    return;
                }
                // Any decoding or reflection error is printed and the frame is dropped. A request
                // whose reply fails here keeps its callback until the timeout sweep answers it
                // with 301.
                try {
                    JSONObject body = jsonObject.getJSONObject(key);
                    IMMessageBase message = ((IMMessageBase) Class.forName(className).newInstance());
                    message.initFromJSON(body);
                    LogUtils.e("IMWebsocketClient----->begin dispatch message:" + message.getClass().toString());

                    if (message instanceof IMResponseMessage) {
                        IMResponseMessage resp = (IMResponseMessage) message;
                        LogUtils.e("IMWebsocketClient----->form message response");
                        synchronized (IMWebSocketClient.this) {
                            LogUtils.e("IMWebsocketClient----->begin searching callback map");
                            // Removing the entry after reading it means a duplicate reply with the
                            // same id finds no callback.
                            IMMessageCallbackWrapper callback2 = callbackMap.get(resp.getMsgBaseId());
                            callbackMap.remove(resp.getMsgBaseId());
                            if (callback2 != null) {
                                LogUtils.e("IMWebsocketClient----->find callback and fire it");
                                if (callback2.getCallback() != null) {
                                    callback2.getCallback().onResp(resp);
                                }
                            }
                            LogUtils.e("IMWebsocketClient----->finish dispatching message");
                        }

                        // The delegate gets every response, whether or not a callback matched it.
                        if (delegate != null) {
                            delegate.didReceiveResponse(resp);
                        }


                    } else if (message instanceof IMMessage){

                        LogUtils.e("IMWebsocketClient----->form message");
                        IMMessage msg = (IMMessage)message;
                        // Marked as received before the delegate sees it.
                        msg.setDirect(IMMessage.Direct.RECEIVE);

                        if (delegate != null) {
                            delegate.didReceiveMessage(msg);
                        }

                    }else if (message instanceof IMNotifyMessage){

                        if (delegate != null) {
                            delegate.didReceiveNotify((IMNotifyMessage) message);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void didConnectionStateChanged(final IMConnectionState state) {
        // The state change is reposted so the delegate is always called on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.didConnectionStateChanged(state);
                }
            }
        });

    }

    @Override
    public void didFailedWithError(final IMConnectionError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (delegate != null) {
                    delegate.didFailWithError(error);
                }

            }
        });

    }

    @Override
    public void didReceiveMessageSendResult(int msgBaseId, boolean send) {

    }

    @Override
    public void didReceiveData(byte[] data, boolean isText) {
        // Decoded with the platform default charset. A frame that is not a JSON object throws, and
        // only the log line records it.
        String str = new String(data);
        LogUtils.e("IMWebsocketClient---->receive data:" + str);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
            handleData(jsonObject);
        } catch (JSONException e) {
            LogUtils.e("异常--->" + e.toString());
        }
    }

    public interface IMMessageCallback {
        void onResp(IMResponseMessage respMessage);
    }

    private class IMMessageCallbackWrapper {

        private IMMessageCallback callback;

        private IMMessageBase message;

        /**
         * Send time in milliseconds, compared with expireTime by the sweep.
         */
        private long timestamp;

        public IMMessageCallbackWrapper(IMMessageCallback callback, IMMessageBase message, long timestamp) {
            this.callback = callback;
            this.message = message;
            this.timestamp = timestamp;
        }

        public IMMessageCallback getCallback() {
            return callback;
        }

        public IMMessageBase getMessage() {
            return message;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * handleData and the two state and error relays call these only from runnables posted to the
     * handler, so they run on the handler's thread.
     */
    public interface IMWebSocketClientDelegate {

        void didReceiveResponse(IMResponseMessage responseMessage);

        void didReceiveMessage(IMMessage msg);

        void didReceiveNotify(IMNotifyMessage notifyMessage);

        void didConnectionStateChanged(IMConnectionState state);

        void didFailWithError(IMConnectionError error);
    }
}
