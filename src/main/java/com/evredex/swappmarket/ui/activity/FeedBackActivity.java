/*
 * Collects feedback text, an optional contact string and attached photos, then sends them to the
 * server as one protobuf request. A chosen photo is handled on a worker thread, which decodes it,
 * rotates it, and produces both a thumbnail and a compressed JPEG. Both results are posted to the
 * main-thread handler, which appends them to the bitmaps and imageBytes lists that the grid
 * adapter and the request read. The submit button is enabled only while the trimmed text is
 * non-empty. Removing a photo whose bytes are not ready yet cancels the worker, and so does
 * destroying the activity.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.protobuf.ByteString;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.FeedbackAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.dialog.UploadHeadDialog;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.FileUtil;
import com.evredex.swappmarket.utils.ImageCompress;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PhotoPicker;
import com.evredex.swappmarket.utils.PhotoSelector;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 手机助手反馈界面
 */
public class FeedBackActivity extends TitleBackActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Marked selected while the content field has focus, so its drawable state follows that focus.
     */
    private LinearLayout thinkLayout;
    /**
     * Adapter position of the last tapped grid cell, set by the item touch listener; the
     * close-photo branch removes the entry at this index from both photo lists.
     */
    int selectedIndex;
    private Button submitButton;
    private RecyclerView recyclerView;
    private FeedbackAdapter photoAdapter;
    /**
     * Thumbnails shown in the grid, in attach order; items are added only on the main thread,
     * through handler message 2.
     */
    private List<Object> bitmaps = new ArrayList<>();
    /**
     * Compressed JPEG bytes for each photo, sent as the request's images; items are added through
     * message 1, and only while collecting is true.
     */
    private List<ByteString> imageBytes = new ArrayList<>();
    private List<Object> pendingItems = new ArrayList<>();
    /**
     * 相机请求
     */
    private final int cameraRequestCode = 13;
    /**
     * 相册请求
     */
    private final int albumRequestCode = 14;
    /**
     * onRequestPermissionsResult compares against the literals 13, 14 and 15 rather than these
     * fields.
     */
    private final int avatarRequestCode = 15;
    /**
     * 选择图片宽度
     */
    private int maxWidth = 210;
    /**
     * 选择图片高度
     */
    private int maxHeight = 210;
    private EditText contentEdit;
    private EditText contactEdit;
    /**
     * 照片的Uri
     */
    private Uri photoUri;
    private PhotoPicker photoPicker;
    private PhotoSelector imageChooser;
    /**
     * Loop flag for the worker thread. It is cleared when the worker finishes one photo, when the
     * file is not found, when message 0 arrives, or when the activity is destroyed.
     */
    private boolean uploading = true;
    /**
     * When false, message 1 results are dropped, so bytes from a cancelled worker never reach
     * imageBytes; it is set back to true for each new photo.
     */
    private boolean collecting = true;
    Thread uploadThread;
    Thread compressThread;
    /**
     * Created on the main thread with no explicit looper, so every list change below runs on the
     * main thread. Message 2 adds a thumbnail, 0 redraws the grid, and 1 adds compressed bytes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Ends further passes of the worker loop once the thumbnail is on screen.
                    if (uploadThread != null) {
                        uploading = false;
                    }
                    photoAdapter.setBitmaps(bitmaps);
                    break;
                case 2:
                    bitmaps.add((Bitmap) msg.obj);
                    break;
                case 1:
                    if (collecting) {
                        imageBytes.add((ByteString) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Opens the soft keyboard as soon as the screen is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initLayoutFactory();
        initRecyclerView();
    }

    private void initLayoutFactory() {
        setTitleResource(R.string.feedback_head_text);
        showShadow();
        thinkLayout = (LinearLayout) findViewById(R.id.llayout_feedback_think);
        contentEdit = (EditText) findViewById(R.id.edit_feedback_content);
        // Uses onTouch below so that scrolling inside this field is not taken over by the parent.
        contentEdit.setOnTouchListener(this);
        contactEdit = (EditText) findViewById(R.id.edit_contact);
        submitButton = (Button) findViewById(R.id.btn_submit);

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    thinkLayout.setSelected(true);
                } else {
                    thinkLayout.setSelected(false);
                }
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                // The check uses trimmed text, so a field holding only spaces keeps the button
                // disabled.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        submitButton.setOnClickListener(this);
        // Starts disabled because the content field begins empty; the text watcher enables it.
        submitButton.setEnabled(false);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.feedback_recyclerview);
        // Five thumbnails per row.
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(manager);
        photoAdapter = new FeedbackAdapter(this);
        photoAdapter.setListener(new FeedbackAdapter.PhotoClickListener() {
            @Override
            public void onPhotoClick(View view) {
                switch (view.getId()) {
                    // The add-photo cell hides the keyboard and opens a dialog. Its camera and
                    // album choices start the matching PhotoSelector flow, and the image comes
                    // back through PhotoPickerListener.
                    case R.id.feedback_to_photo:
                        imageChooser.selectAvatar();
                        hideSoftKeyboard();
                        final UploadHeadDialog dialog = new UploadHeadDialog();
                        dialog.setCallback(new UploadHeadDialog.UploadHeadListener() {
                            @Override
                            public void onCameraSelected() {
                                super.onCameraSelected();
                                imageChooser.takePhoto();
                                dialog.dismiss();
                            }

                            @Override
                            public void onAlbumSelected() {
                                super.onAlbumSelected();
                                imageChooser.pickFromGallery();
                                dialog.dismiss();
                            }

                            @Override
                            public void onCloseSelected() {
                                super.onCloseSelected();
                                dialog.dismiss();
                            }
                        });
                        dialog.setFragmentManager(getSupportFragmentManager());
                        break;
                    // Removes the photo at selectedIndex from both lists. If imageBytes has no
                    // entry there yet, for example one photo whose thumbnail is shown but whose
                    // bytes are still being compressed, remove(0) throws. The worker is then
                    // stopped, its queued bytes message is discarded, and collecting is cleared so
                    // a late result is ignored.
                    case R.id.im_close_photo:
                        if (bitmaps.size() != 0) {
                            bitmaps.remove(selectedIndex);
                        }
                        photoAdapter.setBitmaps(bitmaps);
                        try {
                            imageBytes.remove(selectedIndex);
                        } catch (IndexOutOfBoundsException e) {
                            if (uploadThread != null) {
                                uploading = false;
                                uploadThread.interrupt();
                                uploadThread = null;
                                handler.removeMessages(1);
                                collecting = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(photoAdapter);
        recyclerView.addOnItemTouchListener(new ItemClickListener(recyclerView) {
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // Keeps selectedIndex in step with the cell under the last single tap.
                selectedIndex = vh.getAdapterPosition();
            }
        });
        photoAdapter.setBitmaps(bitmaps);
        recyclerView.setFocusable(false);
        // The picker reports results to PhotoPickerListener, and the selector is built on that
        // picker, so its camera and gallery calls end there.
        photoPicker = new PhotoPicker(this, new PhotoPickerListener());
        imageChooser = new PhotoSelector(false, this, photoPicker);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitFeedback();
                break;
            default:
                break;
        }

        super.onClick(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // A grant result of 0 is PERMISSION_GRANTED. If the grantResults array is empty,
            // indexing it throws, and the outer catch logs the error.
            if (requestCode == 14 && grantResults[0] == 0) {
                photoPicker.openGallery(false, maxWidth, maxHeight);
            }

            if (requestCode == 13 && grantResults[0] == 0) {
                photoPicker.openCamera(false, maxWidth, maxHeight);
            }

            if (requestCode == 15 && grantResults[0] == 0) {
                try {
                    // Builds a Uri for head.jpg under the cache directory; if that fails, the
                    // stack trace is printed and photoUri is left unchanged.
                    photoUri = FileUtil.createFileUri(AppSettings.cacheDir, "/head.jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Logger.logError("下标越界");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the picker before the base class sees it.
        photoPicker.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 手机助手反馈
     */
    private void submitFeedback() {

        String content = contentEdit.getText().toString();
        String contact = contactEdit.getText().toString();

        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("反馈内容不能为空");
            return;
        }

        // Content must have at least five characters: "abcd" has length 4 and is rejected. The
        // length is untrimmed, so spaces count.
        if (content.length() < 5) {
            ToastUtils.showToast("反馈内容至少5个字");
            return;
        }

        // Images are whatever bytes imageBytes holds at this moment, so a photo that is still
        // being compressed is not sent. The version name is a fixed literal.
        Common.FeedbackReq req = Common.FeedbackReq.newBuilder().setContent(content).setConcact(contact).setDeviceId(DeviceInfo.getAndroidId(this))
                .addAllImages(imageBytes).setVersionCode(SystemUtils.getVersionCode(this)).setVersionName("1.3.3").build();
        showProgress();
        // The first action receives the FeedbackRes and the second the Throwable; both hide the
        // progress shown just above.
        AppRuntime.getInstance().subscribe(90, getTaskId(), ApiCode.FEEDBACK.getApiCode(), req, Common.FeedbackRes.class, new Action1() {

            @Override
            public void call(Object o) {
                Common.FeedbackRes res = (Common.FeedbackRes) o;
                onFeedbackResult(res);
            }

            public void onFeedbackResult(Common.FeedbackRes res) {
                hideProgress();
                Logger.logError("手机助手反馈数据返回：" + res.toString());
                if (res != null) {
                    // Only an OK code closes the screen. Any other code shows the server's message
                    // and keeps the form, so it can be sent again.
                    if (res.getCode() == Common.FeedbackRes.Code.OK) {
                        ToastUtils.showToast("感谢您的反馈");
                        hideSoftKeyboard();
                        finish();
                    } else {
                        ToastUtils.showToast(res.getMsg());
                    }
                }
            }

        }, new Action1() {

            @Override
            public void call(Object o) {
                Throwable t = (Throwable) o;
                onFeedbackError(t);
            }

            public void onFeedbackError(Throwable t) {
                hideProgress();
                Logger.logError("手机助手反馈数据返回：" + t.toString());
                // Chooses the toast by connectivity: the no-network message, or otherwise the
                // server-timeout message.
                if (!AppRuntime.getDeviceInfo().available) {
                    ToastUtils.showToast(getResources().getString(R.string.toast_no_net));
                } else {
                    ToastUtils.showToast(getResources().getString(R.string.toast_server_tomeout));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
        super.onBackPressed();
    }

    @Override
    public void goBack() {
        hideSoftKeyboard();
        super.goBack();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.edit_feedback_content:
                // Stops the scrolling parent from intercepting drags inside the content field
                // until the finger lifts. Returning false lets the EditText still handle the touch
                // itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 裁剪返回回调
     */
    private class PhotoPickerListener implements PhotoPicker.PhotoPickCallback {
        @Override
        public void onSourceImage(Uri path) {

        }

        @Override
        public void onImageReady(final Uri uri) {
            // Resets both flags for this photo, so an earlier cancel does not block it.
            uploading = true;
            collecting = true;
            // Reads the full image, applies its EXIF rotation, and posts a 210-pixel thumbnail
            // before the slower compression, so the grid updates first. The uploadThread field is
            // replaced, so only the newest worker can be cancelled from here.
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (uploading) {
                        try {
                            String path = photoPicker.getPathFromUri(FeedBackActivity.this, uri);
                            int digree = photoPicker.readExifRotation(path);
                            InputStream in = getContentResolver().openInputStream(uri);
                            Bitmap photoBitmap;
                            try {
                                photoBitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                            //处理照片的旋转问题
                            photoBitmap = photoPicker.rotateBitmap(digree, photoBitmap);
                            Bitmap bitmap = photoPicker.scaleBitmap(photoBitmap, 210);
                            bitmap = PhotoPicker.createThumbnail(bitmap);
                            // Message 2 is queued before message 0, so the grid redraw already
                            // includes the new thumbnail.
                            handler.sendMessage(handler.obtainMessage(2, bitmap));
                            handler.sendEmptyMessage(0);
                            ImageCompress imageCompress = new ImageCompress();
                            // Compresses from the rotated full image, not the thumbnail. If
                            // compressAndDownscale returns null, an empty ByteString is still
                            // posted.
                            Bitmap vBitmap = imageCompress.compressAndDownscale(photoBitmap);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            if (vBitmap != null) {
                                vBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            }
                            ByteString bs = ByteString.copyFrom(bos.toByteArray());
                            Message message = new Message();
                            message.what = 1;
                            message.obj = bs;
                            handler.sendMessage(message);
                            // Ends the loop after one successful pass.
                            uploading = false;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // The Uri could not be opened, so the loop ends without posting a
                            // thumbnail or bytes.
                            uploading = false;
                        }
                    }
                }
            });
            uploadThread.start();
        }

        @Override

        public void onBitmapReady(String path, Bitmap bitmap) {

        }
    }

    /**
     * Turns touches on the RecyclerView into item tap and long-press callbacks through a gesture
     * detector, and never consumes the events.
     */
    public abstract class ItemClickListener implements RecyclerView.OnItemTouchListener {
        private RecyclerView recyclerView;
        private GestureDetectorCompat gestureDetector;

        public ItemClickListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            gestureDetector = new GestureDetectorCompat(this.recyclerView.getContext(),
                    new TapGestureListener());
        }

        public abstract void onItemClick(RecyclerView.ViewHolder vh);

        public void onItemLongClick(RecyclerView.ViewHolder vh) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
            // Returning false keeps events flowing to the children, so their own click listeners
            // still fire.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
        }

        private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Maps the tap point to the child view under it; a tap in a gap between cells
                // finds none and reports nothing.
                View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (childView != null) {
                    onItemClick(recyclerView.getChildViewHolder(childView));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (childView != null) {
                    onItemLongClick(recyclerView.getChildViewHolder(childView));
                }
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any queued grid redraw while the screen is stopped.
        handler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the loop flag as well as interrupting, because the worker's loop checks only the
        // flag.
        if (uploadThread != null) {
            uploading = false;
            uploadThread.interrupt();
            uploadThread = null;
        }
    }
}
