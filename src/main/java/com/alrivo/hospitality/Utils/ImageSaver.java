/*
 * Saves a bitmap as a PNG, with chained setters for the folder, the file name and the storage
 * root. The defaults are images/image.png under internal files.
 */
package com.alrivo.hospitality.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as PNG into a folder of the app's external files, or of its internal files when
 * not external.
 */
public class ImageSaver {
    private final Context context;
    private String directoryName = "images";
    private String fileName = "image.png";
    private boolean external;

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setExternal(boolean external) {
        this.external = external;
        return this;
    }

    public ImageSaver setDirectory(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public File save(Bitmap bitmap) {
        File directory = new File(external ? context.getExternalFilesDir(null) : context.getFilesDir(), directoryName);
        // The folder is created on every save if needed; mkdirs returns false when it already
        // exists, and that result is not used.
        directory.mkdirs();
        File file = new File(directory, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned whether or not the write succeeded, since an IOException is only
        // printed.
        return file;
    }
}
