/*
 * Defines the absolute request URLs for the app's server endpoints. Each URL is built by
 * concatenating a path under /v1 onto one host string, which is read once from the app
 * configuration under the key "API_HOST". Every value is fixed when the class is first
 * initialized, so the configuration must already hold that key before any constant here is first
 * read, and later changes to it are never seen. Constants ending in "=" or "/" are prefixes that a
 * caller completes with a query value or a path segment; the others are already complete URLs.
 */
package pub.benxian.app.net;

import pub.benxian.core.app.BenXian;

/**
 * Declares only static final String fields and no methods, so its only work is its static
 * initialization.
 */
public class HttpConstants {
	/**
	 * This value comes from a run-time lookup rather than a constant expression, so none of these
	 * fields is a compile-time constant and none is inlined into callers. The first read of any
	 * field triggers class initialization, which calls BenXian.getConfigurations(). The cast
	 * throws ClassCastException, surfacing as ExceptionInInitializerError, if the stored value is
	 * not a String. If the lookup yields null, concatenation gives URLs such as
	 * "null/v1/common/dicts". This field must stay above every field that uses it, because Java
	 * rejects a simple-name forward reference in a static initializer.
	 */
	public static final String ROOT_URL = (String) BenXian.getConfigurations()
			.get("API_HOST");

	/** 获取字典数据*/
	public static final String DICTS = ROOT_URL + "/v1/common/dicts";
	/** 发送手机验证码 */
	public static final String SMS_CODE = ROOT_URL + "/v1/common/sms/code";
	/** 手机+验证码登录 */
	public static final String LOGIN_MOBILE = ROOT_URL + "/v1/user/login/mobile";
	/** 获取授权参数 */
	public static final String THIRD_CODE = ROOT_URL + "/v1/user/login/third/code";
    /**获取token和openId*/
	public static final String THIRD_GRANT = ROOT_URL + "/v1/user/login/third/grant";
	/** 第三方绑定手机号 */
	public static final String BINDING_MOBILE = ROOT_URL + "/v1/user/login/third/binding/mobile";
    /**第三方登录*/
	public static final String LOGIN_THIRD = ROOT_URL + "/v1/user/login/third";
	/**帐号异常投诉*/
	public static final String ACCOUNT_COMPLAIN = ROOT_URL + "/v1/common/account/complain";
	/**帐号异常投诉解冻*/
	public static final String THAW =ROOT_URL + "/v1/common/account/thaw";

	/**--------------------------个人资料----------------------------------**/

	/**头像  图片上传*/
	public static final String UPLOAD = ROOT_URL + "/v1/user/album/upload";
	/**移除图片*/
	public static final String REMOVE = ROOT_URL + "/v1/user/album/remove";
	/**上传头像图片*/
	public static final String UPLOAD_HEADIMG = ROOT_URL + "/v1/user/head/upload";
	/**设置基本信息*/
	public static final String BASEINFO =ROOT_URL + "/v1/user/base";
	/**保存基本信息*/
	public static final String SAVEBASEINFO = ROOT_URL + "/v1/user/base/save";
	/**密友圈--个人资料*/
	public static final String GETALBUM = ROOT_URL + "/v1/user/album/list";
	/**获取注册信息*/
	public static final String REGINFO = ROOT_URL + "/v1/user/reg";
	/**保存注册信息*/
	public static final String SAVEREG = ROOT_URL + "/v1/user/reg/save";
	/**搜索条件*/
	public static final String SEARCHFRIEND = ROOT_URL + "/v1/user/search/friend";
	/**保存搜索条件*/
	public static final String SAVESEARCH = ROOT_URL + "/v1/user/search/friend/save";
	/**四项个人介绍*/
	public static final String GETINTRODUCE = ROOT_URL + "/v1/user/introduce";
	/**保存四项个人介绍*/
	public static final String SAVEINTRODUCE = ROOT_URL + "/v1/user/introduce/save";
	/**-----------------------------扫一扫---------------------------------**/

