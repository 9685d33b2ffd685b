/*
 * Turns app-level server calls into HTTP requests sent through the core client. Each public static
 * method picks an endpoint constant from HttpConstants, builds its input as a RequestParams map, a
 * JSON string, files or a hand-built query string, and passes it to one of seven private helpers.
 * Each helper logs the URL, has CommonRequest build the request, and sends it with
 * CommonOkHttpClient along with a CommonJsonCallback that wraps the caller's DisposeDataListener.
 * The class has no fields; the saved token and location are read from BenXianPreferences at the
 * moment each call is made. isTryst chains two requests and sends the second only after the first
 * reports false.
 */
package pub.benxian.app.net;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.core.http.client.CommonOkHttpClient;
import pub.benxian.core.http.listener.DisposeDataHandle;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.CommonRequest;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.http.response.CommonJsonCallback;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * All members are static, and the class keeps no fields, so calls do not depend on one another
 * except where isTryst nests one request inside another's callback. A method that reads the token
 * picks up whatever BenXianPreferences holds at that moment, so a token saved later only affects
 * calls made after it is saved.
 */
public class RequestCenter {
    /**
     * Form-style POST helper used by most endpoints. The token is passed in rather than read here,
     * so callers choose between the saved token and null; the sign-in style calls pass null. cls
     * goes into DisposeDataHandle with the listener, and the public methods here pass null for it.
     */
    private static void postRequest(String url, RequestParams params, String token, DisposeDataListener handle,
                                    Class<?> cls) {
        // Every helper logs the full URL at error level under the tag "debug" before sending, so
        // URLs built with query strings appear here exactly as they are sent.
        LogUtils.e("debug", "url--->" + url);
        // The listener is not called here; CommonJsonCallback, built around a DisposeDataHandle
        // that holds handle and cls, is the object given to the client to report the result.
        CommonOkHttpClient.sendRequest(
                CommonRequest.creatPostRequest(url, params, token),
                new CommonJsonCallback(new DisposeDataHandle(handle, cls)));
    }

    /**
     * Same flow as postRequest, but the body is a JSON string that the caller has already
     * serialised; CommonRequest.creatPostRequest is picked by its String overload rather than the
     * RequestParams one.
     */
    private static void postJsonRequest(String url, String json, String token, DisposeDataListener handle,
                                        Class<?> cls) {
        LogUtils.e("debug", "url--->" + url);
        CommonOkHttpClient.sendRequest(
                CommonRequest.creatPostRequest(url, json, token),
                new CommonJsonCallback(new DisposeDataHandle(handle, cls)));
    }

    /**
     * Multipart POST of one file, under the form field named fileField, plus form fields, always
     * with the saved token from BenXianPreferences.
     */
    private static void postFileAndDataRequest(String url, File file, RequestParams params, String fileField,
                                               DisposeDataListener handler,
                                               Class<?> cls) {
        LogUtils.e("debug", "url--->" + url);
        CommonOkHttpClient.sendRequest(
                CommonRequest.creatPostImageRequest(url, file, params, fileField, BenXianPreferences.getToken()),
                new CommonJsonCallback(new DisposeDataHandle(handler, cls)));
    }

    /**
     * Upload helper that sends one main file, an extra file and a media type through
     * CommonRequest.creatFileRequest. Unlike postRequest it takes no token argument and reads the
     * saved token itself, so it cannot be used before a token is stored.
     */
    private static void postFileRequest(String url, File file, File extraFile, DisposeDataListener handler, MediaType mineType,
                                        Class<?> cls) {
        LogUtils.e("debug", "url--->" + url);
        CommonOkHttpClient.sendRequest(
                CommonRequest.creatFileRequest(url, file, extraFile, BenXianPreferences.getToken(), mineType),
                new CommonJsonCallback(new DisposeDataHandle(handler, cls)));
    }

    /**
     * Posts a list of files, one more single file and form fields, all under one media type, with
     * the saved token. Used for posting new content and by the chat and report methods near the
     * end, which pass null for the single file.
     */
    private static void postFileReleaseRequest(String url, List<File> files, File file, RequestParams params, DisposeDataListener dataHandleListener,
                                               MediaType mineType, Class<?> cls) {
        LogUtils.e("debug", "url--->" + url);
        CommonOkHttpClient.sendRequest(
                CommonRequest.creatPostFileRequest(url, files, file, params, BenXianPreferences.getToken(), mineType),
                new CommonJsonCallback(new DisposeDataHandle(dataHandleListener, cls)));
    }


    /**
     * GET counterpart of postRequest. params may be null or an empty RequestParams; several
     * callers instead put their query parameters straight into the url string and pass null here.
     */
    private static void getRequest(String url, RequestParams params, String token, DisposeDataListener handler,
                                   Class<?> cls) {
        LogUtils.e("debug", "url--->" + url);
        CommonOkHttpClient.sendRequest(
                CommonRequest.createGetRequest(url, params, token),
                new CommonJsonCallback(new DisposeDataHandle(handler, cls)));
    }

    /**
     * Registration upload of three files plus name and ID number, always with the saved token.
     */
    private static void postRegRequest(String url, String name, String idNumber, File
                                               frontFile, File backFile, File
                                               holdFile, DisposeDataListener handle, Class<?> cls) {
        // Registration helper: name, ID number and three files go to CommonRequest.creatRegRequest
        // as separate arguments rather than through RequestParams, with the saved token read here.
        LogUtils.e("debug", "url--->" + url);
        CommonOkHttpClient.sendRequest(
                CommonRequest.creatRegRequest(url, name, idNumber, frontFile, backFile, holdFile, BenXianPreferences.getToken()),
                new CommonJsonCallback(new DisposeDataHandle(handle, cls)));
    }

    // 数据字典
    public static void dicts(DisposeDataListener handle, String dictKey) {
        // One parameter, dictKey, is sent with the saved token; the dictionary wanted is chosen
        // entirely by the caller's key.
        RequestParams params = new RequestParams();
        params.put("dictKey", dictKey);
        postRequest(HttpConstants.DICTS, params, BenXianPreferences.getToken(), handle, null);
    }

    // 发送验证码
    public static void sendSmsCode(DisposeDataListener handle, String mobile) {
        // No token is sent, so this works before sign-in. The template value is fixed to "common"
        // for every call, and only the mobile number varies.
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("template", "common");
        postRequest(HttpConstants.SMS_CODE, params, null, handle, null);
    }

    // 通过验证码登录
    public static void loginMobile(DisposeDataListener handle, RequestParams params) {

        // The caller builds the whole parameter map, and no token is sent, as expected of a call
        // made before a session exists.
        postRequest(HttpConstants.LOGIN_MOBILE, params, null, handle, null);
    }

    // 获取第三方Code
    public static void getThirdCode(DisposeDataListener handle, String type) {
        // authType is the only parameter and no token is attached.
        RequestParams params = new RequestParams();
        params.put("authType", type);
        postRequest(HttpConstants.THIRD_CODE, params, null, handle, null);
    }

