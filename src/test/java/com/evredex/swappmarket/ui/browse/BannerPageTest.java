package com.evredex.swappmarket.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.BannerH5Activity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** A URL banner's page: BannerH5Activity loads the page that the server serves for the banner's app. */
@RunWith(RobolectricTestRunner.class)
public class BannerPageTest {

    @Test
    public void urlBannerOpensTheAppsPage() throws Exception {
        Activity home = Screens.launchToHome();
        // The home's URL banner: the page of the best rated app.
        Catalogue.App best = MarketHost.server().catalogue().apps().stream()
                .max(Comparator.comparingDouble((Catalogue.App a) -> a.rating).thenComparingInt(a -> a.downloads)).get();
        String url = MarketHost.server().httpBase() + "page/app/" + best.id + ".html";
        // The banner row is bound once the HOME answer has come.
        MarketHost.await("the banners", () -> home.findViewById(R.id.flayout_main) != null
                && ((ViewPager) home.findViewById(R.id.flayout_main)).getChildCount() > 0, 30);
        ViewPager banners = (ViewPager) home.findViewById(R.id.flayout_main);
        // The server's third banner is the URL one; the pager shows the current page and its neighbours.
        banners.setCurrentItem(banners.getCurrentItem() + 2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = null;
        for (int i = 0; i < banners.getChildCount(); i++) {
            banners.getChildAt(i).performClick();
            for (Intent sent; (sent = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (sent.getComponent() != null && sent.getComponent().getClassName().equals(BannerH5Activity.class.getName())) {
                    open = sent;
                }
            }
        }
        Activity page = Screens.start(open);

        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview_fl)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>" + best.name + "</h1>"));
        }
    }
}
