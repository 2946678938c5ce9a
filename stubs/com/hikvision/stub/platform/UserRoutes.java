// Stand-in for the cloud platforms' account, message, feedback, others, common and upload paths.
package com.hikvision.stub.platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.stub.platform.PlatformServer.Reply;
import com.hikvision.stub.platform.PlatformServer.Request;
import com.hikvision.stub.platform.PlatformState.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /app/user/..., /app/message/..., /app/feedback/..., /app/others/..., /app/common/...,
 * /fms/fileUpload, /service/media/upload, and /oss (the upload host that getFileUploadInfo names,
 * which also serves back the files it was sent).
 */
public final class UserRoutes implements PlatformServer.Route {

    /** The lowest password level (lopsCode, 0 risky .. 3 strong) a new password may have. */
    static final int LOWEST_PASSWORD_LEVEL = 1;

    private static final String SMS_REGISTER = "1";
    private static final String SMS_UNLOCK = "2";
    private static final String SMS_RESET = "3";

    private final PlatformState mState;
    /** upload key -> signature issued for it */
    private final Map<String, String> mUploadGrants = new ConcurrentHashMap<>();

    public UserRoutes(PlatformState state) {
        mState = state;
    }

    @Override
    public Reply handle(Request r) {
        switch (r.path) {
            case "/app/user/getLowestLevelOfPassSecurity": {
                JSONObject data = new JSONObject();
                data.put("llopsCode", LOWEST_PASSWORD_LEVEL);
                return Reply.ok(data);
            }
            case "/app/user/getSMSVerificationCode":
                return smsCode(r);
            case "/app/user/registerUser":
                return register(r);
            case "/app/user/userLogin":
                return login(r);
            case "/app/user/userTokenLogin":
                return tokenLogin(r);
            case "/app/user/logout": {
                Account account = mState.accountOfSession(r.get("sessionId"));
                mState.sessions.remove(String.valueOf(r.get("sessionId")));
                if (account != null) account.token = null;
                return Reply.ok(null);
            }
            case "/app/user/unlockUser":
                return withSmsCode(r, SMS_UNLOCK) != null ? Reply.ok(null) : smsFailure(r, SMS_UNLOCK);
            case "/app/user/resetPassword": {
                String weak = weakPassword(r);
                if (weak != null) return Reply.fail(weak);
                Account account = withSmsCode(r, SMS_RESET);
                if (account == null) return smsFailure(r, SMS_RESET);
                account.password = r.get("password");
                account.token = null;
                return Reply.ok(null);
            }
            case "/app/user/modifyPassword": {
                Account account = mState.accountOfSession(r.get("sessionId"));
                if (account == null) return Reply.fail("cms.user.userNotLogin");
                if (!account.password.equals(r.get("oldPassword"))) return Reply.fail("userInfo.passwordIsError");
                String weak = weakPassword(r);
                if (weak != null) return Reply.fail(weak);
                account.password = r.get("newPassword");
                return Reply.ok(null);
            }
            case "/app/user/getUserInfo":
            case "/app/user/setUserInfo":
                return userInfo(r);
            case "/app/message/getMessageList":
                return messages(r);
            case "/app/feedback/report.go": {
                if (isBlank(r.get("feedbackmsg"))) return Reply.result("feedback.messageIsBlank", null);
                synchronized (mState.feedback) {
                    mState.feedback.add(new JSONObject(new java.util.LinkedHashMap<>(r.params)));
                }
                return Reply.result("200", null);
            }
            case "/app/others/updateFirmware":
                // No version is published on the stand-in: "120014" is the platform's "no version".
                return Reply.result("120014", null);
            case "/app/others/getFileUploadInfo":
            case "/app/common/getFileUploadInfo":
                return uploadInfo(r);
            case "/oss":
                return ossUpload(r);
            case "/service/media/upload":
            case "/fms/fileUpload":
                return mediaUpload(r);
            default:
                if (r.path.startsWith("/oss/") && "GET".equals(r.method)) {
                    byte[] file = mState.files.get(r.path.substring("/oss/".length()));
                    return file == null ? new Reply(404, "text/plain", new byte[0])
                            : new Reply(200, "application/octet-stream", file);
                }
                return null;
        }
    }