    // 发送第三方信息获取编码
    public static void thirdGrant(DisposeDataListener handle, String authType, String code) {
        // Sends the authType together with the code obtained from the third-party step, without a
        // token; the order is getThirdCode first, then this call with its result.
        RequestParams params = new RequestParams();
        params.put("authType", authType);
        params.put("code", code);
        postRequest(HttpConstants.THIRD_GRANT, params, null, handle, null);
    }

    //绑定手机号
    public static void bindingMobile(DisposeDataListener handler, RequestParams params) {

        // Caller-built params, sent with a null token like the other sign-in calls around it.
        postRequest(HttpConstants.BINDING_MOBILE, params, null, handler, null);
    }

    //第三方登录
    public static void thirdLogin(DisposeDataListener handle, RequestParams params) {
        // Caller-built params, no token.
        postRequest(HttpConstants.LOGIN_THIRD, params, null, handle, null);
    }

    // 账号申诉
    public static void complain(DisposeDataListener handle, RequestParams params, File file, String fileField) {
        // The attachment goes under the form field named by fileField, next to the caller's
        // params; the token is added inside postFileAndDataRequest, not here.
        postFileAndDataRequest(HttpConstants.ACCOUNT_COMPLAIN, file, params, fileField, handle, null);
    }

    // 账号解冻
    public static void thaw(DisposeDataListener handle, RequestParams params, File file, String fileField) {
        // Same shape as complain, sent to the THAW endpoint.
        postFileAndDataRequest(HttpConstants.THAW, file, params, fileField, handle, null);
    }

    //上传文件
    public static void uploadFile(DisposeDataListener handle, File file, File extraFile, MediaType mineType) {

        // Picked over the other uploadFile overload when a second File and a MediaType are passed;
        // both files share that one media type.
        postFileRequest(HttpConstants.UPLOAD, file, extraFile, handle, mineType, null);
    }

    //运动发布
    public static void release(DisposeDataListener handle, List<File> files, File videoCover, RequestParams params, MediaType mineType) {
        // files and the separate videoCover file travel in the same multipart request, with
        // mineType applied by CommonRequest.creatPostFileRequest.
        postFileReleaseRequest(HttpConstants.RELEASE, files, videoCover, params, handle, mineType, null);
    }

    //运动删除
    public static void remove(DisposeDataListener handle, String id) {
        // Deletes by a single id form field, sent as a POST with the saved token.
        RequestParams params = new RequestParams();
        params.put("id", id);
        postRequest(HttpConstants.REMOVE, params, BenXianPreferences.getToken(), handle, null);
    }

    //上传头像
    public static void uploadFile(DisposeDataListener handle, File file, String fileField) {
        // Overload taking a field name instead of an extra file: it posts one file to
        // UPLOAD_HEADIMG with null form params, so only the file part is sent.
        postFileAndDataRequest(HttpConstants.UPLOAD_HEADIMG, file, null, fileField, handle, null);
    }

///个人资料///

    // 获取个人基本信息
    public static void getBaseInfo(DisposeDataListener handle) {
        // No params at all; the server works out the user from the token alone.
        getRequest(HttpConstants.BASEINFO, null, BenXianPreferences.getToken(), handle, null);
    }

    // 保存个人基本信息
    public static void saveBaseInfo(DisposeDataListener handle, String json) {
        // The caller provides the complete JSON body; nothing is added or checked here.
        postJsonRequest(HttpConstants.SAVEBASEINFO, json, BenXianPreferences.getToken(), handle,
                null);
    }

    // 个人相册
    public static void getAlbum(DisposeDataListener handle, String uid) {
        // An empty uid (as judged by StringUtils.isEmpty) sends no params, leaving the token to
        // pick the user; otherwise uid is sent as a query parameter. For example, uid "" sends
        // GETALBUM with null params, and uid "42" sends uid=42.
        if (StringUtils.isEmpty(uid)) {
            getRequest(HttpConstants.GETALBUM, null, BenXianPreferences.getToken(), handle, null);
        } else {
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            getRequest(HttpConstants.GETALBUM, params, BenXianPreferences.getToken(), handle, null);
        }

    }

    // 获取个人动态列表
    public static void getPersonMovementList(DisposeDataListener handle, String uid, String type) {
        // type is appended straight onto the endpoint path, while uid goes in params; a type of
        // "1" gives PERSON_MOVEMENT followed by "1".
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        getRequest(HttpConstants.PERSON_MOVEMENT + type, params, BenXianPreferences.getToken(), handle, null);
    }

    //一键点赞
    public static void praiseAction(DisposeDataListener handle, String dynamicsUserId, String dynamicsId, String action) {
        // A GET carrying three parameters, so whether it adds or undoes the action depends only on
        // the action value the caller supplies.
        RequestParams params = new RequestParams();
        params.put("dynamicsUserId", dynamicsUserId);
        params.put("dynamicsId", dynamicsId);
        params.put("action", action);
        getRequest(HttpConstants.MOVEMENT_PRIASE, params, BenXianPreferences.getToken(), handle, null);
    }

    //获取单条动态详情
    public static void getMovementDetail(DisposeDataListener handle, String movementId) {
        // Adds the saved latitude and longitude under the names latitude and longitude, read at
        // call time.
        RequestParams params = new RequestParams();
        params.put("id", movementId);
        params.put("latitude", BenXianPreferences.getLatitude());
        params.put("longitude", BenXianPreferences.getLongitude());
        getRequest(HttpConstants.MOVEMENT_DETAIL, params, BenXianPreferences.getToken(), handle, null);
    }

    //举报动态
    public static void reportMovement(DisposeDataListener handle, String reportType, String dynamicsId) {
        // Note the mapping: dynamicsId goes under "id" and reportType under "type".
        RequestParams params = new RequestParams();
        params.put("id", dynamicsId);
        params.put("type", reportType);
        getRequest(HttpConstants.REPORT_MOVEMENT, params, BenXianPreferences.getToken(), handle, null);
    }

    //删除动态
    public static void delMovement(DisposeDataListener handle, String dynamicsId) {
        // Only the id is sent, as a GET with the token.
        RequestParams params = new RequestParams();
        params.put("id", dynamicsId);
        getRequest(HttpConstants.DEL_MOVEMENT, params, BenXianPreferences.getToken(), handle, null);
    }

    //评论动态
    public static void comment(DisposeDataListener handle, RequestParams params) {
        // The comment's content and target are whatever the caller put in params; they are sent as
        // a GET, not a POST.
        getRequest(HttpConstants.COMMENT, params, BenXianPreferences.getToken(), handle, null);
    }

    //获取动态的评论列表
    public static void getCommentList(DisposeDataListener handle, String movementId, String type) {
        // Unlike getMovementDetail, location goes under the shorter names lat and lng; type is
        // appended to the path as in getPersonMovementList.
        RequestParams params = new RequestParams();
        params.put("dynamicsId", movementId);
        params.put("lat", BenXianPreferences.getLatitude());
        params.put("lng", BenXianPreferences.getLongitude());
        getRequest(HttpConstants.COMMENT_LIST + type, params, BenXianPreferences.getToken(), handle, null);
    }

