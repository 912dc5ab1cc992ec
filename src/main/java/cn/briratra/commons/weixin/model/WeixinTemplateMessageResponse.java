/*
 * Reply to a template-message send: adds the msgid field to the common response fields.
 */
package cn.briratra.commons.weixin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WeixinTemplateMessageResponse extends WeixinResponse {

    @JsonProperty("msgid")
    private String msgId;

    public String getMsgId() {
        return msgId;
    }

}
