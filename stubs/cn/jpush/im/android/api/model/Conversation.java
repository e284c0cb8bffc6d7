// Stand-in for the IM SDK's one-to-one conversation between the logged-in user and a peer.
package cn.jpush.im.android.api.model;

import java.util.Collections;
import java.util.List;

import cn.jpush.im.android.api.IMService;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;

public class Conversation {
    private final String peer;
    private final String appKey;
    private volatile UserInfo owner;

    private Conversation(UserInfo owner, String peer, String appKey) {
        this.owner = owner;
        this.peer = peer;
        this.appKey = appKey == null || appKey.isEmpty() ? IMService.APP_KEY : appKey;
    }

    /**
     * The conversation of the logged-in user with userName. This stand-in serves one app, so
     * appKey is both sides' key: messages sent here carry it as their fromAppKey.
     */
    public static Conversation createSingleConversation(String userName, String appKey) {
        return new Conversation(JMessageClient.getMyInfo(), userName, appKey);
    }

    private UserInfo owner() {
        if (owner == null) owner = JMessageClient.getMyInfo();
        return owner;
    }

    /** A message from the logged-in user to the peer; send it with JMessageClient.sendMessage. */
    public Message createSendMessage(MessageContent content) { return new Message(owner(), peer, content, appKey); }

    /** Up to limit messages, newest first, skipping the offset newest. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        UserInfo me = owner();
        if (me == null) return Collections.emptyList();
        return IMService.get().getMessagesFromNewest(me.getUserName(), peer, offset, limit);
    }
}
