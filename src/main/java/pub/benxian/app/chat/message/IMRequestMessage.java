/*
 * Holds an outgoing request: a RequestType plus a JSON object of named parameters that is created
 * on first use. Callers fill the parameters through the typed putParam overloads. Each overload
 * goes through getRequestParams, so the first put creates the object and later puts add to it.
 */
package pub.benxian.app.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

public class IMRequestMessage extends IMMessageBase implements IMJSONCodable{
    private RequestType requestType;
    private JSONObject requestParams;



    public RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    /**
     * Never returns null. It creates an empty object on the first call and returns that same
     * object afterwards, so callers may also put into it directly.
     */
    public JSONObject getRequestParams() {
        if (requestParams == null){
            requestParams = new JSONObject();
        }
        return requestParams;
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) throws JSONException {

    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return super.toJSON();
    }

    /**
     * A JSONException from put is printed and swallowed, so the value is just not stored. Putting
     * a key that is already present replaces the earlier value.
     */
    public void putParam(String key, boolean value) {

        try {
            getRequestParams().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putParam(String key, int value) {
        try {
            getRequestParams().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * org.json rejects NaN and infinite doubles with a JSONException, so such a value is silently
     * dropped here.
     */
    public void putParam(String key, double value) {
        try {
            getRequestParams().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putParam(String key, long value) {
        try {
            getRequestParams().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putParam(String key, String value) {
        try {
            getRequestParams().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public enum RequestType {
        None,
        LOGIN,
        LOGOUT,
        REGISTER,
        JOIN_GROUP,
        HEART_BEAT,
        BLOCK_USER,
        BIND_DEVICE_TOKEN,
        BLOCK_USER_LIST,
        IGNORE_PUSH,
        JOIN_CHATROOM,
    }

}
