/*
 * Runs the flow check-in screen: a logged-out user sees a login prompt, and a logged-in user sees
 * a card built from the cached profile, a phone-binding form with SMS code, flow exchange and a QQ
 * group link. onCreate wires every view through initViews and hands most of them, in one
 * positional array, to a FlowCheckPanel that carries out the check-in, exchange, SMS and binding
 * requests. onResume chooses the logged-out layout or redraws from the profile and then calls the
 * panel to load. Each panel request gets titleAlpha, which the scroll listener keeps updating. The
 * AppRuntime initialized flag is set by restoreSavedPhone and read by the confirm button to decide
 * whether a code is required.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.model.appinfo.ConfigBundle;
import com.evredex.swappmarket.model.appinfo.SettingItem;
import com.evredex.swappmarket.ui.common.FlowCheckPanel;
import com.evredex.swappmarket.ui.common.LoginFormController;
import com.evredex.swappmarket.ui.widgets.CheckRecodView;
import com.evredex.swappmarket.ui.widgets.FlowScrollView;
import com.evredex.swappmarket.ui.widgets.ScrollBanner;
import com.evredex.swappmarket.utils.CodeCountDownTimer;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.FlipAnimationHelper;
import com.evredex.swappmarket.utils.SmsCodeObserver;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swappmarket.utils.WindowUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class CheckFlowActivity extends BaseActivity implements View.OnClickListener {

    private TextView exchangeRecordText, exchangeFlowText, copyPhoneText, copyQqText;
    private TextView getCodeButton, loginButton, confirmButton, totalFlowText, flowDayText;
    private TextView checkRecordText;
    private EditText phoneEdit, codeEdit;
    private ImageView phoneClearIcon, unloginBgImage, scrollBottomIcon;
    private LinearLayout checkRecordLayout, checkFlowLayout, shadowLayout;
    private LinearLayout phoneRemindLayout, bindPhoneHeader, titleLayout;
    private RelativeLayout getCodeLayout, loadingLayout;
    private FrameLayout headLayout, headTopLayout, headBottomLayout, footLayout, containerLayout, cardFrontLayout, cardBackLayout;
    private FlowScrollView flowScrollView;
    private CheckRecodView checkRecordView;
    private ScrollBanner scrollBanner;
    private TextView phoneRemindText;

    private CodeCountDownTimer codeCountdown;
    private LoginFormController bindPhoneHelper;
    SmsCodeObserver appHelper;

    private Boolean signInState;
    private FlipAnimationHelper cardFlipper;

    /**
     * Scroll distance, converted from 174 dp to pixels once at construction, over which the title
     * bar fades from transparent to opaque.
     */
    private int scrollThresholdPx = DimenUtil.dp2px(174);
    /**
     * Starts fully opaque (255) and changes only while the scroll offset is inside the fade band;
     * every panel request receives its current value.
     */
    private float titleAlpha = 255;

    private String savedPhone;
    private ConfigBundle currentUser;
    private int flowTotal, flowCheckCount;
    private int flowLimit, flowStep;

    private FlowCheckPanel flowPresenter;
    /**
     * ARGB form of the same orange used for the scrolled title bar and the highlighted numbers in
     * the record text.
     */
    private static final int statusBarColor = 0xFFFF6B53;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_flow);
        WindowUtils.setStatusBarColor(this, statusBarColor);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from LoginActivity switches the screen to the
        // logged-in layout without recreating the activity.
        if (!AppRuntime.hasUserName()) {
            SystemUtils.exitFullScreen(this);
            containerLayout.setVisibility(View.GONE);
            exchangeRecordText.setVisibility(View.GONE);
            unloginBgImage.setImageResource(R.mipmap.ic_flow_unlogin_check_bg);
            exchangeRecordText.setEnabled(false);
            loginButton.setEnabled(true);
            loginButton.setText("登录领流量");
            copyPhoneText.setText("");
            loginButton.setTextColor(getResources().getColor(R.color.text_color_grey3));
        } else {
            SystemUtils.enterFullScreen(this);
            containerLayout.setVisibility(View.VISIBLE);
            checkFlowLayout.setVisibility(View.GONE);
            // Draws the card from the cached profile first, then hands over to the panel with the
            // current title alpha.
            refreshFlowUi();
            flowPresenter.loadFlowInfo(titleAlpha);
        }
    }


    /**
     * 刷新流量
     */
    private void refreshFlowUi() {
        // Must be assigned before restoreSavedPhone below, which reads currentUser to fill the
        // phone field.
        currentUser = AppRuntime.getUserProfile();
        // These lines set the default state: record link hidden, button disabled with the
        // verify-phone text. With a null profile the defaults remain and nothing else changes.
        unloginBgImage.setImageResource(R.mipmap.ic_flow_unlogin_check_bg);
        exchangeRecordText.setVisibility(View.GONE);
        exchangeRecordText.setEnabled(false);
        loginButton.setText("签到需验证手机号");
        loginButton.setTextColor(getResources().getColor(R.color.bg_white));
        restoreSavedPhone();
        loginButton.setEnabled(false);
        if (currentUser != null) {
            // 手机号为空--没有绑定手机号
            if (currentUser.getLabel() == null) {
                flowPresenter.showUnbindState();
            } else {
                flowPresenter.showCheckedState();
                // A false isEnabled() leaves the button clickable for check-in; true shows the
                // checked-in card with totals, record view and banner.
                if (currentUser.isEnabled() == false) {
                    loginButton.setText("点击签到");
                    loginButton.setTextColor(getResources().getColor(R.color.text_color_grey3));
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setText("今日已签到");
                    loginButton.setTextColor(getResources().getColor(R.color.bg_white));
                    loginButton.setEnabled(false);
                    checkRecordView.setQueryInfo(currentUser.getExtras());
                    // Today's check-in flow, already in megabytes, as FlowCheckPanel shows it.
                    checkRecordView.updateCheckState(true, currentUser.getWeight() + "");
                    totalFlowText.setText(currentUser.getRatio() + "");
                    flowDayText.setText(currentUser.getLevel() + "");
                    List<SettingItem> list = currentUser.getItems();
                    // A null or empty item list leaves the banner untouched and not scrolling.
                    if (list != null && list.size() > 0) {
                        scrollBanner.setList(list);
                        scrollBanner.startScroll();
                    }
                    // At a ratio of 100 or more the exchange button is enabled; below that it
                    // stays disabled and the text shows the remaining amount.
                    if (currentUser.getRatio() >= 100) {
                        String text = "恭喜您，已成功累计<font color='#ff6b53'>" + currentUser.getRatio() + "</font>M流量，请尽快兑换";
                        checkRecordText.setText(Html.fromHtml(text));
                        exchangeFlowText.setEnabled(true);
                    } else {
                        // Worked example: a ratio of 40 gives 100 - 40 = 60, rounded to 60,
                        // divided by 10d to 6.0, so the text reads 还有6.0M.
                        String text = "还有<font color='#ff6b53'>" + Math.round((100 - currentUser.getRatio())) / 10d + "</font>M就可以兑换流量，继续加油哦~";
                        checkRecordText.setText(Html.fromHtml(text));
                        exchangeFlowText.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Called once from onCreate, so every field used by onResume and onClick is assigned by the
     * time they run.
     */
    private void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
        exchangeRecordText = (TextView) findViewById(R.id.txt_exchange_record);
        exchangeRecordText.setOnClickListener(this);
        loginButton = (TextView) findViewById(R.id.btn_check_to_login);
        loginButton.setOnClickListener(this);
        findViewById(R.id.tx_title_layout).setOnClickListener(this);
        findViewById(R.id.img_title_icon2).setOnClickListener(this);
        exchangeFlowText = (TextView) findViewById(R.id.txt_exchange_flow);
        exchangeFlowText.setOnClickListener(this);
        unloginBgImage = (ImageView) findViewById(R.id.im_unlogin_flow_bg);
        checkFlowLayout = (LinearLayout) findViewById(R.id.llayout_check_flow);
        totalFlowText = (TextView) findViewById(R.id.txt_totalflow);
        flowDayText = (TextView) findViewById(R.id.txt_flow_day);
        checkRecordLayout = (LinearLayout) findViewById(R.id.llayout_check_record);
        checkRecordText = (TextView) findViewById(R.id.txt_check_record_false);
        copyPhoneText = (TextView) findViewById(R.id.txt_copyphone);
        containerLayout = (FrameLayout) findViewById(R.id.main_fl_container);
        cardBackLayout = (FrameLayout) findViewById(R.id.main_fl_card_back);
        cardFrontLayout = (FrameLayout) findViewById(R.id.main_fl_card_front);
        headLayout = (FrameLayout) findViewById(R.id.headframelayout);
        headTopLayout = (FrameLayout) findViewById(R.id.headframelayout_top);
        headBottomLayout = (FrameLayout) findViewById(R.id.headframelayout_bottom);
        footLayout = (FrameLayout) findViewById(R.id.footframelayout_bottom);
        checkRecordView = (CheckRecodView) findViewById(R.id.check_record_view);
        scrollBottomIcon = (ImageView) findViewById(R.id.img_scroll_bottom);
        scrollBottomIcon.setOnClickListener(this);
        shadowLayout = (LinearLayout) findViewById(R.id.layout_shadow);

        // 正反方向翻转的动画帮助类
        cardFlipper = new FlipAnimationHelper();
        cardFlipper.flipLayouts(containerLayout, cardBackLayout, cardFrontLayout);
        initCopyQqText();
        initScrollListener();
        initBindPhoneViews();
        scrollBanner = (ScrollBanner) findViewById(R.id.scrollBanner);
        //初始化统一判断控制
        flowPresenter = new FlowCheckPanel(this, getSupportFragmentManager(), new Object[]{codeEdit, confirmButton, phoneRemindLayout, phoneRemindText,
                containerLayout, cardBackLayout, cardFrontLayout, headLayout, headTopLayout, headBottomLayout, footLayout,
                checkFlowLayout, unloginBgImage, exchangeRecordText, codeCountdown, copyPhoneText,
                loginButton, checkRecordView, totalFlowText, flowDayText, checkRecordLayout,
                exchangeFlowText, checkRecordText, flowScrollView, scrollBanner, loadingLayout, titleLayout, shadowLayout});
    }

    // 初始化QQ群UI并添加点击事件
    private void initCopyQqText() {
        copyQqText = (TextView) findViewById(R.id.txt_copyqq);
        copyQqText.setOnClickListener(this);
        String originString = copyQqText.getText().toString().trim();
        SpannableString sp = new SpannableString(originString);
        // Colours characters 19 to 27 of the trimmed layout text; the text must be at least 28
        // characters long or setSpan throws IndexOutOfBoundsException.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 19, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyQqText.setText(sp);
    }

    // 初始化绑定手机UI界面
    private void initBindPhoneViews() {
        phoneEdit = (EditText) findViewById(R.id.dialog_phone_et);
        phoneRemindLayout = (LinearLayout) findViewById(R.id.diaolg_bind_phone_remind);
        phoneRemindText = (TextView) findViewById(R.id.txt_bind_phone_remind);
        codeEdit = (EditText) findViewById(R.id.dialog_code_et);
        // The code field and the confirm button start disabled; the text watchers attached below
        // and in restoreSavedPhone are what interact with them afterwards.
        codeEdit.setEnabled(false);
        getCodeButton = (TextView) findViewById(R.id.dialog_confirm_code_btn);
        getCodeButton.setOnClickListener(this);
        phoneClearIcon = (ImageView) findViewById(R.id.dialog_bing_phone_clear);
        phoneClearIcon.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.dialog_confirm_btn);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        bindPhoneHeader = (LinearLayout) findViewById(R.id.bind_phone_flow_header);
        getCodeLayout = (RelativeLayout) findViewById(R.id.bind_phone_get_code);
        bindPhoneHelper = new LoginFormController(phoneEdit, codeEdit, getCodeButton, confirmButton, phoneRemindLayout,
                phoneClearIcon, getCodeLayout, bindPhoneHeader, codeCountdown);
        // 给验证码添加输入事件的监听
        codeEdit.addTextChangedListener(bindPhoneHelper.getSubmitWatcher());
    }


    // 获取缓存的手机号码
    private void restoreSavedPhone() {
        // No flow info yet (no phone bound) counts as no cached number: the number is typed in and
        // needs a code. A null phone leaves the form untouched and adds no text watcher.
        savedPhone = currentUser == null ? "" : currentUser.getLabel();
        if (savedPhone != null) {
            // Both watchers are removed before one is added back, so that repeated onResume calls
            // do not stack duplicate watchers on the phone field.
            phoneEdit.removeTextChangedListener(bindPhoneHelper.getEnableWatcher());
            phoneEdit.removeTextChangedListener(bindPhoneHelper.getPhoneWatcher());
            // 带 SJ_ 前缀时，取出前缀后的手机号直接填入，无需验证码
            if (savedPhone.contains("SJ_")) {
                // Example: a label of SJ_123 splits into an empty string and 123, and 123 is used.
                // The label needs text after the prefix, or index 1 does not exist.
                String[] phoneArr = savedPhone.split("SJ_");
                String phone = phoneArr[1];
                // False here makes submitBinding skip the verification-code check, so the
                // prefilled number can be submitted without a code.
                AppRuntime.setInitialized(false);
                // 更改头部布局
                bindPhoneHeader.setVisibility(View.VISIBLE);
                getCodeLayout.setVisibility(View.GONE);
                phoneEdit.setText(phone);
                Editable text = phoneEdit.getText();    // 光标
                if (!TextUtils.isEmpty(text)) {
                    //把光标设置到文本的末尾。
                    Selection.setSelection(text, text.length());
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.GONE);
                }
                phoneEdit.postInvalidate();
                confirmButton.setEnabled(true);
                phoneEdit.addTextChangedListener(bindPhoneHelper.getEnableWatcher());
            } else {
                // True makes the confirm button require a code. An empty label from a null profile
                // also lands here.
                AppRuntime.setInitialized(true);
                phoneEdit.addTextChangedListener(bindPhoneHelper.getPhoneWatcher());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_title_icon2:
            case R.id.tx_title_layout:
                onBackPressed();
                break;
            case R.id.btn_check_to_login:
                // A logged-out tap opens login and records an analytics event; a logged-in tap
                // asks the panel for check-in status, throttled against rapid repeats.
                if (!AppRuntime.hasUserName()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    EventLogger.logCheckFlowLogin(SWApplication.getAppContext());
                } else {
                    // 防止重复点击
                    if (!SystemUtils.isRapidRepeat()) {
                        flowPresenter.queryCheckStatus(titleAlpha);
                    }
                }
                break;
            case R.id.dialog_confirm_code_btn:
                sendVerifyCode();
                break;
            case R.id.txt_copyqq:
                initLayoutFactory();
                break;
            case R.id.dialog_confirm_btn:
                // 防止重复点击
                if (!SystemUtils.isRapidRepeat()) {
                    // The flag comes from restoreSavedPhone: true requires a code and false does
                    // not.
                    submitBinding(AppRuntime.isInitialized(), cardFlipper);
                }
                break;
            case R.id.dialog_bing_phone_clear: // 清空手机号
                // Returns the form to its empty state: both fields cleared, the remind row hidden,
                // confirm shown but disabled, and the get-code button greyed out.
                phoneEdit.setText("");
                codeEdit.setText("");
                phoneClearIcon.setVisibility(View.GONE);
                phoneRemindLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(false);
                getCodeButton.setEnabled(false);
                getCodeButton.setBackgroundResource(R.drawable.bg_get_code_selector);
                getCodeButton.setTextColor(Color.parseColor("#666666"));
                break;
            case R.id.txt_exchange_record: // 兑换记录
                startActivity(new Intent(this, ExchangeRecordActivity.class));
                break;
            case R.id.txt_exchange_flow:
                // 防止重复点击
                if (!SystemUtils.isRapidRepeat()) {
                    flowPresenter.exchangeFlow(titleAlpha);
                }
                break;
            case R.id.img_scroll_bottom:
                flowScrollView.scrollToBottom();
                // The jump icon is hidden once at the bottom; onScrollIdle shows it again when the
                // view is back at the top.
                scrollBottomIcon.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    // 已安装QQ时加入QQ群，否则提示并打开应用详情页
    public void initLayoutFactory() {
        // Opens QQ's join-group link when QQ is installed; otherwise shows a toast and opens
        // DetailActivity for a fixed app id.
        if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
            String qqNum = "YOUR_QQ_GROUP_KEY";
            // QQ's join-group link for the group key.
            SystemUtils.openUri(this, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqNum);
        } else {
            ToastUtils.showToast("请先下载QQ");
            DetailActivity.startByAppId(this, "941", -1);
        }
    }

    // 给用户发送绑定验证信息
    private void sendVerifyCode() {
        // A new timer is built on every tap, including taps with an invalid number, but it only
        // starts when the number passes the check. It is kept in the field so onDestroy can cancel
        // it.
        codeCountdown = new CodeCountDownTimer(getCodeButton, 0xFF00BFF3, 0xFFFFFFFF, phoneEdit, bindPhoneHelper);
        String phoneNum = phoneEdit.getText().toString().trim();
        // matches() tests the whole string: exactly eleven digits, the first one being 1. Spaces
        // inside the number, a plus sign or a country prefix fail.
        if (!phoneNum.matches("[1]\\d{10}")) {
            ToastUtils.showToast("请输入正确的手机号码");
        } else {
            codeCountdown.start();
            flowPresenter.requestSmsCode(phoneNum);
        }
    }

    // 用户提交表单
    private void submitBinding(Boolean isBingPhone, FlipAnimationHelper flipAnimationHelper) {
        String phoneNum = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        // Checks run in order: the phone format first, then the code only when the flag asks for
        // one; only input that passes both reaches the panel.
        if (!phoneNum.matches("[1]\\d{10}")) {
            ToastUtils.showToast("请输入正确的手机号码");
        } else if (isBingPhone && SystemUtils.isEmptyString(code)) {
            ToastUtils.showToast("请输入验证码");
        } else {
            flowPresenter.bindPhone(phoneNum, code, isBingPhone, flipAnimationHelper, titleAlpha);
        }
    }

    // 监听界面滑动的变化
    private void initScrollListener() {
        flowScrollView = (FlowScrollView) findViewById(R.id.scroll_view_flow);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        // Alpha 0 makes the title bar fully transparent at the top, whatever RGB values are given.
        titleLayout.setBackgroundColor(Color.argb(0, 0xE3, 0x1D, 0x1A));
        flowScrollView.setOnScrollListener(new FlowScrollView.OnScrollListener() {
            @Override
            public void onScrollIdle(int scrollY) {
                // On each idle the screen leaves full screen and hides the keyboard, then goes
                // back to full screen only when scrolled to the top.
                SystemUtils.exitFullScreen(CheckFlowActivity.this);
                hideSoftKeyboard();
                if (flowScrollView.isScrolledToTop()) {
                    SystemUtils.enterFullScreen(CheckFlowActivity.this);
                    scrollBottomIcon.setVisibility(View.VISIBLE);
                }
                if (flowScrollView.isScrolledToBottom()) {
                    scrollBottomIcon.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScrollChanged(FlowScrollView scrollView, int x, int y, int oldX, int oldY) {
                // Worked example: at y equal to half of scrollThresholdPx the scale is 0.5 and the
                // alpha is 127.5, drawn as 127. Above the threshold the bar is opaque and the
                // shadow appears. Outside the band titleAlpha keeps its last in-band value.
                if (y <= 0) {
                    titleLayout.setBackgroundColor(Color.argb(0, 0xE3, 0x1D, 0x1A));
                } else if (y > 0 && y <= scrollThresholdPx) {
                    float scale = (float) y / scrollThresholdPx;
                    titleAlpha = (scale * 255);
                    titleLayout.setBackgroundColor(Color.argb((int) titleAlpha, 0xFF, 0x6B, 0x53));
                    shadowLayout.setVisibility(View.GONE);
                } else {
                    titleLayout.setBackgroundColor(Color.argb(255, 0xFF, 0x6B, 0x53));
                    shadowLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the banner's scrolling and cancels the countdown if one was ever created;
        // codeCountdown stays null until the first code request.
        if (scrollBanner != null) {
            scrollBanner.stopScroll();
        }
        if (codeCountdown != null) {
            codeCountdown.cancel();
        }
        hideSoftKeyboard();
        finish();
    }
}
