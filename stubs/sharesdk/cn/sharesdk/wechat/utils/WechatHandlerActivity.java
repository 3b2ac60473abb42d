// Stand-in for cn.sharesdk.wechat.utils.WechatHandlerActivity (a sharing service SDK): a plain Activity with its two message hooks.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    /**
     * Called when the chat app asks this app for a message; nothing calls it in this stand-in.
     */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /**
     * Called when the chat app shows a message sent by this app; nothing calls it in this stand-in.
     */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
