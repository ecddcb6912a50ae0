package com.evredex.swappmarket.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.LoginActivity;
import com.evredex.swappmarket.utils.PrefsHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Users;

/** The side menu's login entry, the account it offers, logging in, and the menu showing the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginFromTheSideMenuSavesTheUserAndShowsThemInTheMenu() throws Exception {
        Users.User user = MarketHost.server().users().byAccount("test");
        // no account saved yet: the SIM's number is offered
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("+8613700000000");
        Activity home = Screens.launchToHome();
        home.findViewById(R.id.login_register).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Screens.start(next);
        assertEquals("13700000000", ((EditText) login.findViewById(R.id.login_account_edittext)).getText().toString());
        ((EditText) login.findViewById(R.id.login_account_edittext)).setText(user.account);
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText(user.password);
        login.findViewById(R.id.login_login_btn).performClick();
        MarketHost.await("the login answer", login::isFinishing, 30);

        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        String token = prefs.getString("token");
        assertEquals(user, MarketHost.server().users().byToken(token));
        assertEquals(token, AppRuntime.getUserName());
        assertEquals(user.nickname, prefs.getString("nickName"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        TextView nickname = home.findViewById(R.id.sliding_nickname);
        assertEquals(View.VISIBLE, nickname.getVisibility());
        assertEquals(user.nickname, nickname.getText().toString());
        assertEquals(user.account, ((TextView) home.findViewById(R.id.sliding_username)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.login_register).getVisibility());

        // the next login screen offers the account that logged in
        Activity again = Screens.start(new Intent(home, LoginActivity.class));
        assertEquals(user.account, ((EditText) again.findViewById(R.id.login_account_edittext)).getText().toString());
        assertFalse(again.isFinishing());
        assertTrue(AppRuntime.hasUserName());
    }
}
