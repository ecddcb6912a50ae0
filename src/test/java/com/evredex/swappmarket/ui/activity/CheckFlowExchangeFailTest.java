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

import stubserver.FlowCommands;
import stubserver.Users;

/** Exchanges the server refuses: no stock left, or a balance that fell below the exchange meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class CheckFlowExchangeFailTest {

    @Test
    public void anExchangeOutOfStockShowsTheFailDialog() throws Exception {
        Users.Flow flow = bound("xiaoming", FlowCommands.EXCHANGE_FLOW);
        MarketHost.server().flow().setStock(0);
        try {
            Activity screen = CheckFlowScreens.openFromSideMenu();
            TextView exchange = screen.findViewById(R.id.txt_exchange_flow);
            MarketHost.await("the exchange button", exchange::isEnabled, 30);

            exchange.performClick();
            MarketHost.await("the fail dialog", () -> CheckFlowExchangeTest.dialog(screen, "ExchangeFailDialog"), 30);
            assertFalse(exchange.isEnabled());
            synchronized (flow) {
                assertEquals(FlowCommands.EXCHANGE_FLOW, flow.balance);
                assertEquals(0, flow.exchanges.size());
            }
        } finally {
            MarketHost.server().flow().setStock(FlowCommands.DEFAULT_STOCK);
        }
    }

    @Test
    public void anExchangeBeyondTheBalanceIsRefused() throws Exception {
        Users.Flow flow = bound("xiaohong", FlowCommands.EXCHANGE_FLOW);
        Activity screen = CheckFlowScreens.openFromSideMenu();
        TextView exchange = screen.findViewById(R.id.txt_exchange_flow);
        MarketHost.await("the exchange button", exchange::isEnabled, 30);
        synchronized (flow) {
            flow.balance = FlowCommands.EXCHANGE_FLOW - 1; // spent elsewhere since the screen loaded
        }

        exchange.performClick();
        MarketHost.await("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("流量不足"), 30);
        assertFalse(CheckFlowExchangeTest.dialog(screen, "ExchangeSuccessDialog"));
        synchronized (flow) {
            assertEquals(FlowCommands.EXCHANGE_FLOW - 1, flow.balance);
            assertEquals(0, flow.exchanges.size());
        }
    }

    private static Users.Flow bound(String account, int balance) {
        Users.Flow flow = CheckFlowScreens.signIn(account);
        synchronized (flow) {
            flow.phone = account.equals("xiaoming") ? "13500003333" : "13500004444";
            flow.balance = balance;
        }
        return flow;
    }
}
