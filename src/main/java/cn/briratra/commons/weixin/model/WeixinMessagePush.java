/*
 * Sends a template message to one user. The caller supplies an access token, the recipient's open
 * ID, a template ID, a link and a map from field name to Item; sendTemplateMessage posts them
 * through the client and checks the parsed reply. Item pairs a field value with a colour, which
 * its constructor always sets to black.
 */
package cn.briratra.commons.weixin.model;

import cn.briratra.commons.weixin.http.WeixinHttpClient;
import cn.briratra.commons.weixin.http.WeixinHttpException;
import cn.briratra.commons.weixin.http.WeixinHttpRequest;
import cn.briratra.commons.weixin.http.WeixinHttpResponse;

import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeixinMessagePush {
    private static final Logger logger = LoggerFactory.getLogger(WeixinMessagePush.class);

    /**
     * FastDateFormat is thread-safe, so callers such as Weixin can share this one instance to
     * render times as year, month and day followed by a 24-hour time.
     */
    public static final FastDateFormat TIMESTAMP_DATE_FORMAT = FastDateFormat.getInstance("yyyy年MM月dd日 HH:mm:ss");

    private final String appId;
    private final String appSecret;
    private final WeixinHttpClient client;

    /**
     * One template field. The constructor fixes the colour, so every field built this way is sent
     * in black.
     */
    public static class Item{
        private final String value;
        private final String color;

        public Item(String value) {
            this.value = value;
            this.color = "#000000";
        }

        public String getValue() {
            return value;
        }

        public String getColor() {
            return color;
        }
    }

    public WeixinMessagePush(String appId,String appSecret, WeixinHttpClient client){
        this.appId=appId;
        this.appSecret=appSecret;
        this.client=client;
    }

    public WeixinTemplateMessageResponse sendTemplateMessage(String accessToken, String openId,String templateId,String detailsUrl,Map<String,Item> data){
        // The access token goes into the URL itself rather than in an arg. The other fields,
        // including the nested data map, are set as args, and the request is switched to POST
        // before it is executed.
        WeixinHttpRequest request = new WeixinHttpRequest("https://api.weixin.qq.com/cgi-bin/message/template/send?access_token=" + accessToken);
        request.setArg("touser", openId).setArg("template_id", templateId).setArg("url", detailsUrl).setArg("data", data);
        request.withMethod("post");
        WeixinHttpResponse response = client.execute(request);
        WeixinTemplateMessageResponse messageResponse=response.parse(WeixinTemplateMessageResponse.class);
        // A failed reply is logged and thrown with its error code and the whole response text,
        // whereas the other helpers throw only the error message.
        if (!messageResponse.successful()) {
            logger.error("发送模版消息失败,错误码： "+messageResponse.getErrCode()+"，详情："+messageResponse);
            throw new WeixinHttpException("发送模版消息失败,错误码： "+messageResponse.getErrCode()+"，详情："+messageResponse);
        }
        return messageResponse;
    }
}
