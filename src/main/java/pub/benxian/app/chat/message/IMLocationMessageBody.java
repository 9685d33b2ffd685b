/*
 * Carries a location message's latitude, longitude and address, and converts them to and from the
 * JSON object that the IMMessageBody base builds. toJSON adds three keys to the base's object, and
 * initFromJSON reads the same three keys back.
 */
package pub.benxian.app.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location body: latitude, longitude and the address text.
 */
public class IMLocationMessageBody extends IMMessageBody {
    private double latitude;
    private double longitude;
    private String address;

    public IMLocationMessageBody() {
    }

    public IMLocationMessageBody(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    @Override
    public IMMessage.Type getType() {
        return IMMessage.Type.LOCATION;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        jsonObject.put("address", address);
        return jsonObject;
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) throws JSONException {
        // getDouble throws JSONException when latitude or longitude is absent or not a number. A
        // missing address becomes an empty string through optString, and a null address was left
        // out by toJSON, because org.json drops a put of null.
        latitude = jsonObject.getDouble("latitude");
        longitude = jsonObject.getDouble("longitude");
        address = jsonObject.optString("address");
    }
}
