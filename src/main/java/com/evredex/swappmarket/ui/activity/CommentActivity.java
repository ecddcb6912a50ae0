/*
 * Shows the paged comments of one app and a form to post a like or unlike comment on it. The app's
 * AppStats arrives in the intent through start; readIntentExtras copies its id, package and
 * version, which the adapter, download button and requests use. initLayoutFactory fetches one page
 * at a time. The scroll listener asks for the next page when the last item is fully visible and
 * hasMorePages is set, and onCommentsLoaded appends each result. The bottom panel switches between
 * a login prompt and the comment box through applyViewState, re-checked on resume, after login and
 * when this app's download completes.
 */
package com.evredex.swappmarket.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.CommentAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.model.appinfo.AppStats;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.UserInfo;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.widgets.CommentRadioButton;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class CommentActivity extends TitleBackActivity implements View.OnClickListener {

    private RecyclerView commentRecycler;
    private LinearLayout commentLayout;
    private LinearLayout loginLayout;
    private LinearLayout downloadLayout;
    private TextView submitText;
    private TextView loginText;
    private EditText commentInput;
    private CirculBtn downloadButton;

    private CommentRadioButton likeRadio;
    private CommentRadioButton unlikeRadio;

    /**
     * Page count from the last response; compared with currentPage to decide whether more pages
     * remain.
     */
    public int totalPages;
    private List<Object> commentItems = new ArrayList<>();
    private CommentAdapter commentAdapter;
    /**
     * Page to request; starts at 1, is raised before each extra load, lowered on failure and
     * replaced by the server's page on success.
     */
    private int currentPage = 1;
    private String appPackage;
    private int versionCode;
    private int appId;
    /**
     * Gate for the scroll listener. It is cleared when a request starts, so repeated scroll events
     * cannot start a second load, and set again when more pages remain or a load fails.
     */
    private boolean hasMorePages;
    private AppStats commentBaseInfo;

    /**
     * Cleared while a submit request is in flight, so another tap on submit does nothing.
     */
    boolean submitEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Registers for download events; onDownloadProcessEvent reacts only to this app's package.
        EventBusUtil.register(this);
        // Extras must be read before initViews, which binds the download button and adapter to
        // commentBaseInfo. setSoftInputMode in turn needs commentInput from initViews.
        readIntentExtras();
        initViews();
        setSoftInputMode();
        initLayoutFactory();
    }


    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDownloadProcessEvent(AppMatch app) {
        // When this app's download completes, the panel is re-checked and the keyboard opened.
        if (app.matchesPackage(appPackage)) {
            if (app.getApp().isStateCompleted()) {
                this.refreshState(true);
            }
        }
    }


    @Override
    protected void onResume() {
        // Re-checks login on every return to the screen, without opening the keyboard.
        refreshState(false);
        super.onResume();
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            commentBaseInfo = (AppStats) getIntent().getExtras().getSerializable("commentBaseInfo");
        }

        if (commentBaseInfo != null) {
            setTitleText(commentBaseInfo.getName());
            appId = commentBaseInfo.getId();
            appPackage = commentBaseInfo.getPackageName();
            versionCode = commentBaseInfo.getVersionCode();
        } else {
            Logger.logError("commentBaseInfo 为空");
            finish();
        }
    }


    private void refreshState(boolean needKeyBoard) {
        // Always checks login and never installation, so this path never chooses the download
        // panel.
        applyViewState(needKeyBoard, true, false);

    }

    /**
     * @param showKeyBoard 是否显示软件盘
     * @param is_login     是否检查登录状态
     * @param is_down      是否检查应用已安装
     */
    private void applyViewState(boolean showKeyBoard, boolean is_login, boolean is_down) {
        // Each failing check shows its own panel and returns early. Passing all checks shows the
        // comment box, with the keyboard only when asked.
        if (is_login) {
            AppRuntime.getInstance();
            if (!AppRuntime.hasUserName()) {
                // 未登录
                loginLayout.setVisibility(View.VISIBLE);
                commentLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                return;
            }
        }

        if (is_down) {
            if (!AppUtils.isAppInstalled(SWApplication.getAppContext(), appPackage)) {
                loginLayout.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                return;
            }
        }

        if (showKeyBoard) {
            // Focus must be taken before the keyboard is shown for the input to receive it.
            commentInput.setFocusableInTouchMode(true);
            commentInput.requestFocus();
            commentInput.setFocusable(true);
            showInputKeyView(commentInput);
        }
        commentLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

    }

    private void initViews() {
        commentInput = (EditText) findViewById(R.id.edit_comment);
        commentLayout = (LinearLayout) findViewById(R.id.layout_comment);
        downloadLayout = (LinearLayout) findViewById(R.id.layout_check_download);
        loginLayout = (LinearLayout) findViewById(R.id.layout_check_login);
        commentRecycler = (RecyclerView) findViewById(R.id.recyclerview_comment);
        submitText = (TextView) findViewById(R.id.txt_submit);
        loginText = (TextView) findViewById(R.id.btn_login);
        downloadButton = (CirculBtn)findViewById(R.id.btn_download);
        likeRadio = (CommentRadioButton) findViewById(R.id.rd_like);
        unlikeRadio = (CommentRadioButton) findViewById(R.id.rd_unlike);
        submitText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        // Binds the download button to the same app described by commentBaseInfo.
        downloadButton.bind(new DownloadAppInfo(commentBaseInfo));
        initRecyclerView();
        refreshState(false);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecycler.setLayoutManager(linearLayoutManager);
        commentAdapter = new CommentAdapter(commentItems, this, commentBaseInfo);
        commentRecycler.setAdapter(commentAdapter);

        commentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs on every scroll state change. A page is requested only when the last item
                // is fully in view and hasMorePages is set; with currentPage 1 the next request is
                // for page 2.
                if (isAtLastItem() && hasMorePages) {
                    Logger.logError("滑动到底部了 ！！！！");
                    currentPage++;
                    // Shows a loading footer in the list while the next page is fetched.
                    commentAdapter.showLoading();
                    initLayoutFactory();
                } else {
                    Logger.logError("未滑动到底部");
                }

                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    public void initLayoutFactory() {


        // Closed before the request so further scroll events cannot start another load until this
        // one returns.
        hasMorePages = false;

        showProgress();

        //load data
        AppInfo.AppCommentListReq request = AppInfo.AppCommentListReq.newBuilder().setAppId(appId).setPage(currentPage).build();
        // Requests page currentPage for appId; success goes to onCommentsLoaded and failure to
        // onCommentsError.
        AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.GET_COMMENTS.getApiCode(), request, AppInfo.AppCommentListRes.class, new Action1<AppInfo.AppCommentListRes>() {
            @Override
            public void call(AppInfo.AppCommentListRes appCommentListRes) {
                onCommentsLoaded(appCommentListRes);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onCommentsError(throwable);
            }
        });
    }

    protected void onCommentsError(Throwable throwable) {
        hideProgress();
        // Undoes the scroll listener's increment and reopens the gate so the next scroll retries
        // the same page. A failed page 3 leaves currentPage at 2, and the next scroll asks for 3
        // again; a failed first load leaves 0, and the next scroll asks for 1.
        currentPage--;
        hasMorePages = true;
        Logger.logError("error = " + throwable.toString());
        if (commentAdapter != null) {
            commentAdapter.showError();
        }
    }

    protected void onCommentsLoaded(AppInfo.AppCommentListRes appCommentListRes) {
        hideProgress();
        totalPages = appCommentListRes.getTotalPage();
        // The server's page number becomes current. With totalPages 3 and page 3, hasMorePages
        // stays false and paging stops.
        currentPage = appCommentListRes.getPage();

        if (commentAdapter != null) {
            commentAdapter.appendComments(appCommentListRes);
        }

        if (totalPages > currentPage) {
            hasMorePages = true;
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_submit:
                // Ignores taps while a submission is pending.
                if (submitEnabled) {
                    submitComment();
                }
                break;
            case R.id.btn_login:
                Intent intent = new Intent(CommentActivity.this, LoginActivity.class);
                // Request code 0 is what onActivityResult checks to refresh the panel after login.
                startActivityForResult(intent, 0);
                EventLogger.logCommentLogin(SWApplication.getAppContext());

                break;
        }
        super.onClick(v);
    }

    public void submitComment() {
        final String comment = commentInput.getText().toString().trim();
        // Checks in order: a like or unlike choice, non-empty trimmed text, then at least 5
        // characters. For example, "abcd" is rejected with the length message.
        if (!likeRadio.isChecked() && !unlikeRadio.isChecked()) {
            ToastUtils.showToast("请选择喜欢或不喜欢项");
            return;
        }
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.showToast("评论不能为空");
            return;
        }
        if (!TextUtils.isEmpty(comment) && comment.length() < 5) {
            ToastUtils.showToast("评论内容不能少于5个字");
            return;
        }

        // Stays false until onSubmitResult or onSubmitError runs.
        submitEnabled = false;

        // isLike is true when the like option is checked and false when unlike is.
        AppInfo.AppCommentSubmitReq request = AppInfo.AppCommentSubmitReq.newBuilder().setAppId(appId).setVersionCode(versionCode).setContent(comment).setIsLike(likeRadio.isChecked()).build();


        showProgress();
        AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.SUBMIT_COMMENT.getApiCode(),
                request, AppInfo.AppCommentSubmitRes.class, new Action1<AppInfo.AppCommentSubmitRes>() {
                    @Override
                    public void call(AppInfo.AppCommentSubmitRes appCommentSubmitRes) {
                        onSubmitResult(appCommentSubmitRes, comment);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onSubmitError(throwable);
                    }
                });
    }

    protected void onSubmitResult(AppInfo.AppCommentSubmitRes appCommentSubmitRes, String comment) {
        Logger.logDebug("appCommentSubmitRes 评论返回结果：" + appCommentSubmitRes.toString());

        hideProgress();
        // Re-enables submit whether or not the server accepted the comment.
        submitEnabled = true;

        if (appCommentSubmitRes != null) {
            // On OK the text box is cleared and the comment is added to the list locally instead
            // of reloading pages; any other code shows the server's message.
            if (appCommentSubmitRes.getCode() == AppInfo.AppCommentSubmitRes.Code.OK) {
                ToastUtils.showToast("评论成功");
                commentInput.setText("");
                appendLocalComment(comment);
            } else {
                ToastUtils.showToast(appCommentSubmitRes.getMsg());
            }
        }
    }

    protected void onSubmitError(Throwable throwable) {
        hideProgress();
        submitEnabled = true;

        Logger.logError("error = " + throwable.toString());
        // Without network the no-network toast is shown; otherwise the failure is reported as a
        // server timeout.
        if (!AppRuntime.getDeviceInfo().available) {
            ToastUtils.showToast(getResources().getString(R.string.toast_no_net));
            return;
        }
        ToastUtils.showToast(getResources().getString(R.string.toast_server_tomeout));
    }

    public void appendLocalComment(String comment) {
        UserInfo userInfo = AppRuntime.getUserInfo();
        // Null user fields become empty strings because protobuf builder setters reject null. The
        // time is Unix seconds cast to int.
        AppInfo.AppCommentItem item = AppInfo.AppCommentItem.newBuilder()
                .setContent(comment)
                .setUserName(userInfo.getUserName() == null ? "" : userInfo.getUserName())
                .setHead(userInfo.getHeadUrl() == null ? "" : userInfo.getHeadUrl())
                .setNickName(userInfo.getNickName() == null ? "" : userInfo.getNickName())
                .setTime((int) (System.currentTimeMillis() / 1000))
                .setResult(likeRadio.isChecked())
                .build();
        commentAdapter.addComment(item);
        hideSoftKeyboard();
    }


    public boolean isAtLastItem() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) commentRecycler.getLayoutManager();
        // Compares the last fully visible position with the last index of commentItems, the list
        // handed to the adapter.
        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        return lastVisibleItemPosition == commentItems.size() - 1;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the login launch; only a successful login refreshes the panel and opens the
        // keyboard.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                refreshState(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The keyboard is forced open only when the caller asked for it, a user name is present
        // and the app is installed; in every other case it is kept hidden.
        boolean isPopSoft = getIntent().getBooleanExtra("isPopSoft", false);
        if (isPopSoft) {
            AppRuntime.getInstance();
            if (AppRuntime.hasUserName() && AppUtils.isAppInstalled(SWApplication.getAppContext(), appPackage)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                commentInput.setFocusableInTouchMode(true);
                commentInput.requestFocus();
                commentInput.setFocusable(true);
                return;
            }
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    public static void start(Activity context, boolean isPopSoft, View view) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("isPopSoft", isPopSoft);
        // The view's tag must carry the AppStats; a null tag shows a toast and starts nothing.
        if (view.getTag() == null) {
            ToastUtils.showToast("参数不合法");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("commentBaseInfo", (AppStats) view.getTag());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
