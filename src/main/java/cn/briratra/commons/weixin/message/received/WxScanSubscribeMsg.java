/*
 * Adds nothing to its parent; the separate class lets callers tell scan-subscribes from plain
 * scans by type.
 */
package cn.briratra.commons.weixin.message.received;

/**
 * 用户未关注时扫描二维码并关注的事件消息（subscribe 事件，带 EventKey 与 Ticket）
 */
public class WxScanSubscribeMsg extends WxScanMsg {

    public WxScanSubscribeMsg(String toUserName, String fromUserName, String createTime, String msgId,
            String event, String eventKey, String ticket) {
        super(toUserName, fromUserName, createTime, msgId, event, eventKey, ticket);
    }

}
