/*
 * Parses a WeChat callback XML string into a typed message object. The constructor reads the XML
 * with dom4j and refuses DOCTYPE declarations. It also caches the root element and the header
 * fields that every branch shares. parse() then switches on MsgType, and for events also on Event,
 * to build a text, subscribe, scan-subscribe, unsubscribe or scan message from those cached fields
 * plus elements specific to each type. Any other type or event raises
 * UnsupportedOperationException. getMsgType lets a caller see the type before calling parse.
 */
package cn.briratra.commons.weixin.message.received;

import cn.briratra.commons.weixin.message.WxMsgUtils;

import java.io.StringReader;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 可解析各种用户的回调消息。
 */
public class WxMsgParser {

    private Element root;

    private final String msgType;

    private final String toUserName;

    private final String fromUserName;

    private final String createTime;

    private final String msgId;

    public WxMsgParser(String xml) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // 禁止 DOCTYPE，防止外部实体注入
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            // If the parser rejects the feature, construction fails here rather than reading the
            // XML without the DOCTYPE ban.
            throw new DocumentException(e);
        }
        this.root = reader.read(new InputSource(new StringReader(xml))).getRootElement();
        this.msgType = WxMsgUtils.findParam(root, "MsgType");
        this.toUserName = WxMsgUtils.findParam(root, "ToUserName");
        this.fromUserName = WxMsgUtils.findParam(root, "FromUserName");
        this.createTime = WxMsgUtils.findParam(root, "CreateTime");
        // MsgId uses findParamNoThrow instead of findParam, as do the EventKey and Ticket reads in
        // the subscribe branch below.
        this.msgId = WxMsgUtils.findParamNoThrow(root, "MsgId");
    }

    /**
     * 根据所给消息创建对应的消息对象。
     */
    public WxMsg parse() {
        // A String switch on a null msgType throws NullPointerException before any case is tried.
        switch (msgType) {
            case "text":
                return new WxTextMsg(
                        toUserName,
                        fromUserName,
                        createTime,
                        msgId,
                        WxMsgUtils.findParam(root, "Content"));
            case "event":
                // 事件的类型
                final String event = WxMsgUtils.findParam(root, "Event");
                switch (event) {
                    case "subscribe": // 关注事件
                        String eventKey = WxMsgUtils.findParamNoThrow(root, "EventKey");
                        // isEmpty treats null and "" alike, so an XML with no EventKey or an empty
                        // one becomes a plain WxSubscribeMsg. A non-empty key such as "qrscene_1"
                        // takes the scan-subscribe path instead.
                        if (StringUtils.isEmpty(eventKey)) {
                            return new WxSubscribeMsg(
                                    toUserName,
                                    fromUserName,
                                    createTime,
                                    msgId);
                        } else { // 用户未关注的情况下扫描二维码事件
                            // Ticket is read leniently here, so a scan-subscribe message may carry
                            // a missing ticket.
                            String ticket = WxMsgUtils.findParamNoThrow(root, "Ticket");
                            return new WxScanSubscribeMsg(
                                    toUserName,
                                    fromUserName,
                                    createTime,
                                    msgId,
                                    event,
                                    eventKey,
                                    ticket);
                        }
                    case "unsubscribe": // 取消关注事件
                        return new WxUnsubscribeMsg(
                                toUserName,
                                fromUserName,
                                createTime,
                                msgId,
                                event);
                    // Unlike the subscribe branch, SCAN reads EventKey and Ticket with findParam,
                    // not findParamNoThrow.
                    case "SCAN":
                        return new WxScanMsg(
                                toUserName,
                                fromUserName,
                                createTime,
                                msgId,
                                event,
                                WxMsgUtils.findParam(root, "EventKey"),
                                WxMsgUtils.findParam(root, "Ticket")
                        );
                    // Events other than subscribe, unsubscribe and SCAN are not mapped to any
                    // message class.
                    default:
                        throw new UnsupportedOperationException();
                }
            default:
                // Message types other than text and event, for example image, are rejected here.
                throw new UnsupportedOperationException();
        }
    }

    public String getMsgType() {
        return msgType;
    }
}
