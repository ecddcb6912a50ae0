/*
 * Drives the search screen: it owns four fragments shown one at a time through FragmentSwitcher
 * and moves between them as the user types, submits or goes back. Typing calls onKeywordChanged,
 * which asks for tips and shows the tip page or the history page; submitting calls search, which
 * asks for results, shows the result page or the related-apps page, then records the keyword.
 * initFragments must run before onKeywordChanged, search or handleBack, and bindKeywordInput
 * before a keyword is saved, since those fields are used without null checks. Requests go through
 * AppRuntime.subscribe keyed by the host activity's task id.
 */
package com.evredex.swappmarket.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.SearchHistoryAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.database.SearchHistoryCache;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.activity.SearchActivity;
import com.evredex.swappmarket.ui.search.SearchEmptyFragment;
import com.evredex.swappmarket.ui.search.SearchNewFragment;
import com.evredex.swappmarket.ui.search.SearchResultFragment;
import com.evredex.swappmarket.ui.search.SearchingFragment;
import com.evredex.swappmarket.ui.listener.ActionClickListener;
import com.evredex.swappmarket.ui.widgets.FlowLayout;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.KeyboardUtils;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.List;

import rx.functions.Action1;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 搜索页面控制
 */
public class SearchController {

    /**
     * Intent extra carrying a preset keyword to SearchActivity.
     */
    public static final String EXTRA_KEY = "key";

    private AppRuntime apiClient;
    private FragmentSwitcher pageSwitcher;
    private Activity hostActivity;
    private  SearchingFragment tipFragment;
    private SearchNewFragment historyFragment;
    private SearchResultFragment resultFragment;
    private SearchEmptyFragment relatedFragment;
    private SearchHistoryAdapter keywordListener;
    private EditText keywordInput;
    private FlowLayout flowLayout;
    private View anchorView;
    /**
     * Set by search so that the next OK tip reply is dropped instead of replacing the page search
     * shows.
     */
    private boolean skipNextTip;
    /**
     * 记录上次搜索时间
     */
    private long lastSearchTime;
    /**
     * Static, so it keeps the last text given to onKeywordChanged or search across controller
     * instances, including null or untrimmed text.
     */
    private static String lastKeyword;

    public SearchController(Activity hostActivity)
    {
        this.hostActivity = hostActivity;
        apiClient = AppRuntime.getInstance();
    }

    /**
     * 用静态函数包装了一个启动操作
     * @param hostActivity activity参数
     */
    public static void startSearch(@NonNull Activity hostActivity) {
        Intent intent = new Intent(hostActivity, SearchActivity.class);
        hostActivity.startActivity(intent);
    }

    /**
     * Like the other startSearch, but accepts any Context and passes the keyword under EXTRA_KEY.
     */
    public static void startSearch(@NonNull Context context, String keyword) {
        context.startActivity(new Intent(context, SearchActivity.class).putExtra(EXTRA_KEY, keyword));
    }

    /**
     * Creates all four pages and registers this controller as listener on each before adding them
     * to the switcher.
     */
    public void initFragments(@NonNull FragmentManager fragmentManager, int containerId)
    {
        pageSwitcher = new FragmentSwitcher(hostActivity, fragmentManager, containerId);
        historyFragment = new SearchNewFragment();
        tipFragment = new SearchingFragment();
        relatedFragment = new SearchEmptyFragment();
        resultFragment = new SearchResultFragment();
        tipFragment.setListener(this);
        historyFragment.setListener(this);
        resultFragment.setListener(this);
        relatedFragment.setListener(this);
        pageSwitcher.addFragment(tipFragment);
        pageSwitcher.addFragment(relatedFragment);
        pageSwitcher.addFragment(resultFragment);
        pageSwitcher.addFragment(historyFragment);
    }

    public void clearHistory()
    {
        SearchHistoryCache.clearSearchHistory();
    }

