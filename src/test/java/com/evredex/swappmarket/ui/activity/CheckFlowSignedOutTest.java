package com.evredex.swappmarket.ui.activity;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evredex.swappmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-out user on the check-in screen is sent to log in. */
@RunWith(RobolectricTestRunner.class)
public class CheckFlowSignedOutTest {

    @Test
    public void signedOutUserIsSentToLogin() throws Exception {
        Activity screen = CheckFlowScreens.openFromSideMenu();
        TextView button = screen.findViewById(R.id.btn_check_to_login);
        assertEquals("登录领流量", button.getText().toString());

        button.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
