/*
 * After each global layout of the content's first child, compares the visible window height with
 * the last one seen. On a change it sizes that child to the visible height when more than a
 * quarter of the root view is covered, or else back to MATCH_PARENT, and then requests layout. A
 * broadcast goes out only when the derived state flips.
 */
package com.zenrira.collectinfo.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Resizes the content of a full-screen activity when the soft keyboard shows or hides (adjustResize
 * does not work there), and tells listeners through the ACTION_KEYBOARD_STATE broadcast, with
 * "state" = "visible" or "hidden".
 */
public class AndroidBug5497Workaround {

    private final Activity activity;
    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;
    private String keyboardState = Constants.HIDDEN;

    /**
     * Call after setContentView, because the constructor takes child 0 of android.R.id.content;
     * the instance is kept alive only by the listener it registers.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // The first pass always goes on, since usableHeightPrevious starts at 0; the layout
        // requested below calls back here and stops at this check.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        String state;
        // A quarter of the screen or more hidden means the keyboard is up.
        if (heightDifference > usableHeightSansKeyboard / 4) {
            // Example: a root of 2000 px with 1200 px visible gives a difference of 800, which is
            // above 500, so the child becomes 1200 px tall.
            frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            state = Constants.VISIBLE;
        } else {
            frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            state = Constants.HIDDEN;
        }
        mChildOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;

        // Only a change of state is broadcast; resizes within the same state, or a first pass that
        // finds it hidden, send nothing.
        if (!state.equals(keyboardState)) {
            keyboardState = state;
            Intent intent = new Intent(Constants.ACTION_KEYBOARD_STATE);
            intent.putExtra(Keys.STATE, state);
            activity.sendBroadcast(intent);
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
