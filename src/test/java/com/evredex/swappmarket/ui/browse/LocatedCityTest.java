package com.evredex.swappmarket.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.utils.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With a working location: the same-city page and the picker offer the located city, and picking it saves it. */
@RunWith(RobolectricTestRunner.class)
public class LocatedCityTest {

    @After
    public void clearLocation() {
        System.clearProperty("swappmarket.location.city");
    }

    @Test
    public void locatedCityIsOfferedAndCanBePicked() throws Exception {
        System.setProperty("swappmarket.location.city", "深圳市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity sameCity = Screens.start(BrowseScreens.tapFindEntry(R.id.llayout_city));
        assertEquals("深圳", ((TextView) sameCity.findViewById(R.id.tx_title_layout)).getText().toString());

        sameCity.findViewById(R.id.iv_location).performClick();
        Intent pick = shadowOf(sameCity).getNextStartedActivityForResult().intent;
        Activity picker = Screens.start(pick);
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        MarketHost.await("the city list", () -> list.getAdapter() != null, 30);
        TextView located = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_city);
        assertEquals("深圳", located.getText().toString());
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("深圳", PrefsHelper.getInstance().getString("LocalCityName"));
        assertEquals("深圳市", PrefsHelper.getInstance().getString("LocalCityComeleteName"));
    }
}
