/*
 * Holds a chat group's ID, name, owner, description, member count, block and public flags and
 * subject, read through getters. toString gives a display label.
 */
package pub.benxian.app.chat.message;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 群组的基类
 */
public class IMGroup
{
    //群组id
    private String groupId;
    //群名称
    private String groupName;
    //群主
    private String owner;
    //群描述
    private String description;
    //群成员总数
    private int affiliationsCount;
    //是否屏蔽群消息
    private boolean isMsgBlocked;
    //是否公共群
    private boolean isPublic;
    private String groupSubject;

    public String getGroupId()
    {
        return groupId;
    }

    /**
     * 群名称
     */
    public String getGroupName()
    {
        return groupName;
    }

    public boolean isPublic()
    {
        return isPublic;
    }


    Bitmap getGroupAvator( ) {
        // TODO: not supported yet
        new Exception("group avator not supported yet").printStackTrace();
        return null;
    }

    /**
     * 判断群组是否已被屏蔽
     *
     * @return 该群组是否已被屏蔽
     */
    public boolean isMsgBlocked() {
        return isMsgBlocked;
    }

    /**
     * 群组所有者
     */
    public String getOwner() {
        return owner;
    }

    /**
     * 群组主题
     *
     * @return 群组的主题
     */
    public String groupSubject() {
        return groupSubject;
    }
    /**
     * 群描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 获取群组成员总数
     *
     * @return 群组成员总数
     */
    public int getAffiliationsCount() {
        return affiliationsCount;
    }

    /**
     * Returns true for every group, whatever its fields hold.
     */
    public boolean isAllowInvites() {
        return true;
    }

    /**
     * Also a constant true that reads no field.
     */
    public boolean isMembersOnly() {
        return true;
    }

    public void setStyle(int i) {

    }

    @Override
    public String toString() {

        // Falls back to the ID only when the name is null: with name null and ID "g1" the result
        // is "g1", while an empty name is returned as the empty string.
        String name = getGroupName();

        if (name == null) {
            return getGroupId();
        } else {
            return name;
        }
    }

    void copyGroup(IMGroup group) {

    }

    public List<String> getMembers() {
        return null;
    }
}
