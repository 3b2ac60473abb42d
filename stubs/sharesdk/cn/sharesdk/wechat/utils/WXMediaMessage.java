// Stand-in for cn.sharesdk.wechat.utils.WXMediaMessage (a sharing service SDK): a message and its media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
