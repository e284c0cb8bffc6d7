// Stand-in for the IM cloud service: an in-memory message server shared by every client in this process.
package cn.jpush.im.android.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * Accounts (made on their first login; later logins must give the same password), two-user
 * conversations, and per user the endpoints of its open sessions. Events for a user are handed
 * to its endpoints on the sender's thread. State lives in memory until reset().
 */
public final class IMService {
    /** The one app key of this stand-in (the app's ContentValue.jAppKey). */
    public static final String APP_KEY = "YOUR_JMESSAGE_APP_KEY";
    public static final int ERR_WRONG_PASSWORD = 1001, ERR_NOT_LOGGED_IN = 1002, ERR_BAD_ARGUMENT = 1003;

    /** Receives the events addressed to a user, on the sender's thread. */
    public interface Endpoint {
        void deliver(Object event);
    }

    /** A refused request; code is the non-zero response code. */
    public static final class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static volatile IMService instance = new IMService();

    public static IMService get() { return instance; }

    /** Forgets all accounts, messages and sessions; clients logged in before are logged out. */
    public static synchronized void reset() { instance = new IMService(); }

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, List<Message>> conversations = new HashMap<>();
    private final Map<String, List<Endpoint>> endpoints = new HashMap<>();

    /** Logs userName in, making the account on its first login; throws Failure on a wrong password. */
    public synchronized Session session(String userName, String password) {
        if (userName == null || userName.isEmpty() || password == null)
            throw new Failure(ERR_BAD_ARGUMENT, "user name and password are required");
        String known = passwords.putIfAbsent(userName, password);
        if (known == null) users.put(userName, new UserInfo(userName, userName, ""));
        else if (!known.equals(password)) throw new Failure(ERR_WRONG_PASSWORD, "invalid password");
        return new Session(userName);
    }

    /** The profile of an account, null if it never logged in. */
    public synchronized UserInfo getUserInfo(String userName) { return users.get(userName); }

    /** The conversation of a and b: up to limit messages, newest first, skipping the offset newest. */
    public synchronized List<Message> getMessagesFromNewest(String a, String b, int offset, int limit) {
        List<Message> all = conversations.getOrDefault(key(a, b), new ArrayList<>()), out = new ArrayList<>();
        for (int i = all.size() - 1 - Math.max(0, offset); i >= 0 && out.size() < limit; i--) out.add(all.get(i));
        return out;
    }

    /** Hands any event (e.g. NotificationClickEvent, LoginStateChangeEvent) to userName's sessions. */
    public void deliverEvent(String userName, Object event) {
        List<Endpoint> targets;
        synchronized (this) {
            targets = new ArrayList<>(endpoints.getOrDefault(userName, new ArrayList<>()));
        }
        for (Endpoint e : targets) e.deliver(event);
    }

    private static String key(String a, String b) { return a.compareTo(b) <= 0 ? a + "\n" + b : b + "\n" + a; }

    /** A logged-in account: JMessageClient holds one; tests open others to play the peer. */
    public final class Session {
        private final String userName;
        private final List<Endpoint> mine = new CopyOnWriteArrayList<>();

        Session(String userName) {
            this.userName = userName;
        }

        public IMService getService() { return IMService.this; }
        public String getUserName() { return userName; }
        public UserInfo getUserInfo() { return IMService.this.getUserInfo(userName); }

        /** Sets this account's nickname and avatar link. */
        public Session profile(String nickname, String avatar) {
            getUserInfo().setNickname(nickname);
            getUserInfo().setAvatar(avatar);
            return this;
        }

        /** Sends a text to toUserName (app key APP_KEY); returns the stored message. */
        public Message send(String toUserName, String text) {
            return send(new Message(getUserInfo(), toUserName, new TextContent(text), APP_KEY));
        }

        /**
         * Stamps m (sender = this account, create time = now, app key = its own or APP_KEY), stores
         * it and hands a MessageEvent to the recipient's sessions. m's send-complete callback is not called.
         */
        public Message send(Message m) {
            String to = m.getToUserName(), appKey = m.getFromAppKey();
            if (to == null || to.isEmpty()) throw new Failure(ERR_BAD_ARGUMENT, "no recipient");
            synchronized (IMService.this) {
                m.stamp(getUserInfo(), System.currentTimeMillis(), appKey == null || appKey.isEmpty() ? APP_KEY : appKey);
                conversations.computeIfAbsent(key(userName, to), k -> new ArrayList<>()).add(m);
            }
            deliverEvent(to, new MessageEvent(m));
            return m;
        }

        /** Adds a receiver of the events for this account, until close(). */
        public void addEndpoint(Endpoint e) {
            mine.add(e);
            synchronized (IMService.this) {
                endpoints.computeIfAbsent(userName, k -> new ArrayList<>()).add(e);
            }
        }

        /** Logs this session out: its endpoints get nothing more. */
        public void close() {
            synchronized (IMService.this) {
                endpoints.getOrDefault(userName, new ArrayList<>()).removeAll(mine);
            }
            mine.clear();
        }
    }
}
