/*
 * Lets a signed-in user set a nickname, a gender and an optional avatar, then sends them to the
 * server and, on success, saves them locally and opens IndexActivity. Tapping the avatar opens
 * UploadHeadDialog, whose camera and album choices go through PhotoSelector. PhotoPicker then
 * reports the chosen image to onImageReady, which shows a scaled copy and keeps the original for
 * upload. submitUserInfo encodes that original, or a bundled default image, as Base64 PNG,
 * validates the form and subscribes to the UPDATE_USER_INFO call. The submitEnabled flag blocks
 * repeat sends until a reply or an error arrives.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.config.AppConstants;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.model.appinfo.UserInfo;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.dialog.UploadHeadDialog;
import com.evredex.swappmarket.ui.dialog.LoadingDialog;
import com.evredex.swappmarket.ui.widgets.MaxLengthFilter;
import com.evredex.swappmarket.utils.FileUtil;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PhotoPicker;
import com.evredex.swappmarket.utils.PhotoSelector;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import rx.functions.Action1;

public class PerfectInfoActivity extends TitleBackActivity implements
		View.OnClickListener {

	private String token;
	private String headUrl;
	private EditText nameEdit;
	private LinearLayout headerLayout;
	private ImageButton backButton2;
	private ImageButton photoButton;
	private TextView finishButton;
	private TextView titleText;
	private TextView userNameText;
	private SimpleDraweeView avatarView;
	private File dataDir;
	/**
	 * Starts at AppConstants.headDownloadDir and is replaced by the saved "path" entry when the
	 * activity is recreated.
	 */
	private String photoPath = AppConstants.headDownloadDir;
	private String photoBase64;
	private RadioGroup genderGroup;
	private RadioButton maleButton;
	private RadioButton femaleButton;
	private PhotoPicker photoPicker;
	private PhotoSelector avatarHelper;
	private Bitmap avatarBitmap;
	private Bitmap processedBitmap;
	private LoadingDialog loadingDialog;
	private String nickname = "";
	private String userName;
	// 3 means no gender selected yet
	private int gender = 3;

	private Uri headUri;
	/**
	 * Request codes checked in onRequestPermissionsResult; a grant for 14 opens the gallery, 13
	 * opens the camera and 15 builds headUri.
	 */
	private final int cameraPermissionCode = 13;
	private final int galleryPermissionCode = 14;
	private final int storagePermissionCode = 15;
	/**
	 * Time of the last call to initLayoutFactory, used for its two-second double-press exit.
	 */
	private long lastBackPressTime = 0;

	TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Mirrors the field on every edit, so submitUserInfo reads the latest text from
			// nickname instead of the view.
			nickname = nameEdit.getText().toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	RadioGroup.OnCheckedChangeListener genderListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Only the two known button ids change gender; the checked button gets the darker
			// #333333 text and the other gets #666666.
			if (checkedId == maleButton.getId()) {
				gender = User.Gender.MALE.getNumber();
				maleButton.setTextColor(Color.parseColor("#333333"));
				femaleButton.setTextColor(Color.parseColor("#666666"));
			} else if (checkedId == femaleButton.getId()) {
				gender = User.Gender.FEMALE.getNumber();
				femaleButton.setTextColor(Color.parseColor("#333333"));
				maleButton.setTextColor(Color.parseColor("#666666"));
			}
			// Picking a gender ends name editing, so the cursor is hidden until the name field is
			// tapped again.
			nameEdit.setCursorVisible(false);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_info);

		// The account's user name is shown read-only and is sent back unchanged to prefs and
		// AppRuntime on success.
		UserInfo userInfo = AppRuntime.getUserInfo();
		token = userInfo.getNickName();
		userName = userInfo.getUserName();
		headUrl = userInfo.getHeadUrl();
		if (savedInstanceState != null) {
			// Bundle.getString returns null when "path" was never saved, which replaces the
			// default directory.
			photoPath = savedInstanceState.getString("path");
		}
		if (dataDir == null) {
			dataDir = Environment.getDataDirectory();
		}
		loadingDialog = new LoadingDialog(this);
		
		initViews();
	}

	private void initViews(){
		setTitleResource(R.string.perfect_info);
		showShadow();

		photoButton = (ImageButton) findViewById(R.id.complete_photo_ibtn);
		photoButton.setOnClickListener(this);
		finishButton = (TextView) findViewById(R.id.complete_finish_btn);
		finishButton.setOnClickListener(this);
		backButton2 = (ImageButton) findViewById(R.id.imgbtn_bcak);
		backButton2.setVisibility(View.GONE);
		backButton2.setEnabled(false);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setPadding(42, 0, 0, 0);
		titleText.setEnabled(false);
		
		userNameText = (TextView) findViewById(R.id.perfect_info_user);
		userNameText.setText(userName);
		
		avatarView = (SimpleDraweeView) findViewById(R.id.sdv_sli_user_icon);
		avatarView.setOnClickListener(PerfectInfoActivity.this);
		ImageUtil.loadResourceImage(avatarView,R.mipmap.ic_user_head_defaule);
		
		nameEdit = (EditText) findViewById(R.id.complete_account_name);
		// Caps the nickname through MaxLengthFilter with a limit of 31.
		nameEdit.setFilters(new InputFilter[] { new MaxLengthFilter(31) });
		nameEdit.setCursorVisible(true);
		nameEdit.setOnClickListener(PerfectInfoActivity.this);
		nameEdit.addTextChangedListener(nameWatcher);

		genderGroup = (RadioGroup) findViewById(R.id.complete_info_group);
		maleButton = (RadioButton) findViewById(R.id.complete_info_malebtn);
		femaleButton = (RadioButton) findViewById(R.id.complete_info_femalebtn);
		genderGroup.setOnCheckedChangeListener(genderListener);

		photoPicker = new PhotoPicker(this, new PhotoPicker.PhotoPickCallback() {
			@Override
			public void onBitmapReady(String fileName, Bitmap photo) {
			}

			@Override
			public void onImageReady(Uri uri) {
				// Decodes the picked image; the finally block closes the stream even if decoding
				// throws. BitmapFactory.decodeStream returns null for data it cannot decode.
				try {
					InputStream in = getContentResolver().openInputStream(uri);
					Bitmap bm;
					try {
						bm = BitmapFactory.decodeStream(in);
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				 // The scaled bitmap is only for display; the unscaled original goes into
				 // avatarBitmap and is the one uploaded.
				 processedBitmap = photoPicker.scaleBitmap(bm);
					avatarView.setImageBitmap(processedBitmap);
					avatarBitmap = bm;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onSourceImage(Uri uri) {
			}

		});
		avatarHelper = new PhotoSelector(this, photoPicker, avatarView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sdv_sli_user_icon:
			// Calls PhotoSelector.selectAvatar, hides the keyboard, then builds a chooser dialog
			// whose three options each dismiss it after their action.
			avatarHelper.selectAvatar();
			hideSoftKeyboard();
			final UploadHeadDialog uploadHeadDialog = new UploadHeadDialog();
			uploadHeadDialog.setCallback(new UploadHeadDialog.UploadHeadListener() {
				@Override
				public void onCameraSelected() {
					super.onCameraSelected();
					
					avatarHelper.takePhoto();
					uploadHeadDialog.dismiss();
				}

				@Override
				public void onAlbumSelected() {
					super.onAlbumSelected();
					
					avatarHelper.pickFromGallery();
					uploadHeadDialog.dismiss();
				}

				@Override
				public void onCloseSelected() {
					super.onCloseSelected();
					uploadHeadDialog.dismiss();
				}
			});
			// The dialog is given the support fragment manager that it needs to attach to this
			// activity.
			uploadHeadDialog.setFragmentManager(getSupportFragmentManager());
			break;
		case R.id.complete_photo_ibtn:
			avatarHelper.takePhoto();
			break;
		case R.id.complete_account_name:
			nameEdit.setCursorVisible(true);
			break;
		case R.id.complete_finish_btn:
			// Ignores the tap while a request is still pending.
			if (submitEnabled)
				submitUserInfo();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	/**
	 * Set to false when a request is sent and back to true in either callback, so repeated taps
	 * cannot send duplicate updates.
	 */
	private Boolean submitEnabled = true;
	private void submitUserInfo() {
		nameEdit.setCursorVisible(false);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Quality 100 has no effect because PNG is lossless. With no picked avatar, a bundled
		// image loaded at 210x210 is sent instead, so headBase64 always gets a value.
		if(avatarBitmap != null){
			avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		}else{
			Bitmap bitmap = PhotoPicker.loadResourceBitmap(getResources(),R.mipmap.center_user_photo_pressed,210,210);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		}
		// Base64.DEFAULT adds line breaks to the output; the server receives it in that form.
		photoBase64 = new String(Base64.encode(baos.toByteArray(),
				Base64.DEFAULT));
		Logger.logError("photodata = " + photoBase64);
		
		// Validation runs after encoding. An empty nickname shows "enter a nickname" and a gender
		// still at 3 shows "choose a gender"; neither sends a request.
		if (nickname.equals("")) {
			ToastUtils.showToast("请输入昵称");
		}else if (gender == 3) {
			ToastUtils.showToast("请选择性别");
		}else {
			submitEnabled = false;
			showProgress();
			
			// Any gender other than MALE's number maps to FEMALE. At this point gender can only be
			// one of the two values set by genderListener.
			User.UpdateUserInfoReq updateUserInfoReq = User.UpdateUserInfoReq
					.newBuilder()
					.setNickname(nickname)
					.setGender(
							gender == User.Gender.MALE.getNumber() ? User.Gender.MALE
									: User.Gender.FEMALE).setHeadBase64(photoBase64)
					.build();
			// Sends the request under this task's id and the API code. The reply is parsed as
			// UpdateUserInfoRes for the first callback, and transport errors go to the second.
			AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.UPDATE_USER_INFO.getApiCode(),
					updateUserInfoReq, User.UpdateUserInfoRes.class,
					new Action1<User.UpdateUserInfoRes>() {
						@Override
						public void call(User.UpdateUserInfoRes updateUserInfoRes) {
							Logger.logError("updateUserInfoRes = _"
									+ updateUserInfoRes.getCode() + "_"
									+ updateUserInfoRes.getMsg());
							// Re-enabled before dispatch, so every reply code allows another
							// attempt.
							submitEnabled = true;
							// Dispatches on the enum name of the reply code. OK saves to prefs and
							// AppRuntime, then moves on to IndexActivity. FAIL shows the server
							// message and keeps the screen open. TIMEOUT is treated as an expired
							// login and goes to LoginActivity. Any other code re-enables
							// submit and hides the spinner.
							switch (updateUserInfoRes.getCode().toString()) {
							case "OK":
								// The server's head URL replaces the one loaded at start. It is
								// written with the nickname, user name and gender both to prefs
								// and to AppRuntime.
								headUrl = updateUserInfoRes.getHeadUrl();
								PrefsHelper prefsHelper = new PrefsHelper(PerfectInfoActivity.this);
								prefsHelper.putInt("gender",gender);
								prefsHelper.putString("nickName",nickname);
								prefsHelper.putString("userName", userName);
								prefsHelper.putString("headUrl", headUrl);
								AppRuntime.saveUserInfo(nickname, userName, headUrl, gender);
								startActivity(new Intent( PerfectInfoActivity.this, IndexActivity.class));
								hideProgress();
								finish();
								break;
							case "FAIL":
								ToastUtils.showToast(updateUserInfoRes.getMsg());
								hideProgress();
								break;
							case "TIMEOUT":
								// SystemUtils.onLoginExpired runs before LoginActivity opens and
								// this screen finishes.
								SystemUtils.onLoginExpired();
								startActivity(new Intent( PerfectInfoActivity.this, LoginActivity.class));
								finish();
								break;
							default:
								hideProgress();
								break;
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							// The toast depends on AppRuntime's device info: unavailable shows
							// "network not ready, check settings", otherwise "connection timed
							// out, try again later".
							submitEnabled = true;
							hideProgress();
							Logger.logError("error = " + throwable.toString());						
							if(!AppRuntime.getDeviceInfo().available){
								ToastUtils.showToast("网络没准备好，请检查网络设置");
							}else{
								ToastUtils.showToast("网络连接超时，请稍候再试");
							}
								
						}
					});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults[0] is read without a length check. An empty result, as from a cancelled
		// request, throws and is logged by the catch below as an index error.
		try {
			if (requestCode == galleryPermissionCode
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The view's width is passed for both dimensions, so the picked image is requested
				// as a square.
				photoPicker.openGallery(true,avatarView.getWidth(), avatarView.getWidth());
			}
			if (requestCode == cameraPermissionCode
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				photoPicker.openCamera(true, avatarView.getWidth(), avatarView.getWidth());
			}
			if (requestCode == storagePermissionCode
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
				try {
					// Builds a uri for head.jpg in the cache directory once storage access is
					// granted.
					headUri  = FileUtil.createFileUri(AppSettings.cacheDir, "/head.jpg");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		} catch (Exception e) {
			Logger.logError("下标越界");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to PhotoPicker, which reports picked images back through
		// onImageReady.
		photoPicker.handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取物理按键事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed and does nothing, so this screen is left only through the
		// submit flow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Double-press exit: a call more than 2000 ms after the last one shows "press again to exit"
	 * and records the time. For example, calls at 10000 and 11500 ms differ by 1500, so the second
	 * call finishes.
	 */
	public void initLayoutFactory() {

		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			this.finish();
		}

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
