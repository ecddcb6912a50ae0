package com.evredex.swappmarket.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.SubjectActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** The Find tab's 专题 entry lists the subjects; a subject lists its apps and its tap is reported. */
@RunWith(RobolectricTestRunner.class)
public class SubjectScreenTest {

    /** The first subject card: 热门推荐, every app and game by downloads. */
    private static final int HOT = 901;

    @Test
    public void subjectListsItsAppsAndReportsTheTap() throws Exception {
        Activity subjects = Screens.start(BrowseScreens.tapFindEntry(R.id.llayout_subject));
        assertTrue(subjects instanceof SubjectActivity);
        RecyclerView cards = (RecyclerView) subjects.findViewById(R.id.rv);
        MarketHost.await("the subject cards", () -> cards.getChildCount() > 0, 30);

        cards.getChildAt(0).performClick();
        Intent open = shadowOf(subjects).getNextStartedActivity();
        assertEquals(HOT, open.getIntExtra("id", -1));
        MarketHost.await("the topic report", () -> MarketHost.server().reports().stream()
                .anyMatch(r -> r.getOperType().equals("7") && r.getClickValue().equals(Integer.toString(HOT))), 30);

        Activity detail = Screens.start(open);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.rv);
        MarketHost.await("the subject's apps", () -> list.getChildCount() > 1, 30);
        List<Catalogue.App> apps = CategoryScreenTest.byDownloads(MarketHost.server().catalogue().apps(), app -> true);
        // The header, then every app of the subject.
        assertEquals(1 + apps.size(), list.getAdapter().getItemCount());
        List<String> rows = BrowseScreens.rows(list);
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.toString(), rows.get(i).startsWith(apps.get(i - 1).name + " |"));
        }
    }
}
