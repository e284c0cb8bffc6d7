// Stand-in for the IM SDK's result callback that also carries a value (code 0 means success).
package cn.jpush.im.android.api.callback;

public abstract class RequestCallback<T> {
    public abstract void gotResult(int responseCode, String responseMessage, T result);
}
