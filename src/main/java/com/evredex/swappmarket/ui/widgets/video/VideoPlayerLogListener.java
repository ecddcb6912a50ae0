package com.evredex.swappmarket.ui.widgets.video;

/**
 * User actions and playback events of SWVideoPlayer, for logging. Each event comes in a normal
 * and a fullscreen variant, chosen by whether the player fills the screen at that moment.
 */
public interface VideoPlayerLogListener {

    /** Playback started from the start button. */
    void onStartIcon(String title, String videoUrl);

    /** Playback started by a tap on the cover image. */
    void onStartThumb(String title, String videoUrl);

    /** Paused from the start button. */
    void onStop(String title, String videoUrl);

    void onStopFullscreen(String title, String videoUrl);

    /** Resumed from the start button. */
    void onResume(String title, String videoUrl);

    void onResumeFullscreen(String title, String videoUrl);

    /** Tap on the picture (shows or hides the controls). */
    void onClickBlank(String title, String videoUrl);

    void onClickBlankFullscreen(String title, String videoUrl);

    /** Seek by the progress bar. */
    void onClickSeekbar(String title, String videoUrl);

    void onClickSeekbarFullscreen(String title, String videoUrl);

    /** Playback reached the end. */
    void onAutoComplete(String title, String videoUrl);

    void onAutoCompleteFullscreen(String title, String videoUrl);

    /** The player came to fill the screen. */
    void onEnterFullscreen(String title, String videoUrl);

    /** The player stopped filling the screen. */
    void onQuitFullscreen(String title, String videoUrl);
}
