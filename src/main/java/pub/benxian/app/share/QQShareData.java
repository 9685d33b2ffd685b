package pub.benxian.app.share;

/**
 * What a QQ share sends: the app's name, an image, the link with its title and description.
 */
public class QQShareData {

    private String name;
    private String imageUrl;
    private String url;
    private String title;
    private String desc;

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
