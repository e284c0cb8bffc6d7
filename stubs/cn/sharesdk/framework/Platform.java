// Stand-in for the share SDK's sign-in platform: signs in to a local account named by the subclass.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final String userId;
    private final String userName;
    private final String userIcon;
    private final PlatformDb db = new PlatformDb();
    private volatile PlatformActionListener listener;

    protected Platform(String name, String userId, String userName, String userIcon) {
        this.name = name;
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getName() { return name; }
    public PlatformDb getDb() { return db; }
    public void removeAccount(boolean removeCookie) { db.set(null, null, null); }
    public void SSOSetting(boolean disabled) { }
    public boolean isAuthValid() { return db.getUserId() != null; }
    public void setPlatformActionListener(PlatformActionListener listener) { this.listener = listener; }
    public PlatformActionListener getPlatformActionListener() { return listener; }

    /** Signs in to the local account; on the main thread fills getDb() and calls onComplete. */
    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(() -> {
            db.set(userId, userName, userIcon);
            HashMap<String, Object> result = new HashMap<>();
            result.put("id", userId);
            result.put("nickname", userName);
            result.put("icon", userIcon);
            putExtras(result);
            PlatformActionListener l = listener;
            if (l != null) l.onComplete(this, ACTION_USER_INFOR, result);
        });
    }

    /** Platform-specific fields of the user-info result. */
    protected void putExtras(HashMap<String, Object> result) {
    }
}
