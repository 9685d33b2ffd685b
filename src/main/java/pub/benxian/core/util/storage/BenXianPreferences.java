/*
 * Keeps the user session, location, address and one-time flags in the default SharedPreferences,
 * through static setter and getter pairs that each use one key named after a PreferencesKey
 * constant. Writes go through apply(), which updates the in-memory values at once and saves to
 * disk in the background, so a getter called right after its setter already sees the new value.
 * Several getters reshape what they read: empty name, expiry and head image turn into fixed
 * fallbacks. removeData clears the session by writing empty strings.
 */
package pub.benxian.core.util.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pub.benxian.core.app.BenXian;
import pub.benxian.core.util.string.StringUtils;

public class BenXianPreferences {

    /**
     * Obtained once, when the class is first loaded, from the application that
     * BenXian.getApplication() returns at that moment, so this class must not be used before that
     * application is available.
     */
    private static final SharedPreferences PREFERENCES = PreferenceManager.getDefaultSharedPreferences(BenXian.getApplication());

    /**
     * Default for every string getter and the value removeData writes; getters treat it as nothing
     * stored.
     */
    private static final String STR_DEFVALUE="";

    //重置某些参数

    public static void removeData(){
        // Overwrites the seven session keys with empty strings rather than removing them;
        // location, address, type, audit status and the boolean flags are kept. Afterwards
        // getExpire reports the permanent label and getHeadImage the default image.
        BenXianPreferences.setToken(STR_DEFVALUE);
        BenXianPreferences.setUserPhone(STR_DEFVALUE);
        BenXianPreferences.setUserName(STR_DEFVALUE);
        BenXianPreferences.setHeadImage(STR_DEFVALUE);
        BenXianPreferences.setExpire(STR_DEFVALUE);
        BenXianPreferences.setMembername(STR_DEFVALUE);
        BenXianPreferences.setUid(STR_DEFVALUE);
    }
    //设置地址
    public static void setAddress(String str){
        getAppPreference().edit().putString(PreferencesKey.ADDRESS.name(),str).apply();
    }

    public static String getAddress(){
        return getAppPreference().getString(PreferencesKey.ADDRESS.name(),STR_DEFVALUE);
    }

    //设置搜索到的地址

    public static void setSearchAddress(String str){

        // Stored under its own key, separate from ADDRESS, so setting one leaves the other
        // unchanged.
        getAppPreference().edit().putString(PreferencesKey.SEARCH_ADDRESS.name(),str).apply();

    }

    public static String getSearchAddress(){

        return getAppPreference().getString(PreferencesKey.SEARCH_ADDRESS.name(),STR_DEFVALUE);
    }

    public static void setPoiName(String str){
        getAppPreference().edit().putString(PreferencesKey.POI_NAME.name(),str).apply();
    }

    public static String getPoiName(){
      return  getAppPreference().getString(PreferencesKey.POI_NAME.name(),STR_DEFVALUE);
    }

    /**
     * Values are stored under each constant's name(), so renaming a constant loses the value saved
     * under the old name, while reordering constants is harmless. FIRST_LOGIN backs
     * getFirstLauncher and setFirstLauncher.
     */
    private enum PreferencesKey{
        USER_TOKEN,USER_PHONE,USER_NAME,USER_HEADIMAGE,EXPIRE,MEMBERNAME,UID,LATITUDE,LONGITUDE,ADDRESS,POI_NAME,SEARCH_ADDRESS,FIRSTTRYST,FIRSTCOMMENT,RECOMMEND,FIRSTSTART,AUDIT_STATUS,FIRST_LOGIN,TYPE,COMMENT_STATUS
    }

    private static SharedPreferences getAppPreference(){
        return PREFERENCES;
    }

    public static void setCommentStatus(boolean status){
        getAppPreference().edit().putBoolean(PreferencesKey.COMMENT_STATUS.name(),status).apply();
    }

    public static boolean getCommentStatus(){
        // Defaults to false until a value is stored.
        return  getAppPreference().getBoolean(PreferencesKey.COMMENT_STATUS.name(),false);
    }

    public static void setFirstStart(boolean firststart){
        getAppPreference().edit().putBoolean(PreferencesKey.FIRSTSTART.name(),firststart).apply();
    }

    public static boolean getFirstStart(){
        // Reads true until false is stored; the FIRSTTRYST, FIRSTCOMMENT and FIRST_LOGIN getters
        // share this default.
        return getAppPreference().getBoolean(PreferencesKey.FIRSTSTART.name(),true);
    }



    public static void setRecommend(String recommend){
        getAppPreference().edit().putString(PreferencesKey.RECOMMEND.name(),recommend).apply();
    }

    public static String getRecommend(){
        return getAppPreference().getString(PreferencesKey.RECOMMEND.name(),STR_DEFVALUE);
    }


    public static void setType(String type){
        getAppPreference().edit().putString(PreferencesKey.TYPE.name(),type).apply();
    }

    public static String getType(){
        return getAppPreference().getString(PreferencesKey.TYPE.name(),STR_DEFVALUE);
    }

