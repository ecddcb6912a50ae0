/*
 * Text field that ties an outside clear view to its content: the view is shown whenever the text
 * becomes non-empty, hidden when it empties or focus is lost, and a tap on it empties the text.
 * setClearView must be called for any of this to show, since visibility changes are skipped while
 * no clear view is set.
 */
package com.evredex.swappmarket.ui.widgets.headListView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 带清除按钮的输入框
 */
public class ClearEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {

    private LinearLayout titleView;

    private View clearView;


    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the usual text-field look.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // At construction no clear view is set yet, so this call does nothing.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        this.addTextChangedListener(this);
    }

    public void setClearView(View clearView) {
        this.clearView = clearView;
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text triggers onTextChanged, which hides the clear view.
                setText("");
            }
        });
    }

    /*显示标题栏*/
    protected void showTitle(){
        // setTitleView must be called first, as titleView is not checked for null here.
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0?true:false);
        } else {
            setClearIconVisible(false);
        }

    }

    protected void setClearIconVisible(boolean visible) {
        if(clearView != null) {
            if(visible){
                clearView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's space so the layout does not shift.
                clearView.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        setClearIconVisible(s.length() > 0?true:false);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setTitleView(LinearLayout titleView) {
        this.titleView = titleView;
    }
}
