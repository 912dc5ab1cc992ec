/*
 * Signals a failed Weixin API call, carrying the error message and optionally the underlying
 * cause.
 */
package cn.briratra.commons.weixin.http;

import cn.briratra.commons.weixin.WeixinException;

public class WeixinHttpException extends WeixinException {
    public WeixinHttpException(String message) {
        super(message);
    }

    public WeixinHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
