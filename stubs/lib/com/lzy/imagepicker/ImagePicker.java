// Stand-in for the lzy ImagePicker library: the shared picker settings, the extras and codes its screens use, and
// the helpers they share (drawing an image, cropping a picked one).
package com.lzy.imagepicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final int RESULT_CODE_BACK = 1005;

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    /** Sent with a preview: the items to show are the ones in EXTRA_IMAGE_ITEMS (the only source this stand-in has). */
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";

    /** Side of the square a single pick is cropped to, in pixels. */
    private static final int CROP_SIZE = 800;

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = false;
    private boolean saveRectangle = false;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** In single mode, a picked image is cropped to a centred square before it is returned. */
    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    /** A crop keeps the whole square when true; when false, the corners outside the inscribed circle turn white. */
    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    /** Draws an image through the app's loader, or by decoding a local file when no loader is set. */
    public void display(Activity activity, String path, ImageView imageView, int width, int height) {
        if (imageLoader != null) {
            imageLoader.displayImage(activity, path, imageView, width, height);
        } else if (path != null && !path.startsWith("http")) {
            imageView.setImageBitmap(decode(path, Math.max(width, height)));
        }
    }

    /** Decodes a local image, scaled down by powers of two to about maxSide pixels. */
    public static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Crops the image at path to its centred square and writes it as a JPEG in dir; returns the new path. */
    public String cropToSquare(String path, File dir) throws IOException {
        Bitmap source = decode(path, CROP_SIZE);
        if (source == null) {
            throw new IOException("Cannot decode " + path);
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        int outSide = Math.min(side, CROP_SIZE);
        Bitmap out = Bitmap.createBitmap(outSide, outSide, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        if (!saveRectangle) {
            Path circle = new Path();
            circle.addCircle(outSide / 2f, outSide / 2f, outSide / 2f, Path.Direction.CW);
            canvas.clipPath(circle);
        }
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, outSide, outSide),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return file.getAbsolutePath();
    }
}
