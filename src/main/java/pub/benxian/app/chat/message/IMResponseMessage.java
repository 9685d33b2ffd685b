/*
 * Represents a server reply decoded from JSON. initFromJSON reads the protocol id into the base
 * message id, then the response code, then an optional params object. The typed getters each read
 * one value from those params. Every getter returns 0 or null instead of throwing when there are
 * no params, the key is absent, or the value cannot be converted.
 */
package pub.benxian.app.chat.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMResponseMessage extends IMMessageBase implements IMJSONCodable{
    private int respCode;
    private JSONObject responseParams;

    public int getRespCode() {
        return respCode;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

    public static IMResponseMessage responseForMessage(IMMessageBase messageBase){
        IMResponseMessage responseMessage = new IMResponseMessage();
        return responseMessage;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return null;
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) throws JSONException {
        // A missing ProtocolId or RespCode throws to the caller. The id is set first, so a failure
        // on RespCode leaves the id already assigned.
        setMsgBaseId(jsonObject.getInt("ProtocolId"));
        respCode = jsonObject.getInt("RespCode");
        // params is optional. If it is present but not an object, the exception is swallowed and
        // responseParams keeps its previous value, which is null on a new instance.
        if (jsonObject.has("params")) {
            try {
                responseParams = jsonObject.getJSONObject("params");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing key and a stored 0 both give 0, so callers cannot tell them apart.
     */
    public int getIntParam(String key) {
        if (responseParams == null) {
            return 0;
        }
        try {
            return responseParams.getInt(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    public double getDoubleParam(String key) {
        if (responseParams == null) {
            return 0;
        }
        try {
            return responseParams.getDouble(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Android's org.json getString turns a non-string value into its text, so a number comes back
     * as a string rather than null.
     */
    public String getStringParam(String key) {
        if (responseParams == null) {
            return null;
        }
        try {
            return responseParams.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject getJSONObjectParam(String key) {
        if (responseParams == null) {
            return null;
        }
        try {
            return responseParams.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONArray getJSONArrayParam(String key) {
        if (responseParams == null) {
            return null;
        }
        try {
            return responseParams.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }


}
