/*
 * Fetches search hot words with SEARCH_MAIN_TIPS and cycles them through a TextView, one word
 * every five seconds, on a main-thread handler. The word list and position are static, so all
 * instances and getCurrentHotWord share them, while each instance keeps its own handler and
 * TextView. The handler exists only after a non-empty reply to start, so pause, resume and stop do
 * nothing before that.
 */
package com.evredex.swappmarket.ui.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 搜索热词展示
 */
public class HotWordTicker {

    private Handler handler;
    private TextView textView;
    private static ArrayList<String> hotWords = new ArrayList<>();
    private static int currentIndex = 0;
    private final int rotateIntervalMs = 5000;

    /**
     * Shows the word at currentIndex, then advances and wraps; with 3 words it shows 0, 1, 2, 0,
     * and so on. It is only posted once the list holds at least one word.
     */
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            textView.setText(hotWords.get(currentIndex++));
            if (currentIndex == hotWords.size()) {
                currentIndex = 0;
            }
            handler.postDelayed(this, rotateIntervalMs);
        }
    };

    public void start(TextView textView, Activity activity)
    {
        if (activity == null) {
            return;
        }
        this.textView = textView;
        // Stops the old rotation before the new request so two loops do not run at once.
        if (handler != null) {
            handler.removeCallbacks(rotateTask);
        }

        AppRuntime.getInstance().subscribe(activity.getTaskId(),ApiCode.SEARCH_MAIN_TIPS.getApiCode(),
                AppInfo2.AppSearchDefaultWordRes.class
                , new Action1<AppInfo2.AppSearchDefaultWordRes>() {
                    @Override
                    public void call(AppInfo2.AppSearchDefaultWordRes appSearchDefaultWordRes) {
                        if (appSearchDefaultWordRes != null && appSearchDefaultWordRes.getDefaultKeywordCount() > 0) {
                            hotWords.clear();
                            currentIndex = 0;
                            hotWords.addAll(appSearchDefaultWordRes.getDefaultKeywordList());
                            // A new handler is made for each non-empty reply.
                            handler = new Handler(Looper.getMainLooper());
                            handler.post(rotateTask);
                        }
                    }
                }, null);
    }
    public void stop()
    {
        if (handler != null) {
            handler.removeCallbacks(rotateTask);
            // Clearing the handler makes resume a no-op until start gets a new reply.
            handler = null;
        }
    }

    public void resume()
    {
        // Posts at once, so the next word appears immediately rather than after five seconds.
        if(handler!=null)handler.post(rotateTask);
    }
    public void pause()
    {
        if (handler != null) {
            handler.removeCallbacks(rotateTask);
        }
    }
    public void openCurrentHotWord()
    {
        if (textView != null) {
            SearchController.startSearch(textView.getContext(), textView.getText().toString());
        }
    }
    /**
     * Returns the word on show (the rotation has already moved currentIndex past it), falls back
     * to the first word when the index is out of range, and returns null when the list is empty.
     */
    public static String getCurrentHotWord()
    {
        String hotWord = null;
        // With 3 words and currentIndex wrapped to 0, the shown word is the one at index 2.
        int shownIndex = currentIndex == 0 ? hotWords.size() - 1 : currentIndex - 1;
        if(shownIndex >= 0 && shownIndex < hotWords.size()){
            hotWord = hotWords.get(shownIndex);
        }else if (hotWords.size() > 0)
            hotWord = hotWords.get(0);

        return hotWord;
    }

}
