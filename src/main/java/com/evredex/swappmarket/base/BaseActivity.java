package com.evredex.swappmarket.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.ui.dialog.LoadingDialog;
import com.evredex.swappmarket.utils.LoadingErrorViews;

import java.util.Stack;

/**
 * Base of the app's activities. Keeps every live instance in activityStack (pushed in onCreate,
 * removed in onDestroy, where it also leaves the event bus) and offers the loading/error view and
 * keyboard helpers.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Live activities, oldest first. Read on the main thread by receivers and push handlers to
     * tell whether the app has a screen open.
     */
    public static Stack<BaseActivity> activityStack = new Stack<BaseActivity>();

    /**
     * Delay before the soft keyboard is asked for, so the window has focus by then.
     */
    private static final int KEYBOARD_DELAY_MS = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        activityStack.remove(this);
        EventPoster.unregister(this);
        super.onDestroy();
    }

    /**
     * True when an IndexActivity is alive, i.e. the home screen need not be started again.
     */
    public static boolean isIndexInStack() {
        for (BaseActivity activity : activityStack) {
            if (activity instanceof IndexActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the topmost live activity is a detail page.
     */
    public static boolean isTopDetail() {
        return !activityStack.isEmpty() && activityStack.peek() instanceof DetailActivity;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Routes clicks of the view with this id to onClick. A missing view is skipped.
     */
    protected void bindClickListener(@IdRes int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Shows the loading animation inside the container.
     */
    protected void applyFontStyle(ViewGroup layout) {
        LoadingErrorViews.showLoading(layout, this);
    }

    /**
     * Same as applyFontStyle.
     */
    protected void showLoadingView(ViewGroup layout) {
        LoadingErrorViews.showLoading(layout, this);
    }

    /**
     * Replaces the loading animation with the error view; a tap on it calls the listener.
     */
    protected void applyFontStyleWithListener(ViewGroup layout, View.OnClickListener listener) {
        LoadingErrorViews.showErrorView(layout, this, listener);
    }

    /**
     * Removes the loading and error views from the container.
     */
    protected void applyLayoutStyle(ViewGroup layout) {
        LoadingErrorViews.hideLoadingView(layout);
        LoadingErrorViews.hideErrorView(layout);
    }

    /**
     * Dismisses the LoadingDialog shown over this activity, if any.
     */
    protected void dismissLoading() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LoadingDialog.class.getSimpleName());
        if (fragment instanceof LoadingDialog) {
            ((LoadingDialog) fragment).dismiss();
        }
    }

    /**
     * Shows the title shadow line if the layout has one.
     */
    protected void setupTitleBar() {
        View shadow = findViewById(R.id.layout_shadow);
        if (shadow != null) {
            shadow.setVisibility(View.VISIBLE);
        }
    }

    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and opens the soft keyboard for it.
     */
    protected void showInputKeyView(final EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, KEYBOARD_DELAY_MS);
    }
}
