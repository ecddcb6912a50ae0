/*
 * Shows one paged list of search results for a keyword, limited to the category that getType()
 * selects, fetched through the SearchController given to setListener. search() empties the list,
 * stores the keyword, resets the page to 1 and requests it; scrolling then asks for later pages
 * through the scroll listener. Each request shows a loading overlay. A good reply appends its
 * apps, while an empty reply shows a hint only when nothing has been loaded yet. A failure shows
 * an error view whose retry repeats the page that failed. The listener must be set before any
 * request can run, because loadSearchPage calls it directly.
 */
package com.evredex.swappmarket.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.SearchResultAdapter;
import com.evredex.swappmarket.base.BaseFragment;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.listener.LoadMoreScrollListener;
import com.evredex.swappmarket.utils.LoadingErrorViews;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import rx.functions.Action1;

public class SearchAppFragment extends BaseFragment {

    private String keyword;
    /**
     * The 1-based number of the next page to request; each request post-increments it.
     */
    private int page = 1;
    private AppInfo.SearchReq.Type type;
    private SearchResultAdapter adapter;
    private LoadMoreScrollListener scrollListener;
    private ViewGroup loadingLayout;
    private TextView emptyHint;
    private SearchController listener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once and reused, so the adapter, the scroll listener and
        // the loaded results survive when the view is recreated.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_app, null);
            initialize();
        }
        return rootView;
    }

    private void initialize() {
        initViews();

        // The numeric codes 0, 1 and 2 map to ALL, APPLICATION and GAME. Any other value leaves
        // type null, so loadSearchPage never sends a request.
        switch (getType()) {
            case 0:
                type = AppInfo.SearchReq.Type.ALL;
                break;
            case 1:
                type = AppInfo.SearchReq.Type.APPLICATION;
                break;
            case 2:
                type = AppInfo.SearchReq.Type.GAME;
                break;
        }

        // This covers a search() that ran before the view existed: that call stored the keyword,
        // but its request was skipped because adapter and type were still null.
        loadSearchPage();
    }

    private void initViews() {
        RecyclerView mainList = (RecyclerView) rootView.findViewById(R.id
                .search_main_list);
        final LinearLayoutManager layout = new LinearLayoutManager(context);
        mainList.setLayoutManager(layout);
        adapter = new SearchResultAdapter(context);
        mainList.setAdapter(adapter);
        // Each loadMore call fetches the next page, and both result callbacks call resetLoading on
        // this listener once a reply or an error arrives.
        scrollListener = new LoadMoreScrollListener(layout) {
            @Override
            protected void loadMore() {
                loadSearchPage();
            }
        };
        mainList.addOnScrollListener(scrollListener);

        loadingLayout = (ViewGroup) findViewById(R.id.loading_layout);
        emptyHint = (TextView) findViewById(R.id.search_empty_hint);
    }

    public void search(String keyword) {
        clearAdapter();
        this.keyword = keyword;
        // A new keyword always starts again from page 1, and the list was emptied above so that
        // old results are not mixed with the new ones.
        page = 1;
        loadSearchPage();
    }

    public void loadSearchPage() {
        // A request needs a keyword, a known type and an initialised adapter; until all three
        // exist the call does nothing at all.
        if(keyword != null && type != null && adapter != null) {
            LoadingErrorViews.showLoading(loadingLayout, context);
            // The page number is captured before the post-increment so that a retry can rewind to
            // it. For example, a request for page 3 leaves page at 4, and if it fails the retry
            // sets page back to 3 and asks for page 3 again.
            final int requestedPage = page;
            listener.requestSearch(keyword, page++, type, new Action1<AppInfo.AppSearchRes>() {
                @Override
                public void call(AppInfo.AppSearchRes appSearchRes) {
                    handleResult(appSearchRes);
                }

                public void handleResult(AppInfo.AppSearchRes result) {
                    scrollListener.resetLoading();
                    // A non-OK code or an empty page appends nothing. The empty hint appears only
                    // when the list has no items, so a short last page keeps the earlier results
                    // on screen.
                    if(result.getCode() == AppInfo.AppSearchRes.Code.OK
                            && result.getAppCount() > 0) {
                        adapter.appendItems(result.getAppList());
                        emptyHint.setVisibility(View.GONE);
                    } else if(adapter.getItemCount() == 0) {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                    LoadingErrorViews.hideLoadingView(loadingLayout);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    handleError(throwable);
                }

                public void handleError(Throwable error) {
                    scrollListener.resetLoading();
                    // The retry button repeats the request for the failed page with the current
                    // keyword and type.
                    LoadingErrorViews.showErrorView(
                            loadingLayout, context, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    page = requestedPage;
                                    loadSearchPage();
                                }
                            }
                    );
                }
            });
        }
    }

    public void setListener(SearchController listener) {
        this.listener = listener;
    }

    public void clearAdapter() {
        if(adapter != null) {
            // Replacing the items with null is how the list is emptied before a new keyword.
            adapter.replaceItems(null);
        }
    }
}
