/*
 * Requests an access token for one app from the api.weixin.qq.com token endpoint, using the app id
 * and secret with the client_credential grant, and parses the reply into a WeixinAccessToken.
 * Nothing is cached, so each getToken call makes a new request.
 */
package cn.briratra.commons.weixin.token;

import cn.briratra.commons.weixin.http.WeixinHttpClient;
import cn.briratra.commons.weixin.http.WeixinHttpException;
import cn.briratra.commons.weixin.http.WeixinHttpRequest;
import cn.briratra.commons.weixin.http.WeixinHttpResponse;
import cn.briratra.commons.weixin.model.WeixinAccessToken;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WeixinAccess {

    private static final Log logger = LogFactory.getLog(WeixinAccess.class);

    private final String appId;
    private final String appSecret;
    private final WeixinHttpClient client;

    public WeixinAccess(String appId, String appSecret, WeixinHttpClient client) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.client = client;
    }

    public WeixinAccessToken getToken() {
        WeixinHttpRequest request = new WeixinHttpRequest("https://api.weixin.qq.com/cgi-bin/token")
                .setArg("grant_type", "client_credential")
                .setArg("appid", this.appId)
                .setArg("secret", this.appSecret);
        WeixinHttpResponse response = client.execute(request);
        WeixinAccessToken token = response.parse(WeixinAccessToken.class);
        // A reply carrying a nonzero error code is logged in full and turned into a
        // WeixinHttpException with its message, so callers only ever get a token whose error code
        // is 0.
        if (token.getErrCode() != 0) {
            logger.error("Failed to get token, " + token);
            throw new WeixinHttpException(token.getErrMsg());
        }
        return token;
    }



}
