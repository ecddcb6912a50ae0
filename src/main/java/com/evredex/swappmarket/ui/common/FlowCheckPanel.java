/*
 * Runs a phone-binding and daily check-in screen for a data-traffic reward, sending SMS-code,
 * bind, info, check-in and exchange requests through AppRuntime.subscribe and updating views the
 * caller passes in. Each request method builds a protobuf request and pairs it with a success
 * callback that switches on the result code and an error callback that toasts either a no-network
 * or a server-timeout message. A successful bind, check-in or exchange calls loadFlowInfo, whose
 * OK branch runs renderFlowInfo to fill the week calendar, exchange banner, totals and exchange
 * hint, and to publish a ConfigBundle. The SMS observer, the isFirstLoad flag and the cached flow
 * values are shared across these calls.
 */
package com.evredex.swappmarket.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.model.appinfo.ConfigBundle;
import com.evredex.swappmarket.model.appinfo.FlowWeekInfo;
import com.evredex.swappmarket.model.appinfo.SettingItem;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.activity.LoginActivity;
import com.evredex.swappmarket.ui.dialog.BindFlowDialog;
import com.evredex.swappmarket.ui.dialog.ExchangeFailDialog;
import com.evredex.swappmarket.ui.dialog.ExchangeSuccessDialog;
import com.evredex.swappmarket.ui.widgets.CheckRecodView;
import com.evredex.swappmarket.ui.widgets.FlowScrollView;
import com.evredex.swappmarket.ui.widgets.ScrollBanner;
import com.evredex.swappmarket.utils.CodeCountDownTimer;
import com.evredex.swappmarket.utils.DateUtils;
import com.evredex.swappmarket.utils.FlipAnimationHelper;
import com.evredex.swappmarket.utils.LoadingErrorViews;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.SmsCodeObserver;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.User;

import rx.functions.Action1;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates no layout of its own. It only works on view references handed to the constructor, and
 * uses the activity for resources, the content resolver, the task id, starting LoginActivity and
 * setting the result.
 */
public class FlowCheckPanel {
    private Activity activity;
    /**
     * Used to show BindFlowDialog, ExchangeSuccessDialog and ExchangeFailDialog.
     */
    private FragmentManager fragmentManager;
    //bindView
    private EditText phoneInput;
    private TextView codeButton;
    private LinearLayout messageLayout;
    private TextView messageText;
    private FrameLayout flowPanel;
    private FrameLayout retryPanel;
    private FrameLayout errorPanel;
    private FrameLayout checkPanel;
    private FrameLayout hintPanel;
    private FrameLayout loadingPanel;
    private FrameLayout contentPanel;
    private LinearLayout checkButtonLayout;
    private ImageView checkImage;
    private TextView checkButton;
    /**
     * May be null. stopCountdown and showInitialState both check for that before touching it.
     */
    private CodeCountDownTimer countdown;
    private TextView phoneText;
    private TextView checkInButton;
    private CheckRecodView checkRecordView;
    private TextView flowText;
    private TextView totalCheckText;
    private LinearLayout unusedLayout;
    private TextView exchangeButton;
    private TextView hintText;
    private FlowScrollView flowScroll;
    private ScrollBanner exchangeBanner;
    private RelativeLayout loadingLayout;
    private LinearLayout headerLayout;
    private LinearLayout emptyLayout;

    /**
     * Only while this is true does loadFlowInfo hide the scroll content and show the loading
     * overlay. The success callback clears it after any result code. The error callback leaves it
     * unchanged, so a retry after a failed first load shows the overlay again.
     */
    private boolean isFirstLoad = true;
    /**
     * Overwritten on every pass of both loops in renderFlowInfo, so it ends up holding the last
     * entry written to the week map.
     */
    private FlowWeekInfo lastDailyCheck;
    /**
     * Rebuilt on each successful info load and also handed to AppRuntime.setUserProfile.
     */
    private ConfigBundle flowSummary;