    private Reply smsCode(Request r) {
        String phone = r.get("phoneNo");
        String type = r.get("type");
        if (isBlank(phone)) return Reply.fail("system.phoneNo.isBlank");
        if (!phone.matches("1\\d{10}")) return Reply.fail("system.phoneNo.formatError");
        if (isBlank(type)) return Reply.fail("system.user.veryCodeTypeIsNull");
        boolean registered = mState.accounts.containsKey(phone);
        switch (type) {
            case SMS_REGISTER:
                if (registered) return Reply.fail("userInfo.phoneNoIsRegistered");
                break;
            case SMS_UNLOCK:
            case SMS_RESET:
                if (!registered) return Reply.fail("userInfo.phoneNoNotRegister");
                break;
            default:
                return Reply.fail("system.user.veryCodeTypeError");
        }
        // No text message goes out here: newSmsCode only keeps the six-digit code under phone and
        // type and writes it to the server log, so the code is read from that log rather than from
        // a phone.
        mState.newSmsCode(phone, type);
        return Reply.ok(null);
    }

    private Reply register(Request r) {
        String phone = r.get("phoneNo");
        if (isBlank(phone)) return Reply.fail("system.phoneNo.isBlank");
        if (mState.accounts.containsKey(phone)) return Reply.fail("userInfo.phoneNoIsRegistered");
        if (isBlank(r.get("smsVerificationCode"))) return Reply.fail("cms.user.veryCodeIsBlank");
        String weak = weakPassword(r);
        if (weak != null) return Reply.fail(weak);
        if (!mState.useSmsCode(phone, SMS_REGISTER, r.get("smsVerificationCode"))) return Reply.fail("cms.user.veryCodeIsError");
        mState.accounts.put(phone, new Account(phone, r.get("password")));
        PlatformServer.log("registered " + phone);
        return Reply.ok(null);
    }

    private Reply login(Request r) {
        Account account = mState.accounts.get(String.valueOf(r.get("phoneNo")));
        if (account == null) return Reply.fail("userInfo.phoneNoNotRegister");
        if (!account.password.equals(r.get("password"))) return Reply.fail("userInfo.userNameOrPasswordIsError");
        account.token = mState.newToken();
        JSONObject data = new JSONObject(true);
        data.put("sessionId", mState.newSession(account));
        data.put("autoLoginToken", account.token);
        return Reply.ok(data);
    }

    private Reply tokenLogin(Request r) {
        if (isBlank(r.get("autoLoginToken"))) return Reply.fail("system.login.autoLoginTokenIsBlank");
        Account account = mState.accounts.get(String.valueOf(r.get("phoneNo")));
        if (account == null) return Reply.fail("userInfo.phoneNoNotRegister");
        if (!r.get("autoLoginToken").equals(account.token)) return Reply.fail("system.login.autoLoginTokenIsError");
        JSONObject data = new JSONObject();
        data.put("sessionId", mState.newSession(account));
        return Reply.ok(data);
    }

    private Reply userInfo(Request r) {
        Account account = mState.accountOfSession(r.get("sessionId"));
        if (account == null) return Reply.fail("cms.user.userNotLogin");
        if (r.path.endsWith("setUserInfo")) {
            JSONObject sent = JSON.parseObject(r.get("userInfo"));
            if (sent == null) return Reply.fail("device.paramIsBlank");
            if (sent.containsKey("nickname") && isBlank(sent.getString("nickname"))) return Reply.fail("userInfo.nicknameIsBlank");
            if (sent.containsKey("sex") && !String.valueOf(sent.get("sex")).matches("[012]")) return Reply.fail("userInfo.sexError");
            for (Map.Entry<String, Object> e : sent.entrySet()) {
                // The phone number is the account's own; the rest is kept as sent.
                if (!"phoneNo".equals(e.getKey())) account.info.put(e.getKey(), e.getValue());
            }
        }
        JSONObject data = new JSONObject();
        data.put("userInfo", account.info);
        return Reply.ok(data);
    }

