/*
 * Holds the header fields common to incoming messages, all stored as plain strings, including
 * createTime.
 */
package cn.briratra.commons.weixin.message;

/**
 * 微信用户发送或点击来的消息，可能是各种格式，统一识别出来以便于处理
 *
 *
 */
public class WxReceivedMsg {

    private String toUserName;
    private String fromUserName;
    private String createTime;
    private String msgType; // text image location


}
