package cn.briratra.commons.weixin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user-scoped token that an OAuth2 code is exchanged for, with the user's open id.
 */
public class WeixinOauth2AccessToken extends WeixinResponse {

    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("openid")
    private String openId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
