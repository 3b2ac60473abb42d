// Stand-in for pl.droidsonroids.gif.GifDrawable (its decoder is native): draws the GIF's first frame.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the GIF's blocks for the frame count and the sum of the frame delays, and has the
 * platform decode the first frame, which draw() scales into the bounds.
 */
public class GifDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap firstFrame;
    private int frames;
    private int duration;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        byte[] gif;
        try (InputStream in = res.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            gif = out.toByteArray();
        }
        if (gif.length < 13 || gif[0] != 'G' || gif[1] != 'I' || gif[2] != 'F') {
            throw new IOException("Not a GIF");
        }
        readBlocks(gif);
        firstFrame = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        if (firstFrame == null) {
            throw new IOException("GIF frame could not be decoded");
        }
    }

    private void readBlocks(byte[] g) throws IOException {
        int p = 13;
        if ((g[10] & 0x80) != 0) {
            p += 3 * (1 << ((g[10] & 7) + 1));
        }
        try {
            while (g[p] != 0x3B) {
                if (g[p] == 0x21) {
                    if ((g[p + 1] & 0xFF) == 0xF9) {
                        duration += 10 * ((g[p + 4] & 0xFF) | (g[p + 5] & 0xFF) << 8);
                    }
                    p = skipSubBlocks(g, p + 2);
                } else if (g[p] == 0x2C) {
                    frames++;
                    int flags = g[p + 9];
                    p += 10;
                    if ((flags & 0x80) != 0) {
                        p += 3 * (1 << ((flags & 7) + 1));
                    }
                    p = skipSubBlocks(g, p + 1);
                } else {
                    throw new IOException("Bad GIF block at " + p);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("Truncated GIF", e);
        }
    }

    private static int skipSubBlocks(byte[] g, int p) {
        while (g[p] != 0) {
            p += (g[p] & 0xFF) + 1;
        }
        return p + 1;
    }

    /** Sum of the frame delays in milliseconds. */
    public int getDuration() {
        return duration;
    }

    public int getNumberOfFrames() {
        return frames;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws only the first frame, so the image never animates, unlike the library's
        // GifDrawable, whose native decoder advances through the frames using their delays.
        canvas.drawBitmap(firstFrame, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