	/**获取二维码*/
	public static final String GETQRCODE = ROOT_URL + "/v1/camera/qrcode";
	/**扫一扫添加好友*/
	public static final String SCANQRCODE = ROOT_URL + "/v1/camera/qrcode/scan";

	/**--------------------------人脉广场----------------------------------**/

	/**banner*/
	public static final String BANNER = ROOT_URL + "/v1/home/banner";

	/** 密友圈关注列表*/
	public static final String FOLLOWLIST = ROOT_URL + "/v1/user/concern/list/1";

	/** ----------我的-----------*/

	/** 获取我的会员门槛+会员状态*/
	public static final String GETMEMEMBER = ROOT_URL + "/v1/my/member";
	/**获取我的资料*/
	public static final String USER_DETAIL = ROOT_URL + "/v1/user/detail";
	/** 获取会员列表*/
	public static final String GETMEMBERLIST = ROOT_URL + "/v1/my/member/list";
	/** 获取选定的会员金额价格*/
	public static final String MEMBERPRICE = ROOT_URL + "/v1/my/member/price";
	/** 积分开通会员金额*/
	public static final String MEMBERINTEGRAL = ROOT_URL + "/v1/my/member/integral/price";
	/** 积分不足提示*/
	public static final String INTEGRALTOAST = ROOT_URL + "/v1/my/member/integral/condition";
	/** 积分兑换会员*/
	public static final String CONVERTMEMBER = ROOT_URL + "/v1/my/member/integral/convert";
	/** 钱包*/
	public static final String GETWEALTHCASH = ROOT_URL + "/v1/my/wealth/cash";
	/**优惠券*/
	public static final String COUPON = ROOT_URL + "/v1/my/member/coupon";
	/**是否设置支付密码*/
	public static final String ISSETPWD = ROOT_URL + "/v1/my/wealth/password/isSet";
	/**购买会员获取价格*/
	public static final String ORDERPRICE = ROOT_URL + "/v1/my/member/submit/order/price";
	/**购买会员-支付*/
	public static final String PAY = ROOT_URL + "/v1/my/member/order/pay";

	/**--------------------------加好友  ----------------------------------*/
	/**最热好友列表*/
	public static final String HOTLIST = ROOT_URL +"/v1/home/popular";
	/**附近的人列表*/
	public static final String NEARLIST = ROOT_URL + "/v1/home/near";
	/**密友圈列表-加关注*/
	public static final String ADDFOLLOW = ROOT_URL +"/v1/user/concern/add";
	/**密友圈列表-取消关注*/
	public static final String CANCELFOLLOW = ROOT_URL + "/v1/user/concern/cancel";
	/**设置钱包密码*/
	public static final String SETPASSWORD = ROOT_URL + "/v1/my/wealth/password/set";
	/**退出账号*/
	public static final String OUT =ROOT_URL +"/v1/user/login/out";
	/**获取隐私设置默认值*/
	public static final String GETSECRET =ROOT_URL + "/v1/my/set/secret";
	/**保存隐私设置*/
	public static final String SAVESECRET =ROOT_URL +"/v1/my/set/secret/save";
	/**获取消息设置默认值*/
	public static final String GETNOTIFY =ROOT_URL + "/v1/my/set/notify";
	/**保存消息设置*/
	public static final String SAVENOTIFY =ROOT_URL +"/v1/my/set/notify/save";
	/**提交建议*/
	public static final String SUGGEST =ROOT_URL +"/v1/my/set/suggest";
	/**充值*/
	public static final String RECHARGE =ROOT_URL +"/v1/my/wealth/recharge";
	/**提现*/
	public static final String EXTRACT =ROOT_URL +"/v1/my/wealth/withdrawal";

