/*
 * Fetches the app-level access token with the client-credential grant. getToken sends the app ID
 * and secret through the shared client, parses the reply into WeixinAccessToken and checks it
 * before returning.
 */
package cn.briratra.commons.weixin.model;

import cn.briratra.commons.weixin.http.WeixinHttpClient;
import cn.briratra.commons.weixin.http.WeixinHttpException;
import cn.briratra.commons.weixin.http.WeixinHttpRequest;
import cn.briratra.commons.weixin.http.WeixinHttpResponse;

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

    /**
     * Builds and sends a new request on every call. An unsuccessful reply is logged in full and
     * rethrown with only the API's error message, so callers get either a token that passed
     * successful() or an exception.
     */
    public WeixinAccessToken getToken() {
        WeixinHttpRequest request = new WeixinHttpRequest("https://api.weixin.qq.com/cgi-bin/token")
                .setArg("grant_type", "client_credential")
                .setArg("appid", appId)
                .setArg("secret", appSecret);
        WeixinHttpResponse response = client.execute(request);
        WeixinAccessToken token = response.parse(WeixinAccessToken.class);
        if (!token.successful()) {
            logger.error("Failed to get token, " + token);
            throw new WeixinHttpException(token.getErrMsg());
        }
        return token;
    }

}
