/*
 * Callback contract for processing an incoming message, which is passed in as the base message
 * type.
 */
package cn.briratra.commons.weixin.message;

public interface WxReceivedMsgHandler {

    /**
     * 处理接收到的消息
     */
    void handle(WxReceivedMsg req);

}