    // 获取消息列表
    public static void getMessageList(DisposeDataListener handle, String type) {
        // Passes an empty RequestParams rather than null, and type is appended to the endpoint
        // path.
        getRequest(HttpConstants.GET_MOVEMENT_MESSAGE + type, new RequestParams(), BenXianPreferences.getToken(), handle, null);
    }

    // 判断有无未读消息
    public static void getMessageUnReadStatus(DisposeDataListener handle) {
        // No inputs besides the token; an empty params object is passed.
        getRequest(HttpConstants.GET_UNREAD_STATUS, new RequestParams(), BenXianPreferences.getToken(), handle, null);
    }

    // 修改消息阅读状态
    public static void ChangeMessageStatus(DisposeDataListener handle) {
        // Same empty-params GET as the unread check, sent to CHANGE_MESSAGE_STATUS.
        getRequest(HttpConstants.CHANGE_MESSAGE_STATUS, new RequestParams(), BenXianPreferences.getToken(), handle, null);
    }

    //获取动态评论的详情
    public static void getCommentDetail(DisposeDataListener handle, String commentId) {
        // commentId plus the saved location under lat and lng, matching the names used by
        // getCommentList.
        RequestParams params = new RequestParams();
        params.put("commentId", commentId);
        params.put("lat", BenXianPreferences.getLatitude());
        params.put("lng", BenXianPreferences.getLongitude());
        getRequest(HttpConstants.COMMENT_DETAIL, params, BenXianPreferences.getToken(), handle, null);
    }

    //删除评论
    public static void delComment(DisposeDataListener handle, String commentId) {
        // The comment id is sent under the generic name "id".
        RequestParams params = new RequestParams();
        params.put("id", commentId);
        getRequest(HttpConstants.COMMENT_DELETE, params, BenXianPreferences.getToken(), handle, null);
    }

    //获取附近动态列表
    public static void getNearByMovementList(DisposeDataListener handle, RequestParams params) {
        // The caller supplies all paging and filter params.
        getRequest(HttpConstants.NEARBY_MOVEMENT, params, BenXianPreferences.getToken(), handle, null);
    }

///注册///

    // 获取注册基本信息
    public static void getReg(DisposeDataListener handle) {
        // Token-only GET with null params.
        getRequest(HttpConstants.REGINFO, null, BenXianPreferences.getToken(), handle, null);
    }

    // 保存注册基本信息
    public static void saveReg(DisposeDataListener handle, String name, String idNumber,
                               File frontFile, File backFile, File holdFile) {
        // Forwards straight to postRegRequest; the three files go through without checks.
        postRegRequest(HttpConstants.SAVEREG, name, idNumber, frontFile, backFile, holdFile,
                handle, null);
    }

///找朋友///

    //找朋友信息
    public static void getFriend(DisposeDataListener handle) {
        // Token-only GET with null params.
        getRequest(HttpConstants.SEARCHFRIEND, null, BenXianPreferences.getToken(), handle, null);
    }

    // 保存找朋友信息
    public static void saveFriend(DisposeDataListener handle, String json) {
        // JSON body as given by the caller.
        postJsonRequest(HttpConstants.SAVESEARCH, json, BenXianPreferences.getToken(), handle,
                null);
    }


///个人介绍///

    //获取个人介绍
    public static void getIntroduce(DisposeDataListener handle) {
        // Token-only GET.
        getRequest(HttpConstants.GETINTRODUCE, null, BenXianPreferences.getToken(), handle, null);
    }

    // 保存个人介绍
    public static void saveIntroduce(DisposeDataListener handle, String introduce) {
        // The introduce text goes as a form field in a POST, unlike the base info and search
        // saves, which send JSON.
        RequestParams params = new RequestParams();
        params.put("introduce", introduce);
        postRequest(HttpConstants.SAVEINTRODUCE, params, BenXianPreferences.getToken(), handle,
                null);
    }

///获取基本信息的完善状态///
    public static void getInfoStatus(DisposeDataListener handle) {
        // Empty params object and the token.
        getRequest(HttpConstants.GET_INFO_STATUS, new RequestParams(), BenXianPreferences.getToken(), handle, null);
    }

    ///扫描二维码///

    //获取个人二维码
    public static void getQRCode(DisposeDataListener handle, String type) {
        // The type is put into the URL as a qrCodeType query string instead of params; type "2"
        // gives GETQRCODE followed by "?qrCodeType=2".
        getRequest(HttpConstants.GETQRCODE + "?qrCodeType=" + type, null, BenXianPreferences.getToken(), handle, null);
    }

    //二维码扫描
    public static void scan(DisposeDataListener handle, String json) {

        // The scanned data is sent as the caller's JSON string.
        postJsonRequest(HttpConstants.SCANQRCODE, json, BenXianPreferences.getToken(), handle, null);

    }

    ///首页///

    //首页banner图
    public static void getBanner(DisposeDataListener handle) {

        // Token-only GET with null params.
        getRequest(HttpConstants.BANNER, null, BenXianPreferences.getToken(), handle, null);

    }
    ///关注页///

    //获取关注或粉丝列表
    public static void getFollow(DisposeDataListener handle, String type, int current) {
        // Sent as a POST even though it reads a list. The int page is turned into text by
        // concatenation: current 3 becomes "3". The saved longitude and latitude are added under
        // their full names.
        RequestParams params = new RequestParams();
        params.put("concernType", type);
        params.put("current", current + "");
        params.put("longitude", BenXianPreferences.getLongitude());
        params.put("latitude", BenXianPreferences.getLatitude());
        postRequest(HttpConstants.FOLLOWLIST, params, BenXianPreferences.getToken(), handle, null);
    }

///会员///

    //获取用户信息
    public static void getUserDetail(DisposeDataListener handle, String uid) {
        // Same empty-or-uid switch as getAlbum: no params when uid is empty, otherwise a single
        // uid parameter.
        if (StringUtils.isEmpty(uid)) {
            getRequest(HttpConstants.USER_DETAIL, null, BenXianPreferences.getToken(), handle, null);
        } else {
            RequestParams params = new RequestParams();
            params.put("uid", uid);
            getRequest(HttpConstants.USER_DETAIL, params, BenXianPreferences.getToken(), handle, null);
        }

    }

    //获取会员信息
    public static void getMemberInfo(DisposeDataListener handle) {

        // Token-only GET.
        getRequest(HttpConstants.GETMEMEMBER, null, BenXianPreferences.getToken(), handle, null);

    }

    //获取会员列表
    public static void getMemberList(DisposeDataListener handle) {

        // Token-only GET.
        getRequest(HttpConstants.GETMEMBERLIST, null, BenXianPreferences.getToken(), handle, null);

    }

    //获取会员价格信息
    public static void getMemberPrice(DisposeDataListener handle, String memberId) {
        // memberId is the only form field.
        RequestParams params = new RequestParams();
        params.put("memberId", memberId);
        postRequest(HttpConstants.MEMBERPRICE, params, BenXianPreferences.getToken(), handle, null);

    }