    /**
     * A null keyword returns after being recorded; whitespace-only text shows the history page
     * without a request.
     */
    public void onKeywordChanged(String keyword)
    {
        /* 判断是否为空keyword */
        lastKeyword = keyword;
        if (keyword == null) {
            return;
        }
        keyword = keyword.trim();
        if (keyword.length() > 0)
        {
            // Final copy for the callback, so the tip page receives the trimmed text.
            final String trimmedKeyword = keyword;
            requestTips(
                    keyword,
                    new Action1<AppInfo.SearchTipRes>()
                    {
                        @Override
                        public void call(AppInfo.SearchTipRes searchTipRes) {
                            // Non-OK tip replies leave the screen unchanged.
                            if (searchTipRes.getCode() == AppInfo.SearchTipRes.Code.OK) {
                                // One OK reply consumes the flag; otherwise the tip page appears
                                // if the reply has an app with a download URL or at least one tip,
                                // and history appears if it has neither.
                                if (skipNextTip) {
                                    skipNextTip = false;
                                } else if (!TextUtils.isEmpty(searchTipRes.getApp().getApkUrl())
                                        || searchTipRes.getTipCount() != 0) {
                                    pageSwitcher.showFragment(tipFragment);
                                    tipFragment.showTips(trimmedKeyword, searchTipRes);
                                } else {
                                    showHistoryFragment();
                                }
                            }
                        }

                    },
                    null);
        } else {
            pageSwitcher.showFragment(historyFragment);
        }
    }

    private void showHistoryFragment() {
        pageSwitcher.showFragment(historyFragment);
    }

    /**
     * Calls within 1000 ms of the last accepted search are dropped: after an accepted search at 0
     * ms, calls at 800 and 1000 ms are ignored and one at 1200 ms runs. skipNextTip and
     * lastKeyword are set even for dropped calls.
     */
    public void search(String keywords)
    {
        /* 判断是否输入关键字为空 */
        lastKeyword = keywords;
        skipNextTip = true;
        long time = System.currentTimeMillis();
        if (keywords == null || time - lastSearchTime <= 1000) {
            return;
        }
        final String keyword = keywords.trim();
        // Only accepted searches move the window; the first call always passes because
        // lastSearchTime starts at 0.
        lastSearchTime = time;
        if (keyword.length() > 0)
        {
            requestSearch(
                    keyword,
                    1,
                    AppInfo.SearchReq.Type.ALL,
                    new Action1<AppInfo.AppSearchRes>() {
                        @Override
                        public void call(AppInfo.AppSearchRes appSearchRes) {
                            if (keywordInput != null)
                                KeyboardUtils.hideKeyboard(keywordInput);
                            // Results show only when the code is OK and at least one app came
                            // back; otherwise the reply's related app list goes to the related
                            // page.
                            if(appSearchRes.getCode() == AppInfo.AppSearchRes.Code.OK &&appSearchRes.getAppCount()>0) {
                                pageSwitcher.showFragment(resultFragment);
                                resultFragment.setupViewPager();
                                resultFragment.search(keyword);
                            }
                            else {
                                showRelated(appSearchRes.getRelatedAppList());
                            }
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A transport error shows the related page with a null list.
                            showRelated((List<AppInfo.AppLiteDetail>)null);
                        }
                    });
        }
        // Runs for every accepted call, including an empty trimmed keyword that sent no request.
        setKeyword(keyword);
    }

    public void showRelated(List<AppInfo.AppLiteDetail> list)
    {
        relatedFragment.setTerms(list);
        pageSwitcher.showFragment(relatedFragment);
    }
    /**
     * Saves the keyword to history; when the cache returns -1 neither the adapter nor the input
     * changes, otherwise the text goes into the input with the cursor at its end.
     */
    public void setKeyword(String keyword)
    {
        int i = SearchHistoryCache.saveSearchKeyword(keyword);
        if(i!=-1) {
            if (keywordListener != null)
                keywordListener.addHistory(keyword);
            keywordInput.setText(keyword);
            keywordInput.setSelection(keyword.length());
        }
    }

    /**
     * Seeds the adapter with recent searches at once, so listener must not be null.
     */
    public void setListener(SearchHistoryAdapter listener)
    {
        keywordListener = listener;
        keywordListener.setHistory(SearchHistoryCache.getRecentSearches());
    }

    public enum TagStyle {
        HISTORY,
        TIP
    }

