/*
 * A PopupWindow version of the one-item ignore menu for an update entry. The constructor makes the
 * window full screen and transparent, inflates the layout and loads the labels and vertical
 * offsets. showAt picks the menu type from the entity's auto-update flag, sets the label, shows
 * the window at the origin and moves menuLayout next to the anchor. Any click closes the window. A
 * click on the item also updates the store through UpdateAppSupport, calls the listener and posts
 * a config change event.
 */
package com.evredex.swappmarket.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BasePopupWindow;
import com.evredex.swappmarket.download.UpdateAppSupport;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swmarket.greendao.UpgradeAppEntity;

@Deprecated
public class IgnorePopupWindow extends BasePopupWindow implements View.OnClickListener {
    View menuLayout;
    TextView contextItem;

    UpgradeAppEntity item;
    String[] menuTexts;
    IgnorePopupType type;
    IgnorePopupListener listener;
    UpdateAppSupport ignoreManager;
    int halfScreenSize;
    int belowOffset;
    int aboveOffset;
    int widthDp;

    public IgnorePopupWindow(@NonNull Context context, IgnorePopupListener listener) {
        super(context);
        this.listener = listener;
        ignoreManager = AppRuntime.getUpdateStore();

        View view = View.inflate(context, R.layout.popup_menu_item, null);
        menuLayout = view.findViewById(R.id.menu_layout);
        // The full-screen root also takes clicks, so tapping empty space reaches onClick. That tap
        // dismisses the window and posts a config change.
        view.setOnClickListener(this);

        contextItem = (TextView) view.findViewById(R.id.context_item);
        contextItem.setOnClickListener(this);

        setContentView(view);

        // The window covers the whole screen with a transparent background. The menu can then be
        // moved anywhere inside it while the rest of the screen stays visible.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(ResourceUtils.getColor(R.color.transparent));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);

        menuTexts = ResourceUtils.getStringArray(R.array.menu_update);
        // Half the screen height decides whether the menu goes above or below the anchor in
        // showAt.
        halfScreenSize = DeviceInfo.getScreenHeight(context) / 2;
        belowOffset = DimenUtil.dp2px(20.0F);
        // The negative offset puts the menu 56dp above the anchor's top. belowOffset puts it 20dp
        // below.
        aboveOffset = 0 - DimenUtil.dp2px(56.0F);
        widthDp = DimenUtil.dp2px(250.0F);
    }

    public void showAt(@NonNull View parent, @NonNull UpgradeAppEntity item) {
        // Index 0 of menuTexts labels the ignore action and index 1 the cancel action, chosen from
        // isAutoUpdate.
        type = item.isAutoUpdate() ? IgnorePopupType.TYPE_CANCEL_IGNORE : IgnorePopupType.TYPE_IGNORE;
        contextItem.setText(menuTexts[type.initValue()]);

        int[] location = new int[2];
        parent.getLocationInWindow(location);
        // The window is shown at the origin first and then menuLayout is moved in window
        // coordinates. Example: with a threshold of 960, an anchor at (40, 300) places the menu at
        // x 40, y 300 plus 20dp.
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        menuLayout.setX(location[0]);
        menuLayout.setY(location[1] + (location[1] > halfScreenSize ? aboveOffset : belowOffset));
        // The entity is stored only after the window is shown; onClick reads it on the next tap.
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the switch, so every click closes the window.
        dismiss();
        switch (v.getId()) {
            case R.id.context_item:
                switch (type) {
                    case TYPE_IGNORE:
                        // The entity's state is changed in the store before the listener is
                        // called, and the config change event is posted last.
                        ignoreManager.markAsUpdatable(item);
                        if (listener != null) {
                            listener.onIgnore(item);
                        }
                        EventPoster.postConfigChange();
                        break;
                    case TYPE_CANCEL_IGNORE:
                        ignoreManager.markAsNotUpdatable(item);
                        if (listener != null) {
                            listener.onCancelIgnore(item);
                        }
                        EventPoster.postConfigChange();
                        break;
                    default:
                        EventPoster.postConfigChange();
                        break;
                }
                break;
            default:
                EventPoster.postConfigChange();
                break;
        }
    }

    /**
     * The int values index the menu_update string array.
     */
    public enum IgnorePopupType {
        TYPE_IGNORE(0), TYPE_CANCEL_IGNORE(1);

        int value;

        IgnorePopupType(int value) {
            this.value = value;
        }

        public int initValue() {
            return value;
        }
    }

    public interface IgnorePopupListener {
        void onIgnore(UpgradeAppEntity item);

        void onCancelIgnore(UpgradeAppEntity item);
    }
}
