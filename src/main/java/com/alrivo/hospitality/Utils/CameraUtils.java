package com.alrivo.hospitality.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;

public class CameraUtils {
    public static boolean isDeviceSupportCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Lets the media scanner add the photo at the given path to the gallery.
     */
    public static void refreshGallery(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }
}
