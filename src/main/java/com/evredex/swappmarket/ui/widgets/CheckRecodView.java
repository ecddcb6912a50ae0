/*
 * Shows a Monday-to-Sunday sign-in strip of seven slots; each slot has a date label, a status
 * text, a flow amount, a radio icon and a front/back envelope image pair. The two-argument
 * constructor inflates the layout and finds the views, fills in the dates and marks today and
 * tomorrow. The caller then passes the stored week to setQueryInfo and today's result to
 * updateCheckState. Every per-day method finds today's slot with SystemUtils.getDayOfWeek: 0 goes
 * to slot 7, and 1 to 6 go to slots 1 to 6. When checkAnim is set, a successful sign-in plays a
 * two-half 3D flip of today's envelope, and the flip fields carry its state between halves.
 */
package com.evredex.swappmarket.ui.widgets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.model.appinfo.FlowWeekInfo;
import com.evredex.swappmarket.ui.activity.CheckFlowActivity;
import com.evredex.swappmarket.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CheckRecodView extends LinearLayout {

    private FrameLayout checkContainer1, checkContainer2, checkContainer3, checkContainer4, checkContainer5, checkContainer6, checkContainer7;
    private TextView checkText1, checkText2, checkText3, checkText4, checkText5, checkText6, checkText7;

    /**
     * These lists hold the same views as the numbered fields, indexed 0 to 6 for slots 1 to 7, so
     * setQueryInfo, setCheckText, setFlowText and setTextColor can reach a slot by index.
     */
    private List<TextView> checkTexts;
    private RelativeLayout checkRow1, checkRow2, checkRow3, checkRow4, checkRow5, checkRow6, checkRow7;

    private ImageView checkRadio1, checkRadio2, checkRadio3, checkRadio4, checkRadio5, checkRadio6, checkRadio7;
    private List<ImageView> checkRadios;
    private ImageView checkImage1, checkImage2, checkImage3, checkImage4, checkImage5, checkImage6, checkImage7;
    private ImageView checkImageBack1, checkImageBack2, checkImageBack3, checkImageBack4, checkImageBack5, checkImageBack6, checkImageBack7;
    private TextView flowText1, flowText2, flowText3, flowText4, flowText5, flowText6, flowText7;
    private TextView dateText1, dateText2, dateText3, dateText4, dateText5, dateText6, dateText7;
    private List<TextView> flowTexts;
    /**
     * Set only by the two-argument constructor; beginFlip uses it to hide the soft keyboard.
     */
    private Activity activity;
    /**
     * One-shot flag: applyCheckState clears it before starting the flip, so each
     * setCheckAnim(true) gives at most one animation.
     */
    private Boolean checkAnim = false;
    //签到动画
    ImageView frontImage = null;
    /**
     * Filled by beginFlip and read by FlipBackRunnable; a flip started while another is running
     * replaces them.
     */
    ImageView backImage = null;
    ImageView currentImage = null;
    FrameLayout flipContainer = null;

    /**
     * Length in milliseconds of each half of the flip, so a full turn takes about 1000 ms.
     */
    int flipDuration = 500;

    /**
     * Rotation centre, set by beginFlip to the middle of the flipped container.
     */
    float pivotX = 0;
    float pivotY = 0;
    float flipOffset = 0;
    /**
     * Counts finished first halves and is kept across flips; FlipBackRunnable shows the back image
     * when it is odd and the front image when it is even.
     */
    int flipCount = 0;


    /**
     * Inflates nothing and leaves every view field null, so the update methods need an instance
     * built by the two-argument constructor.
     */
    public CheckRecodView(Context context) {
        super(context);

    }

    /**
     * Used for XML inflation. The context must be a CheckFlowActivity or the cast throws
     * ClassCastException. Inflating item_check_record must come before initViews, because its
     * findViewById calls search the inflated children.
     */
    public CheckRecodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (CheckFlowActivity) context;
        LayoutInflater.from(context).inflate(R.layout.item_check_record, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.check_view);
        initViews(ta);
    }

    public CheckRecodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckRecodView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * Finds the views of all seven slots and writes each date. It calls highlightToday last,
     * because that method needs the date texts, radios and rows already found. getCurrentWeekDates
     * must return at least seven dates, and index 0 goes to slot 1.
     */
    public void initViews(TypedArray ta) {

        // 日期
        dateText1 = (TextView) findViewById(R.id.date_txt1);
        dateText2 = (TextView) findViewById(R.id.date_txt2);
        dateText3 = (TextView) findViewById(R.id.date_txt3);
        dateText4 = (TextView) findViewById(R.id.date_txt4);
        dateText5 = (TextView) findViewById(R.id.date_txt5);
        dateText6 = (TextView) findViewById(R.id.date_txt6);
        dateText7 = (TextView) findViewById(R.id.date_txt7);

        // Month-day form, so 5 March shows as 03-05; highlightToday then overwrites the labels for
        // today and tomorrow.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd");
        List<Date> list = SystemUtils.getCurrentWeekDates(new Date());
        dateText1.setText(df.format(list.get(0)));
        dateText2.setText(df.format(list.get(1)));
        dateText3.setText(df.format(list.get(2)));
        dateText4.setText(df.format(list.get(3)));
        dateText5.setText(df.format(list.get(4)));
        dateText6.setText(df.format(list.get(5)));
        dateText7.setText(df.format(list.get(6)));

        // 选择
        checkRadios = new ArrayList<>();
        checkRadio1 = (ImageView) findViewById(R.id.check_rbtn1);
        checkRadios.add(checkRadio1);
        checkRadio2 = (ImageView) findViewById(R.id.check_rbtn2);
        checkRadios.add(checkRadio2);
        checkRadio3 = (ImageView) findViewById(R.id.check_rbtn3);
        checkRadios.add(checkRadio3);
        checkRadio4 = (ImageView) findViewById(R.id.check_rbtn4);
        checkRadios.add(checkRadio4);
        checkRadio5 = (ImageView) findViewById(R.id.check_rbtn5);
        checkRadios.add(checkRadio5);
        checkRadio6 = (ImageView) findViewById(R.id.check_rbtn6);
        checkRadios.add(checkRadio6);
        checkRadio7 = (ImageView) findViewById(R.id.check_rbtn7);
        checkRadios.add(checkRadio7);
        // 选择行
        checkRow1 = (RelativeLayout) findViewById(R.id.rl_check1);
        checkRow2 = (RelativeLayout) findViewById(R.id.rl_check2);
        checkRow3 = (RelativeLayout) findViewById(R.id.rl_check3);
        checkRow4 = (RelativeLayout) findViewById(R.id.rl_check4);
        checkRow5 = (RelativeLayout) findViewById(R.id.rl_check5);
        checkRow6 = (RelativeLayout) findViewById(R.id.rl_check6);
        checkRow7 = (RelativeLayout) findViewById(R.id.rl_check7);

        // 是否签到
        checkTexts = new ArrayList<>();
        checkText1 = (TextView) findViewById(R.id.text_check1);
        checkTexts.add(checkText1);
        checkText2 = (TextView) findViewById(R.id.text_check2);
        checkTexts.add(checkText2);
        checkText3 = (TextView) findViewById(R.id.text_check3);
        checkTexts.add(checkText3);
        checkText4 = (TextView) findViewById(R.id.text_check4);
        checkTexts.add(checkText4);
        checkText5 = (TextView) findViewById(R.id.text_check5);
        checkTexts.add(checkText5);
        checkText6 = (TextView) findViewById(R.id.text_check6);
        checkTexts.add(checkText6);
        checkText7 = (TextView) findViewById(R.id.text_check7);
        checkTexts.add(checkText7);

        // 领取流量
        flowTexts = new ArrayList<>();
        flowText1 = (TextView) findViewById(R.id.text_flow1);
        flowTexts.add(flowText1);
        flowText2 = (TextView) findViewById(R.id.text_flow2);
        flowTexts.add(flowText2);
        flowText3 = (TextView) findViewById(R.id.text_flow3);
        flowTexts.add(flowText3);
        flowText4 = (TextView) findViewById(R.id.text_flow4);
        flowTexts.add(flowText4);
        flowText5 = (TextView) findViewById(R.id.text_flow5);
        flowTexts.add(flowText5);
        flowText6 = (TextView) findViewById(R.id.text_flow6);
        flowTexts.add(flowText6);
        flowText7 = (TextView) findViewById(R.id.text_flow7);
        flowTexts.add(flowText7);

        // 信封父容器
        checkContainer1 = (FrameLayout) findViewById(R.id.container1);
        checkImage1 = (ImageView) findViewById(R.id.image_check1);
        checkImageBack1 = (ImageView) findViewById(R.id.image_check1_back);
        checkContainer2 = (FrameLayout) findViewById(R.id.container2);
        checkImage2 = (ImageView) findViewById(R.id.image_check2);
        checkImageBack2 = (ImageView) findViewById(R.id.image_check2_back);
        checkContainer3 = (FrameLayout) findViewById(R.id.container3);
        checkImage3 = (ImageView) findViewById(R.id.image_check3);
        checkImageBack3 = (ImageView) findViewById(R.id.image_check3_back);
        checkContainer4 = (FrameLayout) findViewById(R.id.container4);
        checkImage4 = (ImageView) findViewById(R.id.image_check4);
        checkImageBack4 = (ImageView) findViewById(R.id.image_check4_back);
        checkContainer5 = (FrameLayout) findViewById(R.id.container5);
        checkImage5 = (ImageView) findViewById(R.id.image_check5);
        checkImageBack5 = (ImageView) findViewById(R.id.image_check5_back);
        checkContainer6 = (FrameLayout) findViewById(R.id.container6);
        checkImage6 = (ImageView) findViewById(R.id.image_check6);
        checkImageBack6 = (ImageView) findViewById(R.id.image_check6_back);
        checkContainer7 = (FrameLayout) findViewById(R.id.container7);
        checkImage7 = (ImageView) findViewById(R.id.image_check7);
        checkImageBack7 = (ImageView) findViewById(R.id.image_check7_back);

        highlightToday();
        // releases the TypedArray so that it can be reused.
        ta.recycle();
    }

    public Boolean getCheckAnim() {
        return checkAnim;
    }

    public void setCheckAnim(Boolean checkAnim) {
        this.checkAnim = checkAnim;
    }

    /**
     * 用颜色区分今天和明天
     */
    public void highlightToday() {
        // 0 为周日，1 至 6 为周一至周六
        switch (SystemUtils.getDayOfWeek(new Date())) {
            // Sunday is the last slot, so there is no tomorrow to label and no row is hidden.
            case 0:
                dateText7.setText("今日");
                dateText7.setTextColor(getResources().getColor(R.color.text_color_grey3));
                checkRadio7.setImageResource(R.mipmap.ic_flow_current_uncheck);
                break;
            // Today's date turns grey3 and gets the current radio icon, and tomorrow is labelled.
            // Every row from tomorrow's up to slot 7 becomes INVISIBLE, which hides it but keeps
            // its space so the strip does not shift. Cases 2 to 6 do the same one slot later.
            case 1:
                dateText1.setText("今日");
                dateText1.setTextColor(getResources().getColor(R.color.text_color_grey3));
                checkRadio1.setImageResource(R.mipmap.ic_flow_current_uncheck);

                dateText2.setText("明日");
                checkRow2.setVisibility(INVISIBLE);
                checkRow3.setVisibility(INVISIBLE);
                checkRow4.setVisibility(INVISIBLE);
                checkRow5.setVisibility(INVISIBLE);
                checkRow6.setVisibility(INVISIBLE);
                checkRow7.setVisibility(INVISIBLE);
                break;
            case 2:
                dateText2.setText("今日");
                dateText2.setTextColor(getResources().getColor(R.color.text_color_grey3));
                checkRadio2.setImageResource(R.mipmap.ic_flow_current_uncheck);
                dateText3.setText("明日");
                checkRow3.setVisibility(INVISIBLE);
                checkRow4.setVisibility(INVISIBLE);
                checkRow5.setVisibility(INVISIBLE);
                checkRow6.setVisibility(INVISIBLE);
                checkRow7.setVisibility(INVISIBLE);
                break;
            case 3:
                dateText3.setText("今日");
                dateText3.setTextColor(getResources().getColor(R.color.text_color_grey3));
                checkRadio3.setImageResource(R.mipmap.ic_flow_current_uncheck);
                dateText4.setText("明日");
                checkRow4.setVisibility(INVISIBLE);
                checkRow5.setVisibility(INVISIBLE);
                checkRow6.setVisibility(INVISIBLE);
                checkRow7.setVisibility(INVISIBLE);
                break;
            case 4:
                dateText4.setText("今日");
                dateText4.setTextColor(getResources().getColor(R.color.text_color_grey3));
                checkRadio4.setImageResource(R.mipmap.ic_flow_current_uncheck);
                dateText5.setText("明日");
                checkRow5.setVisibility(INVISIBLE);
                checkRow6.setVisibility(INVISIBLE);
                checkRow7.setVisibility(INVISIBLE);
                break;
            case 5:
                dateText5.setText("今日");
                dateText5.setTextColor(getResources().getColor(R.color.text_color_grey3));
                checkRadio5.setImageResource(R.mipmap.ic_flow_current_uncheck);
                dateText6.setText("明日");
                checkRow6.setVisibility(INVISIBLE);
                checkRow7.setVisibility(INVISIBLE);
                break;
            case 6:
                dateText6.setText("今日");
                dateText6.setTextColor(getResources().getColor(R.color.text_color_grey3));
                checkRadio6.setImageResource(R.mipmap.ic_flow_current_uncheck);
                dateText7.setText("明日");
                checkRow7.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * Text i goes to slot i+1. A list longer than seven throws IndexOutOfBoundsException, and a
     * shorter one leaves the remaining slots unchanged.
     */
    public void setCheckText(List<String> texts) {
        for (int i = 0; i < texts.size(); i++) {
            checkTexts.get(i).setText(texts.get(i));
        }
    }

    /**
     * Same index rule as setCheckText, applied to the flow amounts.
     */
    public void setFlowText(List<String> texts) {
        for (int i = 0; i < texts.size(); i++) {
            flowTexts.get(i).setText(texts.get(i));
        }
    }

    /**
     * Colours the flow text of the first num slots: num 3 colours slots 1 to 3, num 0 or less does
     * nothing, and num above seven throws IndexOutOfBoundsException.
     */
    public void setTextColor(int num){
        for (int i = 0; i < num; i++) {
            flowTexts.get(i).setTextColor(getResources().getColor(R.color.check_view));
        }
    }

    //初始化签到信息
    public void setQueryInfo(Map<String, FlowWeekInfo> map) {
        // Map keys must use this yyyy-MM-dd form to match the week dates.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        List<Date> dateList = SystemUtils.getCurrentWeekDates(date);
        List<String> dateStr = new ArrayList<>();
        // dateStr keeps the week's dates in order up to and including the first one equal to the
        // current Date, or all seven when none is equal; slot i reads the entry for dateStr[i].
        for (Date date1 : dateList) {
            if (date.equals(date1)) {
                dateStr.add(dateFormat.format(date1));
                break;
            }
            dateStr.add(dateFormat.format(date1));
        }
        // A null map leaves every slot as it is. Otherwise each listed date needs an entry,
        // because the result of map.get is dereferenced directly.
        if (map != null) {
            for (int i = 0; i < dateStr.size(); i++) {
                if (map.get(dateStr.get(i)).getChecked()) {

                    checkTexts.get(i).setText("已\n签\n到");
                    checkRadios.get(i).setImageResource(R.mipmap.ic_flow_checked_flow);
                    // Checked days show the flow amount with an M suffix in the check_view colour,
                    // so flow 50 gives 50M.
                    flowTexts.get(i).setText(map.get(dateStr.get(i)).getFlow() + "M");
                    flowTexts.get(i).setTextColor(getResources().getColor(R.color.check_view));
                } else {
                    checkTexts.get(i).setText("未\n签\n到");
                    checkRadios.get(i).setImageResource(R.mipmap.ic_flow_uncheck_flow);
                }
            }
        }
    }

    //today 是否签到 展示签到/未签到
    public void updateCheckState(boolean isCheck, String flow) {
        // Passes today's slot views to applyCheckState, using the same day-to-slot mapping as
        // highlightToday.
        switch (SystemUtils.getDayOfWeek(new Date())) {
            case 0:
                applyCheckState(isCheck, checkText7, flowText7, checkImage7, checkRadio7, flow, dateText7, null);
                break;
            case 1:
                applyCheckState(isCheck, checkText1, flowText1, checkImage1, checkRadio1, flow, null, null);
                break;
            case 2:
                applyCheckState(isCheck, checkText2,flowText2,checkImage2,checkRadio2, flow,dateText2,dateText3);
                break;
            case 3:
                applyCheckState(isCheck, checkText3,flowText3,checkImage3,checkRadio3, flow,dateText3,dateText4);
                break;
            case 4:
                applyCheckState(isCheck, checkText4,flowText4,checkImage4,checkRadio4, flow,dateText4,dateText5);
                break;
            case 5:
                applyCheckState(isCheck, checkText5,flowText5,checkImage5,checkRadio5, flow,dateText5,dateText6);
                break;
            case 6:
                applyCheckState(isCheck, checkText6,flowText6,checkImage6,checkRadio6, flow,dateText6,dateText7);
                break;
        }
    }

    /**
     * Signed: white status and flow text, the current-checked radio icon, and then either the flip
     * animation or the checked envelope image set at once. Not signed: grey6 texts, the unchecked
     * radio and the other-day envelope image.
     */
    public void applyCheckState(Boolean isCheckSign, TextView sign, TextView flow, ImageView checkImage, ImageView checkRadio, String flowValue,
                                TextView currentDate,TextView tomorrowDate) {
        if (isCheckSign) {
            sign.setText("已\n签\n到");
            sign.setPadding(0,0,0,3);
            sign.setTextColor(getResources().getColor(R.color.bg_white));
            flow.setTextColor(getResources().getColor(R.color.bg_white));
            checkRadio.setImageResource(R.mipmap.ic_flow_current_check_flow);
            if(checkAnim){
                // The flag is cleared before startFlip, so a later signed call sets the image
                // directly instead of flipping again.
                checkAnim = false;
                startFlip();
            } else {
                checkImage.setImageResource(R.mipmap.ic_flow_cuurent_check);
            }

        } else {
            sign.setText("未\n签\n到");
            sign.setTextColor(getResources().getColor(R.color.text_color_grey6));
            flow.setTextColor(getResources().getColor(R.color.text_color_grey6));
            checkRadio.setImageResource(R.mipmap.ic_flow_uncheck_flow);
            checkImage.setImageResource(R.mipmap.ic_flow_others_check);
        }

    }

    /**
     * Picks today's front image, back image and container by the day-to-slot mapping and starts
     * the flip on them.
     */
    public void startFlip(){
        switch (SystemUtils.getDayOfWeek(new Date())){
            case 0:
                beginFlip(checkImage7, checkImageBack7,checkContainer7);
                break;
            case 1:
                beginFlip(checkImage1, checkImageBack1,checkContainer1);
                break;
            case 2:
                beginFlip(checkImage2, checkImageBack2,checkContainer2);
                break;
            case 3:
                beginFlip(checkImage3, checkImageBack3,checkContainer3);
                break;
            case 4:
                beginFlip(checkImage4, checkImageBack4,checkContainer4);
                break;
            case 5:
                beginFlip(checkImage5, checkImageBack5,checkContainer5);
                break;
            case 6:
                beginFlip(checkImage6, checkImageBack6,checkContainer6);
                break;
        }
    }


    /**
     * Stores the three views in the shared flip fields, centres the pivot in the container and
     * turns the front image from 0 to 90 degrees, where it is edge-on; FlipAnimationListener then
     * starts the second half. It also hides the soft keyboard through the activity's decor view
     * window token. The container must already be laid out, since getWidth and getHeight return 0
     * before layout, which would put the pivot at the corner.
     */
    private void beginFlip(ImageView image1, ImageView image2, FrameLayout container) {
        frontImage = image1;
        backImage = image2;
        flipContainer = container;
        currentImage = image1;
        // Integer division, so a container 101 px wide gives a pivot of 50.
        pivotX = container.getWidth() / 2;
        pivotY = container.getHeight() / 2;
        rotateView(currentImage, 0.0f, 90.0f);
        ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    // 忽略背景设置
    @Override
    public void setBackgroundResource(int paramInt) {
    }

    /**
     * Runs the first half. setFillAfter holds the view at the end angle until FlipBackRunnable
     * hides it, and AccelerateInterpolator speeds the turn toward the edge-on point. Only this
     * half gets a listener, so the chain ends after two halves.
     */
    private void rotateView(View v, float start, float end) {
        final Rotate3dAnimation animation = new Rotate3dAnimation(start, end, pivotX, pivotY, flipOffset, true);
        animation.setDuration(flipDuration);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new FlipAnimationListener());
        v.startAnimation(animation);

    }

    private final class FlipAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting to the container runs the second half as a separate message on the UI
            // thread, after this animation callback has returned.
            flipContainer.post(new FlipBackRunnable());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Second half: hides both faces, shows the one chosen by the parity of flipCount and turns it
     * from -90 back to 0 degrees while decelerating, so the two halves look like one turn. On the
     * first flip flipCount goes from 0 to 1, which is odd, so the back image appears.
     */
    private final class FlipBackRunnable implements Runnable {

        @Override
        public void run() {

            frontImage.setVisibility(GONE);
            backImage.setVisibility(GONE);
            flipCount++;
            if(flipCount%2 == 0){
                currentImage = frontImage;
            } else {
                currentImage = backImage;
            }
            currentImage.setVisibility(VISIBLE);
            currentImage.requestFocus();
            Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, pivotX, pivotY, flipOffset, false);
            rotation.setDuration(flipDuration);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            currentImage.startAnimation(rotation);
        }
    }
}
