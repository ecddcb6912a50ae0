package com.evredex.swappmarket.ui.browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evredex.swappmarket.testing.Screens;

import java.util.List;

/** Opens the Find tab's entries as a person does and reads the list rows a view shows. */
final class BrowseScreens {

    private BrowseScreens() {
    }

    /** From the home screen, taps the Find tab's entry with that id and returns the intent it sends. */
    static Intent tapFindEntry(int entryId) throws ClassNotFoundException {
        Activity home = Screens.launchToHome();
        home.findViewById(entryId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The list rows ("  - a | b") that the view shows, without the marker. */
    static List<String> rows(View view) {
        List<String> texts = Screens.texts(view);
        texts.removeIf(t -> !t.startsWith("  - "));
        texts.replaceAll(t -> t.substring(4));
        return texts;
    }
}
