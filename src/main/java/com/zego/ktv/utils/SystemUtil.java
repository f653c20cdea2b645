/*
 * Two static window and file helpers. One toggles the translucent status bar flag. The other
 * copies an asset to internal storage once and returns the copy's path. The file's existence alone
 * decides whether the copy runs.
 */
package com.zego.ktv.utils;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SystemUtil {

    /**
     * Lets the content draw under a translucent status bar; the screens then pad their root by the
     * status bar height.
     */
    public static void setImmersedWindow(Window window, boolean immersed) {
        if (immersed) {
            // FLAG_TRANSLUCENT_STATUS lets the layout extend under the status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Copies the asset into the app's files dir the first time and returns the copy's absolute
     * path. A failed copy is removed, so the next call tries again.
     */
    public static String copyAssetsFile2Phone(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // An existing file is reused as is, even when the asset inside the app has different
        // content.
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(fileName);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Deleted after both streams are closed by try-with-resources, so the partial file
                // is not left behind.
                file.delete();
            }
        }
        // The path is returned even when the copy failed, so the file at it may not exist.
        return file.getAbsolutePath();
    }
}
