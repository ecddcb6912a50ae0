/*
 * Builds the search landing screen with two groups of tags. One group holds recent keywords read
 * from the local history cache on a background task. The other holds hot terms requested through
 * the SearchController. Both groups are drawn with listener.fillTags in different styles. A clear
 * button asks for confirmation before it wipes the stored history and hides that section.
 * setListener must come before view creation, because initViews and both loaders call the
 * listener.
 */
package com.evredex.swappmarket.ui.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swmarket.greendao.KeywordEntity;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseDialogFragment;
import com.evredex.swappmarket.base.BaseFragment;
import com.evredex.swappmarket.database.SearchHistoryCache;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.dialog.ClearAllHistoryDialog;
import com.evredex.swappmarket.ui.widgets.FlowLayout;
import com.evredex.swappmarket.utils.LoadingErrorViews;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

@Deprecated
public class SearchMainFragment extends BaseFragment implements View.OnClickListener {
    private SearchController listener;

    private View historyLayout;
    FlowLayout historyFlow;
    FlowLayout hotFlow;
    ViewGroup hotLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once; later onCreateView calls reuse it without reloading
        // history or hot terms.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_main, null);
            initialize();
        }
        return rootView;
    }

    private void initialize() {
        initViews();

        // History and hot terms load independently, one on an AsyncTask and one through a
        // callback, so either may finish first.
        loadHistory();

        loadHotTerms();
    }

    private void initViews() {
        findViewById(R.id.search_clear).setOnClickListener(this);

        historyLayout = findViewById(R.id.search_history_llayout);
        historyFlow = (FlowLayout) findViewById(R.id.search_history_flow);
        hotFlow = (FlowLayout) findViewById(R.id.search_other_flow);

        // The controller receives the history section and its flow layout together with the tags
        // that fillTags later places in them.
        listener.bindTagLayout(historyLayout, historyFlow);

        hotLayout = (ViewGroup) findViewById(R.id.search_other_flow_layout);
    }

    private void loadHistory() {
        new HistoryTask().execute();
    }

    private void loadHotTerms() {
        // A loading indicator covers the hot section until the reply or the error callback
        // replaces it.
        LoadingErrorViews.showLoading(hotLayout, context);
        listener.requestHotTerms(new Action1<AppInfo.SearchHotTermRes>() {
                        @Override
                        public void call(AppInfo.SearchHotTermRes hotTermRes) {
                            showHotTerms(hotTermRes);
                        }

                        public void showHotTerms(AppInfo.SearchHotTermRes result) {
                            hotLayout.setVisibility(View.VISIBLE);
                            listener.fillTags(hotFlow, result.getTermList(),
                                    SearchController.TagStyle.TIP);
                            LoadingErrorViews.hideLoadingView(hotLayout);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleHotError(throwable);
                        }

                        public void handleHotError(Throwable error) {
                            // The retry calls loadHotTerms again, which shows the loading
                            // indicator once more and sends a fresh request.
                            LoadingErrorViews.showErrorView(hotLayout, context,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadHotTerms();
                                        }
                                    });
                        }
                    }
        );
    }

    public void setListener(SearchController listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                // Only onConfirm acts: it clears the stored history through the controller and
                // then hides and empties the on-screen history. Dismissing the dialog in any other
                // way leaves both as they are.
                new ClearAllHistoryDialog()
                        .setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                listener.clearHistory();
                                historyLayout.setVisibility(View.GONE);
                                historyFlow.removeAllViews();
                            }
                        })
                        .showDialog(getFragmentManager());
                break;
        }
    }

    /**
     * The cache query runs in doInBackground, off the main thread, and onPostExecute touches the
     * views on the UI thread.
     */
    class HistoryTask extends AsyncTask<Void, Integer, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            return queryHistory(params);
        }

        protected List<String> queryHistory(Void... params) {
            List<KeywordEntity> entities = SearchHistoryCache.getRecentSearches();
            List<String> resultList = new ArrayList<>();
            // The keyword strings keep the order in which the cache returns its entities.
            for(KeywordEntity entity : entities) {
                resultList.add(entity.getKeyword());
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            showHistory(result);
        }

        protected void showHistory(List<String> result) {
            // A null or empty result hides the whole history section instead of showing an empty
            // group.
            if(result != null && result.size() > 0) {
                listener.fillTags(historyFlow, result, SearchController.TagStyle.HISTORY);
            } else {
                historyLayout.setVisibility(View.GONE);
            }
        }
    }
}