    /**
     * The array positions are a fixed contract with the caller: index 0 must be the phone EditText
     * through index 27 the empty-state layout. A view of the wrong type at an index throws
     * ClassCastException, and an array shorter than 28 entries throws
     * ArrayIndexOutOfBoundsException.
     */
    public FlowCheckPanel(Activity context, FragmentManager manager, Object[] bindView) {
        this.activity = context;
        this.fragmentManager = manager;
        this.phoneInput = (EditText) bindView[0];
        this.codeButton = (TextView) bindView[1];
        this.messageLayout = (LinearLayout) bindView[2];
        this.messageText = (TextView) bindView[3];
        this.flowPanel = (FrameLayout) bindView[4];
        this.retryPanel = (FrameLayout) bindView[5];
        this.errorPanel = (FrameLayout) bindView[6];
        this.checkPanel = (FrameLayout) bindView[7];
        this.hintPanel = (FrameLayout) bindView[8];
        this.loadingPanel = (FrameLayout) bindView[9];
        this.contentPanel = (FrameLayout) bindView[10];
        this.checkButtonLayout = (LinearLayout) bindView[11];
        this.checkImage = (ImageView) bindView[12];
        this.checkButton = (TextView) bindView[13];
        this.countdown = (CodeCountDownTimer) bindView[14];
        this.phoneText = (TextView) bindView[15];
        this.checkInButton = (TextView) bindView[16];
        this.checkRecordView = (CheckRecodView)bindView[17];
        this.flowText = (TextView) bindView[18];
        this.totalCheckText = (TextView) bindView[19];
        this.unusedLayout = (LinearLayout) bindView[20];
        this.exchangeButton = (TextView) bindView[21];
        this.hintText = (TextView) bindView[22];
        this.flowScroll = (FlowScrollView) bindView[23];
        this.exchangeBanner = (ScrollBanner) bindView[24];
        this.loadingLayout = (RelativeLayout) bindView[25];
        this.headerLayout = (LinearLayout) bindView[26];
        this.emptyLayout = (LinearLayout) bindView[27];
    }

    /**
     * At most one observer is kept registered at a time. requestSmsCode replaces it after a code
     * is sent, and bindPhone unregisters it before submitting the code.
     */
    SmsCodeObserver smsObserver;

    /**
     * flipper and mAlpha are used only on OK, to switch layouts and to restore the header alpha
     * after the follow-up info load.
     */
    public void bindPhone(final String phoneNum, String codeVal, Boolean isAutoCode, final FlipAnimationHelper flipper, final float mAlpha) {
        // SMS watching stops as soon as a bind is attempted, whatever the outcome. The field keeps
        // the old reference, which is harmless because unregistering again only repeats the same
        // call.
        if (smsObserver != null) {
            activity.getContentResolver().unregisterContentObserver(smsObserver);
        }

        // isAutoCode is sent as the request's need-code flag, alongside the number and the code
        // the user typed.
        User.UserMobileFlowPhoneBindReq.Builder builder = User.UserMobileFlowPhoneBindReq.newBuilder().
                setPhoneNum(phoneNum).
                setCode(codeVal).
                setNeedCode(isAutoCode);
        User.UserMobileFlowPhoneBindReq req = builder.build();
        Action1 response = new Action1<User.UserMobileFlowPhoneBindRes>() {
            @Override
            public void call(User.UserMobileFlowPhoneBindRes cmd) {
                handleResponse(cmd);
            }

            public void handleResponse(User.UserMobileFlowPhoneBindRes cmd) {
                switch (cmd.getCode()) {
                    // On success the info reload starts first, then the layouts flip to the bound
                    // view, the message bar hides, an optional bonus dialog appears, and RESULT_OK
                    // tells the calling activity that something changed.
                    case OK:
                        loadFlowInfo(mAlpha);
                        applyViewState(flipper);
                        showMessage(View.GONE, cmd.getMsg());
                        showActivityFlowDialog(cmd);
                        activity.setResult(Activity.RESULT_OK);
                        break;
                    case PHONE_BINDED:
                        showMessage(View.VISIBLE, "该账号已绑定手机");
                        break;
                    // The number is tied to another account, so the running code countdown is
                    // ended through stopCountdown.
                    case PHONENUM_BINDED:
                        showMessage(View.VISIBLE, "该手机号已绑定其他账号");
                        stopCountdown();
                        break;
                    case CODE_ERROR:
                        showMessage(View.VISIBLE, "验证码错误");
                        break;
                    // An expired session clears login state through SystemUtils and then opens the
                    // login screen. Result codes not listed in this switch are ignored.
                    case TIMEOUT:
                        SystemUtils.onLoginExpired();
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        break;
                    // The server message is toasted, and the bar is hidden even though its text is
                    // set.
                    case FAIL:
                        ToastUtils.showToast(cmd.getMsg());
                        showMessage(View.GONE, cmd.getMsg());
                        break;
                }
            }
        };
        Action1 error = new Action1<Throwable>() {
            @Override
            public void call(Throwable cmd) {
                handleError(cmd);
            }

            // A transport failure hides the message bar. The device-info availability flag then
            // decides between the no-network toast and the server-timeout toast.
            public void handleError(Throwable cmd) {
                Logger.logError("error = " + cmd.toString());
                showMessage(View.GONE, "");
                if (!(AppRuntime.getDeviceInfo().available)) {
                    ToastUtils.showToast(activity.getResources().getString(R.string.toast_no_net));
                } else {
                    ToastUtils.showToast(activity.getResources().getString(R.string.toast_server_tomeout));
                }
            }
        };
        // The activity's task id is passed as the first argument, together with the API code, the
        // request, the expected response class and both callbacks.
        AppRuntime.getInstance().subscribe(activity.getTaskId(), ApiCode.CONFIRM_FLOW_BINDPHONE.getApiCode(), req, User.UserMobileFlowPhoneBindRes.class, response, error);
    }

