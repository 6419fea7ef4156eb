package com.norriria.billpayment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture of a view and saves it as a JPEG for sharing. Files go to the Screenshots folder
 * of the app's private files, which the package's FileProvider ("files" path) can share.
 */
public class ScreenshotUtils {

    /**
     * Draws the view, as laid out now, on a white background. Null when the view has no size yet.
     */
    public static Bitmap getScreenShot(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The folder the screenshots are stored in, created when missing.
     */
    public static File getMainDirectoryName(Context context) {
        File directory = new File(context.getFilesDir(), "Screenshots");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Writes the bitmap as JPEG to fileName in directory, replacing a file of that name, and
     * returns that file.
     */
    public static File store(Bitmap bitmap, String fileName, File directory) {
        File file = new File(directory, fileName);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
