package com.evredex.swappmarket.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.LoginActivity;
import com.evredex.swappmarket.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A saved token that the server no longer knows clears the login and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredLoginTest {

    @Test
    public void expiredTokenSendsTheUserToLogin() throws Exception {
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        prefs.putString("token", "0123456789abcdef0123456789abcdef");
        prefs.putString("userName", "test");
        prefs.putString("nickName", "测试用户");
        AppRuntime.getUserInfo().load();

        Activity home = Screens.launchToHome();
        MarketHost.await("the login screen", () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30);
        assertFalse(AppRuntime.hasUserName());
        assertEquals("", prefs.getString("token"));
        assertEquals("", prefs.getString("nickName"));
    }
}
