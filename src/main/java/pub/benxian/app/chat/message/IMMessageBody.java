/*
 * Base body for messages: it reports TXT unless a subclass overrides getType, writes only that
 * type ordinal to JSON and to a Parcel, and parses nothing.
 */
package pub.benxian.app.chat.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageBody implements IMJSONCodable, Parcelable {

  public IMMessageBody() {

  }


  public IMMessage.Type getType() {
    return IMMessage.Type.TXT;
  }


  @Override
  public JSONObject toJSON() throws JSONException {
    JSONObject result = new JSONObject();
    result.put("type", getType().ordinal());
    return result;
  }

  @Override
  public void initFromJSON(JSONObject obj) throws JSONException {

  }

  //parcelable
  protected IMMessageBody(Parcel in) {
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(getType().ordinal());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<IMMessageBody> CREATOR = new Creator<IMMessageBody>() {
    @Override
    public IMMessageBody createFromParcel(Parcel in) {
      // Skips the type int written by writeToParcel, so the constructor starts reading after it.
      in.readInt();
      return new IMMessageBody(in);
    }

    @Override
    public IMMessageBody[] newArray(int size) {
      return new IMMessageBody[size];
    }
  };
}
