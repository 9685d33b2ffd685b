/*
 * Carries the text of a chat message and reports its type as TXT. The text moves to and from JSON
 * under the key "msg", and to and from an Android Parcel. In the Parcel, the base class writes its
 * data first and the text follows. The reading side must consume the data in that same order.
 */
package pub.benxian.app.chat.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class IMTextMessageBody  extends IMMessageBody implements IMJSONCodable{
    private String text;

    /**
     * Returns the same field as getText.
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

    /**
     * Reads the base class data first and the text last, mirroring writeToParcel. By this point
     * the caller must already have consumed the leading type int.
     */
    protected IMTextMessageBody(Parcel in)
    {
        super(in);
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
    }

    /**
     * Reads the type that the base writes first, then the text.
     */
    public static final Creator<IMTextMessageBody> CREATOR = new Creator<IMTextMessageBody>() {
        @Override
        public IMTextMessageBody createFromParcel(Parcel in) {
            in.readInt();
            return new IMTextMessageBody(in);
        }

        @Override
        public IMTextMessageBody[] newArray(int size) {
            return new IMTextMessageBody[size];
        }
    };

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

    @Override
    public void initFromJSON(JSONObject jsonObject) throws JSONException {
        // "msg" is required; getString throws a JSONException when the key is absent.
        text = jsonObject.getString("msg");
    }
}
