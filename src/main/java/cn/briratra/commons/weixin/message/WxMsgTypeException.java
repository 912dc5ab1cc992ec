/*
 * Unchecked exception holding nothing beyond the caller-supplied detail message.
 */
package cn.briratra.commons.weixin.message;

public class WxMsgTypeException extends RuntimeException {

    public WxMsgTypeException(String message) {
        super(message);
    }

}
