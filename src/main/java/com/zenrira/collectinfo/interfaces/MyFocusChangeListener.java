package com.zenrira.collectinfo.interfaces;

import android.view.View;
import android.widget.TextView;

/**
 * Shows the clear button only while the field has focus and holds text; hides it on blur.
 */
public class MyFocusChangeListener implements View.OnFocusChangeListener {
    private final View clearButton;

    public MyFocusChangeListener(View clearButton) {
        this.clearButton = clearButton;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        boolean hasText = v instanceof TextView && ((TextView) v).length() > 0;
        clearButton.setVisibility(hasFocus && hasText ? View.VISIBLE : View.GONE);
    }
}
