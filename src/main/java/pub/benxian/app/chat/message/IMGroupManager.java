package pub.benxian.app.chat.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.benxian.app.chat.utils.IMLog;

/**
 * 群组管理器
 *
 */
public class IMGroupManager
{
    private static String TAG = "group";
    List<IMGroupChangeListener> groupChangeListeners;
    IMClient mClient;

    IMGroupManager(IMClient client)
    {
        mClient = client;
        // The synchronized list makes single add, remove and contains calls atomic. Iterating it
        // still needs synchronized(groupChangeListeners), as Collections.synchronizedList
        // requires.
        groupChangeListeners = Collections.synchronizedList(new ArrayList<IMGroupChangeListener>());
    }

    /**
     * Synchronized on the manager instance, as are the server-loading methods, so these calls run
     * one at a time per manager.
     */
    public synchronized void loadAllGroups() {
		// TODO: load all groups from db to memory
	}

	synchronized List<IMGroup> getGroupsFromServer() {
		// TODO: get groups from server
		return null;
	}

	/**
	 * 线程阻塞方法
	 * 从服务器加载当前用户所加入的所有群
	 * @return IMGroup 的list
	 */
	public synchronized List<IMGroup> getJoinedGroupsFromServer() {
        // Blocks the calling thread. Re-entering the synchronized getGroupsFromServer on the same
        // instance does not deadlock, because Java monitors are reentrant.
        return getGroupsFromServer();
	}

    /**
     * 解除屏蔽群组消息（只有群主才可以禁止其他人发送消息到群里）
     * @param groupId 要撤销屏蔽的群组ID
     */
    public void unblockGroupMessage(String groupId)
    {
        IMLog.d(TAG, "try to unblock group msg:"+groupId);
    }

    /**
     * 获取群组中被禁言的用户列表（只有群主才可以操作）
     * @param groupId 需要获取黑名单的群组id
     * @return 群组中被禁言的用户列表
     */
    public List<String> getBlockedUsers( String groupId )
    {
        IMLog.d(TAG, "get blocked users for group:"+groupId);
        // Returns null, not an empty list; callers must null-check.
        return null;
    }

    /**
     * 添加群聊监听器
     * @param listener
     */
    public void addGroupChangeListener(IMGroupChangeListener listener){
        // listener.getClass() throws NullPointerException for a null listener before the list is
        // touched.
        IMLog.d(TAG, "add group change listener:"+listener.getClass().getName());
        // contains and add are two separate locked calls. Two threads adding an equal listener at
        // once can both pass the check and register a duplicate.
        if(!groupChangeListeners.contains(listener)){
            groupChangeListeners.add(listener);
        }
    }

    /**
     * 移除群聊监听器
     * @param listener
     */
    public void removeGroupChangeListener(IMGroupChangeListener listener){
        IMLog.d(TAG, "remove group change listener:"+listener.getClass().getName());
        // Removing a listener that is not registered does nothing.
        groupChangeListeners.remove(listener);
    }

    /**
     * 退出群聊
     * @param groupId
     */
    public void leaveGroup(String groupId)
    {

    }
    /**
     * 异步方法
     * 同#leaveGroup
     * @param groupId
     * @param callBack  成功或失败的回调
     */
    public void asyncLeaveGroup(final String groupId , IMCallBack callBack)
    {

    }

    /**
     * 加入群聊
     * @param groupId
     */
    public void joinGroup(String groupId)
    {

    }
    /**
     * 异步方法
     * 同#joinGroup
     * @param groupId 要加入的群id
     * @param callBack  成功或失败的回调
     */
    public void asyncJoinGroup(final String groupId, IMCallBack callBack)
    {

    }
    /**
     * 从服务器端获取公共群
     * @param pageSize  单页返回的个数
     * @param cursor    用来获取下一页的游标
     * @return IMCursorResult
     */
    public IMCursorResult< IMGroup > getPublicGroupsFromServer(int pageSize, String cursor)
    {
        // Returns null; callers must null-check before reading a cursor result.
        return null;
    }

    /**
     * 异步方法
     * 同#getPublicGroupsFromServer
     * @param pageSize  单页返回的个数
     * @param cursor    用来获取下一页的游标
     * @param callBack  成功或失败的回调
     */
    public void asyncGetPublicGroupsFromServer(int pageSize, String cursor, IMValueCallBack<IMCursorResult<IMGroup>> callBack)
    {

    }


    void onLogout()
    {

    }


	/**
	 * 从本地内存获取所有群聊
	 * @return all groups
     */
	public List<IMGroup> getAllGroups()
	{
		// Returns null, not an empty list; callers must null-check.
		return null;
	}

    /**
     * 获取群聊
     * @param groupId 群id
     * @return 如果存在则返回群对象，否则返回null
     */
    public IMGroup getGroup( String groupId)
    {
        // Returns null for every id, so callers must treat null as "not found".
        return null;
    }

    /**
     * 根据ID从服务器获取群聊
     * @param groupId
     */
    public IMGroup getGroupFromServer( String groupId )
    {
        return null;
    }

