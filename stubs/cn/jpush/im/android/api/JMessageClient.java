// Stand-in for the IM SDK's client: the app's one connection to the in-process IMService.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.DeviceInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * Callbacks (login, setNoDisturbGlobal, send complete) run at once on the caller's thread.
 * Each event for the logged-in user goes to every registered receiver: its public
 * onEventMainThread(X) methods are posted to the main looper, its public onEvent(X) methods run
 * in order on one background thread; X must accept the event's type.
 */
public class JMessageClient {
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();
    private static final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-events");
        t.setDaemon(true);
        return t;
    });
    private static volatile Context context;
    private static volatile IMService.Session me;
    private static volatile int noDisturbGlobal;

    /** Remembers the application; a different application (new process or test) starts logged out with no receivers. */
    public static synchronized void init(Context c) {
        Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        if (context != null && context != app) {
            receivers.clear();
            logout();
        }
        context = app;
    }

    public static void registerEventReceiver(Object receiver) {
        if (receiver != null && !registered(receiver)) receivers.add(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        for (Object r : receivers) if (r == receiver) receivers.remove(r);
    }

    private static boolean registered(Object receiver) {
        for (Object r : receivers) if (r == receiver) return true;
        return false;
    }

    /** Code 0 and an empty device list on success; the account is made on its first login. */
    public static void login(String userName, String password, RequestCallback<List<DeviceInfo>> callback) {
        try {
            IMService.Session s = IMService.get().session(userName, password);
            logout();
            s.addEndpoint(JMessageClient::dispatch);
            me = s;
            if (callback != null) callback.gotResult(0, "Success", new ArrayList<>());
        } catch (IMService.Failure f) {
            if (callback != null) callback.gotResult(f.code, f.getMessage(), null);
        }
    }

    public static synchronized void logout() {
        IMService.Session s = me;
        me = null;
        if (s != null) s.close();
    }

    /** The logged-in user, or null (also after IMService.reset()). */
    public static UserInfo getMyInfo() {
        IMService.Session s = me;
        return s != null && s.getService() == IMService.get() ? s.getUserInfo() : null;
    }

    public static void setNoDisturbGlobal(int noDisturb, BasicCallback callback) {
        noDisturbGlobal = noDisturb;
        if (callback != null) callback.gotResult(0, "Success");
    }

    public static int getNoDisturbGlobal() { return noDisturbGlobal; }

    /** Sends as the logged-in user, then calls the message's send-complete callback. */
    public static void sendMessage(Message message) {
        BasicCallback cb = message.getOnSendCompleteCallback();
        IMService.Session s = me;
        try {
            if (getMyInfo() == null) throw new IMService.Failure(IMService.ERR_NOT_LOGGED_IN, "not logged in");
            s.send(message);
            if (cb != null) cb.gotResult(0, "Success");
        } catch (IMService.Failure f) {
            if (cb != null) cb.gotResult(f.code, f.getMessage());
        }
    }

    private static void dispatch(Object event) {
        Handler main = new Handler(Looper.getMainLooper());
        for (Object r : receivers) {
            for (Method m : r.getClass().getMethods()) {
                if (m.getParameterTypes().length != 1 || !m.getParameterTypes()[0].isInstance(event)) continue;
                if (m.getName().equals("onEventMainThread")) main.post(() -> invoke(m, r, event));
                else if (m.getName().equals("onEvent")) background.execute(() -> invoke(m, r, event));
            }
        }
    }

    private static void invoke(Method m, Object receiver, Object event) {
        if (!registered(receiver)) return; // unregistered after the event was queued
        try {
            m.setAccessible(true);
            m.invoke(receiver, event);
        } catch (ReflectiveOperationException e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            if (t instanceof Error) throw (Error) t;
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        }
    }
}
