package com.evredex.swappmarket.ui.search;

import android.app.Activity;
import android.content.Intent;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.Screens;

import java.util.List;

import org.robolectric.Robolectric;

/** Starts the search screens and reads their lists. */
final class SearchScreens {

    private SearchScreens() {
    }

    /**
     * Starts the activity that the intent names and gives it the window focus, as a phone does for
     * the screen in front (the search page switches its fragments only while it has the focus).
     */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }

    /** The rows of the page shown in the search content. */
    static List<String> rows(Activity a) {
        List<String> texts = Screens.texts(a.findViewById(R.id.search_content));
        texts.removeIf(t -> !t.startsWith("  - "));
        return texts;
    }

    /** The rows showing an app (with its download count). */
    static List<String> appRows(Activity a) {
        List<String> rows = rows(a);
        rows.removeIf(r -> !r.contains("次下载"));
        return rows;
    }
}
