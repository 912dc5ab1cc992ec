/*
 * Unchecked exception for a missing named parameter, keeping that name retrievable apart from the
 * message.
 */
package cn.briratra.commons.weixin.message;

public class MissingParamException extends RuntimeException {

    private final String param;

    public MissingParamException(String param) {
        super("缺少参数[" + param + "]");
        this.param = param;
    }

    public String getParam() {
        return param;
    }

}
