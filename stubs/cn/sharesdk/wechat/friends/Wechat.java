// Stand-in for the share SDK's chat-app sign-in platform, signing in to a local account.
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    // The stand-in's local account on this platform (no network sign-in happens).
    public static final String LOCAL_USER_ID = "local-chat-20001";
    public static final String LOCAL_UNION_ID = "local-chat-union-20001";
    public static final String LOCAL_USER_NAME = "本地测试用户乙";
    public static final String LOCAL_USER_ICON = "https://avatar.example/local-chat-20001.png";

    public static final String NAME = "chat-friends";

    public Wechat() { super(NAME, LOCAL_USER_ID, LOCAL_USER_NAME, LOCAL_USER_ICON); }

    @Override
    protected void putExtras(HashMap<String, Object> result) { result.put("unionid", LOCAL_UNION_ID); }
}
