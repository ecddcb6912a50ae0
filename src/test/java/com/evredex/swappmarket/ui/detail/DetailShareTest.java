package com.evredex.swappmarket.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;

/** The share row's "more" button offers the app's name and share link to the apps that take text. */
@RunWith(RobolectricTestRunner.class)
public class DetailShareTest {

    @Test
    public void systemShareSendsTheAppsNameAndLink() throws Exception {
        // a phone has an activity that takes shared text (declared here in the app's own package, which
        // Robolectric's device holds complete)
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ComponentName notes = new ComponentName(pkg, "com.example.notes.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, filter);

        Catalogue.App app = MarketHost.server().catalogue().apps().get(0);
        Activity detail = DetailScreens.openDetail(app);
        DetailScreens.detailRowView(detail, R.id.iv_share_more).performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pkg, send.getPackage());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(app.name) && text.contains("app/share/" + app.id + ".do"));
    }
}
