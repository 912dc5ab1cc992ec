/*
 * Handles the user-facing OAuth2 flow. getAuthorizeUrl builds the link a user opens to grant
 * access, getToken swaps the code delivered to the redirect for a per-user token, and getUserInfo
 * reads the profile using that token's open ID and access token. Both network calls go through the
 * shared client and turn an unsuccessful parsed reply into a WeixinHttpException.
 */
package cn.briratra.commons.weixin.model;

import cn.briratra.commons.weixin.http.WeixinHttpClient;
import cn.briratra.commons.weixin.http.WeixinHttpException;
import cn.briratra.commons.weixin.http.WeixinHttpRequest;
import cn.briratra.commons.weixin.http.WeixinHttpResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WeixinOauth2Access {

    private static final Log logger = LogFactory.getLog(WeixinOauth2Access.class);

    private final String appId;
    private final String appSecret;
    private final WeixinHttpClient client;

    public WeixinOauth2Access(String appId, String appSecret, WeixinHttpClient client) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.client = client;
    }

    /**
     * The parts are joined as given with no encoding applied, so redirectUrl, scope and state
     * appear verbatim in the query, and the fixed fragment is added after state.
     */
    public String getAuthorizeUrl(String redirectUrl, String scope, String state) {
        return "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appId + "&redirect_uri=" + redirectUrl
                + "&response_type=code&scope=" + scope + "&state=" + state + "#wechat_redirect";
    }

    /**
     * Sends the app credentials with the code under the authorization_code grant. An unsuccessful
     * reply is logged and thrown with the API's error message only.
     */
    public WeixinOauth2AccessToken getToken(String code) {
        WeixinHttpRequest request = new WeixinHttpRequest(
                "https://api.weixin.qq.com/sns/oauth2/access_token")
                .setArg("appid", appId)
                .setArg("secret", appSecret)
                .setArg("code", code)
                .setArg("grant_type", "authorization_code");
        WeixinHttpResponse response = client.execute(request);
        WeixinOauth2AccessToken token = response.parse(WeixinOauth2AccessToken.class);
        if (!token.successful()) {
            logger.error("Failed to get token, " + token);
            throw new WeixinHttpException(token.getErrMsg());
        }
        return token;
    }


    /**
     * Uses only the open ID and the OAuth2 token, without the app credentials, and asks for zh_CN
     * as the language.
     */
    public WeixinUserInfo getUserInfo(String openId, String oauth2AccessToken) {
        WeixinHttpRequest request = new WeixinHttpRequest(
                "https://api.weixin.qq.com/sns/userinfo")
                .setArg("openid", openId)
                .setArg("access_token", oauth2AccessToken)
                .setArg("lang", "zh_CN");
        WeixinHttpResponse response = client.execute(request);
        WeixinUserInfo userInfo = response.parse(WeixinUserInfo.class);
        if (!userInfo.successful()) {
            logger.error("Failed to get user info, " + userInfo);
            throw new WeixinHttpException(userInfo.getErrMsg());
        }
        return userInfo;
    }

}
