package com.evredex.swappmarket.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.download.AutoInstallHelper;

public class AutoInstallPopup {
    private static View popupView = null;
    private static WindowManager windowManager = null;
    private static Context appContext = null;

    //当前popup是否正在显示
    public static Boolean isShowing = false;

    /**
     * 显示自动安装弹窗
     */
    public static void showPopup(Context context, final int type) {
        if (isShowing) {
            Logger.logError("showPopupWindow 已经显示");
            return;
        }

        isShowing = true;

        appContext = context.getApplicationContext();
        // 获取WindowManager
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        //创建popupView
        popupView = createPopupView(context, type);

        //配置顶层windows管理参数
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;

        // 设置Window的显示大小和位置
        params.width = DimenUtil.dp2px(300.0f);
        params.height = DimenUtil.dp2px(170.0f);
        params.gravity = Gravity.CENTER;

        //显示popupWindow
        windowManager.addView(popupView, params);
        Logger.logError("add view");
    }

    /**
     * 销毁自动安装弹窗
     */
    public static void dismissPopup(final int type) {
        if (isShowing && popupView != null) {
            popupView.findViewById(R.id.iv_installing).clearAnimation();
            //销毁popupWin
            windowManager.removeView(popupView);
            isShowing = false;
        }
    }

    //创建弹窗视图
    private static View createPopupView(Context context, final int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_accessibilty, null);
        TextView contentTxt = (TextView) view.findViewById(R.id.txt_content);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.iv_installing);
        imgIcon.setBackgroundResource(R.drawable.anim_auto_install);
        AnimationDrawable animationDrawable = (AnimationDrawable) imgIcon.getBackground();
        animationDrawable.start();
        contentTxt.setText("已经帮你点击了" + AutoInstallHelper.getClickCount() + "次");

        //mask背景
        view.findViewById(R.id.popup_window);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissPopup(type);
                }
                return false;
            }
        });

        return view;
    }

}