    //获取积分兑换会员信息
    public static void getMemberIntegral(DisposeDataListener handle, String memberId) {
        // Same form shape as getMemberPrice, sent to MEMBERINTEGRAL.
        RequestParams params = new RequestParams();
        params.put("memberId", memberId);
        postRequest(HttpConstants.MEMBERINTEGRAL, params, BenXianPreferences.getToken(), handle, null);

    }

    //获取积分兑换会员提示信息
    public static void getIntegralToast(DisposeDataListener handle) {

        // Token-only GET.
        getRequest(HttpConstants.INTEGRALTOAST, null, BenXianPreferences.getToken(), handle, null);

    }

    //积分兑换会员
    public static void integralMember(DisposeDataListener handle, String priceId) {
        // Takes a priceId, not a memberId, so the caller must first obtain one from a price
        // lookup.
        RequestParams params = new RequestParams();
        params.put("priceId", priceId);
        postRequest(HttpConstants.CONVERTMEMBER, params, BenXianPreferences.getToken(), handle, null);

    }

    //获取财富提币信息
    public static void getWealthCash(DisposeDataListener handle) {

        // Token-only GET.
        getRequest(HttpConstants.GETWEALTHCASH, null, BenXianPreferences.getToken(), handle, null);

    }

    //获取优惠券
    public static void getCoupon(DisposeDataListener handle) {

        // Token-only GET.
        getRequest(HttpConstants.COUPON, null, BenXianPreferences.getToken(), handle, null);

    }

    //生成支付宝订单金额
    public static void orderPrice(DisposeDataListener handle, RequestParams params) {

        // The caller builds all the order fields.
        postRequest(HttpConstants.ORDERPRICE, params, BenXianPreferences.getToken(), handle,
                null);

    }

    //支付宝支付
    public static void pay(DisposeDataListener handle, RequestParams params) {

        // Caller-built params, sent with the token.
        postRequest(HttpConstants.PAY, params, BenXianPreferences.getToken(), handle, null);

    }

    //获取是否设置过支付密码
    public static void getIsSetPayPwd(DisposeDataListener handle) {

        // Token-only GET.
        getRequest(HttpConstants.ISSETPWD, null, BenXianPreferences.getToken(), handle, null);

    }

///搜索///

    //热门搜索
    public static void getHotList(DisposeDataListener handle, RequestParams params) {

        // Caller-built search params sent as a POST.
        postRequest(HttpConstants.HOTLIST, params, BenXianPreferences.getToken(), handle, null);

    }

    //附近搜索
    public static void getNearList(DisposeDataListener handle, RequestParams params) {

        // Caller-built params sent as a POST.
        postRequest(HttpConstants.NEARLIST, params, BenXianPreferences.getToken(), handle, null);

    }

    //关注
    public static void addFollow(DisposeDataListener handle, String idolUid) {
        RequestParams params = new RequestParams();
        params.put("idolUid", idolUid);
        // Only the target uid is sent, under idolUid.
        postRequest(HttpConstants.ADDFOLLOW, params, BenXianPreferences.getToken(), handle, null);

    }

    //取消关注
    public static void cancelFollow(DisposeDataListener handle, String idolUid) {
        RequestParams params = new RequestParams();
        params.put("idolUid", idolUid);
        // Same field as addFollow, sent to CANCELFOLLOW.
        postRequest(HttpConstants.CANCELFOLLOW, params, BenXianPreferences.getToken(), handle,
                null);

    }

    //设置支付密码
    public static void setPayPassword(DisposeDataListener handle, String code, String password) {
        // Only the digest is placed in params, never the raw password.
        RequestParams params = new RequestParams();
        params.put("code", code);
        // BenXianUitls.getMD5 runs twice, the second time on the first result, and the server must
        // expect that exact double digest when it compares.
        params.put("password", BenXianUitls.getMD5(BenXianUitls.getMD5(password)));
        postRequest(HttpConstants.SETPASSWORD, params, BenXianPreferences.getToken(), handle, null);
    }

    //登出
    public static void out(DisposeDataListener handle) {
        getRequest(HttpConstants.OUT, null, BenXianPreferences.getToken(), handle, null);
    }

    //获取隐私设置
    public static void getSecret(DisposeDataListener handle) {
        getRequest(HttpConstants.GETSECRET, null, BenXianPreferences.getToken(), handle, null);
    }

    //保存隐私设置
    public static void saveSecret(DisposeDataListener handle, String code, String status) {
        // code names the setting and status holds its new value, both as plain strings.
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("status", status);
        postRequest(HttpConstants.SAVESECRET, params, BenXianPreferences.getToken(), handle, null);
    }

    //获取通知
    public static void getNotify(DisposeDataListener handle) {

        // Token-only GET.
        getRequest(HttpConstants.GETNOTIFY, null, BenXianPreferences.getToken(), handle, null);

    }

    //保存通知
    public static void saveNotify(DisposeDataListener handle, String code, String status) {
        // Same code/status pair as saveSecret, sent to SAVENOTIFY.
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("status", status);
        postRequest(HttpConstants.SAVENOTIFY, params, BenXianPreferences.getToken(), handle, null);
    }

    //建议反馈
    public static void suggest(DisposeDataListener handle, String type, String content) {
        RequestParams params = new RequestParams();
        // The feedback type is used as the parameter name and the content as its value.
        params.put(type, content);
        postRequest(HttpConstants.SUGGEST, params, BenXianPreferences.getToken(),
                handle, null);
    }

    //充值
    public static void recharge(DisposeDataListener handle, String payWay, String cash) {
        // payWay and cash are sent exactly as given; cash is a String, so no formatting or
        // rounding is done here.
        RequestParams params = new RequestParams();
        params.put("payWay", payWay);
        params.put("cash", cash);
        postRequest(HttpConstants.RECHARGE, params, BenXianPreferences.getToken(), handle, null);
    }

    //提现
    public static void extract(DisposeDataListener handle, RequestParams params) {
        // Caller-built params sent with the token.
        postRequest(HttpConstants.EXTRACT, params, BenXianPreferences.getToken(), handle, null);

    }

    //获取礼物基础信息
    public static void getBaseGift(DisposeDataListener handle) {
        // Token-only GET.
        getRequest(HttpConstants.GIFT_BASE, null, BenXianPreferences.getToken(), handle, null);
    }

    //获取礼物列表
    public static void getGiftList(DisposeDataListener handle) {
        // Token-only GET.
        getRequest(HttpConstants.GIFTLIST, null, BenXianPreferences.getToken(), handle, null);
    }

    // 砖石兑换礼物
    public static void giftChange(DisposeDataListener handle, String json) {
        // JSON body as given.
        postJsonRequest(HttpConstants.CONVERT, json, BenXianPreferences.getToken(), handle, null);
    }

    // 获取赠送礼物的订单号
    public static void giftOrder(DisposeDataListener handle, String json) {
        // The JSON body is passed through unchanged.
        postJsonRequest(HttpConstants.GIVE_ORDER, json, BenXianPreferences.getToken(), handle, null);
    }

    // 赠送礼物支付接口
    public static void giftPay(DisposeDataListener handle, RequestParams params) {
        // Caller-built payment params sent as a POST.
        postRequest(HttpConstants.GIFT_PAY, params, BenXianPreferences.getToken(), handle, null);
    }

