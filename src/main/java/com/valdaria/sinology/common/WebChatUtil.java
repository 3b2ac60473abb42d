/*
 * Collects the details of one recitation result through the four setters, then on shareWebChat
 * checks that WeChat is installed, registers the app with the SDK and sends one webpage message to
 * a chat. The setters must run before shareWebChat, because it reads the fields only while it
 * builds the link and the title. Apart from the context, the instance holds only those fields
 * between calls. isWeixinAvilible is static, so it can be called without an instance.
 */
package com.valdaria.sinology.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 把一次诵读的成绩分享到微信好友：一个网页消息，链接指向服务器上该用户该首诗的录音页。
 * 没有安装微信时只提示，不做别的。
 */
public class WebChatUtil {
    /**
     * These constants are the SDK app id, the package name looked up among installed apps, and the
     * base of the shared link.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String SHARE_PAGE = "https://rank-server.example:8082/sinology/share";

    private Context mContext;
    private String pid;
    private String score;
    private String voicePath;
    private String username;

    public WebChatUtil(Context context) {
        this.mContext = context;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void shareWebChat() {
        // Without WeChat installed, the method shows a short toast and returns before any SDK
        // call.
        if (!isWeixinAvilible(mContext)) {
            Toast.makeText(mContext, "您没有安装微信客户端,请自行下载!", Toast.LENGTH_SHORT).show();
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        api.registerApp(APP_ID);

        // The page names the recording by user, pid and the local file name it was uploaded from.
        String voiceName = voicePath == null ? "" : Uri.parse(voicePath).getLastPathSegment();
        WXWebpageObject webpage = new WXWebpageObject();
        // Uri.Builder percent-encodes each value, so Chinese user names or spaces still give a
        // valid link; for example, a voicePath of /sdcard/rec/a1.mp3 yields voice=a1.mp3.
        webpage.webpageUrl = Uri.parse(SHARE_PAGE).buildUpon()
                .appendQueryParameter("user", username)
                .appendQueryParameter("pid", pid)
                .appendQueryParameter("voice", voiceName)
                .build().toString();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // If the score was never set, string concatenation puts the text null into the title.
        msg.title = "我的古诗词诵读得了" + score + "分";
        msg.description = "来听听我的诵读吧";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current millisecond count, so each
        // request gets its own id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends the message to a single chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                // Only an exact package-name match counts.
                if (WECHAT_PACKAGE.equals(info.packageName))
                    return true;
            }
        }
        // It also returns false when the package manager gives no list.
        return false;
    }
}
