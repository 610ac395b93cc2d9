/*
 * A saver names one file by directoryName and fileName, defaulting to images/image.png. The
 * setters return the same saver so calls can chain, and they take effect on the next save, load or
 * count. Each of those calls resolves the directory afresh through Context.getDir, which creates
 * it when absent.
 */
package com.infocombinat.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads PNG pictures in a private directory of the app (Context.getDir).
 */
public class ImageSaver {

    private final Context context;
    private String directoryName = "images";
    private String fileName = "image.png";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    private File getDirectory() {
        return context.getDir(directoryName, Context.MODE_PRIVATE);
    }

    public boolean save(Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(new File(getDirectory(), fileName))) {
            // Quality 100 makes no difference for lossless PNG. False means compress failed, and
            // an IOException from opening or closing the file also gives false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The saved bitmap, or null when there is none.
     */
    public Bitmap load() {
        File file = new File(getDirectory(), fileName);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public int filesListCount() {
        String[] files = getDirectory().list();
        return files == null ? 0 : files.length;
    }
}
