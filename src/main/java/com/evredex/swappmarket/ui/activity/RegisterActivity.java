/*
 * A phone registration form with phone number, verification code and password fields. Three text
 * watchers re-check all three trimmed fields on each edit and enable the register button only when
 * none is empty. The phone watcher also shows the clear icon whenever the phone field has text.
 * The checkbox switches the password between masked and plain text. The login link and the clear
 * icon are handled here, and every click also reaches super.onClick.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.TitleBackActivity;

public class RegisterActivity extends TitleBackActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText codeEdit;

	private TextView registerButton;
	private ImageView accountClearButton;
	private CheckBox pwdEchoCheckBox;
	private TextView loginLink;
	private TextView confirmCodeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initLayoutFactory();
	}

	public void initLayoutFactory() {
		setTitleResource(R.string.regist_title);
		showShadow();

		registerButton = (TextView) findViewById(R.id.register_btn);
		registerButton.setOnClickListener(this);

		loginLink = (TextView) findViewById(R.id.register_to_login);
		loginLink.setOnClickListener(this);

		confirmCodeButton = (TextView) findViewById(R.id.register_confirm_code_btn);
		confirmCodeButton.setOnClickListener(this);
		accountClearButton = (ImageView) findViewById(R.id.register_account_clear);
		accountClearButton.setOnClickListener(this);
		pwdEchoCheckBox = (CheckBox) findViewById(R.id.register_pwd_echo_checkbox);
		pwdEchoCheckBox.setOnCheckedChangeListener(this);

		phoneEdit = (EditText) findViewById(R.id.register_phone_et);
		phoneEdit.addTextChangedListener(phoneWatcher);
		passwordEdit = (EditText) findViewById(R.id.regiser_pwd_edittext);
		passwordEdit.addTextChangedListener(passwordWatcher);
		codeEdit = (EditText) findViewById(R.id.register_code_et);
		codeEdit.addTextChangedListener(codeWatcher);

		// Disabled at start because the watchers only run on later edits and all fields begin
		// empty.
		registerButton.setEnabled(false);
		// Masked at start, matching the unchecked visibility checkbox.
		passwordEdit
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_to_login:
			startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
			finish();
			break;
		case R.id.register_account_clear:
			// Setting the text fires phoneWatcher, which also disables the register button.
			phoneEdit.setText("");
			accountClearButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Example: phone "138", code "  ", password "abc" gives a trimmed code that is empty, so the
	 * button stays disabled while the clear icon shows.
	 */
	TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
				registerButton.setEnabled(false);
				accountClearButton.setVisibility(View.GONE);
			} else {
				accountClearButton.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(codeEdit.getText().toString().trim())){
					registerButton.setEnabled(false);
				} else {
					if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
						registerButton.setEnabled(false);
					} else {
						registerButton.setEnabled(true);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Same three-field check as phoneWatcher, run when the code changes; it does not touch the
	 * clear icon.
	 */
	TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
				registerButton.setEnabled(false);
			} else {
				if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
					registerButton.setEnabled(false);
				} else {
					if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
						registerButton.setEnabled(false);
					} else {
						registerButton.setEnabled(true);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Same check again, run when the password changes; the two callbacks below also swap the
	 * checkbox icon.
	 */
	TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
				registerButton.setEnabled(false);
			} else {
				if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
					registerButton.setEnabled(false);
				} else {
					if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
						registerButton.setEnabled(false);
					} else {
						registerButton.setEnabled(true);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Here s is the text before the edit. afterTextChanged sets the icon again from the
			// final text, and that is the one that stays.
			if (TextUtils.isEmpty(s)) {
				pwdEchoCheckBox
						.setBackgroundResource(R.mipmap.login_password_uninput_btn);
			} else {
				pwdEchoCheckBox
						.setBackgroundResource(R.drawable.login_pwd_visible_selector);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				pwdEchoCheckBox
						.setBackgroundResource(R.mipmap.login_password_uninput_btn);
			} else {
				pwdEchoCheckBox
						.setBackgroundResource(R.drawable.login_pwd_visible_selector);
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		togglePasswordVisibility();
	}

	/**
	 * Checked shows plain text through HideReturnsTransformationMethod; unchecked masks it again.
	 */
	private void togglePasswordVisibility() {
		if (pwdEchoCheckBox.isChecked()) {
			passwordEdit
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			passwordEdit
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		Editable etable = passwordEdit.getText();

		if (!TextUtils.isEmpty(etable)) {
			// Places the cursor after the last character after the switch, so typing continues at
			// the end; skipped for empty text.
			Selection.setSelection(etable, etable.length());
		}
		passwordEdit.postInvalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.finish();
	}

}
