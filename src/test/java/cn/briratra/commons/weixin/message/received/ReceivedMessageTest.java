/*
 * Checks that WxMsgParser picks the right WxMsg subclass for each message kind from its XML, that
 * it rejects missing fields, unknown kinds and any DOCTYPE, and that WxMsgHandlerRegistry routes a
 * message by its class. The xml and event helpers build the envelopes the cases share.
 */
package cn.briratra.commons.weixin.message.received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.briratra.commons.weixin.message.MissingParamException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.DocumentException;
import org.junit.Test;

public class ReceivedMessageTest {

    /**
     * Every envelope shares the same header fields, with values wrapped in CDATA; the kind's own
     * fields follow MsgType.
     */
    private static String xml(String msgType, String fields) {
        return "<xml><ToUserName><![CDATA[toUser]]></ToUserName><FromUserName><![CDATA[fromUser]]></FromUserName>"
                + "<CreateTime>1348831860</CreateTime><MsgType><![CDATA[" + msgType + "]]></MsgType>" + fields + "</xml>";
    }

    /**
     * An event is MsgType "event" with the Event element ahead of the event's own fields.
     */
    private static String event(String event, String fields) {
        return xml("event", "<Event><![CDATA[" + event + "]]></Event>" + fields);
    }

    private static WxMsg parse(String xml) throws DocumentException {
        return new WxMsgParser(xml).parse();
    }

    @Test
    public void parsesEachKindOfMessage() throws DocumentException {
        WxMsgParser parser = new WxMsgParser(xml("text", "<Content><![CDATA[你好]]></Content><MsgId>1234567890123456</MsgId>"));
        assertEquals("text", parser.getMsgType());
        WxTextMsg text = (WxTextMsg) parser.parse();
        assertEquals("你好", text.getContent());
        assertEquals("1234567890123456", text.getMsgId());
        assertEquals("fromUser", text.getFromUserName());

        // A subscribe with no EventKey must give plain WxSubscribeMsg, and events carry no MsgId.
        WxMsg subscribe = parse(event("subscribe", ""));
        assertEquals(WxSubscribeMsg.class, subscribe.getClass());
        assertNull(subscribe.getMsgId());

        // The same subscribe event with EventKey and Ticket must give the scan-subscribe subclass
        // instead.
        WxScanSubscribeMsg scanSubscribe = (WxScanSubscribeMsg) parse(
                event("subscribe", "<EventKey><![CDATA[qrscene_123]]></EventKey><Ticket><![CDATA[TICKET1]]></Ticket>"));
        assertEquals("qrscene_123 TICKET1", scanSubscribe.getEventKey() + " " + scanSubscribe.getTicket());

        assertEquals("unsubscribe", ((WxUnsubscribeMsg) parse(event("unsubscribe", ""))).getEvent());

        WxScanMsg scan = (WxScanMsg) parse(event("SCAN", "<EventKey><![CDATA[123]]></EventKey><Ticket><![CDATA[TICKET2]]></Ticket>"));
        // An exact class check, so a SCAN event parsed as the subscribe subclass would fail here.
        assertEquals(WxScanMsg.class, scan.getClass());
        assertEquals("SCAN 123 TICKET2", scan.getEvent() + " " + scan.getEventKey() + " " + scan.getTicket());
    }

    @Test
    public void rejectsMissingFieldsUnknownKindsAndDoctype() {
        // The missing field is reported by name through getParam.
        assertEquals("Content", assertThrows(MissingParamException.class, () -> parse(xml("text", ""))).getParam());
        // Both an unknown message type and an unknown event name must throw rather than yield a
        // generic message.
        assertThrows(UnsupportedOperationException.class, () -> parse(xml("image", "")));
        assertThrows(UnsupportedOperationException.class, () -> parse(event("CLICK", "")));
        // The constructor itself must refuse the DOCTYPE, before parse is called, so the external
        // entity is never expanded into Content.
        DocumentException doctype = assertThrows(DocumentException.class, () -> new WxMsgParser(
                "<!DOCTYPE xml [<!ENTITY x SYSTEM \"file:///etc/hostname\">]>" + xml("text", "<Content>&x;</Content>")));
        assertTrue(doctype.getMessage(), doctype.getMessage().contains("DOCTYPE"));
    }

    @Test
    public void processReachesTheHandlerOfTheMessagesClass() throws DocumentException {
        List<WxMsg> texts = new ArrayList<>();
        List<WxMsg> subscribes = new ArrayList<>();
        WxMsgHandlerRegistry registry = new WxMsgHandlerRegistry();
        // Method references to list::add serve as handlers, so each list records what reached it.
        registry.register(WxTextMsg.class, texts::add);
        registry.register(WxSubscribeMsg.class, subscribes::add);
        WxMsg subscribe = parse(event("subscribe", ""));
        registry.process(subscribe);
        // A subscribe must reach only the handler registered for its own class.
        assertEquals(Collections.emptyList(), texts);
        assertEquals(Collections.singletonList(subscribe), subscribes);
    }
}
