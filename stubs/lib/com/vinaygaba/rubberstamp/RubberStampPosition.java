// Stand-in for com.vinaygaba.rubberstamp (RubberStampPosition): where on the base bitmap the stamp
// text goes, as the fractions of the free width and height left of its top-left corner.
package com.vinaygaba.rubberstamp;

public enum RubberStampPosition {
    BOTTOM_LEFT(0f, 1f);

    final float xFraction;
    final float yFraction;

    RubberStampPosition(float xFraction, float yFraction) {
        this.xFraction = xFraction;
        this.yFraction = yFraction;
    }
}
