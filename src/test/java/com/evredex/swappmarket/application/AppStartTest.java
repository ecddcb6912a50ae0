package com.evredex.swappmarket.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.event.MarketEventListener;
import com.evredex.swappmarket.testing.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application starts in its main process and brings up settings, database and download services. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsAndBringsUpItsServices() {
        SWApplication app = (SWApplication) RuntimeEnvironment.getApplication();
        assertSame(app, SWApplication.getInstance());

        MarketHost.await("the event listener", () -> EventBusUtil.getBus().isRegistered(MarketEventListener.getInstance()), 20);

        assertTrue(AppSettings.maxDownloadCount > 0);
        assertNotNull(AppRuntime.getDaoSession().getDaoSession().getDownloadAppInfoDao());
        assertEquals("SWMarket", AppRuntime.getChannelId());
    }
}
