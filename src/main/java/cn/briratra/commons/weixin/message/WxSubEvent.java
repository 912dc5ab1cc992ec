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
 * <xml>
 * <ToUserName><![CDATA[toUser]]></ToUserName>
 * <FromUserName><![CDATA[FromUser]]></FromUserName>
 * <CreateTime>123456789</CreateTime>
 * <MsgType><![CDATA[event]]></MsgType>
 * <Event><![CDATA[unsubscribe]]></Event>
 * </xml>
 *
 *
 */
public class WxSubEvent {

    /**
     * This does not extend WxReceivedMsg, so it cannot be passed to WxReceivedMsgHandler.handle.
     */
    private String toUserName;
    private String fromUserName;
    private String createTime;
    private String msgType;
    /**
     * Either subscribe or unsubscribe, as the two samples above show.
     */
    private String event;

}
