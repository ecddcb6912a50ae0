package com.evredex.swappmarket.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Does nothing on any text change; extend it to override only the callbacks needed.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
