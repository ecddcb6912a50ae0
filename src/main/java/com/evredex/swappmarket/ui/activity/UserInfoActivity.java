/*
 * Lets the signed-in user view and edit their profile: nickname, gender and avatar. On creation it
 * copies the stored UserInfo from AppRuntime into the views. The avatar is changed through
 * UploadHeadDialog and PhotoSelector, and the PhotoPicker callback keeps the picked bitmap while
 * showing a scaled copy. Nickname edits reach currentNickname through a TextWatcher, and the radio
 * group sets gender, where 3 means no choice yet. Submitting encodes the avatar as Base64 PNG,
 * checks the nickname and gender, then sends an update request through AppRuntime.subscribe. On
 * success it stores the values in preferences and AppRuntime and closes the screen, while
 * canSubmit and the disabled avatar buttons block repeat requests until a reply or error arrives.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.config.AppConstants;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.model.appinfo.UserInfo;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.dialog.UploadHeadDialog;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import rx.functions.Action1;

/**
 * Description: 用户设置
 */
public class UserInfoActivity extends TitleBackActivity implements View.OnClickListener
{

    private SimpleDraweeView avatarView;
    private String defaultHeadUrl = AppConstants.headDownloadDir;
    /**
     * Loaded from UserInfo and replaced by the URL in a successful update reply; when no bitmap
     * was picked, a null value makes submitUserInfo upload the bundled default image instead.
     */
    private String headUrl;
    private String nickname;
    private String userName;
    private PhotoPicker photoPicker;
    private ImageButton photoButton;
    private EditText nicknameEdit;
    private TextView userNameText;
    private PhotoSelector avatarController;

    private String headBase64;
    private CharSequence lastInput;
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private TextView finishButton;

    private LinearLayout rootLayout;
    private TextView infoTitle;
    /**
     * Written only by nicknameWatcher, so it starts empty and stays empty until the field's text
     * changes; an empty value makes submitUserInfo stop with a toast.
     */
    private String currentNickname = "";

    private Uri photoUri;
    /**
     * Full-size decoded image from the last pick, compressed for upload; null until the user picks
     * a photo.
     */
    private Bitmap pickedBitmap;
    /**
     * Scaled copy used only for display in avatarView.
     */
    private Bitmap scaledAvatar;
    /**
     * 3 means no gender chosen and blocks submission; the value from UserInfo replaces it in
     * initLayoutFactory, and only 1 (male) and 2 (female) are handled there.
     */
    private int gender = 3;
    /**
     * Cleared when a request is sent and set again by both the reply and the error handler, so a
     * second tap on the finish button sends nothing while a request is pending.
     */
    private Boolean canSubmit = true;