    // 首页内容搜索
    public static void homeSearch(DisposeDataListener handle, String json) {
        // The search body is JSON, unlike getHotList and getNearList, which send form params.
        postJsonRequest(HttpConstants.HOME_SEARCH, json, BenXianPreferences.getToken(), handle, null);
    }

    //获取约拍类型
    public static void getTrystTypes(DisposeDataListener handle) {
        // Token-only GET.
        getRequest(HttpConstants.GETTRYSTTYPES, null, BenXianPreferences.getToken(), handle, null);
    }

    //获取约拍主题
    public static void getTrystTypeSubjects(DisposeDataListener handle, String code) {
        // The code goes into the URL as typeCode, and params is null.
        getRequest(HttpConstants.GETTRYSTTHEME + "?typeCode=" + code, null, BenXianPreferences.getToken(), handle, null);
    }

    //获取约拍时长
    public static void getTrystSubjectDurations(DisposeDataListener handle, String code) {
        // Same URL-built pattern, using subjectCode.
        getRequest(HttpConstants.GETTRYSTTIME + "?subjectCode=" + code, null, BenXianPreferences.getToken(), handle, null);
    }

    //获取约友
    public static void getTrystFriends(DisposeDataListener handle, String current) {
        // All three values are joined into the URL: current "1" gives GETTRYSTFRIENDS followed by
        // "?current=1&longitude=", the saved longitude, "&latitude=" and the saved latitude.
        getRequest(HttpConstants.GETTRYSTFRIENDS + "?current=" + current + "&longitude=" + BenXianPreferences.getLongitude() + "&latitude=" + BenXianPreferences.getLatitude(), null, BenXianPreferences.getToken(), handle, null);
    }

    //约拍发单
    public static void createTryst(DisposeDataListener handle, String json) {
        // JSON body as given.
        postJsonRequest(HttpConstants.CREATETRYST, json, BenXianPreferences.getToken(), handle, null);
    }

    //获取我的约拍列表
    public static void getTrystList(DisposeDataListener handle, String current, String type) {
        // Builds "?current=" and "&type=" into the URL; current "2" and type "0" give GETTRYSTLIST
        // followed by "?current=2&type=0".
        getRequest(HttpConstants.GETTRYSTLIST + "?current=" + current + "&type=" + type, null, BenXianPreferences.getToken(), handle, null);
    }

    //获取我创建的单组信息
    public static void getCreateTrystInfo(DisposeDataListener handle, String id) {
        // The id is appended right after the constant, so the constant supplies everything before
        // it in the URL.
        getRequest(HttpConstants.GETCREATETRYSTINFO + id, null, BenXianPreferences.getToken(), handle, null);
    }

    //获取我创建的单人约拍信息
    public static void getSingleTrystInfo(DisposeDataListener handle, String id) {
        // Same id-appended GET as getCreateTrystInfo, on a different constant.
        getRequest(HttpConstants.GETCREATEONETRYSTINFO + id, null, BenXianPreferences.getToken(), handle, null);
    }

    //获取我接收的约拍信息
    public static void getTrystOrderInfo(DisposeDataListener handle, String id) {
        // id appended to the constant, with null params.
        getRequest(HttpConstants.GETTRYSTORDERINFO + id, null, BenXianPreferences.getToken(), handle, null);
    }

    //选中约友发单
    public static void trystReleaseOrder(DisposeDataListener handle, String json) {
        // JSON body as given.
        postJsonRequest(HttpConstants.RELEASEORDER, json, BenXianPreferences.getToken(), handle, null);
    }

    //选中单友支付
    public static void releaseSingleOrder(DisposeDataListener handle, String json) {
        // JSON body as given.
        postJsonRequest(HttpConstants.RELEASEONEORDER, json, BenXianPreferences.getToken(), handle, null);
    }

    //约拍支付接口
    public static void trystPay(DisposeDataListener handle, RequestParams params) {
        // Caller-built payment params sent as a POST.
        postRequest(HttpConstants.TRYSTPAY, params, BenXianPreferences.getToken(), handle, null);
    }

    //获取约拍接收数量
    public static void getTrystCount(DisposeDataListener handle) {
        // Token-only GET.
        getRequest(HttpConstants.GETTRYSTCOUNT, null, BenXianPreferences.getToken(), handle, null);
    }

    //获取约拍具体信息
    public static void getTrystInfo(DisposeDataListener handle, String id) {
        // id appended directly to the constant.
        getRequest(HttpConstants.GETTRYSTINFO + id, null, BenXianPreferences.getToken(), handle, null);
    }

    //申请人取消约拍信息
    public static void trystCancel(DisposeDataListener handle, String id, String localXy) {
        // The id follows the constant directly and localXy is added as a further "&localXy=" pair,
        // so the constant must already leave the URL ready for the id value.
        getRequest(HttpConstants.RRYSTCANCEL + id + "&localXy=" + localXy, null, BenXianPreferences.getToken(), handle, null);
    }

    //邀请人取消约拍信息
    public static void inviteeCancel(DisposeDataListener handle, String id, String localXy) {
        // Same URL shape as trystCancel, on INVITEECANCEL.
        getRequest(HttpConstants.INVITEECANCEL + id + "&localXy=" + localXy, null, BenXianPreferences.getToken(), handle, null);
    }

    // 重新编辑约拍信息
    public static void modifyTryst(DisposeDataListener handle, String json) {
        // JSON body as given.
        postJsonRequest(HttpConstants.MODIFYINFO, json, BenXianPreferences.getToken(), handle, null);
    }

    // 接受约拍
    public static void trystAccept(DisposeDataListener handle, String id, String type, String localXy) {
        // Builds id, then "&type=" and "&localXy=" onto the constant; id "5", type "1" and localXy
        // "a" give TRYSTACCEPT followed by "5&type=1&localXy=a".
        getRequest(HttpConstants.TRYSTACCEPT + id + "&type=" + type + "&localXy=" + localXy, null, BenXianPreferences.getToken(), handle, null);
    }

    // 申请人打卡接口
    public static void trystClock(DisposeDataListener handle, String json) {
        // JSON body as given.
        postJsonRequest(HttpConstants.TRYSTCLOCK, json, BenXianPreferences.getToken(), handle, null);
    }

    // 邀请人打卡接口
    public static void inviteeClock(DisposeDataListener handle, String json) {
        // JSON body as given, sent to the invitee's endpoint.
        postJsonRequest(HttpConstants.INVITEECLOCK, json, BenXianPreferences.getToken(), handle, null);
    }

    //发送约拍私信
    public static void sendMessage(DisposeDataListener handle, String json) {
        // Overload taking a ready JSON string; the overload at the end of the class with uid,
        // content, path and type sends a multipart chat message instead.
        postJsonRequest(HttpConstants.SEND_PUSH_MESSAGE, json, BenXianPreferences.getToken(), handle, null);
    }

    //获取约拍私信
    public static void getMessage(DisposeDataListener handle, String inviteeId, String trystId) {
        // The argument order differs from the URL order: trystId comes first in the URL and
        // inviteeId follows as "&inviteeId=".
        getRequest(HttpConstants.GETMESSAGE + trystId + "&inviteeId=" + inviteeId, null, BenXianPreferences.getToken(), handle, null);
    }

