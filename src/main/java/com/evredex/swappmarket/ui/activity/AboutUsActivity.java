package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.StatusBarActivity;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.SystemUtils;

/**
 * About screen: logo, app name and version.
 */
public class AboutUsActivity extends StatusBarActivity {

    private ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getResources().getColor(R.color.bg_white));
        root.addView(createTitleBar("关于我们"));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(0, DimenUtil.dp2px(48.0F), 0, 0);

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.mipmap.ic_logo);
        content.addView(logo, new LinearLayout.LayoutParams(DimenUtil.dp2px(72.0F), DimenUtil.dp2px(72.0F)));

        TextView nameText = new TextView(this);
        nameText.setText(R.string.app_name);
        nameText.setTextSize(18);
        nameText.setTextColor(getResources().getColor(R.color.text_color_grey3));
        content.addView(nameText, wrapWithTopMargin(16.0F));

        TextView versionText = new TextView(this);
        versionText.setText("版本号：" + SystemUtils.getVersionName(this));
        versionText.setTextSize(14);
        versionText.setTextColor(getResources().getColor(R.color.text_color_grey6));
        content.addView(versionText, wrapWithTopMargin(8.0F));

        root.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    private LinearLayout.LayoutParams wrapWithTopMargin(float marginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DimenUtil.dp2px(marginDp);
        return params;
    }

    private View createTitleBar(String title) {
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(48.0F)));

        backButton = new ImageButton(this);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setBackgroundColor(getResources().getColor(R.color.transparent));
        backButton.setOnClickListener(this);
        bar.addView(backButton, new LinearLayout.LayoutParams(DimenUtil.dp2px(48.0F), DimenUtil.dp2px(48.0F)));

        TextView titleText = new TextView(this);
        titleText.setText(title);
        titleText.setTextSize(18);
        titleText.setTextColor(getResources().getColor(R.color.text_color_white));
        bar.addView(titleText);
        return bar;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }
}