    /**
     * Request codes checked in onRequestPermissionsResult: camera, gallery and storage each open
     * their own follow-up action when the permission is granted.
     */
    private final int cameraRequestCode = 13;
    private final int galleryRequestCode = 14;
    private final int storageRequestCode = 15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initLayoutFactory();
    }

    private void initLayoutFactory()
    {

        setTitleResource(R.string.user_info);
        showShadow();
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_sli_user_icon);
        avatarView.setOnClickListener(this);

        finishButton = (TextView)findViewById(R.id.userinfo_finish_btn);
        finishButton.setOnClickListener(this);

        photoButton = (ImageButton) findViewById(R.id.resource_setting_photo);
        photoButton.setOnClickListener(this);

        nicknameEdit = (EditText) findViewById(R.id.resource_nickname_txt);
        nicknameEdit.setFilters(new InputFilter[]{new MaxLengthFilter(31)});
        nicknameEdit.setText(nickname);
        // The watcher is attached before the setText at the end of this method, so that later
        // setText fires onTextChanged and fills currentNickname with the stored nickname.
        nicknameEdit.addTextChangedListener(nicknameWatcher);
        nicknameEdit.setFocusable(true);
        nicknameEdit.setCursorVisible(true);

        userNameText = (TextView) findViewById(R.id.resource_userName);
        userNameText.setText(userName);

        genderGroup = (RadioGroup)findViewById(R.id.complete_info_group);
        maleButton = (RadioButton)findViewById(R.id.complete_info_malebtn);
        femaleButton = (RadioButton)findViewById(R.id.complete_info_femalebtn);

        genderGroup.setOnCheckedChangeListener(genderListener);

        UserInfo userInfo  = AppRuntime.getUserInfo();
        this.nickname = userInfo.getNickName();
        this.userName = userInfo.getUserName();
        this.headUrl = userInfo.getHeadUrl();
        this.gender = userInfo.getGender();

        ImageUtil.loadUserHead(avatarView, headUrl);
        userNameText.setText(userName);

        // A stored gender of 1 or 2 checks that button and disables the other, greyed with
        // #cccccc, so a saved gender can't be switched here; any other value leaves both buttons
        // enabled and unchecked.
        switch (gender){
            case 1:
                maleButton.setChecked(true);
                maleButton.setTextColor(Color.parseColor("#333333"));
                femaleButton.setTextColor(Color.parseColor("#cccccc"));
                femaleButton.setEnabled(false);
                break;
            case 2:
                femaleButton.setChecked(true);
                femaleButton.setTextColor(Color.parseColor("#333333"));
                maleButton.setTextColor(Color.parseColor("#cccccc"));
                maleButton.setEnabled(false);
                break;
        }
        nicknameEdit.setText(nickname);
        nicknameEdit.setOnClickListener(this);
        nicknameEdit.setFocusable(true);
        nicknameEdit.setCursorVisible(true);
        Editable etext = nicknameEdit.getText();
        // Puts the cursor after the loaded text, e.g. a nickname of length 3 gets the selection at
        // index 3.
        if (!TextUtils.isEmpty(etext)) {
            Selection.setSelection(etext, etext.length());
        }
        nicknameEdit.postInvalidate();

        this.photoPicker = new PhotoPicker(this, new PhotoPicker.PhotoPickCallback()
        {
            @Override
            public void onImageReady(Uri uri) {
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(uri);
                    Bitmap b = BitmapFactory.decodeStream(in);
                    scaledAvatar = UserInfoActivity.this.photoPicker.scaleBitmap(b);
                    UserInfoActivity.this.avatarView.setImageBitmap(scaledAvatar);
                    pickedBitmap = b;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }

            @Override
            public void onBitmapReady(String imageFilePath, Bitmap bitmap) {

            }

            @Override
            public void onSourceImage(Uri uri) {

            }
        });

        this.avatarController = new PhotoSelector(this, photoPicker, this.avatarView);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sdv_sli_user_icon:
            {
                // Besides calling selectAvatar, this opens an UploadHeadDialog whose choices send
                // the camera or gallery request through avatarController; every choice, cancel
                // included, dismisses the dialog.
                avatarController.selectAvatar();
                hideSoftKeyboard();
                final UploadHeadDialog dialog = new UploadHeadDialog();
                dialog.setCallback(new UploadHeadDialog.UploadHeadListener() {
                    @Override
                    public void onTakePhoto() {
                        super.onTakePhoto();
                        avatarController.takePhoto();
                        dialog.dismiss();
                    }

                    @Override
                    public void onPickFromGallery() {
                        super.onPickFromGallery();
                        avatarController.pickFromGallery();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        dialog.dismiss();
                    }
                });
                // Handing the fragment manager to the dialog is the last step of this setup, after
                // the callback has been attached.
                dialog.setFragmentManager(getSupportFragmentManager());
                break;
            }
            case R.id.resource_setting_photo: {
                this.avatarController.takePhoto();
                break;
            }
            case R.id.resource_nickname_txt:{
                nicknameEdit.setCursorVisible(true);
                Editable etext = nicknameEdit.getText();
                if (!TextUtils.isEmpty(etext)) {
                    Selection.setSelection(etext, etext.length());
                }
                nicknameEdit.postInvalidate();
                break;
            }
            case R.id.userinfo_finish_btn:{
                if (canSubmit){
                    submitUserInfo();
                }
            }
        }
        // Every click, handled above or not, also goes to the base class's onClick.
        super.onClick(v);
    }


    /**
     * 提交用户信息到服务端
     */
    private void submitUserInfo()
    {
        nicknameEdit.setCursorVisible(false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A picked photo is uploaded at full size as PNG. With no pick and no existing headUrl,
        // the bundled default image loaded at 210 by 210 is uploaded; with no pick and an existing
        // headUrl, nothing is written to the stream.
        if(pickedBitmap != null){
            pickedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        }
        else{
            if (headUrl == null) {
                PhotoPicker.loadResourceBitmap(getResources(), R.mipmap.center_user_photo_pressed, 210, 210)
                        .compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
        }
        //将字节流进行base64编码发送到服务端
        byte[] res = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
        this.headBase64 = new String(res);
        if (currentNickname.equals("")){
            ToastUtils.showToast("请输入昵称");
        }
        else if (gender == 3){
            ToastUtils.showToast("请选择性别");
        }
        else {
            // Submit is locked and the avatar controls are disabled before the request goes out;
            // the reply and error handlers below undo both.
            canSubmit = false;
            showProgress();
            avatarView.setEnabled(false);
            photoButton.setEnabled(false);
            Action1 subscriber = new Action1()
            {
                @Override
                public void call(Object o)
                {
                    final User.UpdateUserInfoRes res = (User.UpdateUserInfoRes) o;
                    handleUpdateResponse(res);
                }

                private void handleUpdateResponse(User.UpdateUserInfoRes res){
                    canSubmit = true;
                    avatarView.setEnabled(true);
                    photoButton.setEnabled(true);
                    // The reply code is matched by its enum name. OK saves the values and closes
                    // the screen; TIMEOUT runs the login-expired handling and opens LoginActivity;
                    // FAIL shows the server message. Any other code only re-enables the controls.
                    switch (res.getCode().toString()){
                        case "OK":{
                            // The server's returned URL replaces headUrl before it is written to
                            // preferences and to AppRuntime, so later screens use the uploaded
                            // avatar.
                            headUrl = res.getHeadUrl();
                            PrefsHelper prefsHelper= new PrefsHelper(UserInfoActivity.this);
                            prefsHelper.putInt("gender", gender);
                            prefsHelper.putString("nickName", currentNickname);
                            prefsHelper.putString("userName", userName);
                            prefsHelper.putString("headUrl", headUrl);
                            AppRuntime.saveUserInfo(currentNickname, userName ,headUrl , gender);
                            hideProgress();
                            finish();
                            break;
                        }
                        case "TIMEOUT":{
                            // 走登出流程
                            SystemUtils.onLoginExpired();
                            UserInfoActivity.this.startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
                            break;
                        }
                        case "FAIL":{
                            ToastUtils.showToast(res.getMsg());
                            hideProgress();
                            break;
                        }
                    }
            }};
            Action1 errorAction = new Action1()
            {
                @Override
                public void call(Object o)
                {
                    handleUpdateError((Throwable) o);
                }

                private void handleUpdateError(Throwable t){
                    canSubmit = true;
                    hideProgress();
                    avatarView.setEnabled(true);
                    photoButton.setEnabled(true);
                    Logger.logError("error = " + t.toString());
                    // Picks the toast by the device's network state: an unavailable network gets
                    // the check-your-settings message, otherwise a timeout message.
                    if(!AppRuntime.getDeviceInfo().available){
                        ToastUtils.showToast("网络没准备好，请检查网络设置");
                    }
                    else{
                        ToastUtils.showToast("网络连接超时，请稍候再试");
                    }
                }
            };
            User.UpdateUserInfoReq req = User.UpdateUserInfoReq.newBuilder()
                    .setNickname(currentNickname)
                    .setGender(gender == User.Gender.MALE.getNumber()? User.Gender.MALE : User.Gender.FEMALE)
                    .setHeadBase64(headBase64 != null? headBase64 : headUrl)
                    .build();
            // Sends the request keyed by this task id and the update API code; the reply is cast
            // to UpdateUserInfoRes in subscriber, and failures go to errorAction.
            AppRuntime.getInstance().subscribe(
                getTaskId(), ApiCode.UPDATE_USER_INFO.getApiCode(), req,
                User.UpdateUserInfoRes.class, subscriber, errorAction);
        }
    }

    public void hideInputKeyView(View view)
    {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard without special conditions, using the window of the given
        // view.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            // Gallery and camera are opened with the avatar view's width for both target
            // dimensions, which asks for a square image. If grantResults is empty, indexing it
            // throws, and the catch below only logs the error.
            if(requestCode == galleryRequestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                photoPicker.openGallery(true, avatarView.getWidth(), avatarView.getWidth());
            }
            if (requestCode == cameraRequestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                photoPicker.openCamera(true, avatarView.getWidth(), avatarView.getWidth());
            }
            if (requestCode == storageRequestCode && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                try {
                    // A granted storage permission creates head.jpg under the app cache directory
                    // and keeps its URI in photoUri; a failure there is only printed.
                    this.photoUri = FileUtil.createFileUri(AppSettings.cacheDir, "/head.jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            Logger.logError("下标越界");
        }
    }

    //返回选取的头像
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the camera or gallery go to photoPicker first, which handles the picked
        // image.
        photoPicker.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    //文本输入
    TextWatcher nicknameWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // currentNickname is read from the field and not from s, so it always holds the full
            // current text.
            lastInput = s;
            currentNickname = nicknameEdit.getText().toString();
            nicknameEdit.setCursorVisible(true);

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The cursor is forced visible around each edit because the gender listener and
            // submitUserInfo hide it.
            nicknameEdit.setCursorVisible(true);
            nicknameEdit.postInvalidate();
        }
        @Override
        public void afterTextChanged(Editable s) {
            nicknameEdit.setCursorVisible(true);
            nicknameEdit.postInvalidate();
        }
    };

    //单选男女
    RadioGroup.OnCheckedChangeListener genderListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any other checkedId, such as the -1 a RadioGroup reports when cleared, leaves gender
            // and the colours unchanged. The unselected option gets #666666 here, while a gender
            // loaded in initLayoutFactory greys it with #cccccc.
            if(checkedId == maleButton.getId()){
                gender = User.Gender.MALE.getNumber();
                maleButton.setTextColor(Color.parseColor("#333333"));
                femaleButton.setTextColor(Color.parseColor("#666666"));
            }else if(checkedId == femaleButton.getId()){
                gender = User.Gender.FEMALE.getNumber();
                femaleButton.setTextColor(Color.parseColor("#333333"));
                maleButton.setTextColor(Color.parseColor("#666666"));
            }
            nicknameEdit.setCursorVisible(false);
        }
    };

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
        finish();
    }
}
