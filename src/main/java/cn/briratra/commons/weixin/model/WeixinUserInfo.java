/*
 * Jackson fills these setter-less private fields from the lowercase JSON names through
 * @JsonProperty; an error reply leaves them unset and shows in the inherited errcode and errmsg.
 */
package cn.briratra.commons.weixin.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's profile.
 */
public class WeixinUserInfo extends WeixinResponse {

    @JsonProperty("openid")
    private String openId;

    @JsonProperty("nickname")
    private String nickname;

    /**
     * A numeric code; the test expects 1 for the first stub user, and it stays 0 when the JSON
     * lacks it.
     */
    @JsonProperty("sex")
    private int sex;

    @JsonProperty("province")
    private String province;

    @JsonProperty("city")
    private String city;

    @JsonProperty("country")
    private String country;

    @JsonProperty("headimgurl")
    private String headImgUrl;

    public String getOpenId() {
        return openId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
