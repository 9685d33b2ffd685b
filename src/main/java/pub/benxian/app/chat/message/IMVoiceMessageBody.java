/*
 * Describes a voice clip: a file from the parent class plus a length. The length is kept in the
 * field duration and stored in JSON under "duration". It is restored only when that key is
 * present.
 */
package pub.benxian.app.chat.message;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class IMVoiceMessageBody extends IMFileMessageBody {

    private int duration;

    public IMVoiceMessageBody() {

    }

    public IMVoiceMessageBody(File file, int duration) {
        super(file);
        this.duration = duration;
    }

    /**
     * The length accessors read and write the duration field, and in JSON it is keyed "duration".
     */
    public int getLength() {
        return duration;
    }

    public void setLength(int duration) {
        this.duration = duration;
    }

    @Override
    public IMMessage.Type getType() {
        return IMMessage.Type.VOICE;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("duration", getLength());
        return jsonObject;
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) throws JSONException {
        super.initFromJSON(jsonObject);
        if(jsonObject.has("duration")) {
            setLength(jsonObject.getInt("duration"));
        }
    }
}
