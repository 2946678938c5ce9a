// Stand-in for the cloud platforms' data: what the stand-in platform was sent, kept in memory.
package com.hikvision.stub.platform;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Accounts, sessions, SMS codes, messages, files and feedback the stand-in platform holds. */
public final class PlatformState {

    public static final class Account {
        public final String phone;
        public volatile String password;
        public volatile String token;
        public final JSONObject info = new JSONObject(true);
        public final List<JSONObject> messages = new ArrayList<>();

        Account(String phone, String password) {
            this.phone = phone;
            this.password = password;
            info.put("phoneNo", phone);
            info.put("nickname", phone);
            info.put("sex", 2);
        }
    }

    private final SecureRandom mRandom = new SecureRandom();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** sessionId -> phone */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** phone + "/" + type -> code */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** stored name -> content */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    private long mNextMessageId = 1;

    /** Makes and logs a new SMS code for phone and use (1 register, 2 unlock, 3 reset). */
    public String newSmsCode(String phone, String type) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        smsCodes.put(phone + "/" + type, code);
        PlatformServer.log("SMS code for " + phone + " (type " + type + "): " + code);
        return code;
    }

    public String smsCode(String phone, String type) {
        return smsCodes.get(phone + "/" + type);
    }

    /** True once: a code is used up when it matches. */
    boolean useSmsCode(String phone, String type, String code) {
        String key = phone + "/" + type;
        return code != null && smsCodes.remove(key, code);
    }

    public String newSession(Account account) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, account.phone);
        return id;
    }

    public Account accountOfSession(String sessionId) {
        String phone = sessionId == null ? null : sessions.get(sessionId);
        return phone == null ? null : accounts.get(phone);
    }

    String newToken() {
        return UUID.randomUUID().toString();
    }

    /**
     * Adds a message (type 2, unread) to the account's list and returns the push payload for it:
     * the form the push service carries to the app.
     */
    public synchronized JSONObject addMessage(String phone, String title, String content) {
        Account account = accounts.get(phone);
        if (account == null) throw new IllegalArgumentException("no account " + phone);
        JSONObject message = new JSONObject(true);
        message.put("messageId", mNextMessageId++);
        message.put("title", title);
        message.put("createTime", System.currentTimeMillis());
        message.put("messages", content);
        message.put("messageType", 2);
        message.put("readStatus", 0);
        synchronized (account.messages) {
            account.messages.add(message);
        }
        JSONObject payload = new JSONObject(true);
        payload.put("messageType", 2);
        payload.put("messageId", String.valueOf(message.getLongValue("messageId")));
        payload.put("title", title);
        payload.put("content", content);
        PlatformServer.log("message " + message.get("messageId") + " for " + phone + ": " + title);
        return payload;
    }
}
