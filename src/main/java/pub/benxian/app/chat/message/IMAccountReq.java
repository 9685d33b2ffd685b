/*
 * Adds the account to the JSON built by IMRequestMessage.toJSON, so the parent's fields are put
 * first and "Account" after them.
 */
package pub.benxian.app.chat.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request about one account, sent under the key "Account".
 */
public class IMAccountReq extends IMRequestMessage {
    private String account;

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = super.toJSON();
        // With org.json, putting a null value removes the key, so an unset account leaves no
        // "Account" entry.
        jsonObject.put("Account", account);
        return jsonObject;
    }
}
