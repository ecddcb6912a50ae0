package com.evredex.swappmarket.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.Users;

/**
 * The analytics SDK gets the page the home screen shows, the side menu's login click and the login event with
 * the account name. The app attaches no user id to its events: EventLogger.setUserId carries error texts.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {

    @Test
    public void pagesClicksAndTheLoginAreRecorded() throws Exception {
        Users.User user = MarketHost.server().users().byAccount("test");
        Activity home = Screens.launchToHome();
        home.findViewById(R.id.layout_title_icon).performClick(); // the avatar opens the menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.login_register).performClick();

        Intent toLogin = shadowOf(home).getNextStartedActivity();
        Activity login = Screens.start(toLogin);
        ((EditText) login.findViewById(R.id.login_account_edittext)).setText(user.account);
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText(user.password);
        login.findViewById(R.id.login_login_btn).performClick();
        MarketHost.await("the login", login::isFinishing, 30);

        EventLogger.flushLogs(); // as logging out does: the SDK writes out what it has gathered
        List<String> records = ShadowLog.getLogsForTag("MobclickAgent").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        assertTrue(records.toString(), records.contains("page_start FindFragment"));
        assertEquals(1, records.stream().filter("event sidebar_login"::equals).count());
        assertTrue(records.toString(), records.contains("event 300113 {value=" + user.account + "}"));
    }
}
