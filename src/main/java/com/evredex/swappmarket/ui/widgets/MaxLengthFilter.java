package com.evredex.swappmarket.ui.widgets;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the text at no more than maxLength chars; input beyond the limit is cut off.
 */
public class MaxLengthFilter implements InputFilter {

    private final int maxLength;

    public MaxLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        }
        if (keep >= end - start) {
            // null keeps the input unchanged
            return null;
        }
        keep += start;
        // do not split a surrogate pair
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            keep--;
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }
}
