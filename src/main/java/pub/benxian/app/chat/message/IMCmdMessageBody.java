/*
 * A command-type message body whose only payload is an action string, read from and written to the
 * JSON form handled by IMMessageBody.
 */
package pub.benxian.app.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

public class IMCmdMessageBody extends IMMessageBody {
    private String action;

    public IMCmdMessageBody() {}

    public IMCmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    public IMMessage.Type getType() {
        return IMMessage.Type.CMD;
    }

    public String action() {
        return this.action;
    }

    @Override
    public void initFromJSON(JSONObject json) throws JSONException {
        super.initFromJSON(json);

        // A missing action key becomes "" rather than null, so a body parsed without an action
        // writes back an empty action.
        if (json.has("action")) {
            this.action = json.getString("action");
        } else {
            this.action = "";
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject dict = super.toJSON();

        // Only a null action, possible after the no-argument constructor, is left out of the JSON.
        if (action != null) {
            dict.put("action", action);
        }

        return dict;
    }
}