    /**
     * Shows a dialog only when the response reports the activity as on. The amount is rounded and
     * divided by ten, so a value of 55 is shown as "5.5M".
     */
    private void showActivityFlowDialog(User.UserMobileFlowPhoneBindRes res) {
        if (res.getIsActivityOn()){
            BindFlowDialog dialog = new BindFlowDialog().withContent(Math.round(res.getActivityFlow()) / 10.0 + "M");
            dialog.showDialog(fragmentManager);
        }
    }

    /**
     * Asks the server to send a verification SMS to the given number. Most failure codes end the
     * countdown so the code button can be used again.
     */
    public void requestSmsCode(String nums) {
        User.UserMobileFlowSmsReq.Builder builder = User.UserMobileFlowSmsReq.newBuilder().setPhoneNum(nums);
        User.UserMobileFlowSmsReq req = builder.build();
        Action1 response = new Action1<User.UserMobileFlowSmsRes>() {
            @Override
            public void call(User.UserMobileFlowSmsRes cmd) {
                handleResponse(cmd);
            }

            public void handleResponse(User.UserMobileFlowSmsRes cmd) {
                switch (cmd.getCode()) {
                    // On success the phone field and code button are re-enabled, and a fresh
                    // SmsCodeObserver is registered. It is handed phoneInput, the field this class
                    // also enables here.
                    case OK:
                        ToastUtils.showToast("验证码发送成功");
                        phoneInput.setEnabled(true);
                        codeButton.setEnabled(true);
                        showMessage(View.GONE, cmd.getMsg());
                        //启动验证码观察者
                        if (smsObserver != null) {
                            activity.getContentResolver().unregisterContentObserver(smsObserver);
                        }
                        // new Handler() binds to the looper of the thread running this callback.
                        smsObserver = new SmsCodeObserver(activity, new Handler(), phoneInput);
                        activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
                        break;
                    case PHONE_BINDED:
                        showMessage(View.VISIBLE, "该账号已绑定手机");
                        // Unlike the other failure codes, this one calls onFinish directly and
                        // does not go through stopCountdown.
                        countdown.onFinish();
                        break;
                    case PHONENUM_BINDED:
                        showMessage(View.VISIBLE, "该手机号已绑定其他账号");
                        stopCountdown();
                        break;
                    // The daily SMS limit, recent-send, bad-number and send-failure codes each
                    // show their own message in the bar and end the countdown.
                    case USER_SMS_OVERLOAD:
                        showMessage(View.VISIBLE, "该用户今日发送短信超量");
                        stopCountdown();
                        break;
                    case RECENT_SEND:
                        showMessage(View.VISIBLE, "一分钟内已发送过短信");
                        stopCountdown();
                        break;
                    case NUM_ERROR:
                        showMessage(View.VISIBLE, "手机号码错误");
                        stopCountdown();
                        break;
                    case SMS_ERROR:
                        showMessage(View.VISIBLE, "短信发送失败");
                        stopCountdown();
                        break;
                    case TIMEOUT:
                        SystemUtils.onLoginExpired();
                        stopCountdown();
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        break;
                    case FAIL:
                        ToastUtils.showToast(cmd.getMsg());
                        showMessage(View.GONE, cmd.getMsg());
                        stopCountdown();
                        break;
                }
            }
        };
        Action1 error = new Action1<Throwable>() {
            @Override
            public void call(Throwable cmd) {
                handleError(cmd);
            }

            // Same as the bind error path, except that the throwable's text is also passed to
            // EventLogger.setUserId.
            public void handleError(Throwable cmd) {
                Logger.logError("error = " + cmd.toString());
                EventLogger.setUserId(cmd.toString());
                showMessage(View.GONE, "");
                if (!(AppRuntime.getDeviceInfo().available)) {
                    ToastUtils.showToast(activity.getResources().getString(R.string.toast_no_net));
                } else {
                    ToastUtils.showToast(activity.getResources().getString(R.string.toast_server_tomeout));
                }
            }
        };
        AppRuntime.getInstance().subscribe(activity.getTaskId(), ApiCode.GET_FLOW_SMSCode.getApiCode(), req, User.UserMobileFlowSmsRes.class, response, error);
    }

