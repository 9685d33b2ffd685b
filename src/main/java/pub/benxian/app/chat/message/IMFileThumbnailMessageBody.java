/*
 * Extends a file message body with a thumbnail: the thumbnail's own download state, server
 * location, secret and local path, plus the pixel sizes of both the original and the thumbnail.
 * Thumbnail URLs follow the parent's lazy scheme, generating a relative URL through IMDataStorage
 * once and prefixing the asset base for the full URL. toJSON and initFromJSON first let the parent
 * handle its keys, then add or read the thumbnail URL, the optional thumbnail secret and the
 * nested size and thumbnailSize objects.
 */
package pub.benxian.app.chat.message;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带缩略图的文件消息体
 */
public class IMFileThumbnailMessageBody extends IMFileMessageBody
{
    /**
     * Null until set; thumbnailDownloadStatus() reports a null value as PENDING.
     */
    protected IMDownloadStatus thumbnailDownloadStatus;
    /**
     * These four sizes start at 0 and, in this class, are assigned only by initFromJSON.
     */
    protected int thumbnailSizeWidth;
    protected int thumbnailSizeHeight;
    protected int sizeWidth;
    protected int sizeHeight;
    protected String thumbnailRelativeUrl;
    protected String thumbnailUrl;
    protected String thumbnailSecret;
    protected String thumbnailFilePath;
    /**
     * Set only by the two-argument constructor; thumbnailLocalPath reads thumbnailFilePath
     * instead.
     */
    protected File thumbnailFile;

    public IMFileThumbnailMessageBody()
    {
        super();
    }

    public IMFileThumbnailMessageBody(File file)
    {
        super(file);
    }

    public IMFileThumbnailMessageBody(File file,File thumbnailFile)
    {
        super(file);
        this.thumbnailFile = thumbnailFile;
    }

    public void setThumbnailDownloadStatus(IMDownloadStatus thumbnailDownloadStatus)
    {
        this.thumbnailDownloadStatus = thumbnailDownloadStatus;
    }
    /**
     * 获取缩略图的下载状态
     *
     * @return 缩略图的下载状态
     */
    public IMDownloadStatus thumbnailDownloadStatus()
    {
        if (thumbnailDownloadStatus == null) {
            thumbnailDownloadStatus = IMDownloadStatus.PENDING;
        }
        return thumbnailDownloadStatus;
    }
    /**
     * 获取缩略图本地路径
     *
     * @return 缩略图的存储路径
     */
    public String thumbnailLocalPath()
    {
        // Returns null until setThumbnailFilePath is called, even when a thumbnail File was passed
        // to the constructor.
        return thumbnailFilePath;
    }

    /**
     * 获取缩略图在服务器上的相对路径
     *
     * @return 缩略图在服务器上的相对路径
     */
    public String getThumbnailRelativeUrl()
    {
        if(thumbnailRelativeUrl==null){
            // Generated once and cached, so toJSON and getThumbnailUrl agree on the same value.
            thumbnailRelativeUrl = IMDataStorage.getInstance().generateRemoteRelativeURL();
        }
        return thumbnailRelativeUrl;
    }

    public void setThumbnailRelativeUrl(String relativeUrl)
    {
        this.thumbnailRelativeUrl = relativeUrl;
    }
    /**
     * 获取缩略图在服务器上的路径
     *
     * @return 缩略图在服务器上的路径
     */
    public String getThumbnailUrl()
    {
        if(thumbnailUrl==null){
            // Base plus relative URL with no separator; the cached result ignores later
            // relative-URL changes until setThumbnailUrl(null) clears it.
            thumbnailUrl = IMDataStorage.assetBaseURL+getThumbnailRelativeUrl();
        }
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setThumbnailFilePath(String filePath)
    {
        this.thumbnailFilePath = filePath;
    }

    String getThumbnailFilePath()
    {
        return thumbnailFilePath;
    }

    /**
     * 缩略图的secret，如果没有加密则为null
     *
     * @return 缩略图的secret
     */
    public String getThumbnailSecret()
    {
        return thumbnailSecret;
    }
    public void setThumbnailSecret(String secret)
    {
        this.thumbnailSecret = secret;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = super.toJSON();
        // Calling the getter here generates and stores a thumbnail relative URL if none exists
        // yet.
        jsonObject.put("thumbnailURL", getThumbnailRelativeUrl());
        if(getThumbnailSecret()!=null){
            jsonObject.put("thumbnailSecret", getThumbnailSecret());
        }

        //附件原始尺寸数据
        JSONObject sizeObject = new JSONObject();
        // Both size objects are always written; a fresh body produces {"width":0,"height":0} for
        // each.
        sizeObject.put("width",sizeWidth);
        sizeObject.put("height",sizeHeight);
        jsonObject.put("size",sizeObject);

        //附件缩略图的尺寸数据
        JSONObject thumbnailObject = new JSONObject();
        thumbnailObject.put("width",thumbnailSizeWidth);
        thumbnailObject.put("height",thumbnailSizeHeight);
        jsonObject.put("thumbnailSize",thumbnailObject);

        return jsonObject;
    }

    @Override
    public void initFromJSON(JSONObject jsonObject) throws JSONException
    {
        super.initFromJSON(jsonObject);
        // "thumbnailURL" is required, since getString throws JSONException when it is missing.
        setThumbnailRelativeUrl(jsonObject.getString("thumbnailURL"));

        if(jsonObject.has("thumbnailSecret")){
            setThumbnailSecret(jsonObject.getString("thumbnailSecret"));
        }

        //附件原始尺寸数据
        if(jsonObject.has("size")){
            // Each nested width and height is optional and a missing key keeps the current value:
            // {"size":{"width":640}} sets sizeWidth to 640 and leaves sizeHeight as it was.
            JSONObject sizeObject = jsonObject.getJSONObject("size");
            if(sizeObject.has("width")){
                sizeWidth = sizeObject.getInt("width");
            }
            if(sizeObject.has("height")){
                sizeHeight = sizeObject.getInt("height");
            }
        }

        //附件缩略图的尺寸数据
        if(jsonObject.has("thumbnailSize")){
            JSONObject thumbnailObject= jsonObject.getJSONObject("thumbnailSize");
            if(thumbnailObject.has("width")){
                thumbnailSizeWidth = thumbnailObject.getInt("width");
            }
            if(thumbnailObject.has("height")){
                thumbnailSizeHeight = thumbnailObject.getInt("height");
            }
        }
    }
}
