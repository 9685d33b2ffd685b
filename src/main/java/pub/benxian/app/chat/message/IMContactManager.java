/*
 * Keeps the user's blacklist in sync between the server, local storage and an in-memory cache.
 * Block, unblock and fetch requests go out through the shared IMWebSocketClient, and when the
 * reply's response code is 0 the change is written to IMDataStorage and mirrored in the cached
 * list. The cached list is loaded from storage on first read. saveBlackList and onLogout set it
 * back to null, so the next read reloads it. Contact listeners are kept in a synchronized list
 * with no duplicate entries, and onLogout empties that list.
 */
package pub.benxian.app.chat.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pub.benxian.app.chat.utils.IMLog;

public class IMContactManager {

    private List<String> blackLists;
    IMClient mClient;
    /**
     * Each single add, remove or contains call is synchronized on the list, but the
     * contains-then-add in setContactListener is two separate calls.
     */
    private List<IMContactListener> contactListeners = Collections.synchronizedList(new ArrayList<IMContactListener>());

    /**
     * Registers the listener only if an equal one is not already present, so registering the same
     * listener twice leaves one entry.
     */
    public void setContactListener(IMContactListener listener) {
        if (! contactListeners.contains(listener)) {
            contactListeners.add(listener);
        }
    }

    public void removeContactListener(IMContactListener listener) {
        contactListeners.remove(listener);
    }

