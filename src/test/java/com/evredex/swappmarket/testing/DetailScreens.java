package com.evredex.swappmarket.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.service.SyncService;

import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

import stubserver.Catalogue;
import stubserver.Users;

/** Finds the rows of the home and detail screens that the detail tests tap. */
public final class DetailScreens {

    private DetailScreens() {
    }

    /** Taps the first home row that names a catalogue app; returns that app. */
    public static Catalogue.App tapHomeRow(Activity home) {
        Catalogue.App[] found = new Catalogue.App[1];
        View[] row = new View[1];
        MarketHost.await("a home row naming an app", () -> {
            for (Catalogue.App app : MarketHost.server().catalogue().apps()) {
                View v = find(home.getWindow().getDecorView(), app.name, false);
                if (v != null) {
                    found[0] = app;
                    row[0] = v;
                    return true;
                }
            }
            return false;
        }, 30);
        View v = row[0];
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return found[0];
    }

    /**
     * The first text view inside a list showing exactly text, or null. Text outside lists is
     * skipped: the search box's hot word is an app name too, and tapping it opens the search.
     */
    private static View find(View view, String text, boolean inList) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (inList && view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), text, inList || view instanceof RecyclerView);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Waits until the detail page lists the app's name; returns all its texts on one line. */
    public static String awaitDetail(Activity detail, Catalogue.App app) {
        try {
            MarketHost.await("the detail of " + app.name, () -> text(detail).contains(app.name)
                    && text(detail).contains(app.versionName), 30);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", shown:\n" + text(detail) + "\ncalls: " + MarketHost.server().calls());
        }
        return text(detail);
    }

    /** The texts of the page; the detail list is scrolled through so that every row is read. */
    public static String text(Activity activity) {
        List<String> texts = new java.util.ArrayList<>(Screens.texts(activity.getWindow().getDecorView()));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_app_detail);
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            texts.addAll(Screens.texts(list));
        }
        return String.join("\n", texts);
    }

    /** The description column of the app's row in the server's details.tsv. */
    public static String description(Catalogue.App app) throws Exception {
        try (java.io.InputStream in = DetailScreens.class.getResourceAsStream("/details.tsv")) {
            for (String line : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
                String[] cols = line.split("\t");
                if (cols[0].equals(Integer.toString(app.id))) {
                    return cols[1];
                }
            }
        }
        throw new AssertionError("no details.tsv row for " + app.id);
    }

    /** The screenshot strip of a detail page, once its first two shots are laid out. */
    public static RecyclerView screenshotList(Activity detail) {
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerview_app_detail);
        RecyclerView[] shots = new RecyclerView[1];
        MarketHost.await("the screenshot strip", () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (list.getAdapter().getItemViewType(i) == 5) {
                    list.scrollToPosition(i);
                    View strip = detail.findViewById(R.id.horlist_detail_banner);
                    if (strip != null && ((RecyclerView) strip).getChildCount() > 1) {
                        shots[0] = (RecyclerView) strip;
                        return true;
                    }
                }
            }
            return false;
        }, 30);
        return shots[0];
    }

    /** Opens the detail of app as a list row of the app does (DetailActivity.startByAppId) and waits for it. */
    public static Activity openDetail(Catalogue.App app) throws Exception {
        android.app.Application context = org.robolectric.RuntimeEnvironment.getApplication();
        com.evredex.swappmarket.ui.activity.DetailActivity.startByAppId(context, Integer.toString(app.id), app.versionCode);
        Activity detail = Screens.start(shadowOf(context).getNextStartedActivity());
        awaitDetail(detail, app);
        return detail;
    }

    /** Signs in on the login screen as the side menu opens it; returns the screen. */
    public static Activity signIn(String account, String password) throws Exception {
        android.app.Application context = org.robolectric.RuntimeEnvironment.getApplication();
        Activity login = Screens.start(new android.content.Intent(context,
                com.evredex.swappmarket.ui.activity.LoginActivity.class));
        ((android.widget.EditText) login.findViewById(R.id.login_account_edittext)).setText(account);
        ((android.widget.EditText) login.findViewById(R.id.login_pwd_edittext)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        MarketHost.await("the sign-in", login::isFinishing, 30);
        return login;
    }

    /** Signs the server's first user in and runs the SyncService that the sign-in starts (past any download's service). */
    public static void signInAndSync() throws Exception {
        Users.User user = MarketHost.server().users().all().get(0);
        Activity login = signIn(user.account, user.password);
        Intent sync;
        do {
            sync = shadowOf(login).getNextStartedService();
        } while (sync != null && !SyncService.class.getName().equals(sync.getComponent().getClassName()));
        assertNotNull("the sign-in starts SyncService", sync);
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
    }

    /** The app ids of the user's favourites on the server (MANAGER_FAVORITE LIST with the user's token). */
    public static List<Integer> serverFavourites(String token) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                MarketHost.server().httpBase() + "api/" + stubserver.Cmd.MANAGER_FAVORITE).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-YK-TOKEN", token);
        c.getOutputStream().write(com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.AppFavouriteManageReq.newBuilder()
                .setOperation(com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.AppFavouriteManageReq.Operation.LIST)
                .setPage(1).setSize(100).build().toByteArray());
        com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.AppFavouriteManageRes res =
                com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.AppFavouriteManageRes.parseFrom(c.getInputStream().readAllBytes());
        List<Integer> ids = new java.util.ArrayList<>();
        res.getFavListList().forEach(a -> ids.add(a.getId()));
        return ids;
    }

    /** Scrolls the detail list until a row holding the view id is laid out; returns that view. */
    public static View detailRowView(Activity detail, int id) {
        return detailRowView(detail, id, row -> true);
    }

    /** The view with the given id in the first detail row that has one and that {@code row} accepts. */
    public static View detailRowView(Activity detail, int id, Predicate<View> row) {
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerview_app_detail);
        View[] found = new View[1];
        MarketHost.await("the detail row with view " + id, () -> {
            for (int i = 0; i < list.getAdapter().getItemCount() && found[0] == null; i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                for (int c = 0; c < list.getChildCount() && found[0] == null; c++) {
                    View view = list.getChildAt(c).findViewById(id);
                    found[0] = view != null && row.test(list.getChildAt(c)) ? view : null;
                }
            }
            return found[0] != null;
        }, 30);
        return found[0];
    }
}
