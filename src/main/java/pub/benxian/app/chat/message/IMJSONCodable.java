package pub.benxian.app.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json编解码器
 * 实现这个接口后可以方便的支持消息的序列化和反序列化
 */
public interface IMJSONCodable
{
    /**
     * 将对象转换成json对象
     */
    JSONObject toJSON() throws JSONException;

    /**
     * 从json数据初始化对象
     * @param jsonObject
     */
    void initFromJSON(JSONObject jsonObject) throws JSONException;

}
