// Stand-in for the IM SDK's "message notification tapped" event.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class NotificationClickEvent {
    private final Message message;

    public NotificationClickEvent(Message message) { this.message = message; }
    public Message getMessage() { return message; }
}
