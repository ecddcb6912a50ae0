/*
 * Collects search-result feedback: the user ticks preset problems shown as check boxes, may add
 * free text, and submits both to SEARCH_RESULT_FEEDBACK. The feedback type comes from the launch
 * intent and selects the title, the option list and the request; only TYPE_SEARCH is handled, so
 * any other type shows no options and submitting sends nothing. Check box ids are indexes into
 * options, which lets onCheckedChanged map a toggle back to its text and keep problems and the
 * submit button's enabled state in step.
 */
package com.evredex.swappmarket.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.widgets.FlowLayout;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 意见反馈
 */

public class SwFeedbackActivity extends TitleBackActivity implements CompoundButton.OnCheckedChangeListener {
	public static final int TYPE_SEARCH = 1;//搜索结果反馈
	public static final String EXTRA_TYPE = "TYPE";
	public static final String EXTRA_SEARCH_KEY = "SEARCH_KEY";

	private FlowLayout flowLayout;// 显示选项
	private EditText contentEdit;// 其他选项
	private Button submitButton; // 提交反馈按钮

	/**
	 * Ticked option texts in the order they were ticked; sent as the request's problem list.
	 */
	private ArrayList<String> problems = new ArrayList<>();// 用户选择

	private int type; // 反馈类型
	/**
	 * Stays null unless the type is known; check boxes are built only once it is set, since
	 * onCheckedChanged indexes into it.
	 */
	private String[] options = null; // 所有选项

	public static void start(@NonNull Context context, @NonNull String searchKey) {
		Intent i = new Intent(context, SwFeedbackActivity.class)
				.putExtra(EXTRA_TYPE, TYPE_SEARCH)
				.putExtra(EXTRA_SEARCH_KEY, searchKey);
		// An Application context has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (context instanceof Application) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sw_feedback);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// -1 when the extra is missing, which matches no case below.
		type = getIntent().getIntExtra(EXTRA_TYPE, -1);
		initViews();
		loadOptions();
	}

	private void initViews() {
		setupTitle();

		flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
		contentEdit = (EditText) findViewById(R.id.edit_feedback_content);
		submitButton = (Button) findViewById(R.id.btn_submit);
		bindClickListener(R.id.btn_submit);
	}

	private void setupTitle() {
		switch (type) {
			case TYPE_SEARCH:
				setTitleText("搜索反馈");
				break;
		}
	}

	/**
	 * 根据不同的反馈选项，刷新界面
	 */
	private void loadOptions() {
		switch (type) {
			case TYPE_SEARCH: {
				options = ResourceUtils.getStringArray(R.array.feedback_search);
				break;
			}
		}
		if (options != null) {
			initLayoutFactory();
		}
	}

	/**
	 * 发送反馈数据到服务器
	 */
	private void submitFeedback() {
		switch (type) {
			case TYPE_SEARCH: {
				String search = getIntent().getStringExtra(EXTRA_SEARCH_KEY);
				// Without a search key nothing is sent and no message is shown.
				if (search == null) return;
				Common.AppSearchFeedbackReq.Builder builder =
						Common.AppSearchFeedbackReq.newBuilder()
								.setSearch(search)
								.addAllProblem(problems)
								.setContent(contentEdit.getText().toString())
								.setFromType(Common.AppSearchFeedbackReq.FromType.APP)
								.setVersionCode(133);
				AppRuntime.getInstance()
						.subscribe(getTaskId(),
								ApiCode.SEARCH_RESULT_FEEDBACK.getApiCode(), builder.build(), Common.AppSearchFeedbackRes.class,
								new Action1<Common.AppSearchFeedbackRes>() {
									public void call(Common.AppSearchFeedbackRes res) {
										// Any code other than OK is shown as a network error and
										// the screen stays open, so the user can submit again.
										if (res.getCode() == Common.AppSearchFeedbackRes.Code.OK) {
											ToastUtils.showToast("感谢您的反馈");
											finish();
										} else {
											ToastUtils.showToast(R.string.no_network_error);
										}
									}
								},
								new Action1<Throwable>() {
									public void call(Throwable throwable) {
										// Failures are worded by connectivity: no network when the
										// device reports none, otherwise a generic network error.
										if (!AppRuntime.getDeviceInfo().available) {
											ToastUtils.showToast(R.string.no_network);
										} else {
											ToastUtils.showToast(R.string.no_network_error);
										}
									}
								});
				break;
			}
		}
	}

	public void initLayoutFactory() {
		// 生成所有激活的tag
		this.flowLayout.removeAllViews();
		Context context = flowLayout.getContext();
		int count = options.length;
		int width = ViewGroup.MarginLayoutParams.WRAP_CONTENT;
		int height = ViewGroup.MarginLayoutParams.WRAP_CONTENT;
		// One MarginLayoutParams instance, with an 8dp top and 10dp right margin, is shared by
		// every check box.
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
		params.setMargins(0, DimenUtil.dp2px(8f), DimenUtil.dp2px(10f), 0);
		for (int i = 0; i < count; i++) {
			String option = options[i];
			// Null entries are skipped but still use up their index, so the remaining ids stay
			// equal to their positions in options.
			if (option == null) continue;
			CheckBox checkBox = (CheckBox) View.inflate(context, R.layout.check_box, null);
			// The id is the option index that onCheckedChanged reads back.
			checkBox.setId(i);
			checkBox.setMaxLines(1);
			checkBox.setMaxEms(10);
			checkBox.setEllipsize(TextUtils.TruncateAt.END);
			checkBox.setOnCheckedChangeListener(this);
			checkBox.setText(option);
			checkBox.setLayoutParams(params);
			flowLayout.addView(checkBox);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_submit:
				submitFeedback();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int index = buttonView.getId();
		// Ignores toggles from views whose id is not a valid option index.
		if (index < 0 || index >= options.length) return;
		String option = options[index];
		if (isChecked) {
			problems.add(option);
			// The button is enabled on the first tick and disabled when the last one is cleared:
			// ticking two options and unticking both goes 0, 1 (enable), 2, 1, 0 (disable).
			if (problems.size() == 1) {
				submitButton.setEnabled(true);
			}
		} else {
			// remove drops one equal entry, so duplicate option texts stay balanced between tick
			// and untick.
			problems.remove(option);
			if (problems.size() == 0) {
				submitButton.setEnabled(false);
			}
		}
	}
}
