// Stand-in for the IM SDK's result callback (code 0 means success).
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
