/*
 * Launches GuideActivity, then keeps opening each activity the app starts until four seconds pass
 * with no new one, so the screen it reports is the last one opened. Each loop pass calls
 * AppRun.await with a condition that already holds, which idles the main looper once and returns,
 * so posted timers can start further screens. It then prints the visible texts of that screen
 * depth-first and draws its decor view into a PNG file.
 */
package com.valdaria.sinology;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaria.sinology.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (start.sh runs it; the test command does not): launches the launcher as a
 * device would, follows the screens it opens until the first one a person uses has settled,
 * prints that screen's visible texts and saves a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartScreen {

    @Test
    public void start() throws IOException {
        Activity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
        long quietSince = System.currentTimeMillis();
        // quietSince moves on with every new screen, so the loop ends only after four seconds of
        // calm.
        while (System.currentTimeMillis() - quietSince < 4000) {
            Intent next = AppRun.nextStarted();
            if (next != null) {
                screen = AppRun.open(next);
                quietSince = System.currentTimeMillis();
            }
            AppRun.await(() -> true);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The class qualifiers give a 360 × 640 dp screen at hdpi (scale 1.5); a decor view
        // filling it is 540 × 960 px. createBitmap throws if either size is zero.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A relative path, resolved against the working directory; its target folder must already
        // exist, or opening the stream throws.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /**
     * A view that is not VISIBLE is skipped together with all of its children; buttons and edit
     * fields are TextViews, so their texts print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
