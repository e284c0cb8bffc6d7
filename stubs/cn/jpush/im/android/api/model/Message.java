// Stand-in for the IM SDK's message: sender, recipient, body, time and the sender's app key.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.api.BasicCallback;

import static cn.jpush.im.android.api.content.MessageContent.jsonString;

public class Message {
    private volatile UserInfo fromUser;
    private final String toUserName;
    private final MessageContent content;
    private volatile long createTime = System.currentTimeMillis();
    private volatile String fromAppKey;
    private volatile BasicCallback onSendComplete;

    public Message(UserInfo fromUser, String toUserName, MessageContent content, String fromAppKey) {
        this.fromUser = fromUser;
        this.toUserName = toUserName;
        this.content = content;
        this.fromAppKey = fromAppKey;
    }

    /** Called by IMService when the message is sent: sender, send time and app key. */
    public void stamp(UserInfo fromUser, long createTime, String fromAppKey) {
        this.fromUser = fromUser;
        this.createTime = createTime;
        this.fromAppKey = fromAppKey;
    }

    public UserInfo getFromUser() { return fromUser; }
    public String getToUserName() { return toUserName; }
    public MessageContent getContent() { return content; }
    public long getCreateTime() { return createTime; }
    public String getFromAppKey() { return fromAppKey; }
    public void setOnSendCompleteCallback(BasicCallback callback) { this.onSendComplete = callback; }
    public BasicCallback getOnSendCompleteCallback() { return onSendComplete; }

    public String toJson() {
        UserInfo from = fromUser;
        return "{\"from\":" + jsonString(from == null ? null : from.getUserName()) + ",\"to\":" + jsonString(toUserName)
                + ",\"appkey\":" + jsonString(fromAppKey) + ",\"time\":" + createTime
                + ",\"content\":" + (content == null ? "null" : content.toJson()) + "}";
    }
}
