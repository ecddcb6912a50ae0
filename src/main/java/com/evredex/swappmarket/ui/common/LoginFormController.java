/*
 * Drives the enabled and visible state of a phone-number plus verification-code login form through
 * three text watchers, which the constructor builds and the getters hand out for callers to
 * attach. The enable watcher shows the form layout, hides the hint layout, animates the phone
 * field and attaches the phone watcher to it. The phone watcher checks the number and restyles the
 * code button. The submit watcher enables submit only when both fields hold text. All three hide
 * the error view on each change, and the enabled flag set through setEnabled decides whether the
 * phone watcher may turn the code button back on.
 */
package com.evredex.swappmarket.ui.common;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.utils.CodeCountDownTimer;
import com.evredex.swappmarket.utils.FlipAnimationHelper;
import com.evredex.swappmarket.utils.ToastUtils;

public class LoginFormController {

    /**
     * Starts true and is read only by the phone watcher: while false, a valid number leaves the
     * code button's enabled state and style untouched.
     */
    private boolean enabled = true;

    private RelativeLayout layout;
    private LinearLayout errorView;
    private LinearLayout hintLayout;

    private TextView submitButton;
    private TextView codeButton;


    private EditText phoneInput;
    private EditText codeInput;

    private CodeCountDownTimer tipHelper;

    TextWatcher submitWatcher;
    TextWatcher phoneWatcher;
    TextWatcher enableWatcher;

    private ImageView clearIcon;

    /**
     * Builds no watchers and sets no views, so the three getters return null until a create method
     * is called.
     */
    public LoginFormController() {
    }

    public LoginFormController(EditText phoneInput,
                               EditText codeInput,
                               TextView codeButton,
                               TextView submitButton,
                               LinearLayout errorView,
                               ImageView clearIcon,
                               RelativeLayout layout,
                               LinearLayout hintLayout,
                               CodeCountDownTimer tipHelper) {
        this.phoneInput = phoneInput;
        this.codeInput = codeInput;
        this.codeButton = codeButton;
        this.submitButton = submitButton;
        this.errorView = errorView;
        this.clearIcon = clearIcon;
        this.layout = layout;
        this.tipHelper = tipHelper;
        this.hintLayout = hintLayout;
        // Each watcher reads the view fields when it fires, not when it is built, so the views
        // passed in must stay the ones shown on screen.
        createSubmitWatcher();
        createPhoneWatcher();
        createEnableWatcher();
    }


    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Any nonzero flag disables and only zero enables, so setEnabled(1) or setEnabled(-1) both
     * make isEnabled() return false.
     */
    public void setEnabled(int flag) {
        if (flag != 0) {
            this.enabled = false;
        } else {
            this.enabled = true;
        }
    }

    public TextWatcher getEnableWatcher() {
        return enableWatcher;
    }

    public TextWatcher getPhoneWatcher() {
        return phoneWatcher;
    }

    public TextWatcher getSubmitWatcher() {
        return submitWatcher;
    }

    /**
     * 验证码与手机号 一起判断
     */
    public void createSubmitWatcher() {
        submitWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                errorView.setVisibility(View.GONE);
                // Both fields are trimmed, so input of only spaces counts as empty. Submit is
                // enabled only when neither is empty; for example, code "1234" with a blank phone
                // leaves it disabled.
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    submitButton.setEnabled(false);
                } else {
                    if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

    }

    public void createPhoneWatcher() {
        phoneWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorView.setVisibility(View.GONE);
                // The clear icon is shown by default on any change and hidden again below only
                // when the phone field is empty.
                clearIcon.setVisibility(View.VISIBLE);
                phoneInput.setAnimation(null);
                // For an empty phone, submit and the code input are disabled and the code button
                // gets the plain background.
                if (TextUtils.isEmpty(phoneInput.getText().toString()
                        .trim())) {
                    submitButton.setEnabled(false);

                    codeInput.setEnabled(false);
                    clearIcon.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                    codeButton.setBackgroundResource(R.drawable.bg_get_code_selector);
                } else {
                    // A non-empty phone unlocks the code input even before the number passes the
                    // checks below.
                    codeInput.setEnabled(true);
                    String phone = phoneInput.getText().toString().trim();
                    // Length is tested before the pattern. A number of the wrong length quietly
                    // disables both buttons, while an 11-character one that fails the pattern also
                    // shows a toast.
                    if (phone.length() == 11) {
                        // The pattern needs a 1 followed by ten digits: eleven digits starting
                        // with 1 pass, and eleven starting with 2 take the toast branch.
                        if (phone.matches("[1]\\d{10}")) {
                            // Even with a valid number, submit still needs a non-empty code, the
                            // same rule the submit watcher applies.
                            if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                                submitButton.setEnabled(false);
                            } else {
                                submitButton.setEnabled(true);
                            }
                            // The code button is only turned on and restyled when setEnabled was
                            // last given 0 or never called.
                            if (isEnabled()) {
                                codeButton.setEnabled(true);
                                codeButton.setBackgroundResource(R.drawable.bg_get_code_confirm_selector);
                                codeButton.setTextColor(Color.parseColor("#ffffff"));
                            }
                        } else {
                            ToastUtils.showToast("请输入正确的手机号码！");
                            submitButton.setEnabled(false);
                            codeButton.setEnabled(false);
                            codeButton.setBackgroundResource(R.drawable.bg_get_code_selector);
                            codeButton.setTextColor(Color.parseColor("#666666"));
                        }
                    } else {
                        submitButton.setEnabled(false);
                        codeButton.setEnabled(false);
                        codeButton.setBackgroundResource(R.drawable.bg_get_code_selector);
                        codeButton.setTextColor(Color.parseColor("#666666"));
                    }
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

    }

    public void createEnableWatcher(){

        enableWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                clearIcon.setVisibility(View.VISIBLE);

                submitButton.setEnabled(false);

                clearIcon.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);

                // Each change reveals the form layout and hides the hint layout.
                layout.setVisibility(View.VISIBLE);
                hintLayout.setVisibility(View.GONE);

                phoneInput
                        .setAnimation(FlipAnimationHelper
                                .createSlideUpAnimation());
                // Removing before adding keeps the phone watcher registered once. This runs on
                // every change, and a watcher added twice would be called twice per edit.
                phoneInput.removeTextChangedListener(phoneWatcher);
                phoneInput.addTextChangedListener(phoneWatcher);
                // Sets the runtime's initialized flag on every change, not only the first.
                AppRuntime.setInitialized(true);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
}
