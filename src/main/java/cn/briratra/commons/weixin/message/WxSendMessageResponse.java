/*
 * Models a reply from the message-send API by adding the returned message id to the inherited
 * response fields.
 */
package cn.briratra.commons.weixin.message;

import cn.briratra.commons.weixin.model.WeixinResponse;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WxSendMessageResponse extends WeixinResponse {

    /**
     * Jackson binds the lowercase JSON key "msgid" to this field.
     */
    @JsonProperty("msgid")
    private String msgId;

    public String getMsgId() {
        return msgId;
    }
}
