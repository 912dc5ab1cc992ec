package cn.briratra.commons.weixin.message;

/**
 * <xml>
 * <ToUserName><![CDATA[toUser]]></ToUserName>
 * <FromUserName><![CDATA[FromUser]]></FromUserName>
 * <CreateTime>123456789</CreateTime>
 * <MsgType><![CDATA[event]]></MsgType>
 * <Event><![CDATA[subscribe]]></Event>
 * </xml>
 *
 *
 */
public class WxReceivedEvent extends WxReceivedMsg {

    /**
     * Holds the Event element text, such as subscribe, sent when MsgType is event.
     */
    private String event;

}
