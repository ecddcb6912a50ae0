package com.evredex.swappmarket.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.dialog.AutoInstallDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the accessibility service off, the auto-install switch explains it and opens the accessibility settings. */
@RunWith(RobolectricTestRunner.class)
public class AutoInstallTest {

    @Test
    public void switchWithTheServiceOffLeadsToAccessibilitySettings() throws Exception {
        Activity home = Screens.launchToHome();
        home.findViewById(R.id.llayout_setting).performClick();
        FragmentActivity settings = (FragmentActivity) Screens.start(shadowOf(home).getNextStartedActivity());
        settings.findViewById(R.id.auto_install_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((CheckBox) settings.findViewById(R.id.setting_switch_auto_install)).isChecked());
        AutoInstallDialog dialog = (AutoInstallDialog) settings.getSupportFragmentManager()
                .findFragmentByTag(AutoInstallDialog.class.getSimpleName());
        dialog.getView().findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }
}
