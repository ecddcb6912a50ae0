package com.evredex.swappmarket.ui.widgets.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

/**
 * Video player view over a VideoView: cover image, start/pause button, title bar and a bottom bar
 * with position, seek bar and duration. The controls hide a few seconds into playback; a tap on
 * the picture shows or hides them. User actions are reported to a VideoPlayerLogListener.
 */
public class SWVideoPlayer extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETE = 4;
    private static final int STATE_ERROR = 5;

    private static final long HIDE_DELAY_MS = 3000L;
    private static final long PROGRESS_INTERVAL_MS = 500L;
    private static final int SEEK_MAX = 1000;

    /** Starts, pauses and resumes playback. */
    public final ImageView startButton;

    private final VideoView videoView;
    private final SimpleDraweeView thumbView;
    private final ProgressBar loadingView;
    private final LinearLayout topBar;
    private final TextView titleView;
    private final LinearLayout bottomBar;
    private final TextView positionView;
    private final SeekBar seekBar;
    private final TextView durationView;

    private String videoUrl;
    private String title;
    private VideoPlayerLogListener logListener;
    private int state = STATE_IDLE;
    private boolean released;
    private boolean fullscreen;
    private boolean seeking;

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_PLAYING) {
                setControlsVisible(false);
            }
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (state == STATE_PLAYING) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SWVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int padding = dp(12);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        thumbView = new SimpleDraweeView(context);
        thumbView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(dp(40), dp(40), Gravity.CENTER));

        startButton = new ImageView(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0x66000000);
        startButton.setBackgroundDrawable(circle);
        startButton.setScaleType(ImageView.ScaleType.CENTER);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        topBar = new LinearLayout(context);
        topBar.setBackgroundColor(0x66000000);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(padding, padding / 2, padding, padding / 2);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setBackgroundColor(0x66000000);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setPadding(padding, padding / 2, padding, padding / 2);
        positionView = createTimeView(context);
        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_MAX);
        durationView = createTimeView(context);
        bottomBar.addView(positionView);
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottomBar.addView(durationView);
        bottomBar.setVisibility(GONE);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        initListeners();
    }

    private TextView createTimeView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setText(formatTime(0));
        return view;
    }

    private void initListeners() {
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartButtonClick();
            }
        });
        thumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_IDLE || state == STATE_ERROR) {
                    startPlayback();
                    log(Event.START_THUMB);
                }
            }
        });
        // a tap on the picture itself
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_PLAYING || state == STATE_PAUSED) {
                    boolean show = startButton.getVisibility() != VISIBLE;
                    setControlsVisible(show);
                    if (show) {
                        scheduleHide();
                    }
                    log(fullscreen ? Event.CLICK_BLANK_FULLSCREEN : Event.CLICK_BLANK);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    positionView.setText(formatTime((long) videoView.getDuration() * progress / SEEK_MAX));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
                removeCallbacks(hideControls);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                int duration = videoView.getDuration();
                if (duration > 0 && (state == STATE_PLAYING || state == STATE_PAUSED)) {
                    videoView.seekTo((int) ((long) duration * bar.getProgress() / SEEK_MAX));
                    log(fullscreen ? Event.CLICK_SEEKBAR_FULLSCREEN : Event.CLICK_SEEKBAR);
                }
                scheduleHide();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (state != STATE_PREPARING) {
                    return;
                }
                setState(STATE_PLAYING);
                durationView.setText(formatTime(videoView.getDuration()));
                scheduleHide();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // VideoView also calls this after its error dialog is closed
                if (state == STATE_ERROR) {
                    return;
                }
                setState(STATE_COMPLETE);
                seekBar.setProgress(SEEK_MAX);
                log(fullscreen ? Event.AUTO_COMPLETE_FULLSCREEN : Event.AUTO_COMPLETE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                // false lets VideoView show its own "cannot play" message
                return false;
            }
        });
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        loadingView.setVisibility(VISIBLE);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                            || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        loadingView.setVisibility(GONE);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * @param url      address of the video
     * @param title    text of the title bar
     * @param thumbUrl cover image shown before playback; may be null
     */
    public void setVideoData(String url, String title, String thumbUrl) {
        this.videoUrl = url;
        this.title = title;
        titleView.setText(title);
        if (!TextUtils.isEmpty(thumbUrl)) {
            thumbView.setImageURI(Uri.parse(thumbUrl));
        }
    }

    public void setSWMediaPlayerLog(VideoPlayerLogListener listener) {
        this.logListener = listener;
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            videoView.pause();
            setState(STATE_PAUSED);
        }
    }

    /** Stops playback and frees the media player; the start button plays again from the start. */
    public void release() {
        removeCallbacks(hideControls);
        removeCallbacks(progressUpdater);
        videoView.stopPlayback();
        released = true;
        setState(STATE_IDLE);
    }

    public boolean isReleased() {
        return released;
    }

    private void onStartButtonClick() {
        switch (state) {
            case STATE_IDLE:
            case STATE_ERROR:
            case STATE_COMPLETE:
                startPlayback();
                log(Event.START_ICON);
                break;
            case STATE_PLAYING:
                videoView.pause();
                setState(STATE_PAUSED);
                log(fullscreen ? Event.STOP_FULLSCREEN : Event.STOP);
                break;
            case STATE_PAUSED:
                videoView.start();
                setState(STATE_PLAYING);
                scheduleHide();
                log(fullscreen ? Event.RESUME_FULLSCREEN : Event.RESUME);
                break;
            default:
                break;
        }
    }

    private void startPlayback() {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        released = false;
        if (state == STATE_COMPLETE) {
            videoView.seekTo(0);
            videoView.start();
            setState(STATE_PLAYING);
            scheduleHide();
            return;
        }
        setState(STATE_PREPARING);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    private void setState(int newState) {
        state = newState;
        boolean playing = newState == STATE_PLAYING;
        setKeepScreenOn(playing || newState == STATE_PREPARING);
        startButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        loadingView.setVisibility(newState == STATE_PREPARING ? VISIBLE : GONE);
        thumbView.setVisibility(newState == STATE_IDLE || newState == STATE_PREPARING ? VISIBLE : GONE);
        bottomBar.setVisibility(newState == STATE_IDLE || newState == STATE_PREPARING || newState == STATE_ERROR
                ? GONE : VISIBLE);
        startButton.setVisibility(newState == STATE_PREPARING ? GONE : VISIBLE);
        topBar.setVisibility(VISIBLE);
        removeCallbacks(progressUpdater);
        if (playing) {
            post(progressUpdater);
        } else {
            updateProgress();
        }
        if (newState == STATE_IDLE) {
            seekBar.setProgress(0);
            positionView.setText(formatTime(0));
        }
    }

    private void setControlsVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        startButton.setVisibility(visibility);
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
    }

    private void scheduleHide() {
        removeCallbacks(hideControls);
        postDelayed(hideControls, HIDE_DELAY_MS);
    }

    private void updateProgress() {
        if (seeking || (state != STATE_PLAYING && state != STATE_PAUSED)) {
            return;
        }
        int duration = videoView.getDuration();
        int position = videoView.getCurrentPosition();
        if (duration > 0) {
            seekBar.setProgress((int) ((long) position * SEEK_MAX / duration));
            durationView.setText(formatTime(duration));
        }
        positionView.setText(formatTime(position));
        seekBar.setSecondaryProgress(videoView.getBufferPercentage() * SEEK_MAX / 100);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean fills = w >= metrics.widthPixels && h >= metrics.heightPixels;
        if (fills != fullscreen) {
            fullscreen = fills;
            log(fills ? Event.ENTER_FULLSCREEN : Event.QUIT_FULLSCREEN);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideControls);
        removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }

    private enum Event {
        START_ICON, START_THUMB, STOP, STOP_FULLSCREEN, RESUME, RESUME_FULLSCREEN, CLICK_BLANK,
        CLICK_BLANK_FULLSCREEN, CLICK_SEEKBAR, CLICK_SEEKBAR_FULLSCREEN, AUTO_COMPLETE,
        AUTO_COMPLETE_FULLSCREEN, ENTER_FULLSCREEN, QUIT_FULLSCREEN
    }

    private void log(Event event) {
        VideoPlayerLogListener l = logListener;
        if (l == null) {
            return;
        }
        switch (event) {
            case START_ICON: l.onStartIcon(title, videoUrl); break;
            case START_THUMB: l.onStartThumb(title, videoUrl); break;
            case STOP: l.onStop(title, videoUrl); break;
            case STOP_FULLSCREEN: l.onStopFullscreen(title, videoUrl); break;
            case RESUME: l.onResume(title, videoUrl); break;
            case RESUME_FULLSCREEN: l.onResumeFullscreen(title, videoUrl); break;
            case CLICK_BLANK: l.onClickBlank(title, videoUrl); break;
            case CLICK_BLANK_FULLSCREEN: l.onClickBlankFullscreen(title, videoUrl); break;
            case CLICK_SEEKBAR: l.onClickSeekbar(title, videoUrl); break;
            case CLICK_SEEKBAR_FULLSCREEN: l.onClickSeekbarFullscreen(title, videoUrl); break;
            case AUTO_COMPLETE: l.onAutoComplete(title, videoUrl); break;
            case AUTO_COMPLETE_FULLSCREEN: l.onAutoCompleteFullscreen(title, videoUrl); break;
            case ENTER_FULLSCREEN: l.onEnterFullscreen(title, videoUrl); break;
            case QUIT_FULLSCREEN: l.onQuitFullscreen(title, videoUrl); break;
            default: break;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static String formatTime(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
