/*
 * Login response that also reads an optional session token from the JSON.
 */
package pub.benxian.app.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆应答
 */
public class IMLoginRsp extends IMResponseMessage
{

    private String token;
    @Override
    public String getToken()
    {
        return token;
    }
    @Override
    public void initFromJSON(JSONObject root) throws JSONException
    {
        super.initFromJSON(root);
        // When "Token" is absent, the token keeps its current value, which is null on a fresh
        // object.
        if(root.has("Token")){
            token = root.getString("Token");
        }
    }
}
