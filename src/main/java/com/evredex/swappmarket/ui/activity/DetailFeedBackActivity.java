/*
 * Collects feedback about one app: up to ten preset problem checkboxes, free text and an optional
 * contact, sent as an AppFeedbackReq through AppRuntime.subscribe. The app id, version code and
 * display name arrive as intent extras written by start, and initIntentData must run after
 * initLayoutFactory because it writes into the name view. Every checkbox change and every edit of
 * the content box calls updateSubmitState, which enables submit once a box is checked or the
 * trimmed text is non-empty. A click then runs submitFeedback, which validates again, builds the
 * request and closes the screen when the server answers OK.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.HashMap;
import java.util.Iterator;

import rx.functions.Action1;

/**
 * 应用反馈页面
 */
public class DetailFeedBackActivity extends TitleBackActivity
        implements View.OnClickListener, CheckBox.OnCheckedChangeListener {

    private EditText feedbackContentInput, contactInput;
    private Button submitButton;
    private TextView appNameText;
    private CheckBox question1Box, question2Box, question3Box, question4Box, question5Box;
    private CheckBox question6Box, question7Box, question8Box, question9Box, question10Box;
    /**
     * The same ten boxes in on-screen order; the array index is the key used in
     * buildFeedbackRequest and the loop order for isAnyQuestionChecked.
     */
    private CheckBox[] questionBoxes;

    private String appName;
    /**
     * Both versionCode and appId default to 0 when the extra is missing, and submitFeedback
     * refuses to send while either is 0.
     */
    private int versionCode;
    private int appId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_feedback);
        // Views are looked up before initIntentData runs, since that step sets text on
        // appNameText.
        initLayoutFactory();
        initIntentData();
    }

    private void initLayoutFactory() {
        setTitleResource(R.string.title_detail_feedback);
        showShadow();

        feedbackContentInput = (EditText) findViewById(R.id.edit_feedback_content);
        contactInput = (EditText) findViewById(R.id.edit_contact);
        submitButton = (Button) findViewById(R.id.btn_submit);
        appNameText = (TextView) findViewById(R.id.txt_app_name);

        question1Box = (CheckBox) findViewById(R.id.cb_q1);
        question2Box = (CheckBox) findViewById(R.id.cb_q2);
        question3Box = (CheckBox) findViewById(R.id.cb_q3);
        question4Box = (CheckBox) findViewById(R.id.cb_q4);
        question5Box = (CheckBox) findViewById(R.id.cb_q5);
        question6Box = (CheckBox) findViewById(R.id.cb_q6);
        question7Box = (CheckBox) findViewById(R.id.cb_q7);
        question8Box = (CheckBox) findViewById(R.id.cb_q8);
        question9Box = (CheckBox) findViewById(R.id.cb_q9);
        question10Box = (CheckBox) findViewById(R.id.cb_q10);

        question1Box.setOnCheckedChangeListener(this);
        question2Box.setOnCheckedChangeListener(this);
        question3Box.setOnCheckedChangeListener(this);
        question4Box.setOnCheckedChangeListener(this);
        question5Box.setOnCheckedChangeListener(this);
        question6Box.setOnCheckedChangeListener(this);
        question7Box.setOnCheckedChangeListener(this);
        question8Box.setOnCheckedChangeListener(this);
        question9Box.setOnCheckedChangeListener(this);
        question10Box.setOnCheckedChangeListener(this);

        questionBoxes = new CheckBox[]{question1Box, question2Box, question3Box, question4Box, question5Box,
                question6Box, question7Box, question8Box, question9Box, question10Box};

        // Only onTextChanged does work: each edit re-evaluates whether submitting is allowed,
        // while the other two callbacks are left empty.
        feedbackContentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        submitButton.setOnClickListener(this);
        // Starts disabled because no box is checked and the content is empty when the screen
        // opens.
        submitButton.setEnabled(false);
    }

    private void initIntentData() {
        appName = getIntent().getStringExtra("appName");
        versionCode = getIntent().getIntExtra("versionCode", 0);
        appId = getIntent().getIntExtra("appId", 0);

        // A missing appName leaves whatever text the layout provides.
        if (appName != null) {
            appNameText.setText(appName);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSubmitState();
    }

    private void updateSubmitState() {
        // Disables the button only when nothing is checked and the content is blank after
        // trimming; for example three spaces and no box gives disabled, while one checked box
        // enables it even with empty text.
        if (!isAnyQuestionChecked() && TextUtils.isEmpty(feedbackContentInput.getText().toString().trim())) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Stops at the first checked box, so the result is true as soon as any one of the ten is
     * ticked.
     */
    private boolean isAnyQuestionChecked() {
        boolean isCheck = false;
        for (int i = 0; i < questionBoxes.length; i++) {
            if (questionBoxes[i].isChecked()) {
                isCheck = true;
                break;
            }
        }
        return isCheck;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitFeedback();
                break;
        }
        // The superclass click handler still runs for every view, after the submit case.
        super.onClick(v);
    }

    private void submitFeedback() {

        // Untrimmed text is used here, unlike in updateSubmitState, so spaces count toward the
        // length checks below.
        final String feedbackContent = feedbackContentInput.getText().toString();
        String contact = contactInput.getText().toString();

        if (TextUtils.isEmpty(feedbackContent) && !isAnyQuestionChecked()) {
            ToastUtils.showToast("反馈内容不能为空");
            return;
        }

        // The five-character minimum applies only when no problem box is checked; for example
        // "abc" with no box enables the button but stops here, while "abc" plus one checked box
        // passes.
        if (!isAnyQuestionChecked() && feedbackContent.length() < 5) {
            ToastUtils.showToast("反馈内容至少5个字");
            return;
        }

        // Both values come from intent extras that default to 0, so a launch without them stops
        // here before any request is made.
        if (appId == 0 || versionCode == 0) {
            ToastUtils.showToast("提交参数不合法");
            return;
        }

        // The progress indicator is hidden again in both callbacks below.
        showProgress();
        AppInfo.AppFeedbackReq request = buildFeedbackRequest(feedbackContent, contact);
        AppRuntime.getInstance().subscribe(
                getTaskId(),
                ApiCode.SUBMIT_APP_FEEDBACK.getApiCode(),
                request,
                AppInfo.AppFeedbackRes.class,
                new Action1<AppInfo.AppFeedbackRes>() {
                    @Override
                    public void call(AppInfo.AppFeedbackRes appFeedbackRes) {
                        Logger.logError("手机助手反馈数据返回：" + appFeedbackRes.toString());
                        hideProgress();
                        if (appFeedbackRes != null) {
                            // On OK the keyboard is hidden before finish; any other code shows the
                            // server's message and keeps the form open for another try.
                            if (appFeedbackRes.getCode() == AppInfo.AppFeedbackRes.Code.OK) {
                                ToastUtils.showToast("感谢您的反馈");
                                hideSoftKeyboard();
                                finish();
                            } else {
                                ToastUtils.showToast(appFeedbackRes.getMsg());
                            }
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgress();
                        Logger.logError("手机助手反馈数据返回：" + throwable.toString());
                        // The failure toast depends on device connectivity: no network gives the
                        // offline message, otherwise the server timeout message.
                        if (!AppRuntime.getDeviceInfo().available) {
                            ToastUtils.showToast(getResources().getString(R.string.toast_no_net));
                        } else {
                            ToastUtils.showToast(getResources().getString(R.string.toast_server_tomeout));
                        }
                    }
                });

    }

    /**
     * The two builders differ only in the problem list; in the checked case it holds the label
     * text of each ticked box.
     */
    private AppInfo.AppFeedbackReq buildFeedbackRequest(String feedbackContent, String contact) {
        AppInfo.AppFeedbackReq request;
        if (isAnyQuestionChecked()) {
            HashMap<Integer, String> checkedMap = new HashMap<>();
            for (int i = 0; i < questionBoxes.length; i++) {
                if (questionBoxes[i].isChecked()) {
                    // Keys are box indexes 0 to 9, so each checked box contributes exactly one
                    // label.
                    checkedMap.put(i, questionBoxes[i].getText().toString());
                }
            }

            Iterable<String> iterable = null;
            if (checkedMap.size() > 0) {
                // The wrapper hands back the same iterator on each call, so this Iterable yields
                // the labels a single time; it exists only to pass them to addAllProblem.
                final Iterator<String> iterator = checkedMap.values().iterator();
                iterable = new Iterable<String>() {
                    @Override
                    public Iterator<String> iterator() {
                        return iterator;
                    }
                };
            }
            request = AppInfo.AppFeedbackReq.newBuilder()
                    .setFromType(AppInfo.AppFeedbackReq.FromType.APP)
                    .setAppId(appId)
                    .setVersionCode(versionCode)
                    .addAllProblem(iterable)
                    .setContent(feedbackContent)
                    .setConcact(contact)
                    .setVersionCode(versionCode).build();
        } else {
            request = AppInfo.AppFeedbackReq.newBuilder()
                    .setFromType(AppInfo.AppFeedbackReq.FromType.APP)
                    .setAppId(appId)
                    .setVersionCode(versionCode)
                    .setContent(feedbackContent)
                    .setVersionCode(versionCode)
                    .setConcact(contact)
                    .build();
        }
        return request;
    }


    /**
     * The extra keys written here must match the ones read in initIntentData.
     */
    public static void start(Context context, int appId, int versionCode, String appName) {
        Intent intent = new Intent(context, DetailFeedBackActivity.class);
        intent.putExtra("appId", appId);
        intent.putExtra("versionCode", versionCode);
        intent.putExtra("appName", appName);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Both onBackPressed and goBack hide the soft keyboard before delegating to the
        // superclass.
        hideSoftKeyboard();
        super.onBackPressed();
    }

    @Override
    public void goBack() {
        hideSoftKeyboard();
        super.goBack();
    }
}