    /**
     * 异步方法
     * 同#getGroupFromServer( String groupId )
     * @param groupId // 群聊的id
     * @param callBack  成功或失败的回调
     */
    public void asyncGetGroupFromServer(final String groupId ,IMValueCallBack<IMGroup> callBack)
    {
    }
    /**
     * 群主修改群黑名单
     * @param groupId 需要设置黑名单群组的id
     * @param username 需要设置黑名单的群成员的用户名
     */
    public void blockUser(String groupId, String username)
    {
    }

    /**
     * 群主解除黑名单
     * @param groupId 需要设置黑名单群组的id
     * @param username 需要设置黑名单的群成员的用户名
     */
    public void unblockUser(String groupId, String username)
    {
    }

    /**
     * 创建一个群
     * @param groupName 群聊的名字
     * @param description 群聊简介
     * @param allMembers 群聊成员
     * @param reason 邀请成员加入的reason
     * @param option 群类型选项，各种群类型见GroupStyle
     * @return  创建好的group
     */
    public IMGroup createGroup(String groupName, String description, String[] allMembers, String reason, IMGroupOptions option)
    {
        return null;
    }
    /**
     * 异步方法
     * 同#createGroup
     * @param groupName 群聊的名字
     * @param description 群聊简介
     * @param allMembers 群聊成员
     * @param reason 邀请成员加入的reason
     * @param option 群类型选项，各种群类型见GroupStyle
     * @param callBack  成功或失败的回调
     */
    public void asyncCreateGroup(String groupName, String description, String[] allMembers, String reason, IMGroupOptions option, final IMValueCallBack<IMGroup> callBack )
    {
    }

    /**
     * 内部创建群组
     * @param maxUsers 群成员上限
     * @param groupId 群的id
     * @param groupName 群的名字
     * @param newmembers 群成员
     * @param style 群类型
     * @param reason 加群原因
     */
    private IMGroup createGroup(int maxUsers,String groupId,String groupName,String[] newmembers,int style,String reason)
    {
        return null;
    }
	
	/**
	 * 增加群聊成员
	 * @param groupId 群的id
	 * @param newmembers 要增加的成员
	 */
	public void addUsersToGroup( String groupId, String[] newmembers )
	{
		
	}
    /**
     * 异步方法
     * 同#addUsersToGroup
     * @param groupId // 群聊的id
     * @param newmembers 要增加的成员
     * @param callBack  成功或失败的回调
     */
    public void asyncAddUsersToGroup(final String groupId, final String[] newmembers, IMCallBack callBack)
    {
    }
	/**
	 * 邀请成员加入群
	 * @param groupId 群的id
	 * @param newmembers 要增加的成员
	 * @param reason 加群原因，会传送给被邀请人
	 */
	public void inviteUser( String groupId, String[] newmembers, String reason )
	{

	}

    /**
     * 异步方法
     * @param groupId // 群聊的id
     * @param newmembers 要增加的成员
     * @param reason    要给被邀请人捎带的邀请原因
     * @param callBack  成功或失败的回调
     */
    public void asyncInviteUser(String groupId, String[] newmembers, String reason, IMCallBack callBack)
    {

    }
	/**
	 * 删除群成员，只有群主才有此功能
	 * @param groupId 群的id
	 * @param username 要删除的成员
	 */
	public void removeUserFromGroup( String groupId, String username )
	{

	}

    /**
     * 异步方法
     * @param groupId // 群聊的id
     * @param username  要删除的成员名字
     * @param callBack  成功或失败的回调
     */
    public void asyncRemoveUserFromGroup(String groupId, String username, IMCallBack callBack)
    {
    }
	
	/**
	 * 同意加入群的邀请
	 * @param groupId 群的id
	 * @param inviter 群的邀请者
	 * @return 返回参数相应的群
	 */
	public IMGroup acceptInvitation( String groupId, String inviter )
	{
		return null;
	}

    /**
     * 异步方法
     * 同#acceptInvitation(String groupId, String inviter)
     * @param groupId 群的id
     * @param inviter 群的邀请者
     * @param callBack  成功或失败的回调
     */
    public void asyncAcceptInvitation(String groupId, String inviter, IMValueCallBack<IMGroup> callBack)
    {
    }

	/**
	 * 拒绝加入群的邀请。
	 * 
	 * @param groupId
	 * @param inviter
	 * @param reason
	 */
	public void declineInvitation( String groupId, String inviter, String reason ){
        // TODO: implement declineInvitation
    }
    /**
     * 异步方法
     * 同#declineInvitation( String groupId, String inviter, String reason )
     * @param groupId 群的id
     * @param inviter 群的邀请者
     * @param callBack  成功或失败的回调
     */
    public void asyncDeclineInvitation(String groupId, String inviter, String reason, IMCallBack callBack)
    {
    }
	/**
	 * 主动加入群(公开群)
	 * 
	 * @param groupId
	 * @param reason
	 * 			申请原因
	 */
	public void applyJoinToGroup( String groupId, String reason )
    {
        // TODO: implement applyJoinToGroup
    }

