/*
 * Holds app-wide constants and mutable static state shared between screens. This covers activity
 * request and result codes, search type values, refresh flags and a clock radius setting. It also
 * holds the option lists that setData loads from a server JSON object, and a code, label and
 * description for each tryst status. Nothing here is synchronized, so readers see whatever the
 * last writer stored. The JSONArray fields stay null until setData has run.
 */
package pub.benxian.app.base;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 数据交换
 */

public class DataConstants {

    /**
     * Request and result codes 1000 to 1008 are all distinct, so an onActivityResult handler can
     * tell which flow returned by comparing against them.
     */
    public static final int REQUEST_CODE = 1000;
    public static final int RESULT_CODE = 1001;

    public static final int PAY_CODE = 1002;

    public static final int RESULT_CODE_1003 = 1003;
    public static final int RESULT_CODE_1004 = 1004;
    public static final int RESULT_CODE_1005 = 1005;
    public static final int CITY_RED_CODE = 1006;
    public static final int COMMENT_CODE = 1007;
    public static final int SEND_TRYST_CODE = 1008;

    /**
     * Distinct values, so a receiver can branch on which kind of search was requested.
     */
    public static final int SEARCH_HOME_TYPE = 1;
    public static final int SEARCH_OTHER_TYPE = 2;

    //更新消息时间
    public static boolean isRefreshAll = false;//好友、客服、line
    public static boolean isRefreshBill = false;//明细，
    public static boolean isRefreshOrder = false;//约会

    /**
     * 24小时制针高度
     */
    public static int clockRadius = 100;

    //用于存放所有的数组数据
    public static JSONArray suggests;
    public static JSONArray secrets;
    public static JSONArray marrys;
    public static JSONArray shapes;
    public static JSONArray genders;
    public static JSONArray educations;
    public static JSONArray occupations;
    public static JSONArray notifys;
    public static JSONArray third_auth_types;
    public static JSONArray idcard_auth_states;
    public static JSONArray third_login_types;
    public static JSONArray search_friend_themes;
    public static JSONArray tryst_balance_type;
    public static JSONArray search_friend_styles;
    public static JSONArray search_friend_types;
    public static JSONArray search_friend_Interes;
    public static JSONArray album_types;


    /**
     * Replaces every array field from the given object, one key per field, so each call overwrites
     * what the previous call stored. data must be non-null. With fastjson, a key missing from data
     * sets its field to null, so readers must expect nulls even after this call. Key names differ
     * from field names in places: "search_friend_Intere" fills search_friend_Interes, "marry"
     * fills marrys, and "tryst_balance_type" fills a field of the same name.
     */
    public static void setData(JSONObject data) {
        educations = data.getJSONArray("education");
        occupations = data.getJSONArray("occupation");
        search_friend_themes = data.getJSONArray("search_friend_theme");
        genders = data.getJSONArray("gender");
        shapes = data.getJSONArray("shape");
        marrys = data.getJSONArray("marry");
        secrets = data.getJSONArray("secret");
        suggests = data.getJSONArray("suggest");
        third_login_types = data.getJSONArray("third_login_type");
        notifys = data.getJSONArray("notify");
        third_auth_types = data.getJSONArray("third_auth_type");
        search_friend_styles = data.getJSONArray("search_friend_style");
        idcard_auth_states = data.getJSONArray("idcard_auth_state");

        search_friend_types = data.getJSONArray("search_friend_type");
        search_friend_Interes = data.getJSONArray("search_friend_Intere");
        album_types = data.getJSONArray("album_type");
        tryst_balance_type = data.getJSONArray("tryst_balance_type");
    }

    /**
     * Each status has three constants: the code, a section label and a description shown under it.
     * Several codes are prefixes of others (DS01 of DS011, DS07 of DS071, DS08 of DS08-1, DS09 of
     * DS09-1), so telling them apart needs exact string equality, not startsWith.
     */
    public static final String TRYST_STATUS_CREATEWAIT_CODE = "DS011";
    public static final String TRYST_STATUS_CREATEWAIT_NAME = "当前策划状态:";
    public static final String TRYST_STATUS_CREATEWAIT_DESCRIBE = "已确认,等待支付";

    public static final String TRYST_STATUS_CREATE_CODE = "DS01";
    public static final String TRYST_STATUS_CREATE_NAME = "当前策划状态:";
    public static final String TRYST_STATUS_CREATE_DESCRIBE = "积极策划中";

    public static final String TRYST_STATUS_SYSACCEPT_CODE = "DS02";
    public static final String TRYST_STATUS_SYSACCEPT_NAME = "当前沟通情况:";
    public static final String TRYST_STATUS_SYSACCEPT_DESCRIBE = "被约方确认中";

    public static final String TRYST_STATUS_INVITEEACCEPT_CODE = "DS03";
    public static final String TRYST_STATUS_INVITEEACCEPT_NAME = "当前沟通情况:";
    public static final String TRYST_STATUS_INVITEEACCEPT_DESCRIBE = "约会方确认中";

