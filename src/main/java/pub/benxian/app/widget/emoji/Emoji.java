package pub.benxian.app.widget.emoji;

/**
 * One emoji: its picture (a drawable resource id) and the text token that stands for it.
 */
public class Emoji {

    private int imageUri;
    private String content;

    public int getImageUri() {
        return imageUri;
    }

    public void setImageUri(int imageUri) {
        this.imageUri = imageUri;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
