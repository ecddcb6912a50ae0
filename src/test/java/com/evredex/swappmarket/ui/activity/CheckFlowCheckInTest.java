package com.evredex.swappmarket.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Users;

/** The daily check-in of a user with a bound phone. */
@RunWith(RobolectricTestRunner.class)
public class CheckFlowCheckInTest {

    @Test
    public void checkingInTwiceOnOneDayCountsOnce() throws Exception {
        Users.Flow flow = CheckFlowScreens.signIn("test");
        synchronized (flow) {
            flow.phone = "13700001111";
        }
        Activity screen = CheckFlowScreens.openFromSideMenu();
        TextView button = screen.findViewById(R.id.btn_check_to_login);
        MarketHost.await("the check-in button", () -> "点击签到".equals(button.getText().toString()) && button.isEnabled(), 30);

        button.performClick();
        MarketHost.await("the check-in done", () -> "今日已签到".equals(button.getText().toString()), 30);
        assertFalse(button.isEnabled());
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.txt_totalflow)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.txt_flow_day)).getText().toString());

        // A second request the same day (a tap that got through before the button turned off).
        Thread.sleep(600);
        button.performClick();
        MarketHost.await("the refusal", () -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()), 30);
        synchronized (flow) {
            assertEquals(1, flow.checkIns.size());
            assertEquals(Users.Flow.CHECK_IN_FLOW, flow.balance);
        }
    }
}
