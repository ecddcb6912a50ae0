/*
 * Hosts a two-tab pager of SameCityFragment instances (type 0 and type 1) under a title showing a
 * city name, plus title-bar buttons for search, back, the manager center and city selection.
 * onCreate builds the pager before the other views because initPager also fills the title, and
 * loadCity then overlays the stored city. The title only changes to a non-empty name; an empty
 * name keeps the current text. AppMatch events from the event bus and the initial view setup both
 * refresh the title progress indicator through the shared LoadingAnimator.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.MainPagerAdapter;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.ui.game.SameCityFragment;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.widgets.magicindicator.MagicIndicator;
import com.evredex.swappmarket.ui.widgets.magicindicator.MagicIndicatorHelper;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.LoadingAnimator;
import com.evredex.swappmarket.utils.LocationUtils;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swappmarket.utils.WindowUtils;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class SameCityActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to tell the city picker's result apart from others.
     */
    public static final int REQUEST_CODE_CITY = 100;
    private TextView circleView;
    private ImageView titleProgress, titleIcon3;
    private TextView titleText;
    private String city;

    /**
     * Shared by initViews, the event handler and onDestroy, so the same animator drives and stops
     * the title progress image.
     */
    private LoadingAnimator progressHelper = new LoadingAnimator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_same_city);
        WindowUtils.setupWindow(this);
        // Registered before the views exist, so an AppMatch event posted in between would reach
        // onDownloadProcessEvent while circleView is still null.
        EventBusUtil.register(this);
        // Must run before initViews and loadCity: it assigns titleText, which setTitleCity
        // dereferences.
        initPager();
        initViews();
        loadCity();
    }

    private void initPager() {
        titleText = (TextView) findViewById(R.id.tx_title_layout);

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_type);
        String[] titles = new String[]{"应用", "游戏"};
        List fragments = new ArrayList<>();
        fragments.add(new SameCityFragment().withType(0));
        fragments.add(new SameCityFragment().withType(1));
        // With a limit equal to the fragment count (2), neither tab's fragment is torn down when
        // the other one is shown.
        viewPager.setOffscreenPageLimit(fragments.size());

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);

        setupIndicator(titles, viewPager);

        // Picks the first title that is available: the stored city, then the located city name,
        // then the generic label. Example: nothing stored and a located name of "X" gives the
        // title "X".
        String name = PrefsHelper.getInstance().getString("LocalCityName");
        if (name.equals("")) {
            name = "同城";
            if (!LocationUtils.getCityName().equals("")) {
                name = LocationUtils.getCityName();
            }
        }
        setTitleCity(name);
    }

    private void initViews() {
        circleView = (TextView) findViewById(R.id.circleview);
        titleProgress = (ImageView) findViewById(R.id.title_progress);
        titleIcon3 = (ImageView) findViewById(R.id.img_title_icon3);
        findViewById(R.id.img_title_icon1).setOnClickListener(this);
        findViewById(R.id.img_title_icon2).setOnClickListener(this);
        findViewById(R.id.img_title_icon3).setOnClickListener(this);
        findViewById(R.id.down_layout).setOnClickListener(this);
        findViewById(R.id.iv_location).setOnClickListener(this);
        progressHelper.refreshCartState(circleView, titleProgress, titleIcon3);
    }

    /**
     * Re-reads the stored city name. When it is empty, setTitleCity leaves the title initPager
     * already set, so on a first launch the located or generic name stays.
     */
    private void loadCity() {
        city = PrefsHelper.getInstance().getString("LocalCityName");
        setTitleCity(city);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A non-empty name always replaces the title. An empty or null name only writes the fallback
     * when the title is still blank, so it never erases a name already shown.
     */
    public void setTitleCity(String cityName) {
        if (cityName != null && !cityName.isEmpty()) {
            titleText.setText(cityName);
        } else if (titleText.getText().equals("")) {
            titleText.setText("北京");
        }
    }

    protected void setupIndicator(String[] titles, ViewPager viewPager) {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator1);
        MagicIndicatorHelper.bind(this, magicIndicator, viewPager, titles, DimenUtil.dp2px(21.0F));
    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first; the switch below only adds this screen's title-bar
        // actions.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_title_icon2: {
                onBackPressed();
            }
            break;
            case R.id.img_title_icon1:
                SearchController.startSearch(this);
                break;
            case R.id.down_layout:
            case R.id.img_title_icon3: {
                // The down layout and the third title icon share this action.
                ManagerCenterHelper.openManagerCenterTracked(this);
            }
            break;
            case R.id.iv_location: {
                initLayoutFactory();

            }
            break;
        }
    }

    /**
     * Opens the city picker for a result; only a RESULT_OK reply makes onActivityResult reload the
     * stored city.
     */
    public void initLayoutFactory() {
        Intent intent = new Intent(SameCityActivity.this, CitySelectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CITY:
                if (RESULT_OK == resultCode) {
                    loadCity();
                }
                break;
        }
    }

    /**
     * Delivered on the main thread with priority 99, so the view updates in refreshCartState run
     * on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread, priority = 99)
    public void onDownloadProcessEvent(AppMatch event) {
        progressHelper.refreshCartState(circleView, titleProgress, titleIcon3);
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so the animation on titleProgress does not keep running
        // after the screen goes away.
        progressHelper.stopAnimation(titleProgress);
        super.onDestroy();
    }


}
