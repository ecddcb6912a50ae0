package com.evredex.swappmarket.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.config.AppConstants;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.ui.activity.LoginActivity;
import com.evredex.swappmarket.ui.activity.PerfectInfoActivity;
import com.evredex.swappmarket.ui.activity.RegisterH5Activity;
import com.evredex.swappmarket.ui.dialog.AlreadyRegisteredDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Users;

/**
 * Registration: the login screen's register link opens the served register page, whose script
 * hands the new account to the app's bridges; a new user then completes the profile. Robolectric's
 * WebView runs no script, so the tests post the page's form and call the bridge the script names.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private static final Pattern CALL = Pattern.compile("sdk\\.(\\w+)\\(\"([0-9a-f]+)\"(?:, \"(\\d+)\")?\\)");

    @Test
    public void newUserRegistersAndCompletesTheProfile() throws Exception {
        Activity register = openRegisterPage();
        assertTrue(Pages.get(AppConstants.registerApiUrl).contains("name=\"mobile\""));
        Matcher call = CALL.matcher(Pages.post(AppConstants.registerApiUrl, "mobile=13800000001&password=secret1"));
        assertTrue(call.find());
        assertEquals("nextActivity", call.group(1));
        bridge(register, "SWMobileSDK").getClass().getMethod("nextActivity", String.class, String.class)
                .invoke(bridge(register, "SWMobileSDK"), call.group(2), call.group(3));

        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(PerfectInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity perfect = Screens.start(next);
        String longName = "新用户的名字很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长很长";
        ((EditText) perfect.findViewById(R.id.complete_account_name)).setText(longName);
        ((RadioButton) perfect.findViewById(R.id.complete_info_femalebtn)).setChecked(true);
        perfect.findViewById(R.id.complete_finish_btn).performClick();
        MarketHost.await("the profile saved", perfect::isFinishing, 30);

        Users.User user = MarketHost.server().users().byAccount("13800000001");
        assertEquals(longName.substring(0, 31), user.nickname);
        assertEquals(2, user.gender);
        assertEquals(user.nickname, AppRuntime.getUserInfo().getNickName());
        assertEquals(IndexActivity.class.getName(), shadowOf(perfect).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredNumberGetsTheDialogAndItsPasswordLogsIn() throws Exception {
        Users.User user = MarketHost.server().users().register("13800000002", "secret2");
        Activity register = openRegisterPage();
        String page = Pages.post(AppConstants.registerApiUrl, "mobile=13800000002&password=another");
        Matcher p = Pattern.compile("<p>(.*?)</p>").matcher(page);
        assertTrue(p.find());
        // what the page-finished script hands to local_obj: the first paragraph
        Object local = bridge(register, "local_obj");
        java.lang.reflect.Method showSource = local.getClass().getMethod("showSource", String.class);
        showSource.setAccessible(true);
        showSource.invoke(local, "<p>" + p.group(1) + "</p>");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((FragmentActivity) register).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AlreadyRegisteredDialog));

        Matcher call = CALL.matcher(Pages.post(AppConstants.registerApiUrl, "mobile=13800000002&password=secret2"));
        assertTrue(call.find());
        assertEquals("lastActivity", call.group(1));
        Object sdk = bridge(register, "AndroidFunction");
        sdk.getClass().getMethod("lastActivity", String.class).invoke(sdk, call.group(2));
        // USER_INFO: the account has no nickname yet, so the profile comes next
        MarketHost.await("the user's profile", register::isFinishing, 30);
        assertEquals(user, MarketHost.server().users().byToken(AppRuntime.getUserName()));
        assertEquals(PerfectInfoActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    private static Activity openRegisterPage() throws Exception {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.login_to_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterH5Activity.class.getName(), next.getComponent().getClassName());
        Activity register = Screens.start(next);
        assertEquals(AppConstants.registerApiUrl, shadowOf(Pages.webView(register)).getLastLoadedUrl());
        return register;
    }

    private static Object bridge(Activity activity, String name) {
        WebView web = Pages.webView(activity);
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        assertNotNull(name, bridge);
        return bridge;
    }
}