    //获取约拍二维码
    public static void getTrystQRcode(DisposeDataListener handle, String id) {
        // id appended directly.
        getRequest(HttpConstants.GETTRYSTQRCODE + id, null, BenXianPreferences.getToken(), handle, null);
    }

    //二维码扫描
    public static void trystScan(DisposeDataListener handle, String json) {
        // JSON body as given.
        postJsonRequest(HttpConstants.TRYSTSCAN, json, BenXianPreferences.getToken(), handle, null);
    }

    //停止约拍申请人
    public static void stopInviteeApply(DisposeDataListener handle, String trystId) {
        // trystId appended directly.
        getRequest(HttpConstants.STOPTRYST + trystId, null, BenXianPreferences.getToken(), handle, null);
    }

    //停止约拍申请人,多人约拍
    public static void partyStopInviteeApply(DisposeDataListener handle, String inviteeId, String type) {
        // inviteeId is appended, then "&type=".
        getRequest(HttpConstants.APPLYSTOP + inviteeId + "&type=" + type, null, BenXianPreferences.getToken(), handle, null);
    }

    ////获取所有评论标签
    public static void getAllComment(DisposeDataListener handle) {
        // Token-only GET.
        getRequest(HttpConstants.GETALLCOMMENT, null, BenXianPreferences.getToken(), handle, null);
    }

    ////申请人评价约拍
    public static void commentTryst(DisposeDataListener handle, String json) {
        // JSON body as given.
        postJsonRequest(HttpConstants.TRYSTCOMMENT, json, BenXianPreferences.getToken(), handle, null);
    }

    //举报约拍邀请人
    public static void reportTryst(File file, RequestParams params, String fileField,
                                   DisposeDataListener handle) {
        // The parameter order differs from the other file senders (file first, handle last), but
        // it forwards to the same postFileAndDataRequest.
        postFileAndDataRequest(HttpConstants.REPORT, file, params, fileField, handle,
                null);
    }

    //查看邀请人评价
    public static void getComment(DisposeDataListener handle, String trystId) {
        // trystId appended directly.
        getRequest(HttpConstants.GETCOMMENT + trystId, null, BenXianPreferences.getToken(), handle, null);
    }

    //创建约拍对话框订单
    public static void createDialogOrder(DisposeDataListener handle, String trystId, String inviteeId) {
        // trystId follows the constant and inviteeId is added under the name "id".
        getRequest(HttpConstants.CREATEDIALOG + trystId + "&id=" + inviteeId, null, BenXianPreferences.getToken(), handle, null);
    }

    //支付约拍沟通费接口
    public static void payDialogOrder(DisposeDataListener handle, RequestParams params) {
        // Payment details go as GET query params here, not as a POST body as in trystPay.
        getRequest(HttpConstants.PAYDIALOG, params, BenXianPreferences.getToken(), handle, null);
    }

    //删除我的约拍
    public static void delTryst(DisposeDataListener handle, String id) {
        // id appended directly.
        getRequest(HttpConstants.DELTRYST + id, null, BenXianPreferences.getToken(), handle, null);
    }

    //置顶未上架约拍
    public static void trystTop(DisposeDataListener handle, String id) {
        // id appended directly.
        getRequest(HttpConstants.TYRSTTOP + id, null, BenXianPreferences.getToken(), handle, null);
    }

    //取消置顶未上架约拍
    public static void trystReTop(DisposeDataListener handle, String id) {
        // id appended directly.
        getRequest(HttpConstants.RETYRSTTOP + id, null, BenXianPreferences.getToken(), handle, null);
    }

    ///获取账单列表
    public static void getBillList(DisposeDataListener handle, String type, String cashStatus) {
        // When StringUtils.isEmpty reports cashStatus empty, the POST carries null params;
        // otherwise it sends status. type is always appended to the path, so type "1" with
        // cashStatus "" posts to GETBILLLIST followed by "1" with no form fields.
        if (StringUtils.isEmpty(cashStatus)) {
            postRequest(HttpConstants.GETBILLLIST + type, null,
                    BenXianPreferences.getToken(), handle, null);
        } else {
            RequestParams params = new RequestParams();
            params.put("status", cashStatus);
            postRequest(HttpConstants.GETBILLLIST + type, params,
                    BenXianPreferences.getToken(), handle, null);
        }

    }

    //获取礼物账单
    public static void getGiftDetail(DisposeDataListener handle, String id) {
        // The id is sent under giveOrderId.
        RequestParams params = new RequestParams();
        params.put("giveOrderId", id);
        postRequest(HttpConstants.BILLGIFTDETAIL, params, BenXianPreferences.getToken(), handle, null);

    }

    //取消赠送礼物订单
    public static void cancelBillGiftOrder(DisposeDataListener handle, String id) {
        RequestParams params = new RequestParams();
        params.put("giveOrderId", id);
        // Same giveOrderId field as getGiftDetail, sent to BILLCANCELGIFT.
        postRequest(HttpConstants.BILLCANCELGIFT, params, BenXianPreferences.getToken(), handle,
                null);
    }

    //支付赠送礼物订单
    public static void payBillGiftOrder(DisposeDataListener handle, RequestParams params) {
        // Caller-built payment params sent as a POST.
        postRequest(HttpConstants.BILLPAYGIFT, params, BenXianPreferences.getToken(), handle, null);
    }

    //获取礼物兑换账单
    public static void getGiftConvert(DisposeDataListener handle, String id) {
        // The id is sent under convertOrderId.
        RequestParams params = new RequestParams();
        params.put("convertOrderId", id);
        postRequest(HttpConstants.GIFTCONVERT, params, BenXianPreferences.getToken(), handle, null);

    }

    //获取会员铸币账单
    public static void getBillMemberInfo(DisposeDataListener handle, String id) {
        // The id is sent under memberOrderId.
        RequestParams params = new RequestParams();
        params.put("memberOrderId", id);
        postRequest(HttpConstants.BILLMEMBERINFO, params, BenXianPreferences.getToken(), handle, null);

    }

    //取消会员订单
    public static void cancelMemberOrder(DisposeDataListener handle, String id) {
        RequestParams params = new RequestParams();
        params.put("memberOrderId", id);
        // Same memberOrderId field, sent to CANCELMEMBERORDER.
        postRequest(HttpConstants.CANCELMEMBERORDER, params, BenXianPreferences.getToken(), handle, null);
    }

    //获取用户充值账单
    public static void getBillRechargeInfo(DisposeDataListener handle, String id) {
        // The id is sent under rechargeOrderId.
        RequestParams params = new RequestParams();
        params.put("rechargeOrderId", id);
        postRequest(HttpConstants.BILLRECHARGEINFO, params, BenXianPreferences.getToken(), handle, null);

    }

    //支付账单中的充值账单
    public static void billRechargePay(DisposeDataListener handle, RequestParams params) {

        // Caller-built payment params.
        postRequest(HttpConstants.BILLRECHARGEPAY, params, BenXianPreferences.getToken(), handle, null);

    }

