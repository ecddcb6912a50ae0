package com.evredex.swappmarket.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.FlowCommands;
import stubserver.Users;

import static org.robolectric.Shadows.shadowOf;

/** Exchanging the collected flow for phone data, and the exchange history. */
@RunWith(RobolectricTestRunner.class)
public class CheckFlowExchangeTest {

    @Test
    public void anExchangeLowersTheBalanceAndShowsInTheHistory() throws Exception {
        Users.Flow flow = CheckFlowScreens.signIn("guest01");
        synchronized (flow) {
            flow.phone = "13600002222";
            flow.balance = FlowCommands.EXCHANGE_FLOW + 5;
        }
        Activity screen = CheckFlowScreens.openFromSideMenu();
        TextView exchange = screen.findViewById(R.id.txt_exchange_flow);
        MarketHost.await("the exchange button", exchange::isEnabled, 30);

        exchange.performClick();
        MarketHost.await("the success dialog", () -> dialog(screen, "ExchangeSuccessDialog"), 30);
        TextView balance = screen.findViewById(R.id.txt_totalflow);
        MarketHost.await("the new balance", () -> "0.5".equals(balance.getText().toString()), 30);

        screen.findViewById(R.id.txt_exchange_record).performClick();
        Activity history = Screens.start(shadowOf(screen).getNextStartedActivity());
        assertTrue(history instanceof ExchangeRecordActivity);
        MarketHost.await("the history row", () -> Screens.texts(history.getWindow().getDecorView()).stream()
                .anyMatch(t -> t.contains("136****2222") && t.contains("100.0M")), 30);
        synchronized (flow) {
            assertEquals(5, flow.balance);
            assertEquals(1, flow.exchanges.size());
        }
    }

    static boolean dialog(Activity screen, String tag) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag) != null;
    }
}
