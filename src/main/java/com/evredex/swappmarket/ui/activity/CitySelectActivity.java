/*
 * Shows a selectable city list fetched from the server, with pinned rows for the located city,
 * recent choices and hot cities above alphabetical groups. onCreate binds the views and requests
 * the list. On success, applyCityList fills cityMap and the name lists, reads the history saved in
 * preferences, builds the section rows and then the sorted list, adapter, side bar and search box.
 * Scrolling keeps a floating group title in step with the first visible row, and typing in the
 * search box filters the adapter. The public selectCity records history, stores the choice and
 * closes with RESULT_OK.
 */
package com.evredex.swappmarket.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.widgets.headListView.CityComparator;
import com.evredex.swappmarket.ui.widgets.headListView.CityItem;
import com.evredex.swappmarket.ui.widgets.headListView.CityListAdapter;
import com.evredex.swappmarket.ui.widgets.headListView.ClearEditText;
import com.evredex.swappmarket.ui.widgets.headListView.PinyinHelper;
import com.evredex.swappmarket.ui.widgets.headListView.SideBar;
import com.evredex.swappmarket.utils.LocationUtils;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swappmarket.utils.WindowUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

/** 城市列表页面 */
public class CitySelectActivity extends BaseActivity implements SectionIndexer {

    private ListView countryListView;
    private SideBar sideBar;
    private TextView dialogText;
    private PinyinHelper pinyinHelper;
    private CityComparator pinyinComparator;
    private LinearLayout titleLayout;
    private TextView catalogText;
    private TextView noFriendsText;
    private List<CityItem> cityItems;
    private CityListAdapter cityAdapter;
    /**
     * Starts at -1, which no list position equals, so the first onScroll call always sets the
     * floating title text.
     */
    private int lastScrollPosition = -1;
    private ClearEditText filterEdit;
    /**
     * Maps each short city name from the server to its record; selectCity uses it both to reject
     * unknown names and to fetch the complete name.
     */
    private HashMap<String, AppInfo2.AppCityRes.AppCity> cityMap;
    private List<String> cityNames;
    /**
     * Subset of cityNames whose server record is flagged hot; handed to hotItem.
     */
    private List<String> hotCityNames;
    private RelativeLayout loadingLayout;
    private View searchLayout;
    private View frameLayout;
    private View clearKeyView;
    /**
     * Pinned first row with item type 2; its located city is set only after the list loads.
     */
    private CityItem locationItem;
    private CityItem hotItem;
    /**
     * Raw preference value: city names, each followed by a comma, newest first.
     */
    private String historyCache;
    private CityItem historyItem;
    private List<String> historyCityNames;
    private View selectLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sortlist);
        WindowUtils.setupWindow(this);
        // Views must be bound before the request below, since its callbacks touch them.
        initViews();
        initLayoutFactory();
    }

    private void initViews() {
        searchLayout = findViewById(R.id.search_layout);
        frameLayout = findViewById(R.id.frame_Layout);
        titleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
        catalogText = (TextView) this.findViewById(R.id.title_layout_catalog);
        noFriendsText = (TextView) this.findViewById(R.id.title_layout_no_friends);
        sideBar = (SideBar) this.findViewById(R.id.sidrbar);
        dialogText = (TextView) this.findViewById(R.id.dialog);
        countryListView = (ListView) this.findViewById(R.id.country_lvcountry);
        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        loadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        findViewById(R.id.iv_back).setOnClickListener(this);

        cityMap = new HashMap<>();
        cityNames = new ArrayList<>();
        hotCityNames = new ArrayList<>();

        // The search box and list stay hidden until the city list arrives; applyCityList makes
        // them visible.
        searchLayout.setVisibility(View.INVISIBLE);
        frameLayout.setVisibility(View.INVISIBLE);
        clearKeyView = findViewById(R.id.search_clear_key);
        locationItem = new CityItem();
        // Item type 2 marks the location row; the two section rows built later use type 1.
        locationItem.setItemType(2);
        filterEdit.setClearView(clearKeyView);
        selectLoadingView = findViewById(R.id.view_city_select);

    }

    protected void initLayoutFactory() {
        applyFontStyle(loadingLayout);
        // The loading view stays visible until onCityListLoaded hides it.
        selectLoadingView.setVisibility(View.VISIBLE);

        // Requests the city list with no request body; the first callback gets the parsed
        // AppCityRes and the second any failure.
        AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.CITY_LIST.getApiCode(), null, AppInfo2.AppCityRes.class, new Action1<AppInfo2.AppCityRes>() {
            @Override
            public void call(AppInfo2.AppCityRes appCityRes) {
                onCityListLoaded(appCityRes);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onCityListError(throwable);
            }

        });

    }

    protected void onCityListError(Throwable throwable) {
        // Keeps the loading view up and turns the loading layout into a retry button that reissues
        // the same request.
        selectLoadingView.setVisibility(View.VISIBLE);
        applyFontStyleWithListener(loadingLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLayoutFactory();
            }
        });
    }


    protected void onCityListLoaded(AppInfo2.AppCityRes appCityRes) {
        selectLoadingView.setVisibility(View.GONE);
        applyLayoutStyle(loadingLayout);
        applyCityList(appCityRes);
    }

    private void applyCityList(AppInfo2.AppCityRes appCityRes) {
        searchLayout.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.VISIBLE);
        // Every city in the response's hot list goes into cityMap and cityNames; only those
        // flagged hot also go into hotCityNames.
        for (int i = 0; i < appCityRes.getHotListCount(); i++) {
            AppInfo2.AppCityRes.AppCity city = appCityRes.getHotList(i);
            cityMap.put(city.getName(), city);
            cityNames.add(city.getName());
            if (city.getIsHot()) {
                hotCityNames.add(city.getName());
            }
        }
        // History must load before initSectionItems, which hands historyCityNames to historyItem,
        // and before initListAndSidebar, whose updateSectionOrder checks its size.
        loadHistoryCities();
        initSectionItems();
        initListAndSidebar();

        // The located city is shown only if the server list contains it; otherwise the failure
        // text is shown in its place.
        if (cityMap.containsKey(LocationUtils.getCityName())) {
            locationItem.setLocatedCity(LocationUtils.getCityName());
        } else {
            locationItem.setLocatedCity("定位失败");
        }
    }

    /** 切换城市 */
    public void selectCity(String city) {
        // Names not in cityMap are ignored, so no result is set and the screen stays open.
        if (!cityMap.containsKey(city)) {
            return;
        }

        // Only a new name is saved. It is written first, then at most five older entries, each
        // followed by a comma. Example: history A,B,C,D,E,F and choosing G stores "G,A,B,C,D,E,".
        // Choosing a name already in history leaves the saved order unchanged.
        if (!historyCityNames.contains(city)) {
            StringBuilder sb = new StringBuilder();
            sb.append(city + ",");
            for (int i = 0; i < historyCityNames.size() && i < 5; i++) {
                sb.append(historyCityNames.get(i) + ",");
            }
            PrefsHelper.getInstance().putString("historySearchCity", sb.toString());
        }
        // Stores both the short and the complete name; cityNeedsRefresh is then cleared because a
        // choice has just been made.
        LocationUtils.saveCity(city,cityMap.get(city).getCompleteName());
        LocationUtils.cityNeedsRefresh = false;
        // RESULT_OK tells the caller a city was chosen before the screen closes.
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }

    private void initSectionItems() {
        // Both section rows use item type 1. Their sort letters are what the floating title shows
        // while they are the first visible row.
        historyItem = new CityItem();
        historyItem.setHotCities(historyCityNames);
        historyItem.setSortLetter("历史搜索");
        historyItem.setHeadTitle("历史访问城市");
        historyItem.setItemType(1);

        hotItem = new CityItem();
        hotItem.setHotCities(hotCityNames);
        hotItem.setSortLetter("热门区域");
        hotItem.setHeadTitle("国内热门城市");
        hotItem.setItemType(1);

    }


    private void loadHistoryCities() {
        // Parses the comma-terminated list written by selectCity; text after the last comma is
        // dropped. Example: "G,A," gives [G, A], and a string with no comma gives an empty list.
        historyCache = PrefsHelper.getInstance().getString("historySearchCity");
        historyCityNames = new ArrayList<>();
        int startIndex = 0;
        while (true) {
            int nextIndex = historyCache.indexOf(",", startIndex);
            if (nextIndex == -1) {
                return;
            }
            String item = historyCache.substring(startIndex, nextIndex);
            historyCityNames.add(item);
            startIndex = nextIndex + 1;
        }
    }

    /**
     * Pins the special rows on top after any sort: location at 0 and hot at 1. When there is
     * history, that row goes to index 1 and pushes hot to 2. Removing first keeps each row from
     * appearing twice.
     */
    private void updateSectionOrder() {
        cityItems.remove(locationItem);
        cityItems.remove(hotItem);
        cityItems.add(0, locationItem);
        cityItems.add(1, hotItem);
        if (historyCityNames.size() != 0) {
            cityItems.remove(historyItem);
            cityItems.add(1, historyItem);
        }
    }

    private String[] toStringArray(List<String> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }


    private void initListAndSidebar() {
        // 实例化汉字转拼音类
        pinyinHelper = PinyinHelper.getInstance();
        pinyinComparator = new CityComparator();
        // The side bar passes a letter whose first char is matched against each item's sort
        // letter; -1, meaning no such group, leaves the list where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = cityAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    countryListView.setSelection(position);
                }
            }
        });
        sideBar.setTextView(dialogText);
        sideBar.setTitleLayout(titleLayout);
        // Only ordinary cities are built here. Sorting comes before updateSectionOrder so the
        // comparator cannot move the pinned rows.
        cityItems = buildCityItems(toStringArray(cityNames));
        // 根据a-z进行排序源数据
        Collections.sort(cityItems, pinyinComparator);
        updateSectionOrder();
        cityAdapter = new CityListAdapter(this, cityItems);
        countryListView.setAdapter(cityAdapter);

        countryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the floating title as soon as a finger drag starts.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // 状态1： 滑动时隐藏titleLayout
                    titleLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 获取第一个可视view的section
                int section = getSectionForPosition(firstVisibleItem);
                // 获取下一个可视view的section
                int nextSecPosition = getSectionForPosition(firstVisibleItem + 1);
                // 获取下一个section的position
                int nextSecSectionPosition = getPositionForSection(nextSecPosition);

                // 状态2：第一个view变化时，改变标题内容，同时使title的topMargin=0,即恢复正常位置
                if (firstVisibleItem != lastScrollPosition) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    // Finds where the first visible row's group starts so the title shows that
                    // group's letter, e.g. B for any row in the B group.
                    int nextPosition = getPositionForSection(section);
                    String name = cityItems.get(nextPosition).getSortLetter();
                    catalogText.setText(name);
                }

                // 状态3：根据第一个view的bottom修改偏移 = view.getBottom() - title.getHeight()，
                // 这样当下一个view上滑到将要把当前的title顶出屏幕时，会出现title被上顶一部分的效果
                if (nextSecSectionPosition == firstVisibleItem + 1) {
                    // The title can be pushed only when the row after the first visible one begins
                    // a new group.
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            // 状态3：要把当前的title顶出屏幕
                            float pushedDistance = bottom - titleHeight;
                            // Example: a title height of 40 and a first-row bottom of 25 give
                            // topMargin -15, sliding the title up by 15 pixels.
                            layoutParams.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(layoutParams);
                        } else {
                            // 状态4：恢复原位
                            if (layoutParams.topMargin != 0) {
                                // Resets the margin only when it was shifted, avoiding a needless
                                // layout pass.
                                layoutParams.topMargin = 0;
                                titleLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                // Remembered so the title text is reset only when the first visible row changes.
                lastScrollPosition = firstVisibleItem;
            }
        });


        // Filtering runs on every text change, including when the box is cleared.
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来非过滤后的数据，即原城市列表
                // 根据输入框输入的值过滤数据，更新ListView
                filterCities(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        filterEdit.setTitleView(titleLayout);
    }

    private List<CityItem> buildCityItems(String[] countryNames) {
        List<CityItem> cityItems = new ArrayList<>();
        for (int i = 0; i < countryNames.length; i++) {
            CityItem cityItem = new CityItem();
            cityItem.setName(countryNames[i]);
            String pinyin = pinyinHelper.toPinyin(countryNames[i]);
            // The first pinyin letter, upper-cased, picks the group. Pinyin starting with "s"
            // gives "S", while a non-letter start puts the city under "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                cityItem.setSortLetter(sortString.toUpperCase());
            } else {
                cityItem.setSortLetter("#");
            }

            cityItems.add(cityItem);
        }
        return cityItems;
    }


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterCities(String filterStr) {
        List<CityItem> filterCities = new ArrayList<>();

        // An empty query reuses cityItems itself, not a copy, so the sort below reorders the full
        // list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterCities = cityItems;
            noFriendsText.setVisibility(View.GONE);
        } else {
            filterCities.clear();
            for (CityItem sortModel : cityItems) {
                String name = sortModel.getName();
                // Keeps names containing the query or whose pinyin starts with it; matching is
                // case-sensitive, so "sh" matches pinyin beginning with "sh" but "SH" does not.
                if (name.indexOf(filterStr.toString()) != -1 || pinyinHelper.toPinyin(name).startsWith(filterStr.toString())) {
                    filterCities.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterCities, pinyinComparator);

        // updateSectionOrder works on cityItems, putting the pinned rows back on top after the
        // sort.
        updateSectionOrder();
        cityAdapter.setItems(filterCities);
        // The empty-state text is shown when nothing matches and hidden otherwise.
        if (filterCities.size() == 0) {
            noFriendsText.setVisibility(View.VISIBLE);
        } else {
            noFriendsText.setVisibility(View.GONE);
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first index whose upper-cased sort letter starts with the
        // given char, or -1 if none does.
        for (int i = 0; i < cityItems.size(); i++) {
            String sortString = cityItems.get(i).getSortLetter();
            char firstChar = sortString.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first sort-letter char as an int, the same section value that
        // getPositionForSection expects.
        return cityItems.get(position).getSortLetter().charAt(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon closes the screen without setting a result.
                onBackPressed();
                break;
        }
        super.onClick(v);
    }


}
