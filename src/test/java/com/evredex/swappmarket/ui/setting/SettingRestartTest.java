package com.evredex.swappmarket.ui.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.push.PushMessageHandler;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Switches changed in the settings screen are read back at the next start, and the parts that use them follow. */
@RunWith(RobolectricTestRunner.class)
public class SettingRestartTest {

    @Test
    public void changedSwitchesHoldAfterRestart() throws Exception {
        Activity home = Screens.launchToHome();
        home.findViewById(R.id.llayout_setting).performClick();
        Activity settings = Screens.start(shadowOf(home).getNextStartedActivity());

        settings.findViewById(R.id.setting_switch_download_app_in_wifi).performClick();
        settings.findViewById(R.id.setting_switch_gif_notify).performClick();
        assertTrue(AppSettings.downloadJustInWifi);
        assertFalse(AppSettings.notifyGif);

        // A new start: the statics hold their defaults again, then the app loads the saved settings.
        AppSettings.downloadJustInWifi = false;
        AppSettings.notifyGif = true;
        PushMessageHandler.enabled = true;
        Method load = SWApplication.class.getDeclaredMethod("initInBackground");
        load.setAccessible(true);
        load.invoke(RuntimeEnvironment.getApplication());
        MarketHost.await("the settings loaded", () -> !PushMessageHandler.enabled, 20);

        assertTrue(AppSettings.downloadJustInWifi);
        assertFalse(AppSettings.notifyGif);
        home.findViewById(R.id.llayout_setting).performClick();
        Activity again = Screens.start(shadowOf(home).getNextStartedActivity());
        assertTrue(((CheckBox) again.findViewById(R.id.setting_switch_download_app_in_wifi)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.setting_switch_gif_notify)).isChecked());
    }
}
