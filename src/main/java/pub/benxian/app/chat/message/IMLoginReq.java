/*
 * Adds the password to the JSON that IMAccountReq builds, under the capitalised key "Password". If
 * setPassword was not called first, the key is absent, since org.json drops a put of null.
 */
package pub.benxian.app.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆请求: the account and its password; answered by IMLoginRsp.
 */
public class IMLoginReq extends IMAccountReq {
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        jsonObject.put("Password", password);
        return jsonObject;
    }
}
