package com.evredex.swappmarket.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.utils.PrefsHelper;

import stubserver.Users;

/** Signs a user in as LoginActivity leaves it, and opens the check-in screen from the side menu. */
final class CheckFlowScreens {

    private CheckFlowScreens() {
    }

    /** The account's flow state on the server, after the app holds a fresh token of the account. */
    static Users.Flow signIn(String account) {
        Users users = MarketHost.server().users();
        Users.User u = users.byAccount(account);
        PrefsHelper prefs = new PrefsHelper(SWApplication.getAppContext());
        prefs.putString("userName", u.account);
        prefs.putString("token", users.issueToken(u));
        prefs.putInt("gender", u.gender);
        prefs.putString("nickName", u.nickname);
        prefs.putString("headUrl", u.head);
        AppRuntime.getUserInfo().load();
        return users.flow(u);
    }

    /** Home screen, then the side menu's sign button; the screen it starts. */
    static Activity openFromSideMenu() throws Exception {
        Activity home = Screens.launchToHome();
        MarketHost.await("the side menu's flow info", () -> AppRuntime.isLoggedIn() || AppRuntime.getUserProfile() != null, 30);
        home.findViewById(R.id.slidingmenumain_sign).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        return Screens.start(next);
    }
}
