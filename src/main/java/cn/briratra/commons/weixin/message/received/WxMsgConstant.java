/*
 * Shared string constants for received message types and event names, visible only within this
 * package because the interface is package-private.
 */
package cn.briratra.commons.weixin.message.received;

/**
 * 接收的Message的常量
 */

interface WxMsgConstant {

    /**
     * Message type
     */
    String MSG_TYPE_TEXT = "text";             //文本消息类型
    String MSG_TYPE_IMAGE = "image";           //图片消息类型
    String MSG_TYPE_VOICE = "voice";           //音频消息类型
    String MSG_TYPE_VIDEO = "video";           //视频消息类型
    String MSG_TYPE_SHORTVIDEO = "shortvideo"; //小视频消息类型
    String MSG_TYPE_LINK = "link";             //链接消息类型
    String MSG_TYPE_EVENT = "event";           //事件类型

    /**
     * Event names mix upper-case and lower-case spellings, so a case-sensitive comparison must use
     * each value exactly as written.
     */
    String MSG_EVENT_LOCATION = "LOCATION";    //地理位置事件
    String MSG_EVENT_SUBSCRIBE = "subscribe";          //订阅事件
    String MSG_EVENT_UNSUBSCRIBE = "unsubscribe";      //退订事件
    String MSG_EVENT_SCAN = "SCAN";            //已订阅扫描事件

    String MSG_EVENT_CLICK = "CLICK";          //自定义菜单点击事件
    String MSG_EVENT_VIEW = "VIEW";            //自定义菜单点击事件，点击后跳转URL

}
