/*
 * Describes one local item to publish: for a video, the file path, a frame image path and the
 * pixel size; for a photo, the compressed and original paths.
 */
package pub.benxian.app.bean;

import java.io.Serializable;

import pub.benxian.app.base.bean.BaseBean;

/**
 * A local media item to publish: a video (path, first frame, size) or a compressed photo.
 */
public class ReleaseBean extends BaseBean implements Serializable {

    private String videoPath;
    private String frameAtTime;
    /**
     * Width and height stay 0 until set, so any ratio taken from them has to check for 0 first.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * The two photo paths can only be set; no getter here reads them back.
     */
    private String compressPath;
    private String originalPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getFrameAtTime() {
        return frameAtTime;
    }

    public void setFrameAtTime(String frameAtTime) {
        this.frameAtTime = frameAtTime;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
