package cn.briratra.commons.weixin;

/**
 * Base of the library's exceptions. Unchecked, so the helpers throw it without declaring it.
 */
public class WeixinException extends RuntimeException {
    public WeixinException(String message) {
        super(message);
    }

    public WeixinException(String message, Throwable cause) {
        super(message, cause);
    }
}
