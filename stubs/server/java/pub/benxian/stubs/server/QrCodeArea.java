package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.core.util.des.DesUtil;
import pub.benxian.stubs.server.ApiServer.User;

/**
 * Part of the stand-in for the app's API server: a member's QR codes and referral. A code's plain
 * text is {"qrCodeTYpe": "concern"|"referee", "uid": owner}, served encrypted with the app's
 * DesUtil; a scan sends the plain text back. A user's referee is info "refereeUid", set once.
 */
final class QrCodeArea implements ApiServer.Area {

    @Override
    public void register(ApiServer server) {
        server.route("/v1/camera/qrcode", call -> {
            String type = call.require("qrCodeType");
            if (!"concern".equals(type) && !"referee".equals(type)) {
                throw new ApiServer.Fail("二维码类型无效");
            }
            JSONObject plain = new JSONObject(true);
            plain.put("qrCodeTYpe", type);
            plain.put("uid", call.user.uid);
            return DesUtil.encrypt2(plain.toJSONString());
        });
        server.route("/v1/camera/qrcode/scan", call -> {
            JSONObject code = call.json();
            User owner = server.user(code == null ? null : code.getString("uid"));
            if (owner == null) {
                throw new ApiServer.Fail("无效的二维码");
            }
            if (owner == call.user) {
                throw new ApiServer.Fail("不能扫描自己的二维码");
            }
            if ("concern".equals(code.getString("qrCodeTYpe"))) {
                HomeArea.follow(server, call.user, owner.uid);
                HomeArea.follow(server, owner, call.user.uid);
                call.top.put("desc", "已与" + owner.info.getString("nickname") + "互相关注");
            } else if ("referee".equals(code.getString("qrCodeTYpe"))) {
                setReferee(call.user, owner);
                call.top.put("desc", owner.info.getString("nickname") + "已成为你的推荐人");
            } else {
                throw new ApiServer.Fail("不支持的二维码");
            }
            return null;
        });
        server.route("/v1/camera/referee", call -> {
            User referee = server.user(call.require("refereeUid"));
            if (referee == null) {
                throw new ApiServer.Fail("推荐人不存在");
            }
            if (referee == call.user) {
                throw new ApiServer.Fail("不能推荐自己");
            }
            setReferee(call.user, referee);
            call.user.info.put("refereeType", call.param("type"));
            return null;
        });
    }

    private static synchronized void setReferee(User user, User referee) {
        if (user.info.getString("refereeUid") != null) {
            throw new ApiServer.Fail("已有推荐人");
        }
        user.info.put("refereeUid", referee.uid);
    }
}
