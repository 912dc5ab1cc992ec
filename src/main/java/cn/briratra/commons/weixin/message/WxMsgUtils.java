package cn.briratra.commons.weixin.message;

import org.dom4j.Element;

/**
 * Reads the fields of a received XML message.
 */
public class WxMsgUtils {

    /**
     * The text of root's child element of that name; MissingParamException where there is none.
     */
    public static String findParam(Element root, String name) {
        String value = findParamNoThrow(root, name);
        if (value == null) {
            throw new MissingParamException(name);
        }
        return value;
    }

    /**
     * The text of root's child element of that name, or null where there is none.
     */
    public static String findParamNoThrow(Element root, String name) {
        Element element = root.element(name);
        return element == null ? null : element.getText();
    }
}