    /**
     * Rebuilds the layout with one styled TextView per non-null tag; HISTORY limits the layout to
     * two lines, TIP to four with extra margins. An empty list just clears the layout.
     */
    public void fillTags(@NonNull FlowLayout layout, @NonNull List<String> tags, TagStyle style)
    {
        layout.removeAllViews();
        Context context = layout.getContext();
        final int size = tags.size();
        for (int i = 0; i < size; ++i)
        {
            TextView tag = (TextView) View.inflate(context, R.layout.text, null);
            tag.setTextSize(11);
            tag.setSingleLine(true);
            tag.setMaxEms(10);
            tag.setEllipsize(TextUtils.TruncateAt.END);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(WRAP_CONTENT,WRAP_CONTENT);
            switch (style){
                case HISTORY:
                {
                    layout.setLines(2);
                    tag.setTextColor(ResourceUtils.getColor(R.color.text_color_grey3));
                    tag.setPadding(DimenUtil.dp2px(16), DimenUtil.dp2px(8),
                            DimenUtil.dp2px(16), DimenUtil.dp2px(8));
                    tag.setBackgroundResource(R.drawable.item_find_click_white_to_grey_state_selector);
                }break;
                case TIP:{
                    layout.setLines(4);
                    tag.setTextColor(ResourceUtils.getColor(R.color.txt_search_main_other_seletor));
                    tag.setPadding(DimenUtil.dp2px(18), DimenUtil.dp2px(11), DimenUtil.dp2px(18), DimenUtil.dp2px(12));
                    tag.setBackgroundResource(R.drawable.bg_search_tip_back_seletor);
                    params.setMargins(0,DimenUtil.dp2px(8),DimenUtil.dp2px(10),0);
                }break;
            }
            tag.setLayoutParams(params);
            // Null entries are inflated but never added, so they leave no gap.
            final String text = tags.get(i);
            if (text != null)
            {
                tag.setText(text);
                // A click hands the tag text back to this controller.
                tag.setOnClickListener(new ActionClickListener(text,this));

                layout.addView(tag);
            }
        }
    }

    public void bindKeywordInput(EditText editText)
    {
        keywordInput = editText;
    }

    /**
     * Returns false when back was consumed by moving from the tip, related or result page to
     * history, and true otherwise so the caller can handle it.
     */
    public boolean handleBack()
    {
        Fragment fragment = pageSwitcher.getCurrentFragment();
        if (fragment == relatedFragment || fragment == tipFragment || fragment == resultFragment)
        {
            pageSwitcher.showFragment(historyFragment);
            return false;
        }
        return true;
    }

    public void bindTagLayout(View anchor, FlowLayout layout)
    {
        flowLayout = layout;
        anchorView = anchor;
    }

    /**
     * Hot terms are requested with no body, only the API code.
     */
    public void requestHotTerms(final Action1<AppInfo.SearchHotTermRes> processor, Action1<Throwable> errorProcessor)
    {
        apiClient.subscribe(
                hostActivity.getTaskId(),ApiCode.HOT_SEARCH.getApiCode(),
                AppInfo.SearchHotTermRes.class,
                processor, errorProcessor);
    }

    public void requestTips(
            String keyword,
            final Action1<AppInfo.SearchTipRes> processor,
            Action1<Throwable> errorProcessor)
    {
        AppInfo.SearchReq req = AppInfo.SearchReq.newBuilder()
                .setKeyword(keyword)
                .build();
        apiClient.subscribe(hostActivity.getTaskId(),ApiCode.SEARCH_TIP.getApiCode(), req,
                AppInfo.SearchTipRes.class,
                processor,errorProcessor);
    }

    public void requestSearch(
            String keyword,
            int page,
            AppInfo.SearchReq.Type type,
            final Action1<AppInfo.AppSearchRes> processor,
            Action1<Throwable> errorProcessor)
    {
        // Page numbers below 1 are clamped, so 0 or -3 becomes 1.
        if(page<1)
            page = 1;
        AppInfo.SearchReq req = AppInfo.SearchReq.newBuilder()
                .setKeyword(keyword)
                .setPage(page)
                .setType(type)
                .build();
        apiClient.subscribe(hostActivity.getTaskId(),ApiCode.SEARCH.getApiCode(), req,
                AppInfo.AppSearchRes.class,
                processor,errorProcessor);
    }

    public static String getLastKeyword()
    {
        return lastKeyword;
    }
}
