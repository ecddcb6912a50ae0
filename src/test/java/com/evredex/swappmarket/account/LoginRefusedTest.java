package com.evredex.swappmarket.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.LoginActivity;
import com.evredex.swappmarket.ui.activity.RegisterH5Activity;
import com.evredex.swappmarket.ui.dialog.RegisterPromptDialog;
import com.evredex.swappmarket.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Cmd;

/**
 * Refusals: the server's answer to a wrong password and to a phone number without an account,
 * and the form's own check of an empty account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusedTest {

    @Test
    public void wrongPasswordShowsTheServersRefusalAndSavesNothing() throws Exception {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_account_edittext)).setText("test");
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText("wrong-password");
        login.findViewById(R.id.login_login_btn).performClick();
        MarketHost.await("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 30);

        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login_account_edittext).isEnabled());
        assertEquals("", new PrefsHelper(login).getString("token"));
        assertFalse(AppRuntime.hasUserName());
    }

    @Test
    public void blankAccountIsRefusedOnTheDeviceAndNeverSent() throws Exception {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_account_edittext)).setText("   ");
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText("123456");
        assertFalse(login.findViewById(R.id.login_login_btn).isEnabled());

        long logins = loginCalls();
        login.findViewById(R.id.login_login_btn).performClick();
        assertEquals(login.getString(R.string.login_no_info_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(logins, loginCalls());
    }

    @Test
    public void unregisteredPhoneNumberIsOfferedRegistration() throws Exception {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_account_edittext)).setText("13900000009");
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText("123456");
        login.findViewById(R.id.login_login_btn).performClick();
        FragmentManager fm = ((FragmentActivity) login).getSupportFragmentManager();
        MarketHost.await("the register prompt", () -> fm.getFragments().stream()
                .anyMatch(f -> f instanceof RegisterPromptDialog && f.getView() != null), 30);

        RegisterPromptDialog prompt = (RegisterPromptDialog) fm.getFragments().stream()
                .filter(f -> f instanceof RegisterPromptDialog).findFirst().get();
        prompt.getView().findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals(RegisterH5Activity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppRuntime.hasUserName());
    }

    private static long loginCalls() {
        return MarketHost.server().calls().stream().filter(c -> c.cmd == Cmd.LOGIN).count();
    }
}