	/**--------------------------溜溜-动态  ----------------------------------*/
	/** 获取礼物兑换列表*/
	public static final String GIFTLIST =ROOT_URL +"/v1/gift/list";
	/**礼物兑换*/
	public static final String CONVERT = ROOT_URL +"/v1/gift/convert";
	/**私聊搜索*/
	public static final String HOME_SEARCH = ROOT_URL +"/v1/home/search";
	/**获取单个礼物信息*/
	public static final String GIFT_BASE = ROOT_URL + "/v1/gift";
	/**赠送礼物*/
	public static final String GIVE_ORDER = ROOT_URL +"/v1/gift/give/order/submit";
	/**赠送礼物支付*/
	public static final String GIFT_PAY =ROOT_URL +"/v1/gift/give/order/pay";

	/**--------------------------约会  ----------------------------------*/

	/**获取初始化数据*/
	public static  final String GETTRYSTTYPES = ROOT_URL +"/v1/tryst/getTrystTypes";
	/**获取主题数据*/
	public static  final String GETTRYSTTHEME = ROOT_URL +"/v1/tryst/getTrystTypeSubjects";
	/**获取时间金额数据*/
	public static  final String GETTRYSTTIME = ROOT_URL +"/v1/tryst/getTrystSubjectDurations";
	/**获取约会好友列表*/
	public static final String GETTRYSTFRIENDS = ROOT_URL +"/v1/tryst/getTrystFriends";
	/**创建约会*/
	public static final String CREATETRYST= ROOT_URL +"/v1/tryst/createTryst";
	/**获取列表*/
	public static final String GETTRYSTLIST= ROOT_URL +"/v1/tryst/getList";
	/**创建约会详情初始化*/
	public static final String GETCREATETRYSTINFO= ROOT_URL +"/v1/tryst/getCreateTrystInfo?tid=";
	/**创建单人约会详情初始化*/
	public static final String GETCREATEONETRYSTINFO= ROOT_URL +"/v1/tryst/getSingleTrystInfo?id=";
	/**获取约会详情初始化数据*/
	public static final String GETTRYSTORDERINFO = ROOT_URL +"/v1/tryst/getTrystOrderInfo?id=";
	/**发布约会-支付*/
	public static final String RELEASEORDER = ROOT_URL +"/v1/tryst/trystReleaseOrder";
	/**发布单人约会-支付*/
	public static final String  RELEASEONEORDER = ROOT_URL +"/v1/tryst/releaseSingleOrder";
	/**约会发布支付*/
	public static final String TRYSTPAY =ROOT_URL +"/v1/tryst/thirdPay";
	/**约会数量*/
	public static final String GETTRYSTCOUNT =  ROOT_URL +"/v1/tryst/getTrystCount";
	/**约会详情*/
	public static final String GETTRYSTINFO =ROOT_URL +"/v1/tryst/getTrystInfo?id=";
	/**取消约会支付*/
	public static final String RRYSTCANCEL= ROOT_URL + "/v1/tryst/trystCancel?id=";
	/**取消被邀请人*/
	public static final String INVITEECANCEL =  ROOT_URL +"/v1/tryst/inviteeCancel?id=";
	/**被邀请确认是否赴约*/
	public static final String TRYSTACCEPT = ROOT_URL + "/v1/tryst/trystAccept?id=";
	/**被邀请修改信息*/
	public static final String MODIFYINFO = ROOT_URL +"/v1/tryst/modifyTryst";
	/**发布约会的签到*/
	public static final String TRYSTCLOCK = ROOT_URL + "/v1/tryst/trystClock";
	/**被邀请人的签到*/
	public static final String INVITEECLOCK = ROOT_URL + "/v1/tryst/inviteeClock";
	/**发送留言*/
	public static final String SENDMESSAGE = ROOT_URL + "/v1/tryst/writeDialog";
	/**发送留言带推送*/
	public static final String SEND_PUSH_MESSAGE = ROOT_URL + "/v1/tryst/writeDialogAndPush";
	/**获取留言*/
	public static final String GETMESSAGE = ROOT_URL + "/v1/tryst/getTrystDialogs?current=";
	/**获取约会签到二维码*/
	public static final String GETTRYSTQRCODE = ROOT_URL + "/v1/tryst/getTrystQRcode?inviteeId=";
	/**二维码扫描*/
	public static final String TRYSTSCAN = ROOT_URL + "/v1/tryst/trystScan";
	/**被邀请人申请终止约会*/
	public static final String STOPTRYST = ROOT_URL + "/v1/tryst/stopInviteeApply?id=";
	/**发布约会人---取消约会*/
	public static final String APPLYSTOP = ROOT_URL + "/v1/tryst/partyStopInviteeApply?id=";
	/**查看约会评论列表*/
	public static final String GETALLCOMMENT = ROOT_URL + "/v1/tryst/getAllComment";
	/**约会评论*/
	public static final String TRYSTCOMMENT = ROOT_URL + "/v1/tryst/commentTryst";
	/**约会举报*/
	public static final String REPORT = ROOT_URL + "/v1/tryst/reportTryst";
	/**查看约会评论列表*/
	public static final String GETCOMMENT = ROOT_URL + "/v1/tryst/viewTrystComment?id=";
	/**聊天约会支付页面*/
	public static final String CREATEDIALOG = ROOT_URL + "/v1/tryst/createDialogOrder?payCash=";
	/**聊天约会订单支付*/
	public static final String PAYDIALOG = ROOT_URL + "/v1/tryst/payDialogOrder";
	/**删除约会*/
	public static final String DELTRYST = ROOT_URL + "/v1/tryst/delTryst?id=";
	/**顶置我创建的约会*/
	public static final String TYRSTTOP = ROOT_URL + "/v1/tryst/topMyTryst?id=";
	/**顶置约会*/
	public static final String RETYRSTTOP = ROOT_URL + "/v1/tryst/topTryst?id=";

