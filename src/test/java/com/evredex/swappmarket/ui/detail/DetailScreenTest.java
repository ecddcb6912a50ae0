package com.evredex.swappmarket.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.activity.DetailBannerBrowseActivity;
import com.evredex.swappmarket.utils.FormatUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;

/** The detail page of an app, opened from a home row, and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    @Test
    public void homeRowOpensTheDetailWithNameSizeVersionAndDescriptionAndItsScreenshotBrowser() throws Exception {
        Activity home = Screens.launchToHome();
        Catalogue.App app = DetailScreens.tapHomeRow(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Screens.start(intent);

        String text = DetailScreens.awaitDetail(detail, app);
        assertTrue(text, text.contains(FormatUtils.formatFileSize((long) app.size)));
        assertTrue(text, text.contains(app.versionName));
        assertTrue(text, text.contains(DetailScreens.description(app)));

        // the screenshot row: a tap on the second shot opens the browser there
        RecyclerView shots = DetailScreens.screenshotList(detail);
        shots.getChildAt(1).findViewById(R.id.img).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailBannerBrowseActivity.class.getName(), browse.getComponent().getClassName());
        Activity browser = Screens.start(browse);
        assertEquals(1, ((android.support.v4.view.ViewPager) browser.findViewById(R.id.id_stickynavlayout_viewpager)).getCurrentItem());
        assertTrue(Screens.texts(browser.getWindow().getDecorView()).contains("2/" + app.images.size()));
    }

    @Test
    public void unknownAppIdShowsThePageReloadView() throws Exception {
        MarketHost.server();
        DetailActivity.startByAppId(RuntimeEnvironment.getApplication(), "999999", -1);
        Activity detail = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The server's answer comes back before the list's first layout on this host, when
        // showLoadError finds no row to mark; the page retries when the network comes back.
        MarketHost.await("the page's first layout", () -> detail.findViewById(R.id.llayout_reload) != null, 30);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        MarketHost.await("the reload view", () -> {
            View reload = detail.findViewById(R.id.llayout_reload);
            return reload != null && reload.getVisibility() == View.VISIBLE
                    && Screens.texts(detail.getWindow().getDecorView()).toString().contains("重新加载");
        }, 30);
    }
}
