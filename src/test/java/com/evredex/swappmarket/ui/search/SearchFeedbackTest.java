package com.evredex.swappmarket.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.ui.activity.SearchActivity;
import com.evredex.swappmarket.ui.activity.SwFeedbackActivity;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.SearchCommands;

/** The tip under the search results opens the search feedback, which the server keeps. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class SearchFeedbackTest {

    @Test
    public void feedbackOnResultsReachesTheServer() throws Exception {
        MarketHost.server();
        Activity search = SearchScreens.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchController.EXTRA_KEY, "乐"));
        search.findViewById(R.id.img_search).performClick();
        MarketHost.await("the feedback tip", () -> search.findViewById(R.id.tip) != null
                && search.findViewById(R.id.tip).isShown(), 30);

        search.findViewById(R.id.tip).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SwFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        Activity feedback = SearchScreens.start(intent);

        ViewGroup options = feedback.findViewById(R.id.flow_layout);
        CheckBox first = (CheckBox) options.getChildAt(0);
        first.performClick();
        feedback.findViewById(R.id.btn_submit).performClick();

        MarketHost.await("the feedback sent", feedback::isFinishing, 30);
        List<Common.AppSearchFeedbackReq> kept = SearchCommands.feedback(MarketHost.server());
        assertEquals(1, kept.size());
        assertEquals("乐", kept.get(0).getSearch());
        assertEquals(List.of(first.getText().toString()), kept.get(0).getProblemList());
        assertTrue(kept.get(0).getContent().isEmpty());
    }
}
