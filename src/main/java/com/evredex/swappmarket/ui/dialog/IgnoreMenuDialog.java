/*
 * Shows a one-item context menu beside an update entry that switches the entry's ignore state. The
 * constructor inflates the layout, loads the menu labels and computes the offsets used for
 * positioning. showAt picks the menu type from the entity's auto-update flag, sets the label and
 * places the menu above or below the anchor. Any click closes the dialog. A click on the item also
 * updates the store through UpdateAppSupport, notifies the listener and posts a config change
 * event.
 */
package com.evredex.swappmarket.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.download.UpdateAppSupport;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swmarket.greendao.UpgradeAppEntity;

public class IgnoreMenuDialog extends Dialog implements View.OnClickListener {
    Context context;
    View menuLayout;
    TextView contextItem;

    UpgradeAppEntity item;
    String[] menuTexts;
    IgnoreMenuType type;
    IgnoreMenuListener listener;
    UpdateAppSupport ignoreManager;
    int halfScreenSize;
    int belowOffset;
    int aboveOffset;
    int xOffset;

    public IgnoreMenuDialog(Context context, IgnoreMenuListener listener) {
        super(context, R.style.dialog_transparent);
        this.context = context;
        this.listener = listener;
        ignoreManager = AppRuntime.getUpdateStore();

        View view = View.inflate(context, R.layout.popup_menu_item, null);
        menuLayout = view.findViewById(R.id.menu_layout);
        // The root view also gets the click handler, so a tap away from the item still reaches
        // onClick. That tap closes the dialog and posts a config change.
        view.setOnClickListener(this);

        contextItem = (TextView) view.findViewById(R.id.context_item);
        contextItem.setOnClickListener(this);

        setContentView(view);

        menuTexts = ResourceUtils.getStringArray(R.array.menu_update);
        // Half the screen height is the threshold showAt uses to choose between placing the menu
        // above or below the anchor.
        halfScreenSize = DeviceInfo.getScreenHeight(this.context) / 2;
        belowOffset = DimenUtil.dp2px(16.0F);
        // The negative value lifts the menu 61dp above the anchor's top. belowOffset instead
        // pushes it 16dp down.
        aboveOffset = 0 - DimenUtil.dp2px(61.0F);
        xOffset = DimenUtil.dp2px(10.0F);

        setContentView(view);
        // The view has layout params here because setContentView has attached it. Stretching it to
        // the full screen width lets setX place menuLayout at any horizontal position.
        view.getLayoutParams().width = DeviceInfo.getScreenWidth(context);
    }

    public void showAt(View parent, UpgradeAppEntity entity) {
        // The enum value doubles as an index into menuTexts. For example, an entity with
        // isAutoUpdate false gives TYPE_IGNORE and label menuTexts[0], so the array needs at least
        // two entries.
        type = entity.isAutoUpdate() ? IgnoreMenuType.TYPE_CANCEL_IGNORE : IgnoreMenuType.TYPE_IGNORE;
        contextItem.setText(menuTexts[type.initValue()]);
        item = entity;

        int[] location = new int[2];
        parent.getLocationInWindow(location);
        menuLayout.setX(parent.getX() - xOffset);
        // Example: with a screen height of 1920, the threshold is 960. An anchor at window y 1200
        // puts the menu at 1200 minus 61dp; an anchor at y 400 puts it at 400 plus 16dp. X uses
        // the anchor's position within its parent, moved 10dp left.
        menuLayout.setY(location[1] + (location[1] > halfScreenSize ? aboveOffset : belowOffset));
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog on every click, whichever view was tapped.
        dismiss();
        switch (v.getId()) {
            case R.id.context_item:
                switch (type) {
                    case TYPE_IGNORE:
                        // Here type and item come from the most recent showAt call. The store is
                        // updated before the listener is notified, and the event is posted last.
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
     * The int values are positions in the menu_update string array, not arbitrary codes.
     */
    public enum IgnoreMenuType {
        TYPE_IGNORE(0), TYPE_CANCEL_IGNORE(1);

        int value;

        IgnoreMenuType(int value) {
            this.value = value;
        }

        public int initValue() {
            return value;
        }
    }

    public interface IgnoreMenuListener {
        void onIgnore(UpgradeAppEntity item);

        void onCancelIgnore(UpgradeAppEntity item);
    }
}
