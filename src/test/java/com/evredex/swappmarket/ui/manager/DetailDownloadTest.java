package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** The detail page's download button, on mobile data, asks first and then downloads the app's APK. */
@RunWith(RobolectricTestRunner.class)
public class DetailDownloadTest {

    @Test
    public void detailDownloadButtonStartsTheDownload() throws Exception {
        Catalogue.App app = MarketHost.server().catalogue().apps().get(1);
        Activity detail = DetailScreens.openDetail(app);
        CirculBtn button = (CirculBtn) DetailScreens.detailRowView(detail, R.id.cpb_download);
        assertEquals("下载", ManagerScreens.label(button));

        button.performClick();
        ManagerScreens.confirm(detail, detail.getClass().getSimpleName());
        MarketHost.await("the APK request", () -> !MarketHost.server().apkRequests().of(app.id).isEmpty(), 30);
    }
}
