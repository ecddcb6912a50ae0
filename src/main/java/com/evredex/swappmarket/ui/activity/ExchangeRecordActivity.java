/*
 * Lists the user's mobile-data exchange history page by page. loadPage sends a
 * UserMobileFlowExchangeInfoReq for 10 rows through AppRuntime.subscribe; on OK showRecords
 * appends the entries as LabelledValue rows to the list shared with ExchangeRecordAdapter,
 * advances currentPage and decides from the server's total whether more pages exist. The scroll
 * listener asks for the next page only while canLoadMore is true; the flag is cleared before each
 * such request and set again in both callbacks, so repeated scroll events do not each start a
 * request. A TIMEOUT code sends the user to login, and an empty result shows a placeholder
 * message.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.ExchangeRecordAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.StatusBarActivity;
import com.evredex.swappmarket.model.appinfo.LabelledValue;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.listener.IdleLoadMoreListener;
import com.evredex.swappmarket.utils.DateUtils;
import com.evredex.swappmarket.utils.LoadingErrorViews;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.WindowUtils;
import com.evredex.yukusoft.assist.proto.msg.client.User;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 流量兑换历史记录
 */
public class ExchangeRecordActivity extends StatusBarActivity implements View.OnClickListener {

    private static final int REQUEST_CODE = -285212673;
    private TextView titleText;
    private ImageView titleIcon;
    private LinearLayout titleLayout;
    private TextView txtExchangeRecord;
    private LinearLayout shadowLayout;
    private RecyclerView recyclerView;
    private RelativeLayout loadingLayout;
    /**
     * Owned by this activity and passed to the adapter; rows are only ever appended.
     */
    private List<Object> records = new ArrayList<>();
    private ExchangeRecordAdapter adapter;
    /**
     * False while a scroll-triggered or retry request is pending or once the last page is in; both
     * callbacks set it back to true.
     */
    private Boolean canLoadMore = true;
    private int totalCount;
    /**
     * Page number of the next page to request, starting at 1; it advances only after a successful
     * response.
     */
    private int currentPage = 1;
    private TextView nothingText;
    private LinearLayout nothingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        setContentView(R.layout.activity_exchange_record);
        WindowUtils.setTransparentStatusBar(this);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        //初始化加载页面
        loadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        nothingText = (TextView) findViewById(R.id.nothing_text);
        nothingLayout = (LinearLayout) findViewById(R.id.nothingLayout);
        initRecyclerView();
        // The first page is requested as soon as the views exist.
        loadPage(currentPage, 10);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_check_flow);
        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ExchangeRecordAdapter(this, records);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);
        recyclerView.addOnScrollListener(new IdleLoadMoreListener(layoutManager) {
            @Override
            protected void loadMore() {

                // Clearing the flag before requesting keeps further scroll events from starting a
                // second request for the same page.
                if (canLoadMore) {
                    canLoadMore = false;
                    Logger.logError("滑动到底部了 ！！！！");
                    loadPage(currentPage, 10);
                }

                // Checked on every load-more event, so the toast repeats each time the user
                // reaches the end once all rows are loaded.
                if (records.size() == totalCount) {
                    ToastUtils.showToast("到底了！");
                }
            }
        });
    }

    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.tx_title_layout);

        titleText.setText("兑换历史");
        titleText.setTextColor(getResources().getColor(R.color.text_color_grey6));
        titleText.setOnClickListener(this);

        titleIcon = (ImageView) findViewById(R.id.img_title_icon2);
        titleIcon.setOnClickListener(this);
        titleIcon.setImageResource(R.drawable.search_back_selector);

        txtExchangeRecord = (TextView) findViewById(R.id.txt_exchange_record);
        txtExchangeRecord.setEnabled(false);
        // The exchange-record entry in the shared title bar is disabled and hidden on this screen.
        txtExchangeRecord.setVisibility(View.GONE);

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleLayout.setBackgroundResource(R.color.bg_white);
        shadowLayout = (LinearLayout) findViewById(R.id.layout_shadow);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both the back icon and the title text act as back buttons.
        switch (v.getId()) {
            case R.id.img_title_icon2:
            case R.id.tx_title_layout:
                onBackPressed();
                break;
        }
    }

    /**
     * Shows the empty-state message; showRecords calls it when no rows exist after a successful
     * load.
     */
    public void initLayoutFactory() {
        nothingLayout.setVisibility(View.VISIBLE);
        nothingText.setText("暂无领取记录，请保持良好的签到习惯呦~");
    }

    /**
     * 分页请求获取兑换记录信息
     */
    private void loadPage(final int page, int size) {

        // The loading view is shown for every page, including load-more pages.
        showLoadingView(loadingLayout);
        User.UserMobileFlowExchangeInfoReq request = User.UserMobileFlowExchangeInfoReq.newBuilder()
                .setPage(page)
                .setSize(size).build();

        AppRuntime.getInstance().subscribe(
                getTaskId(),
                ApiCode.CONFIRM_FLOW_CHAEGR_HISTORY_INFO.getApiCode(),
                request,
                User.UserMobileFlowExchangeInfoRes.class,
                new Action1<User.UserMobileFlowExchangeInfoRes>() {
                    @Override
                    public void call(User.UserMobileFlowExchangeInfoRes res) {
                        onRecordResult(res);
                    }

                    public void onRecordResult(User.UserMobileFlowExchangeInfoRes res) {
                        LoadingErrorViews.hideLoadingView(loadingLayout);
                        // Set before the switch; showRecords may clear it again at the last page,
                        // and a non-OK code leaves it true so the same page is asked for on the
                        // next scroll.
                        canLoadMore = true;
                        switch (res.getCode()) {
                            case OK:
                                shadowLayout.setVisibility(View.GONE);
                                showRecords(res);
                                break;
                            // TIMEOUT means the login has expired: SystemUtils.onLoginExpired runs
                            // first, then the login screen is opened on top of this one.
                            case TIMEOUT:
                                SystemUtils.onLoginExpired();
                                startActivity(new Intent(ExchangeRecordActivity.this, LoginActivity.class));
                                break;
                            // Other codes only hide the loading view and leave the list unchanged.
                            default:
                                break;
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onRecordError(throwable);
                    }

                    public void onRecordError(Throwable throwable) {
                        canLoadMore = true;
                        shadowLayout.setVisibility(View.VISIBLE);
                        LoadingErrorViews.hideLoadingView(loadingLayout);
                        // The retry tap re-requests the same page captured by this call and clears
                        // canLoadMore first, like a scroll-triggered load.
                        LoadingErrorViews.showErrorView(loadingLayout,ExchangeRecordActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                canLoadMore = false;
                                loadPage(page, 10);
                            }
                        });
                        // The toast depends on connectivity: no network gives the offline message,
                        // otherwise the server timeout message.
                        if (!AppRuntime.getDeviceInfo().available) {
                            ToastUtils.showToast(getResources().getString(R.string.toast_no_net));
                        } else {
                            ToastUtils.showToast(getResources().getString(R.string.toast_server_tomeout));
                        }
                    }
                });

    }

    /**
     * 加载兑换记录数据
     */
    public void showRecords(User.UserMobileFlowExchangeInfoRes res) {

        LabelledValue labelledValue;
        // Each record becomes one row of formatted time, phone number and flow amount, appended
        // after rows from earlier pages.
        for (User.UserMobileFlowExchangeInfoRes.ExchangeRec rec : res.getExcListList()) {
            labelledValue = new LabelledValue(DateUtils.formatDateTime(rec.getTime()), rec.getPhoneNum(), rec.getFlow());
            records.add(labelledValue);
        }

        totalCount = res.getTotal();
        // With 10 rows per page and a total of 25: after page 1, 10 < 25 keeps loading; after page
        // 2, 20 < 25 still does; after page 3, 30 >= 25 stops further requests.
        if (currentPage * 10 >= totalCount) {
            canLoadMore = false;
        } else {
            canLoadMore = true;
        }
        // Incremented after the check so the comparison uses the page just received.
        currentPage++;

        if (adapter != null) {
            adapter.setRecords(records);
        }

        // Since rows are only appended, this is true only when no page so far has returned any
        // record.
        if (records.size() == 0) {
            initLayoutFactory();
        }
    }
}
