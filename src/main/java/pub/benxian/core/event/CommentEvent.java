package pub.benxian.core.event;

/**
 * A comment typed in the input screen; commentId is set only for a reply.
 */
public class CommentEvent {

    private boolean isPublic;
    private String content;
    private String commentId;

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}
