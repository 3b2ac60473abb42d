// Stand-in for cn.sharesdk.wechat.utils.WXAppExtendObject (a sharing service SDK): app data carried by a message.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