    private Reply messages(Request r) {
        Account account = mState.accountOfSession(r.get("sessionId"));
        if (account == null) return Reply.fail("cms.user.userNotLogin");
        if (isBlank(r.get("lastId"))) return Reply.fail("system.page.lastIdIsNull");
        if (isBlank(r.get("pageSize"))) return Reply.fail("system.page.pageSizeIsNull");
        long lastId = Long.parseLong(r.get("lastId"));
        int pageSize = Integer.parseInt(r.get("pageSize"));
        if (pageSize <= 0) return Reply.fail("system.page.pageSizeError");
        String type = r.get("messageType");
        List<JSONObject> matching = new ArrayList<>();
        synchronized (account.messages) {
            for (JSONObject m : account.messages) {
                if (isBlank(type) || type.equals(m.getString("messageType"))) matching.add(m);
            }
        }
        // Newest first; a page starts after lastId (0: from the newest).
        JSONArray list = new JSONArray();
        long pageLast = 0;
        for (int i = matching.size() - 1; i >= 0 && list.size() < pageSize; i--) {
            JSONObject m = matching.get(i);
            if (lastId == 0 || m.getLongValue("messageId") < lastId) {
                list.add(m);
                pageLast = m.getLongValue("messageId");
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("total", matching.size());
        data.put("lastId", pageLast);
        data.put("list", list);
        return Reply.ok(data);
    }

    private Reply uploadInfo(Request r) {
        if (isBlank(r.get("businessType"))) return Reply.fail("device.paramIsBlank");
        String key = "b" + r.get("businessType") + "/" + UUID.randomUUID().toString().replace("-", "");
        String signature = UUID.randomUUID().toString();
        mUploadGrants.put(key, signature);
        JSONObject params = new JSONObject(true);
        // The object-storage service this imitates checks a form upload's Signature against the
        // policy and the access key's secret, and refuses it once the policy has expired. Here the
        // key id and the policy are fixed text, and ossUpload only compares the Signature with the
        // one issued for that exact key.
        params.put("OSSAccessKeyId", "stand-in");
        params.put("Signature", signature);
        params.put("policy", "stand-in");
        JSONObject data = new JSONObject(true);
        data.put("host", r.baseUrl + "/oss");
        data.put("fileName", key);
        data.put("paramsMap", params);
        return Reply.ok(data);
    }

    private Reply ossUpload(Request r) {
        String key = r.get("key");
        String signature = key == null ? null : mUploadGrants.get(key);
        if (signature == null || !signature.equals(r.get("Signature"))) {
            // The storage service reports a refused upload as an XML error document; this gives
            // only the error code as plain text.
            return new Reply(403, "text/plain", "AccessDenied".getBytes());
        }
        byte[] file = r.files.get("file");
        if (file == null) return new Reply(400, "text/plain", "no file".getBytes());
        // A grant is used up by its first stored upload, so a second post with the same key and
        // Signature gets 403. The storage service lets a signed policy be reused until it expires.
        mUploadGrants.remove(key);
        mState.files.put(key, file);
        PlatformServer.log("stored " + key + " (" + file.length + " bytes)");
        return new Reply(204, "text/plain", new byte[0]);
    }

    private Reply mediaUpload(Request r) {
        byte[] file = r.files.get("file");
        if (file == null) return Reply.result("media.fileIsNull", null);
        String name = (r.path.startsWith("/fms") ? "video/" : "media/") + UUID.randomUUID().toString().replace("-", "")
                + "_" + String.valueOf(r.fileNames.get("file")).replaceAll("[^A-Za-z0-9._-]", "_");
        mState.files.put(name, file);
        String url = r.baseUrl + "/oss/" + name;
        PlatformServer.log("stored " + name + " (" + file.length + " bytes)");
        JSONObject reply = new JSONObject(true);
        if (r.path.startsWith("/fms")) {
            JSONObject data = new JSONObject();
            data.put("resourceUrl", url);
            reply.put("code", "200");
            reply.put("data", data);
        } else {
            reply.put("url", url);
        }
        return Reply.json(reply);
    }

    /** The new password's level (lopsCode) must be at least the lowest the platform takes. */
    private static String weakPassword(Request r) {
        String password = r.get(r.params.containsKey("newPassword") ? "newPassword" : "password");
        if (isBlank(password)) return "system.login.passwordIsBlank";
        String level = r.get("lopsCode");
        if (isBlank(level)) return "system.login.lopsCodeIsNull";
        if (!level.matches("[0-3]")) return "system.login.lopsCodeError";
        return Integer.parseInt(level) < LOWEST_PASSWORD_LEVEL ? "system.login.passwordIsNotStrength" : null;
    }

    private Account withSmsCode(Request r, String type) {
        String phone = String.valueOf(r.get("phoneNo"));
        Account account = mState.accounts.get(phone);
        return account != null && mState.useSmsCode(phone, type, r.get("smsVerificationCode")) ? account : null;
    }

    private Reply smsFailure(Request r, String type) {
        if (!mState.accounts.containsKey(String.valueOf(r.get("phoneNo")))) return Reply.fail("userInfo.phoneNoNotRegister");
        return Reply.fail(isBlank(r.get("smsVerificationCode")) ? "cms.user.veryCodeIsBlank" : "cms.user.veryCodeIsError");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
