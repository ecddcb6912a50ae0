package com.evredex.swappmarket.ui.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Clearing the cache needs no network: the settings screen then shows a size of 0 as well (own class: in one JVM with ClearCacheTest, that case timed out). */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheOfflineTest {

    @Test
    public void clearingWithoutANetworkShowsTheEmptiedSize() throws Exception {
        File photos = new File(AppSettings.cacheDir, "head");
        photos.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(photos, "head.jpg"))) {
            out.write(new byte[2048]);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        TextView size = (TextView) settings.findViewById(R.id.txt_cache);
        MarketHost.await("the cache size", () -> size.getText().toString().endsWith("2KB"), 20);

        settings.findViewById(R.id.setting_clear_layout).performClick();

        MarketHost.await("the cleared size", () -> size.getText().toString().endsWith("：0B"), 20);
    }
}
