/*
 * A user's text message; in the tests a text message without Content fails with
 * MissingParamException naming "Content".
 */
package cn.briratra.commons.weixin.message.received;

/**
 * 文本消息
 */
public class WxTextMsg extends WxMsg {

    private final String content;

    public WxTextMsg(String toUserName, String fromUserName, String createTime, String msgId, String content) {
        super(toUserName, fromUserName, createTime, msgId);
        this.content = content;
    }

    public String getContent() {
        return content;
    }

}
