// Stand-in for the IM SDK's user profile; IMService keeps one per account.
package cn.jpush.im.android.api.model;

public class UserInfo {
    private final String userName;
    private volatile String nickname;
    private volatile String avatar;

    public UserInfo(String userName, String nickname, String avatar) {
        this.userName = userName;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getUserName() { return userName; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
