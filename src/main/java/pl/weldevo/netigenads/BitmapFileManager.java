/*
 * Stores bitmaps as PNG files in the app's private files directory and reads them back by the same
 * name. Icons and ads are kept apart by a Const prefix placed before the package name. A missing
 * file reads as null.
 */
package pl.weldevo.netigenads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps downloaded icons and ads as PNG files in the app's storage, named by package.
 */
class BitmapFileManager {
    private final File directory;

    BitmapFileManager(Context context) {
        // The directory is read once; every file sits directly in it under its prefixed name.
        directory = context.getFilesDir();
    }

    void saveIconBitmap(Bitmap bitmap, String packageName) {
        save(bitmap, Const.ICONS_PATH + packageName);
    }

    void saveAdBitmap(Bitmap bitmap, String packageName) {
        save(bitmap, Const.ADS_PATH + packageName);
    }

    Bitmap tryLoadIconBitmap(String packageName) {
        return load(Const.ICONS_PATH + packageName);
    }

    Bitmap tryLoadAdBitmap(String packageName) {
        return load(Const.ADS_PATH + packageName);
    }

    private void save(Bitmap bitmap, String fileName) {
        try {
            FileOutputStream out = new FileOutputStream(new File(directory, fileName));
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            // Any IOException is only printed, so a save never throws to its caller.
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no such file.
     */
    private Bitmap load(String fileName) {
        File file = new File(directory, fileName);
        // decodeFile also returns null when the file exists but cannot be decoded, so null covers
        // both cases.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
