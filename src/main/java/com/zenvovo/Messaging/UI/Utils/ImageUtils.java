package com.zenvovo.Messaging.UI.Utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;

import java.io.InputStream;

/**
 * Utility to manage images
 */
public final class ImageUtils {

    private ImageUtils() {

    }

    /**
     * Rotate image according its exif orientation tag
     *
     * @param originImg initial picture to rotate
     * @param imgUri    Uri of provided bitmap. This is needed to fetch exif tags
     * @return rotated bitmap
     */
    public static Bitmap rotateImage(Bitmap originImg, Uri imgUri) {
        final Bitmap bitmap = originImg;
        final ExifInterface exifInterface = createExifInterface(imgUri);
        int rotationDegrees = 0;

        if (exifInterface != null) {
            final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotationDegrees = convertExifRotationToDegrees(orientation);
        }

        final Matrix matrix = new Matrix();

        if (rotationDegrees != 0) {
            matrix.preRotate(rotationDegrees);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Create Exif interface based on provided bitmap Uri : API >= 24 need input stream
     *
     * @param imgUri Uri of a bitmap reference by the calling context
     * @return ExifInterface if available or null if not
     */
    private static ExifInterface createExifInterface(Uri imgUri) {
        ExifInterface exifInterface = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (InputStream inputStream = ModelInterfaceSystem.getCurrentContext().getContentResolver().openInputStream(imgUri)) {
                    exifInterface = new ExifInterface(inputStream);
                }
            } else {
                exifInterface = new ExifInterface(imgUri.getPath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return exifInterface;
    }

    /**
     * Convert exif rotation tag to degrees
     *
     * @param exifRotation exif tag
     * @return exif rotation converted to degrees
     */
    private static int convertExifRotationToDegrees(int exifRotation) {
        if (exifRotation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifRotation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }
}
