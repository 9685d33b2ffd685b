package pub.benxian.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's API server: common, login and account (dictionary, SMS code,
 * mobile and third-party login, appeal, unfreeze, logout) and the app-version check. Third-party
 * sign-in can't be had: the grant step maps (authType, code) to an identity, no more.
 */
public final class AccountArea implements ApiServer.Area {

    /**
     * The version published last {versionCode, downloadUrl, modifyContent}: the app's own until
     * another is published, so no update is offered.
     */
    private static volatile JSONObject version = version("1", "", "");

    private JSONObject dicts;
    /** authType + "\n" + code to the identity's userId. */
    private final Map<String, String> identities = new ConcurrentHashMap<>();
    /** identity userId to its authType. */
    private final Map<String, String> identityTypes = new ConcurrentHashMap<>();
    /** identity userId to the uid of the member it is bound to. */
    private final Map<String, String> bindings = new ConcurrentHashMap<>();
    private final AtomicInteger nextIdentity = new AtomicInteger(1);
    final List<JSONObject> complaints = new ArrayList<>();
    final List<JSONObject> thaws = new ArrayList<>();

    @Override
    public void register(ApiServer server) {
        server.open("/v1/common/dicts", call -> {
            String key = call.param("dictKey");
            if (key == null || "all".equals(key)) {
                return dicts();
            }
            JSONObject one = new JSONObject();
            one.put(key, dicts().get(key));
            return one;
        });
        server.open("/v1/common/sms/code", call -> {
            server.issueSmsCode(call.require("mobile"));
            return null;
        });
        server.open("/v1/user/login/mobile", call -> {
            String mobile = call.require("mobile");
            server.checkSmsCode(mobile, call.param("code"));
            return login(server, server.userByMobile(mobile));
        });
        server.open("/v1/user/login/third/code", call ->
                "auth_type=AUTHACCOUNT&auth_target=" + call.require("authType") + "&target_id=" + System.nanoTime());
        server.open("/v1/user/login/third/grant", call -> {
            String authType = call.require("authType");
            String userId = identities.computeIfAbsent(authType + "\n" + call.require("code"),
                    k -> authType + "_" + nextIdentity.getAndIncrement());
            identityTypes.put(userId, authType);
            JSONObject data = new JSONObject(true);
            data.put("userId", userId);
            data.put("isBingPhone", bindings.containsKey(userId));
            return data;
        });
        server.open("/v1/user/login/third/binding/mobile", call -> {
            String userId = identity(call);
            String mobile = call.require("mobile");
            server.checkSmsCode(mobile, call.param("code"));
            bindings.put(userId, server.userByMobile(mobile).uid);
            return null;
        });
        server.open("/v1/user/login/third", call -> {
            ApiServer.User user = server.user(bindings.get(identity(call)));
            if (user == null) {
                throw new ApiServer.Fail("请先绑定手机号");
            }
            return login(server, user);
        });
        server.open("/v1/common/account/complain", call -> {
            server.checkSmsCode(call.require("newMobile"), call.param("code"));
            complaints.add(record(call));
            return null;
        });
        server.open("/v1/common/account/thaw", call -> {
            server.checkSmsCode(call.require("mobile"), call.param("code"));
            thaws.add(record(call));
            return null;
        });
        server.route("/v1/user/login/out", call -> {
            server.revokeToken(call.token);
            return null;
        });
        server.open("/v1/common/app/version", call -> {
            call.top.putAll(version);
            return null;
        });
    }

    /** Publishes a version: the server keeps its APK and serves it as the download. */
    public static void publish(ApiServer server, int versionCode, byte[] apk, String changes) throws IOException {
        version = version(String.valueOf(versionCode), server.saveUpload("benxian-" + versionCode + ".apk", apk), changes);
    }

    private static JSONObject version(String versionCode, String downloadUrl, String changes) {
        JSONObject version = new JSONObject(true);
        version.put("versionCode", versionCode);
        version.put("downloadUrl", downloadUrl);
        version.put("modifyContent", changes);
        return version;
    }

    /** The identity named by authType and userId, as given by the grant step. */
    private String identity(ApiServer.Call call) {
        String userId = call.require("userId");
        if (!call.require("authType").equals(identityTypes.get(userId))) {
            throw new ApiServer.Fail("授权信息无效");
        }
        return userId;
    }

    private static JSONObject login(ApiServer server, ApiServer.User user) {
        JSONObject data = new JSONObject(true);
        data.put("token", server.issueToken(user));
        data.put("userMember", user.info);
        return data;
    }

    private static JSONObject record(ApiServer.Call call) {
        JSONObject record = new JSONObject(true);
        record.putAll(call.params);
        record.put("files", call.fileUrls());
        return record;
    }

    private synchronized JSONObject dicts() throws IOException {
        if (dicts == null) {
            try (InputStream in = AccountArea.class.getResourceAsStream("dicts.json")) {
                dicts = JSON.parseObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            }
        }
        return dicts;
    }
}
