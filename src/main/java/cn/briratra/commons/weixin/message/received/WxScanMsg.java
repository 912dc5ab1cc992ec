/*
 * Adds a QR-scan event's Event name, EventKey and Ticket to the common header fields; the tests
 * expect SCAN events to yield exactly this class.
 */
package cn.briratra.commons.weixin.message.received;

/**
 * 扫描带参数二维码事件消息：已关注的用户扫描时为 SCAN 事件；未关注的用户扫描后关注时为子类 WxScanSubscribeMsg。
 */
public class WxScanMsg extends WxMsg {

    private final String event;
    /**
     * For SCAN the tests expect the bare scene value, e.g. "123", while the subscribe variant
     * carries "qrscene_123".
     */
    private final String eventKey;
    private final String ticket;

    public WxScanMsg(String toUserName, String fromUserName, String createTime, String msgId,
            String event, String eventKey, String ticket) {
        super(toUserName, fromUserName, createTime, msgId);
        this.event = event;
        this.eventKey = eventKey;
        this.ticket = ticket;
    }

    public String getEvent() {
        return event;
    }

    public String getEventKey() {
        return eventKey;
    }

    public String getTicket() {
        return ticket;
    }

}
