package com.evredex.swappmarket.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.DimenUtil;

/**
 * Full-width transparent dialog with a one-item menu placed next to a list row, as
 * IgnoreMenuDialog places its item. Every tap dismisses it; a tap on the item runs onItemClick.
 */
public abstract class RowMenuDialog extends Dialog implements View.OnClickListener {

    protected final Context context;
    private final View menuLayout;
    private final int halfScreenSize;
    private final int belowOffset;
    private final int aboveOffset;
    private final int xOffset;

    protected RowMenuDialog(Context context, String itemText) {
        super(context, R.style.dialog_transparent);
        this.context = context;

        View view = View.inflate(context, R.layout.popup_menu_item, null);
        menuLayout = view.findViewById(R.id.menu_layout);
        // Taps outside the item reach onClick too and only dismiss.
        view.setOnClickListener(this);
        TextView contextItem = (TextView) view.findViewById(R.id.context_item);
        contextItem.setText(itemText);
        contextItem.setOnClickListener(this);
        setContentView(view);
        view.getLayoutParams().width = DeviceInfo.getScreenWidth(context);

        halfScreenSize = DeviceInfo.getScreenHeight(context) / 2;
        belowOffset = DimenUtil.dp2px(16.0F);
        // Negative, so the menu is lifted above the anchor.
        aboveOffset = 0 - DimenUtil.dp2px(61.0F);
        xOffset = DimenUtil.dp2px(10.0F);
    }

    protected void showNextTo(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        menuLayout.setX(anchor.getX() - xOffset);
        // Rows in the lower half get the menu above them, the others below.
        menuLayout.setY(location[1] + (location[1] > halfScreenSize ? aboveOffset : belowOffset));
        super.show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.context_item) {
            onItemClick();
        }
    }

    protected abstract void onItemClick();
}
