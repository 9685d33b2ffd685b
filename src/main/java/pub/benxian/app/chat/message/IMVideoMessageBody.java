/*
 * Describes a video attachment. The parent class handles the file and the thumbnail; this class
 * adds a duration. The duration is written into the parent's JSON as "duration" and read back only
 * when that key is present.
 */
package pub.benxian.app.chat.message;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class IMVideoMessageBody extends IMFileThumbnailMessageBody {
    private int duration;

    public IMVideoMessageBody(){}

    public IMVideoMessageBody(File file, File thumbnailFile){
        super(file, thumbnailFile);
    }

    /**
     * fileLength is an inherited field, set here directly from size.
     */
    public IMVideoMessageBody(File file, File thumbnailFile, int duration, long size){
        super(file, thumbnailFile);
        this.duration = duration;
        this.fileLength = size;
    }

    @Override
    public String getRemoteRelativeUrl() {
        // The URL is generated once, with an "mp4" extension, by the IMDataStorage singleton. It
        // is then cached in the field, so later calls return the same value.
        if (this.remoteRelativeUrl == null){
            this.remoteRelativeUrl = IMDataStorage.getInstance().generateRemoteRelativeURL("mp4");
        }
        return remoteRelativeUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public IMMessage.Type getType() {
        return IMMessage.Type.VIDEO;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("duration",getDuration());
        return jsonObject;
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) throws JSONException {
        super.initFromJSON(jsonObject);
        // An absent key leaves the current duration, which is 0 on a new instance.
        if(jsonObject.has("duration")){
            setDuration(jsonObject.getInt("duration"));
        }
    }
}
