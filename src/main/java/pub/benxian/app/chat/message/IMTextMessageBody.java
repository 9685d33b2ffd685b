package pub.benxian.app.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain text body, stored under the JSON key "msg".
 */
public class IMTextMessageBody  extends IMMessageBody implements IMJSONCodable{
    private String text;

    /**
     * Same value as getText.
     */
    public String getMessage(){
        return text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public IMTextMessageBody(){}

    public IMTextMessageBody(String text)
    {
        this.text = text;
    }

    @Override
    public IMMessage.Type getType() {
        return IMMessage.Type.TXT;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("msg",text);
        return jsonObject;
    }

    /**
     * Throws JSONException when "msg" is absent.
     */
    @Override
    public void initFromJSON(JSONObject jsonObject) throws JSONException {
        text = jsonObject.getString("msg");
    }
}
