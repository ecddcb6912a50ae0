/*
 * Builds the category screen from one server response: a row of up to four theme tiles, plus
 * tappable rows for app categories and game categories. initLayoutFactory and initTitleBar look up
 * the views. loadData then sends the request, and on success fills the tiles and rows. While doing
 * so it stores each category's subcategories, app-or-game flag and name in maps keyed by category
 * id. Each row's click listener reads that id back from the view tag, looks up the maps and opens
 * TypeDetailActivity. Theme tiles open SubjectDetailActivity instead. Download-progress events
 * refresh the title-bar indicator.
 */
package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.entity.ThemeItem;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.LoadingAnimator;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.WindowUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.RecommendCategoryListRes;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.RecommendCategoryListRes.AppCategroyRecommend;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.RecommendCategoryListRes.RecommendCategoryItem;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.RecommendCategoryListRes.RecommendSubCategoryItem;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class TypeActivity extends BaseActivity {
    /**
     * Title text put in the title bar by initTitleBar.
     */
    private final String categoryTitle = "分类";
    private LinearLayout appLayout;
    private LinearLayout gameLayout;
    /**
     * itemLayouts, itemIcons and itemTitles are parallel lists, filled in the same order 1 to 4,
     * so index i is the same theme tile in each of them.
     */
    private List<LinearLayout> itemLayouts;
    private List<SimpleDraweeView> itemIcons;
    private List<TextView> itemTitles;
    private RelativeLayout loadingLayout;
    private ScrollView scrollView;
    /**
     * Filled by addCategoryItems and read by openTypeDetail. App and game categories share this
     * map, so if the same id occurs in both lists, the game entry (added second) replaces the app
     * entry.
     */
    private HashMap<Integer, List<RecommendSubCategoryItem>> subCategoriesById;
    private HashMap<Integer, Boolean> isGroupAppById;
    private HashMap<Integer, String> titlesById;
    /**
     * Theme id to theme name, rebuilt by every bindThemes call and read by SubjectClickListener.
     */
    private HashMap<Integer, String> subjectTitles;

    private ImageView progressIcon;
    private TextView circleView;
    private ImageView titleIcon3;
    private LoadingAnimator progressHelper = new LoadingAnimator();
    private TypeItemClickListener itemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);
        // Must run before loadData, whose callbacks use appLayout, gameLayout, scrollView,
        // loadingLayout and the maps created here.
        initLayoutFactory();
        initTitleBar();
        loadData();
    }

    private void initLayoutFactory() {
        WindowUtils.setupWindow(this);
        // Registration lets onDownloadProcessEvent receive AppMatch events.
        EventPoster.register(this);

        appLayout = (LinearLayout) findViewById(R.id.layout_type_app);
        gameLayout = (LinearLayout) findViewById(R.id.layout_type_game);
        itemLayouts = new ArrayList<>();
        itemLayouts.add((LinearLayout) findViewById(R.id.type_layout1));
        itemLayouts.add((LinearLayout) findViewById(R.id.type_layout2));
        itemLayouts.add((LinearLayout) findViewById(R.id.type_layout3));
        itemLayouts.add((LinearLayout) findViewById(R.id.type_layout4));
        itemIcons = new ArrayList<>();
        itemIcons.add((SimpleDraweeView) findViewById(R.id.type_icon1));
        itemIcons.add((SimpleDraweeView) findViewById(R.id.type_icon2));
        itemIcons.add((SimpleDraweeView) findViewById(R.id.type_icon3));
        itemIcons.add((SimpleDraweeView) findViewById(R.id.type_icon4));
        itemTitles = new ArrayList<>();
        itemTitles.add((TextView) findViewById(R.id.type_tv1));
        itemTitles.add((TextView) findViewById(R.id.type_tv2));
        itemTitles.add((TextView) findViewById(R.id.type_tv3));
        itemTitles.add((TextView) findViewById(R.id.type_tv4));
        loadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        scrollView = (ScrollView) findViewById(R.id.type_scroll);
        // Content stays hidden until the success callback has filled it.
        scrollView.setVisibility(View.INVISIBLE);

        itemClickListener = new TypeItemClickListener();
        // These maps are created once per activity, so a retry of loadData writes into the same
        // maps.
        subCategoriesById = new HashMap<>();
        isGroupAppById = new HashMap<>();
        titlesById = new HashMap<>();
    }

    private void initTitleBar() {
        circleView = (TextView) findViewById(R.id.circleview);
        progressIcon = (ImageView) findViewById(R.id.title_progress);
        titleIcon3 = (ImageView) findViewById(R.id.img_title_icon3);
        findViewById(R.id.img_title_icon1).setOnClickListener(this);
        findViewById(R.id.img_title_icon2).setOnClickListener(this);
        findViewById(R.id.img_title_icon3).setOnClickListener(this);
        findViewById(R.id.down_layout).setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.tx_title_layout);
        title.setOnClickListener(this);
        title.setText(categoryTitle);

        // Sets the initial download indicator state; onDownloadProcessEvent repeats this on every
        // AppMatch event.
        progressHelper.refreshCartState(circleView, progressIcon, titleIcon3);
    }

    private void loadData() {
        Logger.logError("loadData");
        applyFontStyle(loadingLayout);
        // The request is keyed by this task id and the FIND_TYPE api code and is parsed as
        // RecommendCategoryListRes. The first action runs on success and the second on failure.
        AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.FIND_TYPE.getApiCode(), null, RecommendCategoryListRes.class,
                new Action1<RecommendCategoryListRes>() {
                    @Override
                    public void call(RecommendCategoryListRes response) {
                        Logger.logError("Success");
                        //显示专题
                        bindThemes(response.getThemeListList());
                        //显示应用分类和游戏分类
                        addCategoryItems(appLayout, response.getAppListList(), true);
                        addCategoryItems(gameLayout, response.getGameListList(), false);
                        //显示视图
                        scrollView.setVisibility(View.VISIBLE);
                        // The success path finishes on the same loadingLayout that loadData passed
                        // to applyFontStyle before the request.
                        applyLayoutStyle(loadingLayout);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.logError("Fail");
                        // On failure, the loading layout gets a click listener, so a tap sends the
                        // whole request again.
                        applyFontStyleWithListener(loadingLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                }
        );
    }

    //绑定专题
    private void bindThemes(List<AppCategroyRecommend> themeList) {
        SubjectClickListener subjectClickListener = new SubjectClickListener();
        List<ThemeItem> themes = new ArrayList<>();
        // Converts each response entry into a ThemeItem holding only its id, name and icon URL.
        for (int i = 0; i < themeList.size(); i++) {
            AppCategroyRecommend cat = themeList.get(i);
            themes.add(new ThemeItem(cat.getThemeId(), cat.getName(), cat.getIconUrl()));
        }
        subjectTitles = new HashMap<>();
        // Up to four slots are filled, one per theme. Any themes past the fourth are ignored.
        for (int i = 0; i < Math.min(4, themes.size()); i++) {
            ThemeItem theme = themes.get(i);
            ImageUtil.loadSmallImage(itemIcons.get(i), theme.getIconUrl());
            // The theme id is carried as the view tag, and SubjectClickListener reads it back.
            itemLayouts.get(i).setTag(theme.getId());
            itemTitles.get(i).setText(theme.getName());
            // String concatenation stores a null name as the text "null" rather than null.
            subjectTitles.put(theme.getId(), "" + theme.getName());
            itemLayouts.get(i).setOnClickListener(subjectClickListener);
        }
    }

    //动态生成分类项
    private void addCategoryItems(LinearLayout layout, List<RecommendCategoryItem> itemList, boolean isGroupApp) {
        for (int i = 0; i < itemList.size(); i++) {
            RecommendCategoryItem item = itemList.get(i);
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it; addView below adds it.
            View convertView = getLayoutInflater().inflate(R.layout.item_act_type, layout, false);
            TextView titleView = (TextView) convertView.findViewById(R.id.tv_type_title);
            SimpleDraweeView iconView = (SimpleDraweeView) convertView.findViewById(R.id.iv_type_icon);
            SystemUtils.applyTypeface(titleView);
            ImageUtil.loadSmallImage(iconView, item.getIconUrl());
            titleView.setText(item.getName());
            // TypeItemClickListener reads this id from the tag to find the maps' entries.
            convertView.setTag(item.getId());
            convertView.setOnClickListener(itemClickListener);
            // All three maps are keyed by the same id, so a repeated id overwrites the earlier
            // row's data, while both rows still open the same entry.
            subCategoriesById.put(item.getId(), item.getSubCategoryListList());
            isGroupAppById.put(item.getId(), isGroupApp);
            titlesById.put(item.getId(), item.getName());
            layout.addView(convertView);
        }
    }

    //打开分类详情页
    private void openTypeDetail(int itemId) {
        // Flattens the subcategories into two parallel arrays. Example: subcategories (11, "A")
        // and (12, "B") give typeIds [11, 12] and titles ["A", "B"].
        List<RecommendSubCategoryItem> subCategories = subCategoriesById.get(itemId);
        int len = subCategories.size();
        int[] typeIds = new int[len];
        String[] titles = new String[len];
        for (int i = 0; i < len; i++) {
            typeIds[i] = subCategories.get(i).getSubId();
            titles[i] = subCategories.get(i).getSubName();
        }
        int clickPos1;
        // clickPos1 is 1 for a row from the app list and 2 for a row from the game list.
        Boolean isGroupApp = isGroupAppById.get(itemId);
        if (isGroupApp)
            clickPos1 = 1;
        else
            clickPos1 = 2;

        // Position -1 is passed with a real category id, so TypeDetailActivity shifts it to 0 and
        // opens on its leading "all" tab.
        TypeDetailActivity.start(this, itemId, -1, typeIds, titles, titlesById.get(itemId), ClickModule.FIND_TYPE.getCode(), clickPos1);
    }

    /**
     * Delivered on the main thread, so the title-bar views can be changed directly; priority 99
     * orders it among other subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MainThread, priority = 99)
    public void onDownloadProcessEvent(AppMatch event) {
        progressHelper.refreshCartState(circleView, progressIcon, titleIcon3);
    }

    @Override
    public void onClick(View v) {
        // The title text and icon 2 both go back, and icon 3 and the download area both open the
        // manager center through the tracked helper.
        switch (v.getId()) {
            case R.id.tx_title_layout:
                onBackPressed();
                break;
            case R.id.img_title_icon1:
                SearchController.startSearch(this);
                break;
            case R.id.img_title_icon2:
                onBackPressed();
                break;
            case R.id.img_title_icon3:
                ManagerCenterHelper.openManagerCenterTracked(this);
                break;
            case R.id.down_layout:
                ManagerCenterHelper.openManagerCenterTracked(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the title-bar animation before the base class teardown.
        progressHelper.stopAnimation(progressIcon);
        super.onDestroy();
    }

    class TypeItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only views whose tag is an Integer category id open a detail page; any other tag is
            // ignored.
            if (v.getTag() == null || !(v.getTag() instanceof Integer))
                return;
            int itemId = (Integer) v.getTag();
            openTypeDetail(itemId);
        }
    }

    class SubjectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the theme id set in bindThemes, and its title comes from subjectTitles.
            int subjectId = (Integer) v.getTag();
            String subjectTitle = subjectTitles.get(subjectId);
            SubjectDetailActivity.start(TypeActivity.this, subjectId, subjectTitle);
        }
    }
}
