package cn.briratra.commons.weixin.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One API call: a URL, its named args and a method. No method set means GET.
 */
public class WeixinHttpRequest {

    private final String url;
    private final Map<String, Object> args = new LinkedHashMap<String, Object>();
    private String method = "get";

    public WeixinHttpRequest(String url) {
        this.url = url;
    }

    public WeixinHttpRequest setArg(String name, Object value) {
        args.put(name, value);
        return this;
    }

    public WeixinHttpRequest withMethod(String method) {
        this.method = method;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    public String getMethod() {
        return method;
    }
}
