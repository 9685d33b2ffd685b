/*
 * Holds an unread count with the latest commenter's name and text. The count has to be parsed
 * before use: Integer.parseInt("3") gives 3, while a null or empty count throws
 * NumberFormatException.
 */
package pub.benxian.app.bean;

import pub.benxian.app.base.bean.BaseBean;

/**
 * The latest unread comment on my posts; unReadNum is a numeric string.
 */
public class UnReadBean extends BaseBean {

    private String unReadNum;
    private String nickName;
    private String content;

    public String getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
