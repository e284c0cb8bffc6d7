// Stand-in for the share SDK's microblog sign-in platform, signing in to a local account.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    // The stand-in's local account on this platform (no network sign-in happens).
    public static final String LOCAL_USER_ID = "local-microblog-10001";
    public static final String LOCAL_USER_NAME = "本地测试用户甲";
    public static final String LOCAL_USER_ICON = "https://avatar.example/local-microblog-10001.png";

    public static final String NAME = "microblog";

    public SinaWeibo() { super(NAME, LOCAL_USER_ID, LOCAL_USER_NAME, LOCAL_USER_ICON); }
}
