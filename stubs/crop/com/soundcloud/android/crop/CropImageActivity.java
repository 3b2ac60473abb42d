// Stand-in for com.soundcloud.android.crop.CropImageActivity (android-crop): crops the centre at the requested aspect, without a crop UI.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        Uri destination = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            // The centred region is taken at once and the activity finishes, whereas
            // android-crop's CropImageActivity shows the image with a movable, resizable crop
            // frame and saves only after the user confirms; the user never picks the region here.
            Bitmap cropped = crop(decode(source), intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0),
                    intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0), intent.getIntExtra(Crop.EXTRA_MAX_X, 0),
                    intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
            try (OutputStream out = open(destination)) {
                String name = destination.getLastPathSegment();
                boolean png = name != null && name.toLowerCase().endsWith(".png");
                cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The largest centred rectangle of aspect ax:ay (the whole image when no aspect is given),
     * scaled down to fit maxX x maxY when it is larger.
     */
    private static Bitmap crop(Bitmap image, int ax, int ay, int maxX, int maxY) {
        int w = image.getWidth();
        int h = image.getHeight();
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax)
                w = h * ax / ay;
            else
                h = w * ay / ax;
        }
        Bitmap result = Bitmap.createBitmap(image, (image.getWidth() - w) / 2, (image.getHeight() - h) / 2, w, h);
        if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
            float scale = Math.min((float) maxX / w, (float) maxY / h);
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(w * scale)),
                    Math.max(1, Math.round(h * scale)), true);
        }
        return result;
    }

    private Bitmap decode(Uri source) throws IOException {
        try (InputStream in = "file".equals(source.getScheme())
                ? new FileInputStream(source.getPath()) : getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                throw new IOException("cannot decode " + source);
            return bitmap;
        }
    }

    private OutputStream open(Uri destination) throws IOException {
        if ("file".equals(destination.getScheme()))
            return new FileOutputStream(destination.getPath());
        return getContentResolver().openOutputStream(destination);
    }
}
