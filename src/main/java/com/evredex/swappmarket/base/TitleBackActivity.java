/*
 * Adds a title bar to each activity: after every setContentView it finds the back button, title,
 * progress wheel and shadow views. Clicks on the back button or the title go to goBack, which
 * finishes the activity unless a subclass overrides it. The show and hide helpers toggle
 * visibility on these views.
 */
package com.evredex.swappmarket.base;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.evredex.swappmarket.R;

public class TitleBackActivity extends StatusBarActivity implements View.OnClickListener {

    protected ImageButton backButton;
    protected TextView titleView;
    protected ProgressWheel progressWheel;
    protected LinearLayout shadowLayout;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The title bar views exist only once a layout is set, so the helpers below fail if called
        // before setContentView.
        initTitleBar();
    }

    private void initTitleBar() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_bcak);
        titleView = (TextView) findViewById(R.id.txt_title);
        progressWheel = (ProgressWheel) findViewById(R.id.progress);
        shadowLayout = (LinearLayout) findViewById(R.id.layout_shadow);

        // The title is optional, but the layout must contain imgbtn_bcak, because its listener is
        // set without a null check.
        if (titleView != null)
            titleView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void showShadow() {
        shadowLayout.setVisibility(View.VISIBLE);
    }

    public void hideShadow() {
        shadowLayout.setVisibility(View.GONE);
    }

    public void showProgress() {
        progressWheel.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressWheel.setVisibility(View.GONE);
    }

    public void setTitleResource(int id) {
        titleView.setText(id);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Subclasses that override onClick call super so that back and title clicks still reach
     * goBack.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgbtn_bcak) {
            goBack();
        } else if (v.getId() == R.id.txt_title) {
            goBack();
        }
    }

    @Override
    protected void onDestroy() {
        // The spinner is hidden if still visible before the activity is torn down.
        if (progressWheel.getVisibility() == View.VISIBLE) {
            hideProgress();
        }
        super.onDestroy();
    }

    /**
     * Finishes by default. This is the single point that back-button and title clicks go through,
     * so overriding it changes both.
     */
    public void goBack(){
        finish();
    }
}
