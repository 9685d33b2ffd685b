/*
 * Describes a message attachment file: its local location, its server location, its size, an
 * optional secret and its download state. The local location comes from a stored path string or,
 * failing that, the File given to a constructor. Server locations are built lazily: a relative URL
 * is generated once through IMDataStorage and cached, and the full URL is the asset base with that
 * relative URL appended. toJSON and initFromJSON exchange the relative URL, size and secret with
 * the JSON form, while the Parcelable methods carry the five plain fields between Android
 * components.
 */
package pub.benxian.app.chat.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件类型的body
 */

public class IMFileMessageBody extends IMMessageBody implements Parcelable
{
    /**
     * Null until set; downloadStatus() reports a null value as PENDING.
     */
    protected IMDownloadStatus downloadStatus;
    protected long fileLength;
    protected String fileLocalPath;
    protected String remoteUrl;
    protected String secret;
    protected String remoteRelativeUrl;
    /**
     * Set only by the File and String constructors; getLocalUrl uses its absolute path when
     * fileLocalPath is null.
     */
    protected File file;

    protected IMFileMessageBody(Parcel in)
    {
        super(in);
        // Reads secret, remoteUrl, remoteRelativeUrl, fileLocalPath and fileLength in the same
        // order that writeToParcel writes them, so reordering one side without the other puts
        // values into the wrong fields.
        secret = in.readString();
        remoteUrl = in.readString();
        remoteRelativeUrl = in.readString();
        fileLocalPath = in.readString();
        fileLength = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(secret);
        dest.writeString(remoteUrl);
        dest.writeString(remoteRelativeUrl);
        dest.writeString(fileLocalPath);
        dest.writeLong(fileLength);
    }

    @Override
    public int describeContents()
    {
        // Zero means none of the written values is a file descriptor.
        return 0;
    }

    /**
     * Android's Parcelable contract needs this public static field to rebuild instances from a
     * Parcel.
     */
    public static final Creator<IMFileMessageBody> CREATOR = new Creator<IMFileMessageBody>()
    {
        @Override
        public IMFileMessageBody createFromParcel(Parcel in)
        {
            return new IMFileMessageBody(in);
        }

        @Override
        public IMFileMessageBody[] newArray(int size)
        {
            return new IMFileMessageBody[size];
        }
    };

    public IMFileMessageBody()
    {
        super();
    }

    public IMFileMessageBody(File file)
    {
        this.file = file;
    }

    public IMFileMessageBody(String path)
    {
        // new File(null) throws NullPointerException, so the path must be non-null.
        this.file = new File(path);
    }

    /**
     * 获取文件的大小
     */
    public long getFileLength()
    {
        return fileLength;
    }

    public void setFileLength(long fileLength)
    {
        this.fileLength = fileLength;
    }

    /**
     * 获取附件的下载状态
     *
     * @return 附件的下载状态
     */
    public IMDownloadStatus downloadStatus()
    {
        // Lazy default, so setDownloadStatus(null) also makes the next read return PENDING.
        if (downloadStatus == null) {
            downloadStatus = IMDownloadStatus.PENDING;
        }
        return downloadStatus;
    }
    public void setDownloadStatus(IMDownloadStatus downloadStatus)
    {
        this.downloadStatus = downloadStatus;
    }


    /**
     * 获取文件的本地路径
     */
    public String getLocalUrl()
    {
        String path = null;
         // The stored path wins over the File: with fileLocalPath "/a.jpg" and a file at "/b.jpg"
         // the result is "/a.jpg"; with neither set the result is null.
         if(fileLocalPath!=null){
             path = fileLocalPath;
         }else{
             if(file!=null){
                 path = file.getAbsolutePath();
             }else{
                 return null;
             }
         }
        return path;
    }

    /**
     * 获取文件的secret
     */
    public String getSecret()
    {
        return secret;
    }

    public void setSecret(String secret)
    {
        this.secret = secret;
    }

    /**
     * 获取文件在服务器上的相对路径
     *
     * @return 文件在服务器上的相对路径
     */
    public String getRemoteRelativeUrl()
    {
        // Generated on first read and kept in the field, so later calls and toJSON return the same
        // relative URL.
        if(remoteRelativeUrl==null){
            remoteRelativeUrl = IMDataStorage.getInstance().generateRemoteRelativeURL();
        }
        return remoteRelativeUrl;
    }

    public void setRemoteRelativeUrl(String remoteRelativeUrl)
    {
        this.remoteRelativeUrl = remoteRelativeUrl;
    }

    /**
     * 获取文件在服务器上的完整路径
     *
     * @return 文件在服务器上的完整路径
     */
    public String getRemoteUrl()
    {
        if(remoteUrl==null){
            // Plain concatenation with no separator added. Once cached, a later
            // setRemoteRelativeUrl does not change this value unless setRemoteUrl(null) clears it
            // first.
            remoteUrl = IMDataStorage.assetBaseURL+getRemoteRelativeUrl();
        }
        return remoteUrl;
    }
    public void setRemoteUrl(String remoteUrl)
    {
        this.remoteUrl = remoteUrl;
    }

    /**
     * 获取文件的本地路径
     *
     * @return 文件的本地路径
     */
    public String getLocalPath()
    {
        return  fileLocalPath;
    }

    /**
     * Package-private writer for the same field that the public getLocalPath and getLocalUrl read.
     */
    void setFileLocalPath(String url)
    {
        fileLocalPath = url;
    }

    String getFileLocalPath()
    {
        return fileLocalPath;
    }

    @Override
    public IMMessage.Type getType()
    {
        return IMMessage.Type.FILE;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = super.toJSON();
        // Going through the getter means serializing a body that has no relative URL yet generates
        // one and stores it in this object.
        jsonObject.put("url", getRemoteRelativeUrl());
        //如果有加密，则需要加入加密的secret
        if(getSecret()!=null){
            jsonObject.put("secret",getSecret());
        }
        return jsonObject;
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) throws JSONException
    {
        super.initFromJSON(jsonObject);
        // getString throws JSONException when "url" is absent, so that key is required, while
        // "filesize" and "secret" are optional and leave the fields unchanged when missing.
        setRemoteRelativeUrl(jsonObject.getString("url"));
        if(jsonObject.has("filesize")){
            setFileLength(jsonObject.getLong("filesize"));
        }
        //如果有加密，则读取加密的secret
        if(jsonObject.has("secret")){
            setSecret(jsonObject.getString("secret"));
        }
    }

    /**
     * 消息附件的下载状态
     */
    public enum IMDownloadStatus
    {
        DOWNLOADING,//下载中
        SUCCEED,//下载成功
        FAILED,//下载失败
        PENDING//准备下载
    }
}
