package com.evredex.swappmarket.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.StatusBarActivity;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.model.appinfo.UserInfo;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ToastUtils;

/**
 * Account hub of the manager centre: profile (UserInfoActivity), security centre
 * (SafeSettingActivity) and logout. Without a logged-in user it opens the login screen instead.
 */
public class AccountManageActivity extends StatusBarActivity {

    private ImageButton backButton;
    private TextView profileRow;
    private TextView securityRow;
    private TextView logoutButton;
    private TextView userText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppRuntime.hasUserName()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#FFF5F5F5"));
        root.addView(createTitleBar("账号管理"));

        userText = new TextView(this);
        userText.setTextSize(15);
        userText.setTextColor(getResources().getColor(R.color.text_color_grey6));
        int padding = DimenUtil.dp2px(16.0F);
        userText.setPadding(padding, padding, padding, padding);
        root.addView(userText);

        profileRow = createRow("个人资料");
        root.addView(profileRow);
        root.addView(createDivider());
        securityRow = createRow("安全中心");
        root.addView(securityRow);

        logoutButton = createRow("退出登录");
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setTextColor(getResources().getColor(R.color.mred));
        LinearLayout.LayoutParams logoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(50.0F));
        logoutParams.topMargin = DimenUtil.dp2px(24.0F);
        root.addView(logoutButton, logoutParams);

        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile screen may have changed the nickname.
        if (userText != null) {
            UserInfo userInfo = AppRuntime.getUserInfo();
            String name = userInfo.getNickName();
            if (TextUtils.isEmpty(name)) {
                name = userInfo.getUserName();
            }
            userText.setText("当前账号：" + (name == null ? "" : name));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == profileRow) {
            startActivity(new Intent(this, UserInfoActivity.class));
        } else if (v == securityRow) {
            startActivity(new Intent(this, SafeSettingActivity.class));
        } else if (v == logoutButton) {
            logout();
        }
    }

    /**
     * Drops the local session and tells the favourite/history pages to reload their local lists.
     */
    private void logout() {
        AppRuntime.clearUserSession();
        EventPoster.postDownloadState();
        ToastUtils.showToast("已退出登录");
        finish();
    }

    private TextView createRow(String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(getResources().getColor(R.color.text_color_grey3));
        row.setBackgroundColor(getResources().getColor(R.color.bg_white));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(DimenUtil.dp2px(16.0F), 0, DimenUtil.dp2px(16.0F), 0);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(50.0F)));
        row.setOnClickListener(this);
        return row;
    }

    private View createDivider() {
        View divider = new View(this);
        divider.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return divider;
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
}
