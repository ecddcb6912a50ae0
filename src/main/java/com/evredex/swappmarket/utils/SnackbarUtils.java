package com.evredex.swappmarket.utils;

import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;

/**
 * Desc: Snackbar create util
 */
public class SnackbarUtils {

    /**
     * style 1:  背景色 colorStyle1
     */
    public static final int STYLE_1 = 1;
    /**
     * style 2:  背景色 colorStyle2
     */
    public static final int STYLE_2 = 2;
    /**
     * style 3:  背景色 colorStyle3
     */
    public static final int STYLE_3 = 3;
    /**
     * style 4:  背景色 textColorStyle4，黄色文字
     */
    public static final int STYLE_4 = 4;
    /**
     * Color: #F44336
     */
    public static int textColorStyle4 = 0xfff44336;
    /**
     * Color: #4CAF50
     */
    public static int colorStyle2 = 0xff4caf50;
    /**
     * Color: #EF5048
     */
    public static int colorStyle1 = 0xffef5048;
    /**
     * Color: #FFC107
     */
    public static int colorStyle3 = 0xffffc107;

    /**
     * 设置短时间显示的Snackbar的文字颜色和背景色
     *
     * @param type  Snackbar父控件
     * @param title
     * @param tColor 文字颜色
     * @param bColor 背景色
     * @return
     */
    public static Snackbar makeShortSnackbar(View type, String title, int tColor, int bColor) {
        Snackbar snack = Snackbar.make(type, title, Snackbar.LENGTH_SHORT);
        setStyleColors(snack, tColor, bColor);
        return snack;

    }

    /**
     * 设置长时间显示的Snackbar的文字颜色和背景色
     *
     * @param type  Snackbar父控件
     * @param title
     * @param tColor 文字颜色
     * @param bColor 背景色
     * @return
     */
    public static Snackbar makeLongSnackbar(View type, String title, int tColor, int bColor) {

        Snackbar snack = Snackbar.make(type, title, Snackbar.LENGTH_LONG);
        setStyleColors(snack, tColor, bColor);

        return snack;

    }

    public static Snackbar makeIndefiniteSnackbar(View type, String title, int duration, int tColor, int bColor) {

        Snackbar snackbar = Snackbar.make(type, title, Snackbar.LENGTH_INDEFINITE);

        // duration is passed to setDuration unscaled, whereas makeTimedSnackbar multiplies its seconds by
        // 1000 first.
        snackbar.setDuration(duration);

        setStyleColors(snackbar, tColor, bColor);

        return snackbar;

    }

    /**
     * 短时间显示的Snackbar的设置
     *
     * @param type  Snackbar父控件
     * @param title
     * @param style 样式
     * @return
     */
    public static Snackbar makeShortSnackbarWithStyle(View type, String title, int style) {
        Snackbar snack = Snackbar.make(type, title, Snackbar.LENGTH_SHORT);
        applyStyle(snack, style);
        return snack;

    }

    /**
     * 长时间显示的Snackbar的设置
     *
     * @param type  Snackbar父控件
     * @param title
     * @param style 样式
     * @return
     */
    public static Snackbar makeLongSnackbarWithStyle(View type, String title, int style) {
        Snackbar snack = Snackbar.make(type, title, Snackbar.LENGTH_LONG);
        applyStyle(snack, style);
        return snack;

    }

    /**
     * 指定显示时长的Snackbar的设置
     *
     * @param type  Snackbar父控件
     * @param title
     * @param duration 显示时长，单位秒
     * @param style 样式
     * @return
     */
    public static Snackbar makeTimedSnackbar(View type, String title, int duration, int style) {
        Snackbar snack = Snackbar.make(type, title, Snackbar.LENGTH_INDEFINITE);
        // Seconds are scaled to milliseconds, so 3 becomes 3000.
        snack.setDuration(duration * 1000);
        applyStyle(snack, style);
        return snack;

    }

    /**
     * 应用预制的样式
     *
     * @param snack    SnackBar实例
     * @param styleIdx
     */
    private static void applyStyle(Snackbar snack, int styleIdx) {
        // An unknown style index leaves the Snackbar's default colors untouched.
        switch (styleIdx) {
            case STYLE_1:
                setBackgroundColor(snack, colorStyle1);
                break;

            case STYLE_2:
                setBackgroundColor(snack, colorStyle2);
                break;

            case STYLE_3:
                setBackgroundColor(snack, colorStyle3);
                break;

            case STYLE_4:
                // The text is opaque yellow (0xffffff00), and textColorStyle4, despite its name,
                // is used here as the background.
                setStyleColors(snack, 0xffffff00, textColorStyle4);
                break;
            default:
                break;
        }
    }

    /**
     * 设置Snackbar 的背景色
     *
     * @param snack
     * @param color
     */
    public static void setBackgroundColor(Snackbar snack, int color) {

        final View sbView = snack.getView();

        if (sbView != null) {
            sbView.setBackgroundColor(color);
        }
    }

    /**
     * 设置Snackbar的TextView 上文字的颜色和snackbar的背景色
     *
     * @param snack
     * @param tColor
     * @param bColor
     */
    public static void setStyleColors(Snackbar snack, int tColor, int bColor) {
        final View sbView = snack.getView();

        if (sbView != null) {
            // Assumes the view contains a TextView with id snackbar_text. The cast fails if it is
            // missing or of another type.
            sbView.setBackgroundColor(bColor);
            ((TextView) sbView.findViewById(R.id.snackbar_text)).setTextColor(tColor);
        }
    }

    /**
     * Snacakbar 添加自定义View
     *
     * @param snack    需要添加View的
     * @param layoutId 要添加View 的layout
     * @param index    添加的下标
     */
    public static void addCustomView(Snackbar snack, int layoutId, int index) {
        final View sbView = snack.getView();

        // The view returned by getView() must be a Snackbar.SnackbarLayout, or this cast throws.
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) sbView;

        View snackView = LayoutInflater.from(sbView.getContext()).inflate(layoutId, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // index is the child position inside the Snackbar's layout, and -1 appends after the
        // existing children.
        snackbarLayout.addView(snackView, index, params);
    }

    /**
     * 修改Snackbar的字体的颜色
     *
     * @param snack
     * @param tColor
     */
    public static void setTextColor(Snackbar snack, int tColor) {
        final View sbView = snack.getView();
        // Unlike setStyleColors, there is no null check here, so a missing view throws.
        TextView text = (TextView) sbView.findViewById(R.id.snackbar_text);
        text.setTextColor(tColor);

    }
}
