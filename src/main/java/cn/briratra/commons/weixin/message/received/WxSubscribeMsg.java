/*
 * Subscribe event message that adds no fields, passing its four values straight to WxMsg.
 */
package cn.briratra.commons.weixin.message.received;

/**
 * 订阅事件消息
 */
public class WxSubscribeMsg extends WxMsg {

    public WxSubscribeMsg(String toUserName, String fromUserName, String createTime, String msgId) {
        super(toUserName, fromUserName, createTime, msgId);
    }

}
