/*
 * Shows the search page's list: a hot-term row at position 0, then, when there is history, a title
 * row, keyword rows and a clear row. The entries list holds null placeholders for every row except
 * keywords, and getItemViewType picks the type purely by position, so setHistory, addHistory and
 * clearHistory keep that shape while sending fine-grained notifications. HotTermHolder loads hot
 * terms when it is created: it parses cached bytes first, then requests fresh terms through the
 * attached SearchController and writes them back to the cache. Until hot terms have loaded once, a
 * load failure shows an error view either inside the hot-term area or over the whole root layout,
 * and the history methods move that error between the two as the list grows or shrinks. attach
 * must run before the first hot-term row is created, since loading goes through the controller.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.protobuf.ProtocolStringList;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.base.BaseDialogFragment;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.dialog.ClearAllHistoryDialog;
import com.evredex.swappmarket.ui.widgets.FlowLayout;
import com.evredex.swappmarket.utils.CacheHelper;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swappmarket.utils.LoadingErrorViews;
import com.evredex.swappmarket.utils.ProtoParser;
import com.evredex.swmarket.greendao.KeywordEntity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class SearchHistoryAdapter extends BaseAdapter2 {
    private final int TYPE_HOT_TERM = 0;//搜索热词项
    private final int TYPE_TITLE = 1;//搜索历史头
    private final int TYPE_HISTORY = 2;//搜索历史搜索项
    private final int TYPE_CLEAR = 3;//清空历史搜索项
    /**
     * Cache key under which the last hot-term response is stored as protobuf bytes and read back
     * on the next load.
     */
    private final String cacheKey = "CACHE_TIP";
    /**
     * Set by the hot-term holder when it is created, so the retry buttons in addHistory and
     * clearHistory can rerun its loadHotTerms.
     */
    private HotTermHolder hotHolder;
    private CacheHelper cache;
    private ViewGroup rootLayout;
    /**
     * True once terms have been shown, from cache or network; while it is false, request failures
     * show an error view.
     */
    private boolean hotLoaded;
    private ViewGroup hotTermLayout;
    private SearchController searchView;
    private FragmentManager fragmentManager;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchHistoryAdapter(Context context, FragmentManager fragmentManager,View root) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.rootLayout = (ViewGroup) root;
        cache = CacheHelper.get(context);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        switch (viewType) {
            case TYPE_HOT_TERM:
                holder = new HotTermHolder(inflateItemView(parent, R.layout.item_search_main_tip));
                break;
            case TYPE_TITLE:
                holder = new TitleHolder(inflateItemView(parent, R.layout.item_search_history_title));
                break;
            case TYPE_HISTORY:
                holder = new HistoryHolder(inflateItemView(parent, R.layout.item_search_history));
                break;
            case TYPE_CLEAR:
                holder = new ClearHolder(inflateItemView(parent, R.layout.item_search_history_clear));
                break;
        }

        return holder;
    }

    /**
     * Only keyword rows need binding. The hot-term row does its work in its constructor, and the
     * title and clear rows are static.
     */
    public void bindHolder(BaseViewHolder holder, int position) {
        if (holder instanceof HistoryHolder) {
            ((HistoryHolder) holder).bind(position);
        }
    }

    class HotTermHolder extends BaseViewHolder {
        FlowLayout flowLayout;

        public HotTermHolder(View itemView) {
            super(itemView);
            flowLayout = (FlowLayout) findViewById(R.id.search_other_flow);
            // Writes the outer adapter's hotTermLayout field, which addHistory and clearHistory
            // later use to place the error view.
            hotTermLayout = (ViewGroup) findViewById(R.id.search_other_flow_layout);
            loadHotTerms();
            hotHolder = this;
        }

        private void loadHotTerms() {
            // Cached terms are shown at once, and the network request below still runs. With no
            // cache, a loading view covers the hot-term area until the request returns.
            AppInfo.SearchHotTermRes cachedRes = (AppInfo.SearchHotTermRes) ProtoParser.parse(cache.get(cacheKey), AppInfo.SearchHotTermRes.class);
            if (cachedRes == null) LoadingErrorViews.showLoading(hotTermLayout, context);
            else {
                hotLoaded = true;
                showTerms(cachedRes.getTermList());
            }
            // On success the fresh terms replace those shown and their bytes overwrite the cache.
            searchView.requestHotTerms(new Action1<AppInfo.SearchHotTermRes>() {
                                           @Override
                                           public void call(AppInfo.SearchHotTermRes searchHotTermRes) {
                                               ProtocolStringList terms = searchHotTermRes.getTermList();
                                               showTerms(terms);
                                               cache.put(cacheKey, searchHotTermRes.toByteArray());
                                               LoadingErrorViews.hideLoadingView(hotTermLayout);
                                               hotLoaded = true;
                                           }
                                       },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LoadingErrorViews.hideLoadingView(hotTermLayout);
                            // Errors are ignored once any terms have shown. Otherwise, with more
                            // than one item the error goes into the hot-term area so history stays
                            // usable, and with only the hot-term row it covers the root layout.
                            // Either retry hides the error and runs loadHotTerms again.
                            if (!hotLoaded) {
                                if (getItemCount() > 1) LoadingErrorViews.showErrorView(hotTermLayout, context, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LoadingErrorViews.hideErrorView(hotTermLayout);
                                        loadHotTerms();
                                    }
                                });
                                else LoadingErrorViews.showErrorView(rootLayout, context, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LoadingErrorViews.hideErrorView(rootLayout);
                                        loadHotTerms();
                                    }
                                });
                            }
                        }
                    });
        }

        private void showTerms(List<String> terms) {
            hotTermLayout.setVisibility(View.VISIBLE);
            searchView.fillTags(flowLayout, terms, SearchController.TagStyle.TIP);
        }
    }

    class TitleHolder extends BaseViewHolder {

        public TitleHolder(View itemView) {
            super(itemView);
        }

    }

    class HistoryHolder extends BaseViewHolder {
        TextView keywordView;

        public HistoryHolder(View itemView) {
            super(itemView);
            keywordView = (TextView) findViewById(R.id.search_history_keyword);
        }

        @Override
        public void bind(int position) {
            // Placeholders and out-of-range positions give null, leaving the view untouched.
            String history = getHistoryKeyword(position);
            if (history != null) {
                keywordView.setText(history);
                // The keyword is captured at bind time, so a click searches the text shown even if
                // entries change before the row is rebound.
                keywordView.setOnClickListener(new KeywordClickListener(getHistoryKeyword(position)));
            }
        }

    }

    class KeywordClickListener implements View.OnClickListener{
        String keyword;

        public KeywordClickListener(String keyword){
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            searchView.search(keyword);
        }
    }

    class ClearHolder extends BaseViewHolder {

        public ClearHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearHistory();
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position. With history [hot, title, k1, k2, clear], positions 0
        // and 1 are fixed, 4 is the clear row, and 2 and 3 are keywords. With no history only
        // position 0 exists.
        if (position == 0) return TYPE_HOT_TERM;
        if (position == 1) return TYPE_TITLE;
        if (position == getItemCount() - 1) return TYPE_CLEAR;
        return TYPE_HISTORY;

    }

    public String getHistoryKeyword(int position) {
        // Position 0 and out-of-range positions return null. The title and clear placeholders also
        // yield null, since their null entry is cast to String.
        if (position <= 0 || position >= getItemCount()) return null;
        Object entity = entries.get(position);
        String keyword;
        if (entity instanceof KeywordEntity) {
            keyword = ((KeywordEntity) entity).getKeyword();
        } else {
            // setHistory stores KeywordEntity objects while addHistory stores plain Strings, so
            // both forms are read here.
            keyword = (String) entity;
        }
        return keyword;
    }


    final ArrayList<Object> entries = new ArrayList<>();


    @Override
    public int getItemCount() {
        return entries == null ? 0 : entries.size();
    }

    /**
     * Registers this adapter as the controller's listener. A null controller is ignored and leaves
     * any earlier one in place.
     */
    public void attach(SearchController searchView) {
        if (searchView != null) {
            this.searchView = searchView;
            searchView.setListener(this);
        }
    }

    /**
     * Rebuilds entries from scratch: always the hot-term placeholder, plus title, keywords and
     * clear placeholder when the list is non-empty. For three keywords, entries becomes six items
     * and inserts are notified at positions 1 to 5. A null list, as clearHistory passes, triggers
     * notifyDataSetChanged and leaves just the hot-term row.
     */
    public void setHistory(List<KeywordEntity> entries) {
        this.entries.clear();
        this.entries.add(null);//热词占位

        if (CollectionUtil.isNotEmpty(entries)) {
            this.entries.add(null);//标题占位
            this.entries.addAll(entries);
            this.entries.add(null);//清空占位
        }

        int itemCount = this.entries.size();

        if (entries == null) {
            notifyDataSetChanged();
        } else {
            for (int i = 1; i < itemCount; i++) {
                notifyItemInserted(i);
            }
        }
    }

    public void addHistory(String keyword) {

        // When hot terms never loaded and no history existed, the error covers the root. It moves
        // into the hot-term area now that keyword rows will appear.
        if (!hotLoaded && getItemCount() == 1) {
            LoadingErrorViews.hideErrorView(rootLayout);
            LoadingErrorViews.showErrorView(hotTermLayout, context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingErrorViews.hideErrorView(hotTermLayout);
                    hotHolder.loadHotTerms();//热词init
                }
            });
        }

        int index = getItemCount() - 1;//清空按键位置

        // For the first keyword, the title, keyword and clear row are added together, and inserts
        // are notified at positions 1, 2 and 3.
        if (getItemCount() == 1) {//无历史，添加头尾再添加关键字
            entries.add(null);//添加标题占位符
            entries.add(keyword);
            entries.add(null);//添加清空占位符
            int itemCount = getItemCount();
            for (int i = 1; i < itemCount; i++) {//覆盖添加标题、历史、清空三者
                notifyItemInserted(i);
            }
        } else {//有历史
            // Scans the keywords between the title and the clear row, and moves a match to
            // position 2 instead of duplicating it. For example, [hot, title, a, b, clear] with b
            // gives index 4 and a match at 3, and becomes [hot, title, b, a, clear] with
            // notifyItemMoved(3, 2).
            for (int i = 2; i < index; i++) {//清空按键之上的历史遍历
                String history = getHistoryKeyword(i);
                if (keyword.equals(history)) {
                    entries.remove(i);
                    entries.add(2, history);
                    notifyItemMoved(i, 2);//把已存在的关键字提到最前
                    return;
                }
            }
            // A new keyword goes just below the title, so the newest search is listed first.
            entries.add(2, keyword);//添加新历史
            notifyItemInserted(2);//插入在标题之下
        }
    }

    /**
     * Clearing waits for the dialog's confirm callback. The controller then clears its stored
     * history and the list shrinks to the hot-term row.
     */
    private void clearHistory() {
        BaseDialogFragment.DialogCallback callback = new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirm() {
                searchView.clearHistory();
                setHistory(null);
                // With only the hot-term row left, an unloaded hot-term error moves from the
                // hot-term area to the root layout, the reverse of addHistory.
                if (!hotLoaded) {
                    LoadingErrorViews.hideErrorView(hotTermLayout);
                    LoadingErrorViews.showErrorView(rootLayout, context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoadingErrorViews.hideErrorView(rootLayout);
                            hotHolder.loadHotTerms();//热词init
                        }
                    });
                }
            }
        };

        ClearAllHistoryDialog clearAllHistoryDialog = new ClearAllHistoryDialog();
        clearAllHistoryDialog.setCallback(callback);
        clearAllHistoryDialog.showDialog(fragmentManager);
    }
}
