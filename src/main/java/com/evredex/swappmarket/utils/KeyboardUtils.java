/*
 * Shows, hides and toggles the soft keyboard through the system InputMethodManager, taken from the
 * context of whatever View or Activity the caller passes. No state is kept between calls; the two
 * instance methods need an object, the public static ones do not.
 */
package com.evredex.swappmarket.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Desc:软键盘操作工具
 */
public class KeyboardUtils {
    /** 切换软键盘的显示状态
     * @param view
     * @param firstView 为true时延迟200ms执行
     */
    void showKeyboardDelayed(final View view, boolean firstView) {

        // A first view waits 200 ms before the toggle; otherwise the delay is 0, which still
        // defers the toggle to a later turn of the message loop instead of running it inline.
        int duration = firstView ? 200 : 0;

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current state, so the keyboard appears if hidden and
                // disappears if shown.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, duration);
    }


    public void hideKeyboard ( Activity activity) {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN, or
        // when no view has focus, since the focused view's window token is needed.
        if ( activity.getWindow ().getAttributes ().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN ) {
            if ( activity.getCurrentFocus () != null )
                imm.hideSoftInputFromWindow ( activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
        }
    }





    /**
     * Hides the soft keyboard from the window that holds view.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses editText and shows the soft keyboard for it.
     */
    public static void showKeyboard(EditText editText) {
        // Focus is requested first because showSoftInput acts on the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void showKeyboard ( View currentCtrl, Activity activity ) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideKeyboardForView(View v, Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