    /**
     * 异步方法
     * 同#applyJoinToGroup( String groupId, String reason )
     * @param groupId 群的id
     * @param reason  申请原因
     * @param callBack  成功或失败的回调
     */
    public void asyncApplyJoinToGroup(String groupId, String reason, IMCallBack callBack)
    {
    }
	/**
	 * 同意用户加入群聊
	 * 
	 * @param groupId
	 * @param username
	 */
	public void acceptApplication( String groupId, String username )
    {
        // TODO: acceptApplication
    }
    /**
     * 异步方法
     * @param groupId 群的id
     * @param username 申请者名称
     * @param callBack  成功或失败的回调
     */
    public void asyncAcceptApplication(String groupId, String username, IMCallBack callBack)
    {
    }
    /**
     * 不同意用户加入群聊
     * 
     * @param groupId
     * @param username
     * @param reason
     */
    public void declineApplication( String groupId, String username, String reason )
    {
        // TODO: implement declineApplication
    }
    /**
     * 异步方法
     * 同#declineApplication( String groupId, String username, String reason )
     * @param groupId 群的id
     * @param username 申请者名称
     * @param reason  拒绝原因
     * @param callBack  成功或失败的回调
     */
    public void asyncDeclineApplication(String groupId, String username, String reason, IMCallBack callBack)
    {
    }
	/**
	 * 销毁群成，只有群主才有此功能
	 * @param groupId 群id
	 */
	public void destroyGroup( String groupId )
    {
        // TODO: implement destroyGroup
    }
    /**
     * 异步方法
     * 同#destroyGroup( String groupId )
     * @param groupId 群的id
     * @param callBack  成功或失败的回调
     */
    public void asyncDestroyGroup(String groupId, IMCallBack callBack)
    {
    }
    public void blockGroupMessage(String groupId)
    {

    }
	/**
	 * 异步方法
     * 同#blockGroupMessage(String groupId)
	 * @param groupId 需要设置黑名单群组的id
	 * @param callBack  成功或失败的回调
	 */
	public void asyncBlockGroupMessage( final String groupId , IMCallBack callBack )
	{

	}
    /**
     * 异步方法
     * 同#unblockGroupMessage(String groupId)
     * @param groupId 需要设置黑名单群组的id
     * @param callBack  成功或失败的回调
     */
    public void asyncUnblockGroupMessage( final String groupId , IMCallBack callBack )
    {

    }
    /**
     * 异步方法
     * 同#blockUser(String groupId, String username)
     * @param groupId 需要设置黑名单群组的id
     * @param username 需要设置黑名单的群成员的用户名
     * @param callBack  成功或失败的回调
     */
    public void asyncBlockUser(String groupId, String username, IMCallBack callBack)
    {
    }
    /**
     * 异步方法
     * 同#unblockUser(String groupId, String username)
     * @param groupId 需要设置黑名单群组的id
     * @param username 需要设置黑名单的群成员的用户名
     * @param callBack  成功或失败的回调
     */
    public void asyncUnblockUser(String groupId, String username, IMCallBack callBack)
    {
    }
    /**
     * 异步方法
     * 同#changeGroupName( String groupId, String newname )
     * @param groupId 需要修改名字群地id
     * @param newname 群新的名字
     * @param callBack  成功或失败的回调
     */
    public void asyncChangeGroupName(final String groupId , final String newname, IMCallBack callBack)
    {
    }
    /**
     * 异步方法
     * 同#getBlockedUsers(String groupId)
     * @param groupId 需要获取黑名单群组的id
     * @param callBack  成功或失败的回调
     */
    public void asyncGetBlockedUsers(final String groupId , final IMValueCallBack<List<String>> callBack)
    {
    }
    /**
     * 异步方法
     * 同#getGroupsFromServer()
     * @param callBack  成功或失败的回调
     */
    void asyncGetGroupsFromServer(IMValueCallBack<List<IMGroup>> callBack)
    {
    }
    /**
     * 异步方法
     * 同#getJoinedGroupsFromServer()
     * @param callBack  成功或失败的回调
     */
    public void asyncGetJoinedGroupsFromServer(IMValueCallBack<List<IMGroup>> callBack)
    {
    }
    /**
     * @param groupId 群的id
     * @param newname 群新的名字
     */
    public void changeGroupName( String groupId, String newname )
    {
    }
    /**
     * 群选项
     */
    public static class IMGroupOptions{
        /**
         * Defaults: at most 200 members, and a private group where only the owner may invite.
         */
        public int maxUsers = 200;
        public IMGroupStyle style = IMGroupStyle.IMGroupStylePrivateOnlyOwnerInvite; // 群的类型
    }
    public enum IMGroupStyle{
        /**
         * private group, member can't invite other
         */
        IMGroupStylePrivateOnlyOwnerInvite,
        /**
         * private group, member can invite
         */
        IMGroupStylePrivateMemberCanInvite,
        /**
         * public group, join group need approval
         */
        IMGroupStylePublicJoinNeedApproval,
        /**
         * public group, join group do not need approval
         */
        IMGroupStylePublicOpenJoin
    }
    /**
     * 设置自动同意所有的进群邀请
     * @param value //是否自动接受邀请
     */
    public void setAutoAcceptInvitation(boolean value)
    {
    }
}
