package com.evredex.swappmarket.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.model.appinfo.SettingItem;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line ticker of recent flow exchanges: shows one record at a time and slides the next one
 * up from below every few seconds.
 * <p>
 * Each SettingItem carries an exchange record as FlowCheckPanel builds it: name = icon url,
 * key = user name, type = flow in tenths of a megabyte, value = phone number.
 */
public class ScrollBanner extends FrameLayout {

    private static final long INTERVAL_MS = 3000L;
    private static final long ANIM_MS = 500L;

    private final List<SettingItem> items = new ArrayList<>();
    private final Row[] rows = new Row[2];
    /** Index into rows of the row on screen. */
    private int shown;
    /** Index into items of the record on screen. */
    private int position;
    private boolean scrolling;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!scrolling || items.size() < 2) {
                return;
            }
            showNext();
            postDelayed(this, INTERVAL_MS);
        }
    };

    public ScrollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows[0] = new Row(context);
        rows[1] = new Row(context);
        addView(rows[0].layout);
        addView(rows[1].layout);
        // nothing to show until setList
        rows[0].layout.setVisibility(INVISIBLE);
        rows[1].layout.setVisibility(INVISIBLE);
    }

    public void setList(List<SettingItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        position = 0;
        resetRows();
        if (items.isEmpty()) {
            rows[shown].layout.setVisibility(INVISIBLE);
        } else {
            rows[shown].bind(items.get(0));
            rows[shown].layout.setVisibility(VISIBLE);
        }
    }

    public void startScroll() {
        if (scrolling) {
            return;
        }
        scrolling = true;
        removeCallbacks(ticker);
        postDelayed(ticker, INTERVAL_MS);
    }

    public void stopScroll() {
        scrolling = false;
        removeCallbacks(ticker);
        resetRows();
        if (items.isEmpty()) {
            rows[shown].layout.setVisibility(INVISIBLE);
        }
    }

    private void showNext() {
        position = (position + 1) % items.size();
        final Row current = rows[shown];
        Row next = rows[1 - shown];
        next.bind(items.get(position));
        float distance = getHeight();
        next.layout.setTranslationY(distance);
        next.layout.setVisibility(VISIBLE);
        next.layout.animate().translationY(0).setDuration(ANIM_MS).setListener(null).start();
        current.layout.animate().translationY(-distance).setDuration(ANIM_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        current.layout.setVisibility(INVISIBLE);
                        current.layout.setTranslationY(0);
                    }
                }).start();
        shown = 1 - shown;
    }

    /** Cancels running slides and leaves only the current row in place. */
    private void resetRows() {
        for (int i = 0; i < rows.length; i++) {
            View v = rows[i].layout;
            v.animate().cancel();
            v.setTranslationY(0);
            v.setVisibility(i == shown ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            removeCallbacks(ticker);
            postDelayed(ticker, INTERVAL_MS);
        }
    }

    /** Icon and text of one record. */
    private static class Row {
        final LinearLayout layout;
        final SimpleDraweeView icon;
        final TextView text;

        Row(Context context) {
            int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    context.getResources().getDisplayMetrics());
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            icon = new SimpleDraweeView(context);
            icon.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.rightMargin = iconSize / 2;
            layout.addView(icon, iconParams);
            text = new TextView(context);
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            text.setTextColor(0xFF666666);
            layout.addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }

        void bind(SettingItem item) {
            String iconUrl = item.getName();
            if (TextUtils.isEmpty(iconUrl)) {
                icon.setVisibility(GONE);
            } else {
                icon.setVisibility(VISIBLE);
                icon.setImageURI(Uri.parse(iconUrl));
            }
            String who = !TextUtils.isEmpty(item.getValue()) ? item.getValue() : item.getKey();
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(who)) {
                sb.append(who).append("  ");
            }
            sb.append(text.getResources().getString(R.string.lay_flow_exchange))
                    .append(' ').append(item.getType() / 10.0).append('M');
            text.setText(sb.toString());
        }
    }
}
