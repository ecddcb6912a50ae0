/*
 * Plays one video full screen in landscape. start packs the fields of the TitleInfo stored as the
 * clicked view's tag into extras, and initLayoutFactory reads them back, hands them to
 * SWVideoPlayer and attaches a listener that logs each player event under one tag. When autoplay
 * is requested, a posted runnable taps the player's start button after onCreate returns. The
 * player is paused in onPause, released on back and, if still live, in onDestroy, where the
 * pending autoplay is also removed.
 */
package com.evredex.swappmarket.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.model.appinfo.TitleInfo;
import com.evredex.swappmarket.ui.widgets.video.SWVideoPlayer;
import com.evredex.swappmarket.ui.widgets.video.VideoPlayerLogListener;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ToastUtils;

/**
 * 全屏模式的视频播放页面
 */
public class DetailVideoActivity extends BaseActivity {

    /**
     * One tag groups every player-event log line so they can be filtered together.
     */
    private static final String LOG_TAG = "Buried_Point";

    String videoUrl;
    String appName;
    String videoImage;

    SWVideoPlayer videoPlayer;
    /**
     * Runs autoPlayRunnable on the main thread; onDestroy cancels it and nulls this field.
     */
    Handler mHideHandler = new Handler();
    /**
     * Starts playback by simulating a tap on the player's start button, so the player goes through
     * the same path as a user start.
     */
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            videoPlayer.startButton.performClick();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video);
        // Fullscreen flags are applied after the layout is set and before the player view is
        // looked up.
        setFullScreen();
        initLayoutFactory();
    }

    public static void start(Activity context, boolean autoPlay, View view) {
        Intent intent = new Intent(context, DetailVideoActivity.class);
        intent.putExtra("isAutoPlay", autoPlay);
        // The view must carry a TitleInfo tag: its subtitle becomes videoImage, title becomes
        // videoUrl and url becomes appName. With a null tag only isAutoPlay is sent, and the new
        // screen closes because videoUrl is null.
        TitleInfo titleInfo = (TitleInfo) view.getTag();
        if (titleInfo != null) {
            intent.putExtra("videoImage", titleInfo.subtitle);
            intent.putExtra("videoUrl", titleInfo.title);
            intent.putExtra("appName", titleInfo.url);
        }
        context.startActivity(intent);
    }

    private void initLayoutFactory() {
        videoImage = getIntent().getStringExtra("videoImage");
        videoUrl = getIntent().getStringExtra("videoUrl");
        appName = getIntent().getStringExtra("appName");

        // Without a URL the screen toasts and finishes and videoPlayer stays null, which is why
        // onDestroy, onBackPressed and onPause check for null.
        if (videoUrl == null) {
            ToastUtils.showToast("视频地址为空");
            finish();
        } else {
            videoPlayer = (SWVideoPlayer) findViewById(R.id.jvp_video);
            videoPlayer.setVideoData(videoUrl, appName, videoImage);
            videoPlayer.setSWMediaPlayerLog(new VideoPlayerLogListener() {
                @Override
                public void onStartIcon(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_START_ICON title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onStartThumb(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_START_THUMB title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onStop(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_STOP title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onStopFullscreen(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_STOP_FULLSCREEN title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onResume(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_RESUME title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onResumeFullscreen(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_RESUME_FULLSCREEN title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onClickBlank(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_CLICK_BLANK title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onClickBlankFullscreen(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_CLICK_BLANK_FULLSCREEN title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onClickSeekbar(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_CLICK_SEEKBAR title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onClickSeekbarFullscreen(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_CLICK_SEEKBAR_FULLSCREEN title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onAutoComplete(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_AUTO_COMPLETE title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onAutoCompleteFullscreen(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_AUTO_COMPLETE_FULLSCREEN title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onEnterFullscreen(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_ENTER_FULLSCREEN title is : " + title + " url is : " + videoUrl);
                }

                @Override
                public void onQuitFullscreen(String title, String videoUrl) {
                    Logger.logDebugWithTag(LOG_TAG, "POINT_QUIT_FULLSCREEN title is : " + title + " url is : " + videoUrl);
                }
            });
            boolean isAutoPlay = getIntent().getBooleanExtra("isAutoPlay", false);
            if (isAutoPlay) {
                // Posting rather than clicking directly defers the tap until after onCreate has
                // finished.
                mHideHandler.post(autoPlayRunnable);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Removing the callback stops a pending autoplay from clicking a player that is being torn
        // down.
        if (mHideHandler != null) {
            mHideHandler.removeCallbacks(autoPlayRunnable);
            mHideHandler = null;
        }
        Logger.logError("onDestroy");
        // isReleased is checked because onBackPressed may already have released the player.
        if (videoPlayer != null && !videoPlayer.isReleased()) {
            videoPlayer.release();
        }
        super.onDestroy();
    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Locks landscape and hides the navigation bar; with the sticky flag the bars come back
        // only briefly after a swipe.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.logError("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed() {
        // Back releases the player and does not call the superclass, so the default back handling
        // is not run here.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        // Pausing here stops playback whenever the screen leaves the foreground.
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        super.onPause();
    }
}
