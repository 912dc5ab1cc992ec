/*
 * Jackson fills accessToken from access_token; expires_in and other fields are skipped by the
 * shared mapper.
 */
package cn.briratra.commons.weixin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The app-level access token.
 */
public class WeixinAccessToken extends WeixinResponse {

    @JsonProperty("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
