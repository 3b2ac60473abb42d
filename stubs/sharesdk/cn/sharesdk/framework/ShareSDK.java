// Stand-in for cn.sharesdk.framework.ShareSDK (a sharing service SDK): only remembers whether it was started.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void stopSDK(Context context) {
        appContext = null;
    }
}
