package com.zenrira.collectinfo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Reads pictures scaled down to a size that fits in memory, and writes compressed copies for upload.
 */
public class ImageUtil {

    private static final int MAX_BITMAP_SIDE = 2048;
    private static final int MAX_UPLOAD_SIDE = 1280;
    private static final int UPLOAD_QUALITY = 80;

    /**
     * The picture at path, at most 2048 px on its longer side; null when it can't be read.
     */
    public static Bitmap getImageBitmap(String path) {
        return decode(path, MAX_BITMAP_SIDE);
    }

    /**
     * A JPEG copy of the picture in the cache folder, at most 1280 px on its longer side; null when
     * the picture can't be read or written.
     */
    public static File getCompressFile(Context context, String path) {
        Bitmap bitmap = decode(path, MAX_UPLOAD_SIDE);
        if (bitmap == null) {
            return null;
        }
        try {
            File file = File.createTempFile("upload_", ".jpg", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out)) {
                    return null;
                }
            }
            return file;
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }

    private static Bitmap decode(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
