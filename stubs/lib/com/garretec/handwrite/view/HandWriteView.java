// Stand-in for the garretec handwrite library: a signature pad. Touch draws strokes that thin out as the finger
// moves faster (between paintMaxWidth and paintMinWidth, in paintColor); save writes the pad as a JPEG on white.
package com.garretec.handwrite.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garretec.handwrite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HandWriteView extends View {

    /** Finger speed, in pixels per millisecond, at which a stroke reaches its minimum width. */
    private static final float FAST_SPEED = 3f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxWidth;
    private final float minWidth;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private boolean signed;
    private float lastX;
    private float lastY;
    private long lastTime;
    private float lastWidth;

    public HandWriteView(Context context) {
        this(context, null);
    }

    public HandWriteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HandWriteView, defStyleAttr, 0);
        int color = a.getColor(R.styleable.HandWriteView_paintColor, Color.BLACK);
        maxWidth = a.getDimension(R.styleable.HandWriteView_paintMaxWidth, 8 * density);
        minWidth = a.getDimension(R.styleable.HandWriteView_paintMinWidth, 3 * density);
        a.recycle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        if (old != null) {
            bitmapCanvas.drawBitmap(old, 0, 0, null);
            old.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                lastTime = event.getEventTime();
                lastWidth = maxWidth;
                // A tap leaves a dot.
                paint.setStrokeWidth(lastWidth);
                bitmapCanvas.drawPoint(x, y, paint);
                signed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                long elapsed = Math.max(1, event.getEventTime() - lastTime);
                float speed = (float) Math.hypot(x - lastX, y - lastY) / elapsed;
                float target = maxWidth - (maxWidth - minWidth) * Math.min(1f, speed / FAST_SPEED);
                lastWidth = lastWidth * 0.7f + target * 0.3f;
                paint.setStrokeWidth(lastWidth);
                bitmapCanvas.drawLine(lastX, lastY, x, y, paint);
                lastX = x;
                lastY = y;
                lastTime = event.getEventTime();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** True once anything has been drawn since the pad was made or cleared. */
    public boolean isSign() {
        return signed;
    }

    public void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        signed = false;
        invalidate();
    }

    /** Writes the pad, strokes on white, as a JPEG at path (making its folder if needed). */
    public void save(String path) throws IOException {
        if (bitmap == null) {
            throw new IOException("The signature pad has no size yet");
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (OutputStream os = new FileOutputStream(file)) {
            if (!out.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                throw new IOException("Cannot encode " + path);
            }
        } finally {
            out.recycle();
        }
    }
}
