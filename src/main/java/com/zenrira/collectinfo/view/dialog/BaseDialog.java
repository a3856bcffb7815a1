/*
 * Base dialog that, once attached to a window, widens that window to 70% of the default display's
 * width, so every subclass gets this sizing unless it overrides onAttachedToWindow.
 */
package com.zenrira.collectinfo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        // A theme id of 0 is handed on to Dialog's constructor.
        this(context, 0);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Returns early when there is no window or window manager, leaving the width as the theme
        // sets it.
        WindowManager wm = getWindow() == null ? null : getWindow().getWindowManager();
        if (wm == null) {
            return;
        }
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.7f);
        getWindow().setAttributes(lp);
    }
}
