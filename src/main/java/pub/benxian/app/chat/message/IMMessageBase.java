/*
 * Supplies the protocol envelope shared by requests and messages. A process-wide counter hands out
 * ProtocolId values, toJSON emits Token, AppId and ProtocolId, and two static maps translate
 * between class names and protocol names. Subclasses add their own fields in toJSON and
 * initFromJSON, and they may override needProtocolWrap, which defaults to true.
 */
package pub.benxian.app.chat.message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageBase implements IMJSONCodable{
    private static int globalMsgId;
    static String __appId;
    private int msgBaseId;
    private String token;
    //request message type -> class name
    private static Map<String, String> requestMap = new HashMap<String, String>();
    //response name -> response class name
    private static Map<String, String> responseMap = new HashMap<String, String>();
    public static void registerApp(String anId) {
        __appId = anId;
    }

    /**
     * Zero marks an unassigned id: the first call takes the next counter value and caches it, so
     * ids start at 1.
     */
    public int getMsgBaseId() {
        if (msgBaseId == 0) {
            msgBaseId = ++globalMsgId;
        }
        return msgBaseId;
    }

    /**
     * Uses up a counter value without attaching it to a message, so later messages skip that
     * value.
     */
    public static int getGlobalMsgId() {
        return ++globalMsgId;
    }

    protected void setMsgBaseId(int aMsgId) {
        msgBaseId = aMsgId;
    }

    void setToken(String aToken) {
        token = aToken;
    }
    /**
     * Fetched from the session manager on first use and cached; while the session token is null,
     * each call asks again.
     */
    String getToken() {
        if (token == null)
            token = IMSessionManager.getInstance().getToken();
        return token;
    }

    @Override
    public void initFromJSON(JSONObject obj) throws JSONException {
    }

    @Override
    public JSONObject toJSON() throws JSONException{
        JSONObject result = new JSONObject();
        if (getToken() != null)
            result.put("Token", getToken());
        if (__appId != null)
            result.put("AppId", __appId);
        result.put("ProtocolId", getMsgBaseId());
        return result;
    }

    /**
     * Should be override by sub class to wrap the request before sent
     * and unwrap the response from server
     * @return boolean
     */
    public boolean needProtocolWrap() {
        return true;
    }

    public String getServerType() {
        return "";
    }

    /**
     * get the request name for request message, eg login
     * @param request
     * @return
     */
    public static String requestNameForRequest(IMMessageBase request) {
        // An explicit mapping wins. Otherwise the simple class name with every "IM" removed is
        // used, so pub.benxian.app.chat.message.IMQuitGroupReq becomes "QuitGroupReq".
        String className = request.getClass().getName();
        if (requestMap.containsKey(className)) {
            return requestMap.get(className);
        }
        String[] nameComponents = className.split("\\.");
        if (nameComponents.length == 0) {
            return null;
        }
        String requestName = nameComponents[nameComponents.length-1].replace("IM", "");
        return requestName;
    }

    public static void setRequestNameForRequestClassName(String requestClassName, String requestName) {
        requestMap.put(requestClassName, requestName);
    }

    /**
     * Unmapped names resolve to an IM-prefixed class in this package, so "LoginResp" gives
     * "pub.benxian.app.chat.message.IMLoginResp".
     */
    public static String responseClassNameForResponseName(String responseName) {
        if (responseMap.containsKey(responseName)) {
            return responseMap.get(responseName);
        }
        String response = "pub.benxian.app.chat.message.IM"+responseName;
        return response;
    }

    public static void setResponseClassNameForResponseName(String responseName, String classname) {
        responseMap.put(responseName, classname);
    }
}