    //取消账单充值列表
    public static void cancelBillRecharge(DisposeDataListener handle, String id) {
        // Same rechargeOrderId field as getBillRechargeInfo.
        RequestParams params = new RequestParams();
        params.put("rechargeOrderId", id);
        postRequest(HttpConstants.CANCELBILLRECHARGE, params, BenXianPreferences.getToken(), handle, null);

    }

    //获取用户提现账单
    public static void getBillWithdrawalInfo(DisposeDataListener handle, String id) {
        // The id is sent under withdrawalOrderId.
        RequestParams params = new RequestParams();
        params.put("withdrawalOrderId", id);
        postRequest(HttpConstants.BILLWITHDRAWALINFO, params, BenXianPreferences.getToken(), handle, null);

    }

    //获取用户积分账单
    public static void getBillIntegralInfo(DisposeDataListener handle, String id) {

        // The id is sent under integralOrderId.
        RequestParams params = new RequestParams();
        params.put("integralOrderId", id);
        postRequest(HttpConstants.BILLINTEGRALINFO, params, BenXianPreferences.getToken(), handle, null);
    }

    //获取用户约拍账单
    public static void getBillTyrsy(DisposeDataListener handle, String trystId, String trystType) {
        // trystId is appended directly and trystType is added as "&type=".
        getRequest(HttpConstants.BILLTYRST + trystId + "&type=" + trystType, null, BenXianPreferences.getToken(), handle, null);

    }

    //开启同城红娘
    public static void openCityRed(DisposeDataListener handle) {
        // A POST with null params; only the token identifies the user.
        postRequest(HttpConstants.OPENCITYRED, null, BenXianPreferences.getToken(), handle, null);
    }

    //检查用户是否开启同城红娘
    public static void checkRed(DisposeDataListener handle) {

        // Same null-params POST shape as openCityRed.
        postRequest(HttpConstants.CHECKOPENCITY, null, BenXianPreferences.getToken(), handle, null);
    }

    // 获取余额消息的未读消息数
    public static void getBalanceObvious(DisposeDataListener handle, String page) {
        // page is appended to the path.
        getRequest(HttpConstants.BALANCEOBVIOUS + page, null, BenXianPreferences.getToken(), handle, null);
    }

    // 获取礼物消息的未读消息数
    public static void getGiftObvious(DisposeDataListener handle, String page) {
        // page is appended to the path.
        getRequest(HttpConstants.GIFTOBVIOUS + page, null, BenXianPreferences.getToken(), handle, null);
    }

    // 获取版本更新信息
    public static void appUpdate(DisposeDataListener handle) {
        // Sends no token, so it can run before sign-in.
        getRequest(HttpConstants.APPVERSION, null, null, handle, null);
    }

    // 获取约拍具体信息
    public static void getTrystAllInfo(DisposeDataListener handle, String orderCode) {
        // orderCode appended directly.
        getRequest(HttpConstants.getTrystAllInfo + orderCode, null, BenXianPreferences.getToken(), handle, null);
    }

    // 申请人取消约拍信息
    public static void trystAllCancel(DisposeDataListener handle, String orderCode) {
        // orderCode appended directly.
        getRequest(HttpConstants.trystAllCancel + orderCode, null, BenXianPreferences.getToken(), handle, null);
    }

    // 置顶我的约拍
    public static void topMyTryst(DisposeDataListener handle, String id) {
        // id appended directly.
        getRequest(HttpConstants.topMyTryst + id, null, BenXianPreferences.getToken(), handle, null);
    }

    // 删除我的约拍
    public static void delMyTryst(DisposeDataListener handle, String id) {
        // id appended directly.
        getRequest(HttpConstants.delMyTryst + id, null, BenXianPreferences.getToken(), handle, null);
    }

