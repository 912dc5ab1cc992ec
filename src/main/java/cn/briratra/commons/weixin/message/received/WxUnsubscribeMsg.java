/*
 * Unsubscribe event message that adds an immutable event string to the four values WxMsg receives,
 * stored as given.
 */
package cn.briratra.commons.weixin.message.received;

/**
 * 退订事件消息
 */
public class WxUnsubscribeMsg extends WxMsg {

    private final String event;

    public WxUnsubscribeMsg(String toUserName, String fromUserName, String createTime, String msgId, String event) {
        super(toUserName, fromUserName, createTime, msgId);
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

}
