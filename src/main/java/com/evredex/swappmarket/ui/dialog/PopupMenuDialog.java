package com.evredex.swappmarket.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.DimenUtil;

/**
 * One-item menu ("open") placed next to a row of the installed-apps list.
 */
public class PopupMenuDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View menuLayout;
    private InstallAppInfo item;
    private int halfScreenSize;
    private int belowOffset;
    private int aboveOffset;
    private int xOffset;

    public PopupMenuDialog(Context context) {
        super(context, R.style.dialog_transparent);
        this.context = context;

        View view = View.inflate(context, R.layout.popup_menu_item, null);
        menuLayout = view.findViewById(R.id.menu_layout);
        // Taps outside the item reach onClick too and only dismiss.
        view.setOnClickListener(this);
        TextView contextItem = (TextView) view.findViewById(R.id.context_item);
        contextItem.setText("打开");
        contextItem.setOnClickListener(this);
        setContentView(view);
        view.getLayoutParams().width = DeviceInfo.getScreenWidth(context);

        halfScreenSize = DeviceInfo.getScreenHeight(context) / 2;
        belowOffset = DimenUtil.dp2px(16.0F);
        // Negative, so the menu is lifted above the anchor.
        aboveOffset = 0 - DimenUtil.dp2px(61.0F);
        xOffset = DimenUtil.dp2px(10.0F);
    }

    public void showAt(View anchor, InstallAppInfo app) {
        item = app;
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
        if (v.getId() == R.id.context_item && item != null) {
            AppUtils.launchApp(item.getPackageName(), context);
        }
    }
}
