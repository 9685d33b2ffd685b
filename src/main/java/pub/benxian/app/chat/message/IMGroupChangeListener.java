package pub.benxian.app.chat.message;

/**
 * 群聊变化监听器
 */
public interface IMGroupChangeListener
{

    /**
     * 群组加入邀请被接受
     *
     * @param groupId 群组ID
     * @param invitee 目标用户
     * @param inviter 邀请方
     */
    void onInvitationAccpted(String groupId, String invitee, String inviter);
    /**
     * 群组加入邀请被拒绝
     *
     * @param groupId 群组ID
     * @param invitee 目标用户
     * @param inviter 邀请方
     */
    void onInvitationDeclined(String groupId, String invitee, String inviter);
    /**
     * 用户被踢出群组
     *
     * @param groupId 群组ID
     * @param groupName 群组名称
     */
    void onUserRemoved(String groupId, String groupName);
    /**
     * 收到加入群组的邀请
     *
     * @param groupId 群组ID
     * @param groupName 群组名称
     * @param inviter 邀请方
     * @param reason  邀请原因
     */
    void onInvitationReceived(String groupId, String groupName, String inviter, String reason);
    /**
     * 收到加入申请
     *
     * @param groupId     群组ID
     * @param groupName 群组名称
     * @param applyer   申请方
     * @param reason    申请原因
     */
    void onApplicationReceived(String groupId, String groupName, String applyer, String reason);
    /**
     * 群加入申请被接受
     *
     * @param groupId 群组ID
     * @param applicant 目标用户
     * @param accepter  操作用户
     */
    void onApplicationAccept(String groupId, String applicant, String accepter);
    /**
     * 群加入申请被拒绝
     *
     * @param groupId  群组ID
     * @param applicant  申请的用户
     * @param decliner  拒绝的用户
     * @param reason  拒绝原因
     */
    void onApplicationDeclined(String groupId, String applicant, String decliner, String reason);
    /**
     * 群组被解散
     *
     * @param groupId 群组ID
     * @param groupName  群组名称
     */
    void onGroupDestroy(String groupId, String groupName);
    /**
     * 收到自动接受群组邀请, 一般出现在接受群组邀请设置为自动后
     *
     * @param groupId 群组ID
     * @param inviter 邀请的用户
     * @param inviteMessage 邀请信息
     */
    void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage);
}
