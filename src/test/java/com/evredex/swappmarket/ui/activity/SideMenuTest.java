package com.evredex.swappmarket.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Users;

/** The side menu offers the login to nobody, and shows the signed-in user with the flow CONFIRM_FLOW_INFO gives. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Test
    public void signingInFromTheMenuShowsTheUser() throws Exception {
        Users.User user = MarketHost.server().users().byAccount("test");
        Users.Flow flow = MarketHost.server().users().flow(user);
        flow.phone = "13800001234";
        flow.balance = 1234;

        Application app = RuntimeEnvironment.getApplication();
        Activity welcome = Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        welcome.findViewById(R.id.sdv_welcome).performClick();
        ActivityController<IndexActivity> controller =
                Robolectric.buildActivity(IndexActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        IndexActivity home = controller.get();
        TextView login = (TextView) home.findViewById(R.id.login_register);

        home.findViewById(R.id.layout_title_icon).performClick(); // the avatar opens the menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(login.isShown());
        login.performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        Activity loginScreen = Screens.start(toLogin);
        ((EditText) loginScreen.findViewById(R.id.login_account_edittext)).setText(user.account);
        ((EditText) loginScreen.findViewById(R.id.login_pwd_edittext)).setText(user.password);
        loginScreen.findViewById(R.id.login_login_btn).performClick();
        MarketHost.await("the login", loginScreen::isFinishing, 30);

        controller.pause().resume();
        TextView traffic = (TextView) home.findViewById(R.id.txt_slidingmenu_traffic);
        MarketHost.await("the flow info", () -> "123.4M".equals(traffic.getText().toString()), 30);
        assertFalse(login.isShown());
        assertEquals(user.nickname, ((TextView) home.findViewById(R.id.sliding_nickname)).getText().toString());
        assertEquals(user.account, ((TextView) home.findViewById(R.id.sliding_username)).getText().toString());

        home.findViewById(R.id.layout_title_icon).performClick(); // and closes it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(home.findViewById(R.id.sliding_nickname).isShown());
    }
}