	/**--------------------------账单  ----------------------------------*/
	/**账单列表*/
	public static final String GETBILLLIST = ROOT_URL +"/v1/my/bill/list/";
	/**赠送礼物账单详情*/
	public static final String BILLGIFTDETAIL =ROOT_URL + "/v1/gift/give/order/detail";
	/**取消赠送礼物*/
	public static final String BILLCANCELGIFT =ROOT_URL + "/v1/gift/give/order/cannel";
	/**赠送礼物-账单-支付*/
	public static final String BILLPAYGIFT =ROOT_URL + "/v1/gift/give/order/pay";
	/**礼物兑换-账单-详情*/
	public static final String GIFTCONVERT =ROOT_URL + "/v1/gift/convert/order/detail";
	/**账单会员信息*/
	public static final String BILLMEMBERINFO =ROOT_URL + "/v1/my/member/order/detail";
	/**取消购买会员订单*/
	public static final String CANCELMEMBERORDER =ROOT_URL + "/v1/my/member/order/cannel";
	/**账单充值信息*/
	public static final String BILLRECHARGEINFO =ROOT_URL + "/v1/my/wealth/recharge/order/detail";
	/**充值-账单-支付*/
	public static final String BILLRECHARGEPAY =ROOT_URL + "/v1/my/wealth/recharge/order/pay";
	/**取消充值账单*/
	public static final String CANCELBILLRECHARGE =ROOT_URL + "/v1/my/wealth/recharge/order/cancel";
	/**提现账单详情*/
	public static final String BILLWITHDRAWALINFO =ROOT_URL + "/v1/my/wealth/withdrawal/order/detail";
	/**账单积分信息*/
	public static final String BILLINTEGRALINFO =ROOT_URL + "/v1/my/member/integral/detail";
	/**账单约会信息*/
	public static final String BILLTYRST =ROOT_URL + "/v1/tryst/trystBill?orderCode=";
	/**获取查看开通城主的信息*/
	public static final String CHECKOPENCITY = ROOT_URL + "/v1/my/member/cityer/open/condition";
	/**开通城主红包*/
	public static final String OPENCITYRED = ROOT_URL + "/v1/my/member/cityer/open";


	/**钱币流水*/
	public static final String BALANCEOBVIOUS = ROOT_URL + "/v1/my/wealth/cash/log/";
	/**礼物流水*/
	public static final String GIFTOBVIOUS = ROOT_URL + "/v1/gift/log/";