    public static void setFirstTyrst(boolean firsttryst){
        getAppPreference().edit().putBoolean(PreferencesKey.FIRSTTRYST.name(),firsttryst).apply();
    }

    public static boolean getFirstTyrst(){
        return getAppPreference().getBoolean(PreferencesKey.FIRSTTRYST.name(),true);
    }

    public static void setFirstComment(boolean firstcomment){
        getAppPreference().edit().putBoolean(PreferencesKey.FIRSTCOMMENT.name(),firstcomment).apply();
    }

    public static boolean getFirstComment(){
        return getAppPreference().getBoolean(PreferencesKey.FIRSTCOMMENT.name(),true);
    }

    public static void setUid(String uid){
        getAppPreference().edit().putString(PreferencesKey.UID.name(),uid).apply();
    }

    public static String getUid(){
        return getAppPreference().getString(PreferencesKey.UID.name(),STR_DEFVALUE);
    }


    public static void setLongitude(String longitude){
        getAppPreference().edit().putString(PreferencesKey.LONGITUDE.name(),longitude).apply();

    }

    public static String getLongitude(){
        String lon= getAppPreference().getString(PreferencesKey.LONGITUDE.name(),STR_DEFVALUE);
        // Any value StringUtils.isEmpty reports as empty is returned as "".
        if(StringUtils.isEmpty(lon)){
            return "";
        }else{
            return lon;
        }

    }

    public static void setLatitude(String latitude){
        getAppPreference().edit().putString(PreferencesKey.LATITUDE.name(),latitude).apply();
    }

    public static String getLatitude(){
        String lat= getAppPreference().getString(PreferencesKey.LATITUDE.name(),STR_DEFVALUE);
        if(StringUtils.isEmpty(lat))
            return "";
        else
            return lat;
    }

    public static void setMembername(String membername){
        getAppPreference().edit().putString(PreferencesKey.MEMBERNAME.name(),membername).apply();
    }

    public static String getMembername(){
        return  getAppPreference().getString(PreferencesKey.MEMBERNAME.name(),STR_DEFVALUE);
    }



    public static void setExpire(String expire){
        getAppPreference().edit().putString(PreferencesKey.EXPIRE.name(),expire).apply();
    }

    public static String getExpire(){
        String str=getAppPreference().getString(PreferencesKey.EXPIRE.name(),STR_DEFVALUE);
        // With no stored expiry the label meaning permanent validity is returned, which is also
        // the result after removeData.
        if(StringUtils.isEmpty(str)){
            return "会员有效期: 永久有效";
        }else{
            // Only the text before the first space is kept, so a stored "A B" becomes "会员有效期: A";
            // a value without a space is kept whole.
            return "会员有效期: "+str.split(" ")[0];
        }
    }

    public static void setToken(String token){
        getAppPreference().edit().putString(PreferencesKey.USER_TOKEN.name(),token).apply();
    }

    public static String getToken(){
        return getAppPreference().getString(PreferencesKey.USER_TOKEN.name(),STR_DEFVALUE);
    }

    public static void setUserPhone(String phone){
        getAppPreference().edit().putString(PreferencesKey.USER_PHONE.name(),phone).apply();
    }

    public static String getUserPhone(){
        return getAppPreference().getString(PreferencesKey.USER_PHONE.name(),STR_DEFVALUE);
    }

    public static void setUserName(String name){
        getAppPreference().edit().putString(PreferencesKey.USER_NAME.name(),name).apply();
    }

    public static String getUserName(){
        String name= getAppPreference().getString(PreferencesKey.USER_NAME.name(),STR_DEFVALUE);

        // The literal names "未设置" (not set) and "匿名用户" (anonymous user), and empty values, all
        // read back as "", so callers treat them as no name.
        if(("未设置").equals(name)||("匿名用户").equals(name)||StringUtils.isEmpty(name))
            return STR_DEFVALUE;
        else
            return name;
    }

    public static void setHeadImage(String path){
        getAppPreference().edit().putString(PreferencesKey.USER_HEADIMAGE.name(),path).apply();
    }

    public static String getHeadImage(){
        String string= getAppPreference().getString(PreferencesKey.USER_HEADIMAGE.name(),STR_DEFVALUE);
        // An empty stored path is replaced by a fixed default head image URL.
        if(StringUtils.isEmpty(string)){
            return "http://assets.example/default/head.png?Expires=3132980418&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE";
        }else{
            return string;
        }
    }

    //审核状态
    public static void setAuditStatus(String auditStatus){
        getAppPreference().edit().putString(PreferencesKey.AUDIT_STATUS.name(),auditStatus).apply();
    }

    public static String getAuditStatus(){
    return getAppPreference().getString(PreferencesKey.AUDIT_STATUS.name(),STR_DEFVALUE);
    }

    /**
     * Reads the FIRST_LOGIN key and returns true until setFirstLauncher stores false.
     */
    public static boolean getFirstLauncher() {
     return   getAppPreference().getBoolean(PreferencesKey.FIRST_LOGIN.name(),true);
    }

    public static void setFirstLauncher(boolean key) {
         getAppPreference().edit().putBoolean(PreferencesKey.FIRST_LOGIN.name(),key).apply();
    }

}