    /**
     * DS021 carries the same label and description as DS03, so the displayed text is identical for
     * both and only the code distinguishes them.
     */
    public static final String TRYST_STATUS_INVITEEMODIFY_CODE = "DS021";
    public static final String TRYST_STATUS_INVITEEMODIFY_NAME = "当前沟通情况:";
    public static final String TRYST_STATUS_INVITEEMODIFY_DESCRIBE = "约会方确认中";

    public static final String TRYST_STATUS_TRYSTACCEPT_CODE = "DS04";
    public static final String TRYST_STATUS_TRYSTACCEPT_NAME = "约会进展情况:";
    public static final String TRYST_STATUS_TRYSTACCEPT_DESCRIBE = "约会途中…";

    public static final String TRYST_STATUS_WAITTRYSTARRIVE_CODE = "DS05";
    public static final String TRYST_STATUS_WAITTRYSTARRIVE_NAME = "约会进展情况:";
    public static final String TRYST_STATUS_WAITTRYSTARRIVE_DESCRIBE = "等待约会方…";

    public static final String TRYST_STATUS_WAITINVITEEARRIVE_CODE = "DS06";
    public static final String TRYST_STATUS_WAITINVITEEARRIVE_NAME = "约会进展情况:";
    public static final String TRYST_STATUS_WAITINVITEEARRIVE_DESCRIBE = "等待被约方…";

    public static final String TRYST_STATUS_WAITMEET_CODE = "DS07";
    public static final String TRYST_STATUS_WAITMEET_NAME = "约会进展情况:";
    public static final String TRYST_STATUS_WAITMEET_DESCRIBE = "均到达,待会面…";

    /**
     * Each stop status and its -1 variant (DS08 and DS08-1, DS09 and DS09-1) share identical label
     * and description text.
     */
    public static final String TRYST_STATUS_TRYSTSTOP_CODE = "DS08";
    public static final String TRYST_STATUS_TRYSTSTOP_NAME = "结束原因:";
    public static final String TRYST_STATUS_TRYSTSTOP_DESCRIBE = "约会方中止约会";

    public static final String TRYST_STATUS_TRYSTSTOP_APPLY_CODE = "DS08-1";
    public static final String TRYST_STATUS_TRYSTSTOP_APPLY_NAME = "结束原因:";
    public static final String TRYST_STATUS_TRYSTSTOP_APPLY_DESCRIBE = "约会方中止约会";

    public static final String TRYST_STATUS_INVITEESTOP_CODE = "DS09";
    public static final String TRYST_STATUS_INVITEESTOP_NAME = "结束原因:";
    public static final String TRYST_STATUS_INVITEESTOP_DESCRIBE = "被约方中止约会";

    public static final String TRYST_STATUS_INVITEESTOP_APPLY_CODE = "DS09-1";
    public static final String TRYST_STATUS_INVITEESTOP_APPLY_NAME = "结束原因:";
    public static final String TRYST_STATUS_INVITEESTOP_APPLY_DESCRIBE = "被约方中止约会";

    /**
     * From here on every status uses the same end-reason label, and only the description varies.
     */
    public static final String TRYST_STATUS_SYSSTOP_CODE = "DS10";
    public static final String TRYST_STATUS_SYSSTOP_NAME = "结束原因:";
    public static final String TRYST_STATUS_SYSSTOP_DESCRIBE = "超时,系统中止";

    public static final String TRYST_STATUS_SUCCESS_CODE = "DS11";
    public static final String TRYST_STATUS_SUCCESS_NAME = "结束原因:";
    public static final String TRYST_STATUS_SUCCESS_DESCRIBE = "约会成功";

    public static final String TRYST_STATUS_TRYSTREFUSE_CODE = "DS12";
    public static final String TRYST_STATUS_TRYSTREFUSE_NAME = "结束原因:";
    public static final String TRYST_STATUS_TRYSTREFUSE_DESCRIBE = "约会方拒绝";

    public static final String TRYST_STATUS_INVITEEREFUSE_CODE = "DS13";
    public static final String TRYST_STATUS_INVITEEREFUSE_NAME = "结束原因:";
    public static final String TRYST_STATUS_INVITEEREFUSE_DESCRIBE = "被约会方拒绝";

    /**
     * DS16 here and DS071 below repeat DS11's label and description exactly, so any screen keyed
     * on the text rather than the code shows all three alike.
     */
    public static final String TRYST_STATUS_FINISHJUDGE_CODE = "DS16";
    public static final String TRYST_STATUS_FINISHJUDGE_NAME = "结束原因:";
    public static final String TRYST_STATUS_FINISHJUDGE_DESCRIBE = "约会成功";

    public static final String TRYST_STATUS_SCAN_CODE = "DS071";
    public static final String TRYST_STATUS_SCAN_NAME = "结束原因:";
    public static final String TRYST_STATUS_SCAN_DESCRIBE = "约会成功";

}
