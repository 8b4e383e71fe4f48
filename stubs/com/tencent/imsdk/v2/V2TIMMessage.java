// Stand-in for Tencent IM (com.tencent.imsdk.v2), whose served SDK needs native code and Tencent's cloud: a group message as delivered.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    private final String msgID;
    private final String groupID;
    private final V2TIMUserFullInfo sender;
    private final long timestamp;
    private final V2TIMTextElem textElem;
    private final V2TIMCustomElem customElem;

    V2TIMMessage(String msgID, String groupID, V2TIMUserFullInfo sender, String text, byte[] custom) {
        this.msgID = msgID;
        this.groupID = groupID;
        this.sender = sender;
        this.timestamp = System.currentTimeMillis() / 1000;
        this.textElem = text == null ? null : new V2TIMTextElem(text);
        this.customElem = custom == null ? null : new V2TIMCustomElem(custom);
    }

    public String getMsgID() {
        return msgID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** The sender's user id. */
    public String getSender() {
        return sender.userID;
    }

    public String getNickName() {
        return sender.nickName;
    }

    /** Seconds since the epoch, when it was sent. */
    public long getTimestamp() {
        return timestamp;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    V2TIMGroupMemberInfo senderInfo() {
        return new V2TIMGroupMemberInfo(sender);
    }
}