    /***
     * 检查对方是否拉黑自己,未拉黑时再查询能否约拍
     *
     * @param handle
     */
    public static void isTryst(DisposeDataListener handle, String uid) {
        // Runs two requests in sequence: the call to isTryst is sent only after the other-side
        // block check succeeds and reports false. If the other user has blocked this one, the
        // caller's handle is never called. If the check fails or the token is invalid, that
        // result is passed on to the caller's handle.
        checkOtherBlackStatus(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is turned back into text and parsed with fastjson; getBooleanValue
                // gives false when "data" is absent or null, so a reply without that key leads on
                // to the isTryst request.
                boolean isBlack = JSONObject.parseObject
                        (responseObj.toString())
                        .getBooleanValue("data");
                if (isBlack) {
                    ToastUtil.showToast(BenXianApplication.getInstance(), "对方不可约");
                    // In the blocked branch the caller's handle is never called, so the loader is
                    // stopped here; otherwise it would keep showing.
                    Loader.stopLoading();
                } else {
                    // uid is captured from the outer method, which Java allows because it is never
                    // reassigned.
                    RequestParams params = new RequestParams();
                    params.put("uid", uid);
                    // The second request goes to the caller's original handle, so the caller only
                    // sees this response, or the block check's failure or token result.
                    postRequest(HttpConstants.isTryst, params, BenXianPreferences.getToken(), handle, null);
                }
            }

            // On failure the loader is stopped, as in the blocked branch, and handle is told.
            @Override
            public void onFailure(Object reasonObj) {
                ToastUtil.showToast(BenXianApplication.getInstance(), "对方不可约");
                Loader.stopLoading();
                handle.onFailure(reasonObj);
            }

            // A token-invalid result from the block check is passed on to the caller's handle.
            @Override
            public void onTokenInvald(Object s) {
                handle.onTokenInvald(s);
            }
        }, uid);
    }
    /***
     * 获取账号信息
     *
     * @param handle
     */
    public static void getAccount(DisposeDataListener handle) {
        // Token-only GET.
        getRequest(HttpConstants.getAccount, null, BenXianPreferences.getToken(), handle, null);
    }

    /***
     * 绑定账号信息
     *
     * @param handle
     */
    public static void bindAccount(DisposeDataListener handle, RequestParams params) {

        // Caller-built params sent as a POST.
        postRequest(HttpConstants.BINDACCOUNT, params, BenXianPreferences.getToken(), handle, null);

    }

    /***
     * 确认申诉状态
     *
     * @param handle
     */
    public static void confirmTryst(DisposeDataListener handle, String orderCode) {

        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        // orderCode is the only form field.
        postRequest(HttpConstants.confirmTryst, params, BenXianPreferences.getToken(), handle, null);
    }

    /***
     * 删除用户钱包明细
     *
     * @param handle
     */
    public static void removeCashLog(DisposeDataListener handle,String payId) {
        RequestParams params = new RequestParams();
        params.put("payId", payId);
        // payId is the only form field.
        postRequest(HttpConstants.DELETEDCASHLOG, params, BenXianPreferences.getToken(), handle, null);
    }
    /***
     * 删除用户礼物明细
     *
     * @param handle
     */
    public static void removeGiftLog(DisposeDataListener handle,String logId) {
        RequestParams params = new RequestParams();
        params.put("logId", logId);
        // logId is the only form field.
        postRequest(HttpConstants.DELETEDGIFTLOG, params, BenXianPreferences.getToken(), handle, null);
    }
    /***
     * 删除用户账单明细
     *
     * @param handle
     */
    public static void removeBill(DisposeDataListener handle,String billType,String orderId) {
        RequestParams params = new RequestParams();
        params.put("billType", billType);
        params.put("orderId", orderId);
        // billType and orderId together pick the entry to delete.
        postRequest(HttpConstants.DELETEDAILL, params, BenXianPreferences.getToken(), handle, null);
    }

    /***
     * 获取消息列表数量
     *
     * @param handle
     */
    public static void getMsgCount(DisposeDataListener handle) {
        // A POST with null params.
        postRequest(HttpConstants.GETMSGCOUNT, null, BenXianPreferences.getToken(), handle, null);
    }

    /***
     * 获取消息列表
     *
     * @param handle
     */
    public static void getMsgList(DisposeDataListener handle, String current, String type) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        // current is appended to the path while type goes in the form body; current "1" posts to
        // GETMSGLIST followed by "1".
        postRequest(HttpConstants.GETMSGLIST + current, params, BenXianPreferences.getToken(), handle, null);
    }

    /***
     * 阅读消息
     *
     * @param handle
     */
    public static void readMsg(DisposeDataListener handle, String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        // id is the only form field.
        postRequest(HttpConstants.READMSG, params, BenXianPreferences.getToken(), handle, null);
    }

    /***
     * 设置接受推荐
     * @param handle
     */
    public static void setRecommend(DisposeDataListener handle, String refereeUid, String type) {

        RequestParams params = new RequestParams();
        params.put("refereeUid", refereeUid);
        params.put("type", type);
        // refereeUid and type are sent as form fields.
        postRequest(HttpConstants.SETRECOMMEND, params, BenXianPreferences.getToken(), handle, null);
    }

    /**
     * Chat message sender. Type 1 sends content as text with no files; any other type sends the
     * file at filePath and no content. Both forms use postFileReleaseRequest with the image/png
     * type and no extra single file.
     */
    public static void sendMessage(DisposeDataListener handle, String receivceeUid,
                                   String content, String filePath, int type) {
        RequestParams params = new RequestParams();
        params.put("receivceeUid", receivceeUid);
        List<File> files = null;
        // For example, type 2 with path p sends receivceeUid, type "2" and a list holding new
        // File(p); type 1 sends receivceeUid, content and type "1" with a null file list.
        if (type == 1) {
            params.put("content", content);
        } else {
            files = new ArrayList<>();
            files.add(new File(filePath));
        }
        // type is added after the branch, so it is present in both cases.
        params.put("type", String.valueOf(type));
        // The media type is image/png in both branches, including text messages, which have no
        // file list.
        postFileReleaseRequest(HttpConstants.SEND_MESSAGE, files, null, params, handle,
                MediaType.parse("image/png"), null);

    }

    /**
     * current is fixed at "1", so this always asks for the first page.
     */
    public static void getChatMsgList(DisposeDataListener handle, String otherUid) {
        RequestParams params = new RequestParams();
        params.put("otherUid", otherUid);
        params.put("current", String.valueOf(1));
        postRequest(HttpConstants.GET_MESSAGE_LIST, params, BenXianPreferences.getToken(), handle, null);
    }

    /**
     * messageId is appended to the path, with null params.
     */
    public static void delChatMsg(DisposeDataListener handle, String messageId) {
        getRequest(HttpConstants.DEL_MESSAGE + messageId, null, BenXianPreferences.getToken(), handle, null);
    }

    /**
     * Sends the other user's uid under otherUid as a POST.
     */
    public static void checkBlackStatus(DisposeDataListener handle, String otherUid) {
        RequestParams params = new RequestParams();
        params.put("otherUid", otherUid);
        postRequest(HttpConstants.CHECK_BLACK_STATUS, params, BenXianPreferences.getToken(), handle, null);
    }

    /**
     * Same request shape as checkBlackStatus on CHECK_OTHER_BLACK_STATUS; isTryst reads a boolean
     * "data" field from its reply.
     */
    public static void checkOtherBlackStatus(DisposeDataListener handle, String otherUid) {
        RequestParams params = new RequestParams();
        params.put("otherUid", otherUid);
        postRequest(HttpConstants.CHECK_OTHER_BLACK_STATUS, params, BenXianPreferences.getToken(), handle, null);
    }

    /**
     * option is sent as text under "type"; option 1 becomes "1".
     */
    public static void addBlackList(DisposeDataListener handle, String otherUid, int option) {
        RequestParams params = new RequestParams();
        params.put("otherUid", otherUid);
        params.put("type", String.valueOf(option));
        getRequest(HttpConstants.OPERATE_BLACK, params, BenXianPreferences.getToken(), handle, null);
    }

    /**
     * Unlike sendMessage, content and the file at filePath are both always sent, under the
     * image/png type.
     */
    public static void reportMessage(DisposeDataListener handle, String otherUid, String content, String filePath) {
        RequestParams params = new RequestParams();
        params.put("otherUid", otherUid);
        params.put("content", content);
        List<File> files = new ArrayList<>();
        files.add(new File(filePath));
        postFileReleaseRequest(HttpConstants.MESSAGE_REPORT, files, null, params, handle,
                MediaType.parse("image/png"), null);
    }

    /**
     * The int page goes under "current" next to the saved longitude and latitude, sent as a GET.
     */
    public static void getBlackList(DisposeDataListener handle, int page) {
        RequestParams params = new RequestParams();
        params.put("longitude", BenXianPreferences.getLongitude());
        params.put("latitude", BenXianPreferences.getLatitude());
        params.put("current", String.valueOf(page));
        getRequest(HttpConstants.GET_BLACK_LIST, params, BenXianPreferences.getToken(), handle, null);

    }

    /**
     * page 2 becomes current "2".
     */
    public static void getChatList(DisposeDataListener handle, int page) {
        RequestParams params = new RequestParams();
        params.put("current", String.valueOf(page));
        getRequest(HttpConstants.GET_CHAT_LIST, params, BenXianPreferences.getToken(), handle, null);
    }

    /**
     * The int id is sent as text under otherUid.
     */
    public static void delChatList(DisposeDataListener handle, int id) {
        RequestParams params = new RequestParams();
        params.put("otherUid", String.valueOf(id));
        getRequest(HttpConstants.DELET_CHAT_LIST, params, BenXianPreferences.getToken(), handle, null);
    }

    /**
     * An empty params object with the token.
     */
    public static void checkNewMessage(DisposeDataListener handle) {
        postRequest(HttpConstants.CHECK_NEW_MESSAGE, new RequestParams(), BenXianPreferences.getToken(), handle, null);
    }

    /**
     * Same empty-params POST, on CHECK_MEMBER_CHAT_STATUS.
     */
    public static void checkChatStatus(DisposeDataListener listener) {
        postRequest(HttpConstants.CHECK_MEMBER_CHAT_STATUS, new RequestParams(), BenXianPreferences.getToken(), listener, null);
    }
}
