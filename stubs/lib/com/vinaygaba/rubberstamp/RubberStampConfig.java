// Stand-in for com.vinaygaba.rubberstamp (RubberStampConfig): what RubberStamp draws, built with
// RubberStampConfigBuilder: the base bitmap, the text, its position, margins, colour and size.
package com.vinaygaba.rubberstamp;

import android.graphics.Bitmap;
import android.graphics.Color;

public class RubberStampConfig {

    final Bitmap base;
    final String rubberStamp;
    final RubberStampPosition position;
    final int xMargin;
    final int yMargin;
    final int textColor;
    final int textSize;

    private RubberStampConfig(RubberStampConfigBuilder builder) {
        base = builder.base;
        rubberStamp = builder.rubberStamp;
        position = builder.position;
        xMargin = builder.xMargin;
        yMargin = builder.yMargin;
        textColor = builder.textColor;
        textSize = builder.textSize;
    }

    public static class RubberStampConfigBuilder {
        private Bitmap base;
        private String rubberStamp = "";
        private RubberStampPosition position = RubberStampPosition.BOTTOM_LEFT;
        private int xMargin;
        private int yMargin;
        private int textColor = Color.BLACK;
        private int textSize = 40;

        public RubberStampConfigBuilder base(Bitmap base) {
            this.base = base;
            return this;
        }

        public RubberStampConfigBuilder rubberStamp(String text) {
            this.rubberStamp = text;
            return this;
        }

        public RubberStampConfigBuilder rubberStampPosition(RubberStampPosition position) {
            this.position = position;
            return this;
        }

        /** Pixels added to the stamp's position: x to the right, y downwards (negative moves up). */
        public RubberStampConfigBuilder margin(int xMargin, int yMargin) {
            this.xMargin = xMargin;
            this.yMargin = yMargin;
            return this;
        }

        public RubberStampConfigBuilder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Text size in pixels. */
        public RubberStampConfigBuilder textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public RubberStampConfig build() {
            return new RubberStampConfig(this);
        }
    }
}
