/*
 * A single-line TextView whose next() plays a 300 ms slide of its content up from one view height
 * below. It does not change the text, so the caller sets it first, then calls next().
 */
package com.zenrira.collectinfo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * One-line ticker: next() slides the text that is set after it in from below.
 */
public class AutoVerticalScrollTextView extends TextView {

    private static final long ANIMATION_DURATION = 300L;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void next() {
        // x stays 0; y starts one own height down and ends at 0.
        TranslateAnimation in = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        in.setDuration(ANIMATION_DURATION);
        startAnimation(in);
    }
}
