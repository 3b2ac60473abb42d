package com.valdaria.sinology.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 分享用的图片：应用图标的一份 PNG 拷贝，放在 files 目录
 */
public class ShareSDKUtil {
    private static final String IMAGE_NAME = "share_image.png";

    /**
     * Writes the copy on the first call and returns its path; null when it cannot be written.
     * Safe to call off the main thread.
     */
    public static String initImagePath(Context context) {
        File file = new File(context.getFilesDir(), IMAGE_NAME);
        // An existing file is reused as it is, so a changed icon appears only after the file is
        // deleted.
        if (file.exists())
            return file.getAbsolutePath();
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // Icons without an intrinsic size report -1 and are drawn at 96 by 96 pixels.
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, w, h);
        icon.draw(new Canvas(bitmap));
        return ScreenShot.save(context, bitmap, IMAGE_NAME);
    }
}
