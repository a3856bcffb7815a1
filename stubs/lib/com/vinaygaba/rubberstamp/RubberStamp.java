// Stand-in for com.vinaygaba.rubberstamp (RubberStamp): draws a config's text onto a copy of its
// base bitmap at the configured position and margins.
package com.vinaygaba.rubberstamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class RubberStamp {

    public RubberStamp(Context context) {
    }

    /** A stamped copy of the base bitmap; null when the config has no base. */
    public Bitmap addStamp(RubberStampConfig config) {
        if (config.base == null) {
            return null;
        }
        Bitmap result = config.base.copy(Bitmap.Config.ARGB_8888, true);
        String text = config.rubberStamp == null ? "" : config.rubberStamp;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(config.textColor);
        paint.setTextSize(config.textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float left = config.position.xFraction * (result.getWidth() - bounds.width()) + config.xMargin;
        float top = config.position.yFraction * (result.getHeight() - textHeight) + config.yMargin;
        new Canvas(result).drawText(text, left, top - metrics.ascent, paint);
        return result;
    }
}
