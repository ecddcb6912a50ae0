package com.evredex.swappmarket.ui.update;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.dialog.DataWarningDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/**
 * On mobile data the self-update card's button first asks about the data use and downloads on
 * confirm (own class: the finished download stays on disk for the next case).
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateOnMobileDataTest {

    @Test
    public void theUpdateAsksFirstAndDownloadsOnConfirm() throws Exception {
        SelfUpdateTest.serveSelf(134);
        Catalogue.App self = MarketHost.server().catalogue().byPackage(SelfUpdateTest.SELF);

        Activity home = SelfUpdateTest.homeWithTheCard();
        View root = home.getWindow().getDecorView();
        root.findViewById(R.id.cpb_download).performClick();
        MarketHost.await("the mobile data warning", () -> Screens.fragment(home, DataWarningDialog.class) != null, 30);
        assertTrue(MarketHost.server().apkRequests().of(self.id).isEmpty());
        Screens.fragment(home, DataWarningDialog.class).getView().findViewById(R.id.dialog_confirm_btn).performClick();
        MarketHost.await("the update's download", () -> !MarketHost.server().apkRequests().of(self.id).isEmpty(), 30);
    }
}
