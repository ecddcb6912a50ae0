package com.evredex.swappmarket.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clearing the cache in the settings screen empties the cache folder and shows a size of 0. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {

    @Test
    public void clearingEmptiesTheCacheFolder() throws Exception {
        File photos = new File(AppSettings.cacheDir, "head");
        photos.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(photos, "head.jpg"))) {
            out.write(new byte[2048]);
        }
        Activity home = Screens.launchToHome();
        home.findViewById(R.id.llayout_setting).performClick();
        Activity settings = Screens.start(shadowOf(home).getNextStartedActivity());
        TextView size = (TextView) settings.findViewById(R.id.txt_cache);
        MarketHost.await("the cache size", () -> size.getText().toString().endsWith("2KB"), 20);

        settings.findViewById(R.id.setting_clear_layout).performClick();

        MarketHost.await("the cleared size", () -> size.getText().toString().endsWith("：0B"), 20);
        assertEquals(0, new File(AppSettings.cacheDir).list().length);
    }
}
