package com.valdaria.sinology.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截取当前界面，存为 files 目录下的 PNG
 */
public class ScreenShot {
    private static final String IMAGE_NAME = "screenshot.png";

    /**
     * Draws the window's decor view and saves it, replacing the previous shot. Returns the file
     * path, or null when the view has no size yet or the file cannot be written.
     */
    public static String shoot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Before layout the view has no size, and createBitmap throws on a zero size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return save(activity, bitmap, IMAGE_NAME);
    }

    /**
     * Saves the bitmap as a PNG in the files directory and recycles it; returns the path, or null
     * when the file cannot be written.
     */
    static String save(Context context, Bitmap bitmap, String name) {
        // A fixed name, so each shot replaces the last.
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The bitmap is recycled even when writing fails, so callers must not use it after
            // this call.
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
