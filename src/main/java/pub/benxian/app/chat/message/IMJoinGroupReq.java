/*
 * Group join request that adds the group type to the parent request's JSON.
 */
package pub.benxian.app.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加群消息
 */
public class IMJoinGroupReq extends IMGroupOperationReq
{
    /**
     * 加入的群的类型
     */
    int groupType;
    public void setGroupType(int groupType)
    {
        this.groupType = groupType;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = super.toJSON();
        // Key is "GroupType" with a capital G; it is 0 when setGroupType was never called.
        jsonObject.put("GroupType",groupType);
        return jsonObject;
    }
}
