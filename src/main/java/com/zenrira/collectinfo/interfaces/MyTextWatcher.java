package com.zenrira.collectinfo.interfaces;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * TextWatcher with empty bodies. Given a clear button, it shows the button while the text is
 * non-empty and hides it when the text is empty.
 */
public class MyTextWatcher implements TextWatcher {
    private View clearButton;

    public MyTextWatcher() {
    }

    public MyTextWatcher(View clearButton) {
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (clearButton != null) {
            clearButton.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
