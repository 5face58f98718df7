/*
 * Draws a view into a bitmap, writes it as a PNG in the public Pictures directory, and asks the
 * media scanner to index the file.
 */
package com.lorsadex.mobile.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtils {
    /**
     * Saves the view as a picture in the phone's album; true on success.
     */
    public static boolean shootView(View view) {
        try {
            // Sizes are clamped to at least 1, because createBitmap rejects zero, for example for
            // a view not yet laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The result is not checked; a missing directory shows up as an exception from the
            // stream below, which is caught and returned as false.
            dir.mkdirs();
            File file = new File(dir, "chitu_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            view.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            // Returns what compress reported, though the scan broadcast is sent either way.
            return saved;
        } catch (Exception e) {
            // Any failure is logged, only while LogUtil.SWITCH is on, and reported as false.
            LogUtil.e("shootView: " + e);
            return false;
        }
    }
}
