/*
 * A callback for parsed messages; the tests register list::add lambdas.
 */
package cn.briratra.commons.weixin.message.received;

/**
 * 消息的处理器，由应用实现并注册到 WxMsgHandlerRegistry。
 */
public interface WxMsgHandler {

    void process(WxMsg msg);

}