    /**检查app的版本并更新**/
	public static final String APPVERSION = ROOT_URL + "/v1/common/app/version";

	/**
	 * Ends in an open "id" parameter, so appending 42 yields ROOT_URL +
	 * "/v1/tryst/getTrystAllInfo?id=42". The value is appended exactly as given, so any escaping
	 * is up to the caller.
	 */
	public static final String getTrystAllInfo = ROOT_URL + "/v1/tryst/getTrystAllInfo?id=";
	/**
	 * Same shape as the other "?id=" prefixes: the caller's identifier completes the query string,
	 * and without it the request carries an empty id.
	 */
	public static final String trystAllCancel = ROOT_URL + "/v1/tryst/trystAllCancel?id=";
	/**
	 * Resolves to exactly the same string as TYRSTTOP, so both constants reach the same endpoint
	 * and a path change must be made in both places.
	 */
	public static final String topMyTryst = ROOT_URL + "/v1/tryst/topMyTryst?id=";
	/**
	 * Differs from DELTRYST only in the segment delMyTryst versus delTryst; both expect an
	 * appended id.
	 */
	public static final String delMyTryst = ROOT_URL + "/v1/tryst/delMyTryst?id=";
	/**
	 * A complete URL with no parameter slot, so any inputs must travel in the request itself
	 * rather than in this string.
	 */
	public static final String isTryst = ROOT_URL + "/v1/my/set/istryst";
	/**
	 * BINDACCOUNT below is this same path with "/bind" added.
	 */
	public static final String getAccount = ROOT_URL + "/v1/my/set/withdrawal/account";
	/**
	 * Extends the withdrawal account path of getAccount, so renaming that base path means editing
	 * both constants.
	 */
	public static final String BINDACCOUNT = ROOT_URL + "/v1/my/set/withdrawal/account/bind";
	/**
	 * A complete URL, unlike most tryst constants above it, which end in "?id=".
	 */
	public static final String confirmTryst = ROOT_URL + "/v1/tryst/confirmTryst";
	/**
	 * Equals BALANCEOBVIOUS followed by "remove", since that constant ends with
	 * "/v1/my/wealth/cash/log/". A value appended to BALANCEOBVIOUS, such as "1", gives
	 * ".../cash/log/1" and shares this prefix.
	 */
	public static final String DELETEDCASHLOG = ROOT_URL + "/v1/my/wealth/cash/log/remove";
	/**
	 * Likewise equals GIFTOBVIOUS followed by "remove", both resting on "/v1/gift/log/".
	 */
	public static final String DELETEDGIFTLOG = ROOT_URL + "/v1/gift/log/remove";
	/**
	 * Likewise equals GETBILLLIST followed by "remove", since GETBILLLIST ends with
	 * "/v1/my/bill/list/".
	 */
	public static final String DELETEDAILL= ROOT_URL + "/v1/my/bill/list/remove";
	/**
	 * Shares the "/v1/message/" stem with the two constants below; only this one and READMSG are
	 * complete URLs.
	 */
	public static final String GETMSGCOUNT = ROOT_URL + "/v1/message/messagebox";
	/**
	 * The trailing slash leaves room for one path segment: appending 2 gives ROOT_URL +
	 * "/v1/message/list/2".
	 */
	public static final String GETMSGLIST = ROOT_URL + "/v1/message/list/";
	public static final String READMSG = ROOT_URL + "/v1/message/read";
	public static final String SETRECOMMEND = ROOT_URL + "/v1/camera/referee";
	/**
	 * A complete URL under "/v1/home/", the stem shared by the movement and comment constants that
	 * follow.
	 */
	public static final String RELEASE = ROOT_URL + "/v1/home/publishing";
	/**
	 * Another trailing-slash prefix, completed by a path segment the caller appends.
	 */
	public static final String PERSON_MOVEMENT = ROOT_URL + "/v1/home/dynamics/list/";
	public static final String MOVEMENT_PRIASE = ROOT_URL + "/v1/home/support";
	/**
	 * Has no slot, unlike PERSON_MOVEMENT above, so any identifier has to go in the request body
	 * or parameters.
	 */
	public static final String MOVEMENT_DETAIL = ROOT_URL + "/v1/home/dynamicsdetail";
	public static final String COMMENT = ROOT_URL + "/v1/home/additionalcomments";
	/**
	 * Ends with "/v1/home/comment/list/" for an appended segment; COMMENT_DETAIL shares the
	 * "/v1/home/comment/" stem but ends with "detail" and takes no appended segment.
	 */
	public static final String COMMENT_LIST = ROOT_URL + "/v1/home/comment/list/";
	public static final String COMMENT_DETAIL = ROOT_URL + "/v1/home/comment/detail";
	public static final String COMMENT_DELETE = ROOT_URL + "/v1/home/deletecomment";
	public static final String NEARBY_MOVEMENT = ROOT_URL + "/v1/home/neardynamics";
	/**
	 * A trailing-slash prefix again: the caller's segment becomes the last path element, for
	 * example ".../querymessagelist/3".
	 */
	public static final String GET_MOVEMENT_MESSAGE = ROOT_URL + "/v1/home/querymessagelist/";
	public static final String GET_UNREAD_STATUS = ROOT_URL + "/v1/home/getnoread";
	/**
	 * The extra space before the literal is only whitespace; the value is ROOT_URL plus the path,
	 * as in every other field.
	 */
	public static final String CHANGE_MESSAGE_STATUS = ROOT_URL +  "/v1/home/changetoisread";
	public static final String REPORT_MOVEMENT = ROOT_URL + "/v1/home/tip";
	public static final String DEL_MOVEMENT = ROOT_URL + "/v1/home/deletedynamics";
	public static final String GET_INFO_STATUS = ROOT_URL + "/v1/user/judgehassetinfo";
	/**
	 * Distinct from SENDMESSAGE, which targets "/v1/tryst/writeDialog"; this one sits under
	 * "/v1/user/".
	 */
	public static final String SEND_MESSAGE =ROOT_URL + "/v1/user/sendprivateletter";
	public static final String GET_MESSAGE_LIST = ROOT_URL + "/v1/user/queryprivateletterchatforlist";
	/**
	 * A trailing-slash prefix: appending 7 gives ROOT_URL + "/v1/user/delete/7". Appending nothing
	 * leaves a URL that ends in a bare slash.
	 */
	public static final String DEL_MESSAGE = ROOT_URL  + "/v1/user/delete/";
	/**
	 * A single path for both adding and removing, so which action is meant must be carried in the
	 * request, not in this URL.
	 */
	public static final String OPERATE_BLACK = ROOT_URL + "/v1/user/addorremoveblack";
	public static final String MESSAGE_REPORT = ROOT_URL + "/v1/user/tipuser";
	/**
	 * Differs from CHECK_OTHER_BLACK_STATUS only in "my" versus "other" within the final segment;
	 * swapping the two reverses which list is checked.
	 */
	public static final String CHECK_BLACK_STATUS = ROOT_URL + "/v1/user/checkinmyblacklist";
	public static final String CHECK_OTHER_BLACK_STATUS = ROOT_URL + "/v1/user/checkinotherblacklist";
	public static final String GET_BLACK_LIST = ROOT_URL + "/v1/user/queryblacklistforlist";
	/**
	 * A complete URL, while GET_MESSAGE_LIST above uses the related segment
	 * "queryprivateletterchatforlist".
	 */
	public static final String GET_CHAT_LIST = ROOT_URL + "/v1/user/queryprivateletterforpage";
	public static final String DELET_CHAT_LIST = ROOT_URL + "/v1/user/deleteprivateletterlist";
	public static final String CHECK_NEW_MESSAGE = ROOT_URL + "/v1/user/checkhavenoreadprivateletter";
	/**
	 * The last field. Like all the rest, it is assigned once during class initialization and is
	 * never reassigned.
	 */
	public static final String CHECK_MEMBER_CHAT_STATUS = ROOT_URL + "/v1/user/checkcansendprivateletter";

}
