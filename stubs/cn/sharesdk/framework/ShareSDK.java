// Stand-in for the share SDK's platform registry.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    /** The platform called name (one instance per name), or null for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (SinaWeibo.NAME.equals(name)) p = new SinaWeibo();
            else if (Wechat.NAME.equals(name)) p = new Wechat();
            else return null;
            platforms.put(name, p);
        }
        return p;
    }
}
