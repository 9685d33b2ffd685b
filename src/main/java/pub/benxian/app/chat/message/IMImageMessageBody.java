/*
 * Image message body that reuses all file and thumbnail handling from its parent and reports the
 * IMAGE type. It adds float thumbnail dimensions and a flag for sending the original image.
 */
package pub.benxian.app.chat.message;

import java.io.File;

public class IMImageMessageBody extends IMFileThumbnailMessageBody
{
    public IMImageMessageBody()
    {
        super();
    }

    /**
     * @param file          原图文件
     * @param thumbnailFile 缩略图文件
     */
    public IMImageMessageBody(File file, File thumbnailFile)
    {
        super(file, thumbnailFile);
    }
    /**
     * @param localPathParam 原图
     * @param thumbPathParam 缩略图
     * @param width          缩略图宽度
     * @param height         缩略图高度
     */
    public IMImageMessageBody(File localPathParam, File thumbPathParam, float width, float height)
    {
        super(localPathParam,thumbPathParam);
        // These float fields are separate from the inherited int thumbnailSizeWidth and
        // thumbnailSizeHeight, so the inherited toJSON does not write them.
        thumbnailWidth = width;
        thumbnailHeight = height;
    }


    private float thumbnailWidth;
    private float thumbnailHeight;


    /**
     * Only stored and returned here; the inherited toJSON does not include it.
     */
    private boolean isSendOriginalImage;

    public void setSendOriginalImage(boolean isSendOriginalImage)
    {
        this.isSendOriginalImage = isSendOriginalImage;
    }

    public boolean isSendOriginalImage()
    {
        return isSendOriginalImage;
    }

    @Override
    public IMMessage.Type getType()
    {
        return IMMessage.Type.IMAGE;
    }
}
