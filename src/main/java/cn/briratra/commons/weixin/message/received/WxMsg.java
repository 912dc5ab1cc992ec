/*
 * Holds the header fields shared by the received message kinds, fixed at construction; handlers
 * receive every kind through this type.
 */
package cn.briratra.commons.weixin.message.received;

/**
 * 接收到的微信消息的基类。Event messages carry no MsgId, so theirs is null.
 */
public abstract class WxMsg {

    private final String toUserName;
    private final String fromUserName;
    /**
     * Kept as the raw text, e.g. "1348831860" in the tests, not converted to a time.
     */
    private final String createTime;
    private final String msgId;

    protected WxMsg(String toUserName, String fromUserName, String createTime, String msgId) {
        this.toUserName = toUserName;
        this.fromUserName = fromUserName;
        this.createTime = createTime;
        this.msgId = msgId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMsgId() {
        return msgId;
    }

}