    IMContactManager(IMClient client) {
        this.mClient = client;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    public void acceptInvitation(String userName) {

    }

    public void asyncAcceptInvitation(String userName, IMCallBack back) {

    }

    public void addContact(String userName, String reason) {

    }

    public void aysncAddContact(final String userName, final String reason, final IMCallBack back) {
    }

    /**
     * Returns as soon as the request is sent. The reply arrives later in onResp, where code 0
     * updates storage and the cache, and any other code is only logged, so the caller never learns
     * the outcome.
     */
    public void addUserToBlackList(final String account, boolean flag) {
        IMAddBlockUserReq reqMsg = new IMAddBlockUserReq();
        reqMsg.setAccount(account);
        IMWebSocketClient.getInstance().sendMessage(reqMsg, new IMWebSocketClient.IMMessageCallback() {
            @Override
            public void onResp(IMResponseMessage respMsg) {
                if (respMsg.getRespCode() == 0) {
                    _addUserToBlacklist(account);
                }else{
                    IMLog.d("contactmanager","failed to add user to blacklist:"+account);
                }
            }
        });
    }
    /**
     * Same request and success handling as addUserToBlackList, but the outcome goes to the
     * callback: onSuccess for code 0, otherwise onError with the server's code and a null message.
     * A null callback is allowed.
     */
    public void aysncAddUserToBlackList(final String account, boolean flag, final IMCallBack callback) {
        IMAddBlockUserReq reqMsg = new IMAddBlockUserReq();
        reqMsg.setAccount(account);
        IMWebSocketClient.getInstance().sendMessage(reqMsg, new IMWebSocketClient.IMMessageCallback() {
            @Override
            public void onResp(IMResponseMessage respMsg) {
                if (respMsg.getRespCode() == 0) {
                    _addUserToBlacklist(account);
                    if (callback != null)
                        callback.onSuccess();
                }else{
                    IMLog.d("contactmanager","failed to add user to blacklist:"+account);
                    if (callback != null)
                        callback.onError(respMsg.getRespCode(), null);
                }
            }
        });
    }

    public void declineInvitation(String username) {}

    public void asyncDeclineInvitation(String username, IMCallBack back) {}

    public void deleteContact(String userName) {

    }

    public void aysncDeleteContact(String userName, IMCallBack back) {
    }

    /**
     * Reverse of addUserToBlackList: on code 0 the account is dropped from storage and from the
     * cache. Failures are only logged.
     */
    public void removeUserFromBlackList(final String account) {
        IMRemoveBlockUserReq reqMsg = new IMRemoveBlockUserReq();
        reqMsg.setAccount(account);
        IMWebSocketClient.getInstance().sendMessage(reqMsg, new IMWebSocketClient.IMMessageCallback() {
            @Override
            public void onResp(IMResponseMessage respMsg) {
                if (respMsg.getRespCode() == 0) {
                    _removeUserFromBlacklist(account);
                }else{
                    IMLog.d("contactmanager","failed to add user to blacklist:"+account);
                }
            }
        });
    }

    /**
     * The result is reported through the optional callback, in the same way as
     * aysncAddUserToBlackList.
     */
    public void aysncRemoveUserFromBlackList(final String account, final IMCallBack callback) {
        IMRemoveBlockUserReq reqMsg = new IMRemoveBlockUserReq();
        reqMsg.setAccount(account);
        IMWebSocketClient.getInstance().sendMessage(reqMsg, new IMWebSocketClient.IMMessageCallback() {
            @Override
            public void onResp(IMResponseMessage respMsg) {
                if (respMsg.getRespCode() == 0) {
                    _removeUserFromBlacklist(account);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    IMLog.d("contactmanager", "failed to add user to blacklist:" + account);
                    if (callback != null)
                        callback.onError(respMsg.getRespCode(), null);
                }
            }
        });
    }

    public List<String> getAllContactsFromServer() {
        return null;
    }

    public void aysncGetAllContactsFromServer(IMValueCallBack<List<String>> back) {

    }

    List<String> getContactsFromServer(IMError errMsg) {
        return null;
    }

    List<String> getContactsFromDB(IMError errMsg) {
        return null;
    }


    /**
     * Writes to storage first and then to the cached list, which getBlackListUsernames loads from
     * storage if it is not yet loaded.
     */
    void _addUserToBlacklist(String user) {
        IMDataStorage.getInstance().addUserToBlackList(user);
        getBlackListUsernames().add(user);
    }

    void _removeUserFromBlacklist(String user) {
        IMDataStorage.getInstance().removeUserFromBlackList(user);
        getBlackListUsernames().remove(user);
    }

    /**
     * Loaded from storage once and then cached until saveBlackList or onLogout resets it to null.
     */
    public List<String> getBlackListUsernames() {
        // Lazy load: the first call after construction, saveBlackList or onLogout reads the whole
        // list from storage.
        if (blackLists == null) {
            blackLists = IMDataStorage.getInstance().blackUserList();
        }
        return blackLists;
    }

    /**
     * Fetches the full blacklist from the server and replaces nothing locally. The ids are added
     * to storage through saveBlackList and then handed to the callback.
     */
    public void asyncGetBlackListFromServer(final IMValueCallBack<List<String>> callback) {
        IMBlockUserListReq reqMsg = new IMBlockUserListReq();
        IMWebSocketClient.getInstance().sendMessage(reqMsg, new IMWebSocketClient.IMMessageCallback() {
            @Override
            public void onResp(IMResponseMessage respMsg) {
                if (respMsg.getRespCode() == 0) {
                    List<String> blackList = new ArrayList<>();
                    try {
                        // The "blacklist" param is read as an array of strings. If it is missing,
                        // the result is an empty list, which is still saved and reported as
                        // success.
                        JSONArray list = respMsg.getJSONArrayParam("blacklist");
                        if (list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                String block_user_id = list.getString(i);
                                blackList.add(block_user_id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Besides storing the ids, this sets the cache to null, so the next
                    // getBlackListUsernames call reloads from storage.
                    saveBlackList(blackList);
                    if (callback != null) {
                        callback.onSuccess(blackList);
                    }
                }else{
                    if (callback != null) {
                        callback.onError(respMsg.getRespCode(), null);
                    }
                }
            }

        });
    }

    /**
     * Returns null if the client has never logged in. Otherwise it starts the server fetch with no
     * callback and at once returns the current cached list, which does not yet include the
     * server's reply.
     */
    public List<String> getBlackListFromServer() {
        if (!IMClient.getInstance().isLoggedInBefore()) {
            return null;
        } else {
            asyncGetBlackListFromServer(null);
        }
        return getBlackListUsernames();
    }

    /**
     * Only adds ids to storage. Ids already stored but absent from blackList remain. Nulling the
     * cache makes the next read pick up the new rows.
     */
    public void saveBlackList(List<String> blackList) {
        for(String block_user_id : blackList){
            IMDataStorage.getInstance().addUserToBlackList(block_user_id);
        }
        blackLists = null;
    }

    /**
     * Runs saveBlackList on the IMClient executor and then posts onSuccess to the main queue. This
     * path never calls onError.
     */
    public void asyncSaveBlackList(final List<String> blackList, final IMCallBack callback) {
        IMClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveBlackList(blackList);
                IMClient.getInstance().executeOnMainQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops every listener and the cached list, so a later read reloads from storage.
     */
    void onLogout() {
        contactListeners.clear();
        blackLists = null;
    }
}
