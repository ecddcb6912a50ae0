package com.evredex.swappmarket.testing;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the app under Robolectric with the market server replacement, opens the
 * launcher activity, goes on to the home screen and prints what it shows, top to bottom.
 */
public class LaunchApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Robolectric's main thread is not a daemon
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void showHome() throws Exception {
            System.out.println("market server: " + MarketHost.server().httpsBase());
            Activity home = Screens.launchToHome();
            MarketHost.await("the home screen's list", () -> Screens.texts(home.getWindow().getDecorView())
                    .stream().anyMatch(t -> t.startsWith("  - ")), 30);
            System.out.println("== " + home.getClass().getSimpleName() + " ==");
            Screens.texts(home.getWindow().getDecorView()).forEach(System.out::println);
        }
    }
}
