/*
 * Routes each received WxMsg to the one handler registered for its exact runtime class; register()
 * fills the map and process() reads it.
 */
package cn.briratra.commons.weixin.message.received;

import java.util.HashMap;
import java.util.Map;

/**
 * 收到的通用微信消息的处理器注册、管理中心。
 *
 * 实现应用对微信消息的订阅、处理。
 */
public class WxMsgHandlerRegistry {

    // 消息的类型 => 对消息的处理器
    Map<Class<? extends WxMsg>, WxMsgHandler> handlers = new HashMap<>();

    /**
     * 将某类消息关联到对应的处理器上。
     *
     * @param msgClass 要关联的消息类型
     * @param handler 对应的处理器
     */
    public void register(Class<? extends WxMsg> msgClass, WxMsgHandler handler) {
        handlers.put(msgClass, handler);
    }

    /**
     * 处理该消息。
     */
    public void process(WxMsg msg) {
        // Lookup uses msg.getClass() exactly, so a subclass of a registered type needs its own
        // registration.
        WxMsgHandler handler = handlers.get(msg.getClass());
        handler.process(msg);
    }

}
