/*
 * Wraps an app ID and secret and turns them into calls on the Weixin API. Each public method
 * builds a fresh WeixinAccess, WeixinOauth2Access or WeixinMessagePush around the same credentials
 * and the one WeixinHttpClient made in the constructor, then returns that helper's result. The
 * OAuth2 flow runs in order: send the user to getAuthorizeUrl, exchange the code that comes back
 * with getOauth2AccessToken, then pass that token to getUserInfo. sendReceivableMessage needs an
 * app access token, such as one from getAccessToken, and fills a fixed template.
 */
package cn.briratra.commons.weixin;

import cn.briratra.commons.weixin.http.WeixinHttpClient;
import cn.briratra.commons.weixin.model.WeixinAccess;
import cn.briratra.commons.weixin.model.WeixinAccessToken;
import cn.briratra.commons.weixin.model.WeixinMessagePush;
import cn.briratra.commons.weixin.model.WeixinOauth2Access;
import cn.briratra.commons.weixin.model.WeixinOauth2AccessToken;
import cn.briratra.commons.weixin.model.WeixinTemplateMessageResponse;
import cn.briratra.commons.weixin.model.WeixinUserInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Weixin {

    private final String appId;
    private final String appSecret;
    /**
     * Created once and handed to every helper below, so all requests share this client instance.
     */
    private final WeixinHttpClient client;

    public Weixin(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.client = new WeixinHttpClient();
    }

    public String getAuthorizeUrl(String redirectUrl, String scope, String state) {
        WeixinOauth2Access access = new WeixinOauth2Access(appId, appSecret, client);
        return access.getAuthorizeUrl(redirectUrl, scope, state);
    }

    /**
     * Asks for a new client-credential token on every call, since nothing is cached here; a failed
     * reply surfaces as the WeixinHttpException thrown by WeixinAccess.
     */
    public String getAccessToken() {
        WeixinAccess access = new WeixinAccess(appId, appSecret, client);
        WeixinAccessToken token = access.getToken();
        return token.getAccessToken();
    }

    public WeixinOauth2AccessToken getOauth2AccessToken(String code) {
        WeixinOauth2Access access = new WeixinOauth2Access(appId, appSecret, client);
        return access.getToken(code);
    }

    /**
     * Takes both the open ID and the token string from one OAuth2 token object, so that token
     * should come from getOauth2AccessToken for the user being looked up.
     */
    public WeixinUserInfo getUserInfo(WeixinOauth2AccessToken accessToken) {
        return getUserInfo(accessToken.getOpenId(), accessToken.getAccessToken());
    }

    public WeixinUserInfo getUserInfo(String openId, String accessToken) {
        WeixinOauth2Access access = new WeixinOauth2Access(appId, appSecret, client);
        return access.getUserInfo(openId, accessToken);
    }

    /**
     * 发送收款消息
     */
    public WeixinTemplateMessageResponse sendReceivableMessage(String openId,
                                                               String accessToken,
                                                               String detailsUrl,
                                                               String channel,
                                                               String chargeId,
                                                               String title,
                                                               String goodsName,
                                                               String money,
                                                               Date time,
                                                               String foot) {
        // The keys first, keyword1 to keyword5 and remark are the template's field names, and each
        // value gets Item's default colour; the time is rendered with the shared
        // TIMESTAMP_DATE_FORMAT pattern.
        Map<String, WeixinMessagePush.Item> data = new HashMap<String, WeixinMessagePush.Item>();
        data.put("first", new WeixinMessagePush.Item(title));
        data.put("keyword1", new WeixinMessagePush.Item(money));
        data.put("keyword2", new WeixinMessagePush.Item(goodsName));
        data.put("keyword3", new WeixinMessagePush.Item(channel));
        data.put("keyword4", new WeixinMessagePush.Item(chargeId));
        data.put("keyword5", new WeixinMessagePush.Item(WeixinMessagePush.TIMESTAMP_DATE_FORMAT.format(time)));
        data.put("remark", new WeixinMessagePush.Item(foot));
        WeixinMessagePush messagePush = new WeixinMessagePush(appId, appSecret, client);
        // The template ID is fixed, so this method only suits the template whose fields match the
        // keys above; an unsuccessful send throws from sendTemplateMessage.
        return messagePush.sendTemplateMessage(accessToken, openId, "DYRNDvnhgAqcsUETS6-Zr2sUnTd6pdwjhSKlk6aXoo2", detailsUrl, data);
    }
}
