package com.valdaria.sinology.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The task map: a tap opens a level that is passed or current, never a locked one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskViewTest {

    @Test
    public void onlyUnlockedLevelsTakeATap() {
        TaskView view = new TaskView(RuntimeEnvironment.getApplication());
        // At the 1080x3000 design size the level positions are not scaled: level n sits at
        // (x, 3000 - y) of its design point.
        view.layout(0, 0, 1080, 3000);
        try {
            view.setCurrent(9);
            // With 9 current, a passed level and the current one answer their own number. A locked
            // point and empty space both give -1.
            assertEquals(3, view.getTask(490, 2461));
            assertEquals(9, view.getTask(727, 1873));
            assertEquals(-1, view.getTask(909, 1756));
            assertEquals(-1, view.getTask(10, 10));

            // Each gif frame redraws only the gif box, which overlaps level 9: the level stays where it was.
            Canvas frame = new Canvas(Bitmap.createBitmap(1080, 3000, Bitmap.Config.ARGB_8888));
            frame.clipRect(view.curRect);
            view.draw(frame);
            assertEquals(9, view.getTask(727, 1873));
            assertEquals(1863, view.getCurrentY(9), 0f);
        } finally {
            // In finally, so the view is torn down even when an assertion fails.
            view.setDestory();
        }
    }
}
