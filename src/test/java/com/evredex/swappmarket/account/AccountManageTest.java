package com.evredex.swappmarket.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.config.AppConstants;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.AccountManageActivity;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;
import com.evredex.swappmarket.ui.activity.SafeSettingActivity;
import com.evredex.swappmarket.ui.activity.UserInfoActivity;
import com.evredex.swappmarket.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Users;

/** J15: the manager centre's header leads a logged-in user to account management, the profile and the security page. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {

    @Test
    public void userEditsTheNicknameAndOpensTheSecurityPage() throws Exception {
        Users.User user = MarketHost.server().users().byAccount("xiaoming");
        String token = MarketHost.server().users().issueToken(user);
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        prefs.putString("token", token);
        prefs.putString("userName", user.account);
        prefs.putString("nickName", user.nickname);
        prefs.putString("headUrl", MarketHost.server().msgs().url(user.head));
        prefs.putInt("gender", user.gender);
        AppRuntime.getUserInfo().load();

        Activity center = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ManagerCenterActivity.class));
        center.findViewById(R.id.manager_user).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(AccountManageActivity.class.getName(), next.getComponent().getClassName());
        Activity account = Screens.start(next);

        row(account, "个人资料").performClick();
        next = shadowOf(account).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity info = Screens.start(next);
        EditText nickname = info.findViewById(R.id.resource_nickname_txt);
        assertEquals(user.nickname, nickname.getText().toString());
        nickname.setText("小明同学");
        info.findViewById(R.id.userinfo_finish_btn).performClick();
        MarketHost.await("the profile saved", info::isFinishing, 30);
        assertEquals("小明同学", user.nickname);
        assertEquals("小明同学", prefs.getString("nickName"));

        row(account, "安全中心").performClick();
        next = shadowOf(account).getNextStartedActivity();
        assertEquals(SafeSettingActivity.class.getName(), next.getComponent().getClassName());
        Screens.start(next);
        String page = Pages.post(AppConstants.secureApiUrl, "token=" + AppRuntime.getUserName());
        assertTrue(page, page.contains("xiaoming") && page.contains("小明同学"));
    }

    private static View row(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