    /**
     * alpha is the header background alpha to restore once the response arrives. Before that, the
     * header is drawn fully opaque.
     */
    public void loadFlowInfo(final float alpha) {
        if (isFirstLoad) {
            flowScroll.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            LoadingErrorViews.showLoading(loadingLayout, SWApplication.getAppContext());
        }
        // argb(255, 255, 107, 83) is the same colour as the response path, but at full opacity
        // while the request is in flight.
        headerLayout.setBackgroundColor(Color.argb(255, 255, 107, 83));

        User.UserMobileFlowNewInfoReq.Builder infoReqBuilder = User.UserMobileFlowNewInfoReq.newBuilder().setIsCheck(false);
        User.UserMobileFlowNewInfoReq req = infoReqBuilder.build();
        Action1 response = new Action1<User.UserMobileFlowNewInfoRes>() {
            @Override
            public void call(User.UserMobileFlowNewInfoRes cmd) {
                handleResponse(cmd);
            }

            public void handleResponse(User.UserMobileFlowNewInfoRes cmd) {
                LoadingErrorViews.hideLoadingView(loadingLayout);
                flowScroll.setVisibility(View.VISIBLE);
                // The float is truncated by the int cast, so 127.9 becomes 127. Values outside
                // 0–255 are passed to Color.argb as they are.
                headerLayout.setBackgroundColor(Color.argb(((int) alpha), 255, 107, 83));
                emptyLayout.setVisibility(View.GONE);
                // The loading overlay and empty layout are cleared before this switch, so they
                // disappear for every result code, including ones not listed.
                switch (cmd.getCode()) {
                    case OK:
                        // On OK the checked-state panels are shown first, and then renderFlowInfo
                        // fills them with data.
                        showCheckedState();
                        renderFlowInfo(cmd);
                        break;
                    case TIMEOUT:
                        SystemUtils.onLoginExpired();
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        break;
                    case PHONE_UN_BIND:
                        showUnbindState();
                        break;
                    case FAIL:
                        ToastUtils.showToast(cmd.getMsg());
                        break;
                }
                isFirstLoad = false;
            }
        };
        Action1 error = new Action1<Throwable>() {
            @Override
            public void call(Throwable cmd) {
                handleError(cmd);
            }

            // On failure the loading overlay is replaced by an error view whose click reloads with
            // alpha 0, so after a retry the header is transparent.
            public void handleError(Throwable cmd) {
                Logger.logError("error = " + cmd.toString());
                LoadingErrorViews.hideLoadingView(loadingLayout);
                LoadingErrorViews.showErrorView(loadingLayout, activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadFlowInfo(0);
                    }
                });
                if (!(AppRuntime.getDeviceInfo().available)) {
                    ToastUtils.showToast(activity.getResources().getString(R.string.toast_no_net));
                } else {
                    ToastUtils.showToast(activity.getResources().getString(R.string.toast_server_tomeout));
                }
            }
        };
        AppRuntime.getInstance().subscribe(activity.getTaskId(), ApiCode.CONFIRM_FLOW_INFO.getApiCode(), req, User.UserMobileFlowNewInfoRes.class, response, error);
    }

    //查询签到结果，成功后刷新流量信息
    public void queryCheckStatus(final float alpha) {
        // Unlike the other requests, no request object is built. The subscribe overload below
        // takes only the API code, the response class and the callbacks.
        Action1 response = new Action1<User.UserMobileFlowNewCheckRes>() {
            @Override
            public void call(User.UserMobileFlowNewCheckRes cmd) {
                handleResponse(cmd);
            }

            public void handleResponse(User.UserMobileFlowNewCheckRes cmd) {
                switch (cmd.getCode()) {
                    case OK:
                        // The check animation flag is set before the reload, so the record view
                        // can animate when the new data arrives through renderFlowInfo.
                        checkRecordView.setCheckAnim(true);
                        handleCheckResult(cmd, alpha);
                        break;
                    case PHONE_UN_BIND:
                        showUnbindState();
                        break;
                    case TIMEOUT:
                        SystemUtils.onLoginExpired();
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        break;
                    case FAIL:
                        ToastUtils.showToast(cmd.getMsg());
                        // On FAIL the animation flag is cleared again after the server message is
                        // toasted.
                        checkRecordView.setCheckAnim(false);
                        break;
                }
            }
        };
        Action1 error = new Action1<Throwable>() {
            @Override
            public void call(Throwable cmd) {
                handleError(cmd);
            }

            public void handleError(Throwable cmd) {
                Logger.logError("error = " + cmd.toString());
                if (!(AppRuntime.getDeviceInfo().available)) {
                    ToastUtils.showToast(activity.getResources().getString(R.string.toast_no_net));
                } else {
                    ToastUtils.showToast(activity.getResources().getString(R.string.toast_server_tomeout));
                }
            }
        };
        AppRuntime.getInstance().subscribe(activity.getTaskId(), ApiCode.NEW_VERSION_FLOW_1_3.getApiCode(), User.UserMobileFlowNewCheckRes.class, response, error);
    }

    /**
     * Sends an exchange request with an empty flag. On OK it reloads info with the given alpha, so
     * the hint and the exchange button reflect the lowered balance.
     */
    public void exchangeFlow(final float alpha) {
        User.UserMobileFlowExchangeReq.Builder builder = User.UserMobileFlowExchangeReq.newBuilder().setFlag("");
        User.UserMobileFlowExchangeReq req = builder.build();
        Action1 response = new Action1<User.UserMobileFlowNewExchangeRes>() {
            @Override
            public void call(User.UserMobileFlowNewExchangeRes cmd) {
                handleResponse(cmd);
            }

            public void handleResponse(User.UserMobileFlowNewExchangeRes cmd) {
                switch (cmd.getCode()) {
                    case OK:
                        ExchangeSuccessDialog success = new ExchangeSuccessDialog();
                        success.showDialog(fragmentManager);
                        loadFlowInfo(alpha);
                        activity.setResult(Activity.RESULT_OK);
                        break;
                    case FLOW_NOT_ENOUGH:
                        ToastUtils.showToast(cmd.getMsg());
                        break;
                    case NOT_ENOUGH:
                        ToastUtils.showToast(cmd.getMsg());
                        break;
                    case PHONE_UN_BIND:
                        showUnbindState();
                        break;
                    case FAIL:
                        ToastUtils.showToast(cmd.getMsg());
                        break;
                    // Out of stock shows the fail dialog and disables the exchange button. Only a
                    // later renderFlowInfo with flow of at least 1000 enables it again.
                    case OUT_OF_STORE:
                        ExchangeFailDialog fail = new ExchangeFailDialog();
                        fail.showDialog(fragmentManager);
                        exchangeButton.setEnabled(false);
                        break;
                    case TIMEOUT:
                        SystemUtils.onLoginExpired();
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        break;
                }
            }
        };
        Action1 error = new Action1<Throwable>() {
            @Override
            public void call(Throwable cmd) {
                handleError(cmd);
            }

            public void handleError(Throwable cmd) {
                Logger.logError("error = " + cmd.toString());
                if (!(AppRuntime.getDeviceInfo().available)) {
                    ToastUtils.showToast(activity.getResources().getString(R.string.toast_no_net));
                } else {
                    ToastUtils.showToast(activity.getResources().getString(R.string.toast_server_tomeout));
                }
            }
        };
        AppRuntime.getInstance().subscribe(activity.getTaskId(), ApiCode.CONFIRM_CHAEGR_FLOW.getApiCode(), req, User.UserMobileFlowNewExchangeRes.class, response, error);
    }

    //停止倒计时
    public void stopCountdown() {
        // cancel stops the ticking, and onFinish is then called by hand so the timer's finish
        // handling runs as if the count had ended.
        if (countdown != null) {
            countdown.cancel();
            countdown.onFinish();
        }
    }

    //信息提示栏显示或隐藏
    public void showMessage(int visibility, String msg) {
        // The text is set even when hiding, which lets callers clear stale text with an empty
        // string.
        messageLayout.setVisibility(visibility);
        messageText.setText(msg);
    }

    //切换布局并显示初始状态
    public void applyViewState(FlipAnimationHelper flipAnimationHelper) {
        // The flip animation swaps the three panels first, and then the check area is reset to its
        // initial state.
        flipAnimationHelper.switchLayouts(flowPanel, retryPanel, errorPanel);
        showInitialState();
    }

    //验证码倒计时与签到状态未签到
    public void showInitialState() {
        // The code button is disabled and any running countdown is cancelled. Unlike
        // stopCountdown, this does not call onFinish.
        codeButton.setEnabled(false);
        checkPanel.setVisibility(View.VISIBLE);
        hintPanel.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
        checkButtonLayout.setVisibility(View.VISIBLE);
        checkImage.setImageResource(R.mipmap.ic_flow_check_flow_bg);
        checkButton.setVisibility(View.VISIBLE);
        checkButton.setEnabled(true);
        if (countdown != null) {
            countdown.cancel();
        }
    }

    //已绑定手机状态
    public void showCheckedState() {
        // Besides the check-area views, this sets the three top-level panels directly: flow and
        // retry panels visible, error panel hidden. It is the opposite of showUnbindState.
        checkButtonLayout.setVisibility(View.VISIBLE);
        checkImage.setImageResource(R.mipmap.ic_flow_check_flow_bg);
        checkButton.setVisibility(View.VISIBLE);
        checkButton.setEnabled(true);
        checkPanel.setVisibility(View.VISIBLE);
        hintPanel.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
        flowPanel.setVisibility(View.VISIBLE);
        retryPanel.setVisibility(View.VISIBLE);
        errorPanel.setVisibility(View.GONE);
    }

    //未绑定手机状态
    public void showUnbindState() {
        // The scroll is reset, the retry panel is hidden in favour of the error panel, and the
        // shown phone number is cleared.
        flowScroll.resetScroll();
        flowPanel.setVisibility(View.VISIBLE);
        retryPanel.setVisibility(View.GONE);
        errorPanel.setVisibility(View.VISIBLE);
        phoneText.setText("");
    }

    /**
     * Refreshes the whole screen from a new info request, so the calendar, totals and exchange
     * hint all come from the info response.
     */
    private void handleCheckResult(User.UserMobileFlowNewCheckRes cmd, final float alpha) {
        cmd.getFlow();
        cmd.getTime();
        loadFlowInfo(alpha);
    }

    /**
     * These cache the latest info response and are overwritten on each renderFlowInfo call.
     */
    private Boolean isChecked;
    private int checkTotal;
    private int flow;
    private int checkFlow;
    private String mobilePhone;

    public void renderFlowInfo(User.UserMobileFlowNewInfoRes res) {
        isChecked = res.getCheckedToday();
        flow = res.getFlow();
        mobilePhone = res.getMobilePhone();
        checkFlow = res.getCheckFlow();
        checkTotal = res.getTotalCheck();

        List<User.UserMobileFlowNewInfoRes.CheckRec> checkList = res.getCheckListList();
        // The pattern yyyy-MM-dd makes the keys for the current week, e.g. "2020-03-02" style
        // strings. Check records are keyed by DateUtils.formatDate instead.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        List<Date> currentWeekDate = SystemUtils.getCurrentWeekDates(new Date());
        Map<String, FlowWeekInfo> weekSate = new HashMap<>();
        // Every date returned for the current week first gets an unchecked entry with 0.0 flow.
        // The calendar thus has an entry for each day even with no records.
        for (Date date : currentWeekDate) {
            String key = fmt.format(date);
            lastDailyCheck = new FlowWeekInfo(false, 0.0, fmt.format(date));
            weekSate.put(key, lastDailyCheck);
        }
        if (checkList != null) {
            // Each check record overwrites the placeholder with the same key, marking that day as
            // checked. A record whose formatted date matches no week key adds an extra entry.
            for (User.UserMobileFlowNewInfoRes.CheckRec rec : checkList) {
                String key = DateUtils.formatDate(rec.getTime());
                // Flow is stored in tenths, so a record flow of 32 becomes 3.2.
                lastDailyCheck = new FlowWeekInfo(true, Math.round(rec.getFlow()) / 10.0, key);
                weekSate.put(key, lastDailyCheck);
            }
        }
        checkRecordView.setQueryInfo(weekSate);
        List<SettingItem> datalist = new ArrayList<>();
        for (User.UserMobileFlowNewInfoRes.ExchangeRec ele : res.getExchangeListList()) {
            String iconUrl = ele.getIconUrl();
            String userName = ele.getUserName();
            // This local variable shadows the flow field only inside the loop. The field set from
            // res.getFlow() is what the summary and hint use later.
            int flow = ele.getFlow();
            String phoneNum = ele.getPhoneNum();
            SettingItem item = new SettingItem(iconUrl, userName, flow, phoneNum);
            datalist.add(item);
        }
        // With an empty exchange list the banner is left as it was, keeping any previous items
        // scrolling.
        if(datalist.size() > 0) {
            exchangeBanner.stopScroll();
            exchangeBanner.setList(datalist);
            exchangeBanner.startScroll();
        }

        // Both amounts are converted from tenths to decimal values, e.g. flow 1234 gives 123.4.
        // The week map and banner items are attached before publishing.
        flowSummary = new ConfigBundle((Math.round(flow) / 10.0),
                checkTotal,
                mobilePhone,
                isChecked,
                (Math.round(checkFlow) / 10.0));
        flowSummary.setExtras(weekSate);
        flowSummary.setItems(datalist);
        AppRuntime.setUserProfile(flowSummary);

        // A null phone leaves the previous text in place.
        if (mobilePhone != null) {
            phoneText.setText(mobilePhone);
        }
        // Not checked today: the check-in button is enabled with grey text. Checked: it is
        // disabled with white text, and the record view shows the day's amount in tenths, e.g. 50
        // becomes "5.0".
        if (!isChecked) {
            checkInButton.setText("点击签到");
            checkInButton.setTextColor(activity.getResources().getColor(R.color.text_color_grey3));
            checkInButton.setEnabled(true);
            checkRecordView.updateCheckState(false, "");
        } else {
            checkInButton.setText("今日已签到");
            checkInButton.setTextColor(activity.getResources().getColor(R.color.bg_white));
            checkInButton.setEnabled(false);
            checkRecordView.updateCheckState(true, Math.round(checkFlow) / 10.0 + "");
        }
        flowText.setText("" + (Math.round(flow) / 10.0));
        totalCheckText.setText("" + checkTotal);

        // 1000 tenths is 100.0M, the exchange threshold. With flow 1234 the hint shows 123.4 and
        // the button is enabled.
        if (flow >= 1000) {
            String html = "恭喜您，已成功累计<font color='#ff6b53'>" + (Math.round(flow) / 10.0) + "</font>M流量，请尽快兑换";
            hintText.setText(Html.fromHtml(html));
            exchangeButton.setEnabled(true);
        } else {
            // The remaining amount is 1000 minus flow in tenths, so flow 750 shows "25.0" still
            // needed and keeps the button disabled.
            String html = "还有<font color='#ff6b53'>" + (Math.round(1000 - flow) / 10.0) + "</font>M就可以兑换流量，继续加油哦~";
            hintText.setText(Html.fromHtml(html));
            exchangeButton.setEnabled(false);
        }
    }
}
