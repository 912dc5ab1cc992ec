package cn.briratra.commons.weixin.http;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The JSON body of an API response.
 */
public class WeixinHttpResponse {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String body;

    public WeixinHttpResponse(String body) {
        this.body = body;
    }

    /**
     * Reads the body into the given class; fields the class does not map are ignored.
     */
    public <T> T parse(Class<T> type) {
        try {
            return MAPPER.readValue(body, type);
        } catch (IOException e) {
            throw new WeixinHttpException("Response is no JSON: " + body, e);
        }
    }
}
