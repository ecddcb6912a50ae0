/*
 * Header row of an app detail screen, showing icon, name, download count, size, intro,
 * compatibility flag, coloured tags and like count, plus a download button. bindBaseInfo fills the
 * row from a lightweight AppBaseInfo and hides the like text, compatibility flag and download
 * button. bindDetail fills the row from the full detail and calls bindDownload to bind the button
 * with click-position fields copied from the owner. The scroll methods move or hide views of this
 * row relative to title-bar views as the list scrolls. The one-argument constructor leaves
 * context, detail and owner null, so the body of bindDetail is skipped for holders built that way.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.ui.activity.DetailManualTestActivity;
import com.evredex.swappmarket.ui.widgets.FlowLayout;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swappmarket.utils.StatusBarUtil;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class AppInfoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final float SCALE_RATIO = 0.75f;

    /**
     * 标签背景样式
     */
    private int[] labelBackgrounds = {
            R.drawable.bg_detail_label_red, R.drawable.bg_detail_label_blue,
            R.drawable.bg_detail_label_yellow
    };
    /**
     * Pairs index-for-index with labelBackgrounds. Both arrays have three entries and tag i uses
     * entry i % 3, so the fourth tag reuses the first style.
     */
    private int[] labelColors = {
            R.color.tag_red, R.color.tag_blue, R.color.tag_yellow
    };

    private Context context;
    /**
     * bindDetail tests this field, not its argument, before binding anything. bindDownload builds
     * the download record from this field.
     */
    private AppInfo.AppDetailRes appDetail;
    /**
     * Supplies the click-position values copied into the download record. When it is null, none
     * are copied.
     */
    private AppBaseInfo owner;

    public SimpleDraweeView iconView;
    public TextView nameText;
    public TextView manualFlagText;
    public TextView speedText;
    public TextView downloadNumText;
    public TextView sizeText;
    public TextView introText;
    public TextView likeDescText;
    public FlowLayout tagLayout;
    public CirculBtn downloadBtn;


    public AppInfoHolder(View itemView, Context context, AppInfo.AppDetailRes appDetail,
                         AppBaseInfo owner) {
        super(itemView);

        this.context = context;
        this.appDetail = appDetail;
        this.owner = owner;

        iconView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_app_icon);
        nameText = (TextView) itemView.findViewById(R.id.txt_app_name);
        manualFlagText = (TextView) itemView.findViewById(R.id.txt_manual_text_flag);
        speedText = (TextView) itemView.findViewById(R.id.txt_speed);
        downloadNumText = (TextView) itemView.findViewById(R.id.txt_app_dnum);
        sizeText = (TextView) itemView.findViewById(R.id.txt_app_size);
        introText = (TextView) itemView.findViewById(R.id.txt_app_introduce);
        likeDescText = (TextView) itemView.findViewById(R.id.txt_like_desc);
        tagLayout = (FlowLayout) itemView.findViewById(R.id.flayout_tag);
        downloadBtn = (CirculBtn) itemView.findViewById(R.id.cpb_download);
    }

    public AppInfoHolder(View itemView) {
        super(itemView);
        iconView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_app_icon);
        nameText = (TextView) itemView.findViewById(R.id.txt_app_name);
        manualFlagText = (TextView) itemView.findViewById(R.id.txt_manual_text_flag);
        speedText = (TextView) itemView.findViewById(R.id.txt_speed);
        downloadNumText = (TextView) itemView.findViewById(R.id.txt_app_dnum);
        sizeText = (TextView) itemView.findViewById(R.id.txt_app_size);
        introText = (TextView) itemView.findViewById(R.id.txt_app_introduce);
        likeDescText = (TextView) itemView.findViewById(R.id.txt_like_desc);
        tagLayout = (FlowLayout) itemView.findViewById(R.id.flayout_tag);
        downloadBtn = (CirculBtn) itemView.findViewById(R.id.cpb_download);
    }

    public void bindBaseInfo(AppBaseInfo baseInfo) {
        // With a null baseInfo the icon loader still gets null, but name and size keep whatever
        // they showed before.
        if (baseInfo != null) {
            ImageUtil.loadSmallImage(iconView, baseInfo.getLogo());
            nameText.setText(baseInfo.getName());
            sizeText.setText(FormatUtils.formatFileSize(baseInfo.getAppSize()));
        } else {
            ImageUtil.loadSmallImage(iconView, null);
        }

        // INVISIBLE keeps the like text's space in the layout, while the flag and the button use
        // GONE and collapse.
        likeDescText.setVisibility(View.INVISIBLE);
        manualFlagText.setVisibility(View.GONE);
        downloadBtn.setVisibility(View.GONE);
    }

    public void bindDetail(AppInfo.AppDetail app) {
        if (appDetail != null) {
            ImageUtil.loadSmallImage(iconView, app.getLogoUrl());
            nameText.setText(app.getLabel());
            // The text is the formatted count followed by "次下载 | ". A count of zero hides the
            // whole view on the next line.
            downloadNumText.setText(FormatUtils.formatCount(app.getCntDown()) + "次下载 | ");
            downloadNumText.setVisibility(app.getCntDown() == 0 ? View.GONE : View.VISIBLE);
            sizeText.setText(FormatUtils.formatFileSize((long) app.getApkSize()));
            introText.setText(app.getIntro());

            // Uses the stored detail and owner, not the app argument.
            bindDownload(downloadBtn, speedText, appDetail, owner);

            // Only CompatibleType.YES shows the manual-test flag and attaches the click listener.
            // NO and UNKNOWN hide it, and any other value leaves visibility as a previous bind set
            // it.
            if (app.getCompatible() == AppInfo.AppDetail.CompatibleType.NO) {
                manualFlagText.setVisibility(View.GONE);
            } else if (app.getCompatible() == AppInfo.AppDetail.CompatibleType.YES) {
                manualFlagText.setVisibility(View.VISIBLE);
                manualFlagText.setOnClickListener(this);
            } else if (app.getCompatible() == AppInfo.AppDetail.CompatibleType.UNKNOWN) {
                manualFlagText.setVisibility(View.GONE);
            }

            //标签
            if (app.getTagList() != null && app.getTagCount() > 0) {
                // Old tags are removed first so that rebinding does not append duplicates.
                tagLayout.removeAllViews();
                tagLayout.setLines(1);

                // With five tags, indexes 0 to 4 pick styles 0, 1, 2, 0, 1 through i % 3.
                for (int i = 0; i < app.getTagCount(); i++) {
                    //初始化标签视图
                    LinearLayout labelLayout = (LinearLayout) LayoutInflater.from(context).inflate
                            (R.layout.layout_only_detail_tag_text, null);
                    // The tag layout was inflated with a null parent, so its XML root layout
                    // params are dropped. Margins are therefore set in code below.
                    TextView labelText = (TextView) labelLayout.findViewById(R.id.txt);
                    tagLayout.addView(labelLayout, new ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // These params replace the MarginLayoutParams given to addView and add the 30
                    // dp right and bottom gaps.
                    LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                                    .WRAP_CONTENT);
                    // Right and bottom gaps of 30 dp, converted to pixels.
                    lLayoutParams.setMargins(0, 0, DimenUtil.dp2px(30), DimenUtil.dp2px(30));
                    labelLayout.setLayoutParams(lLayoutParams);

                    labelText.setText(app.getTag(i));
                    labelText.setBackgroundResource(labelBackgrounds[i % 3]);
                    labelText.setTextColor(ResourceUtils.getColor(labelColors[i % 3]));

                }
            }

            //点赞数
            likeDescText.setText(FormatUtils.formatLikeCount(app.getCntFavour()));
            // A like count of zero hides the like text with GONE.
            likeDescText.setVisibility(app.getCntFavour() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the manual-test flag gets this listener in bindDetail, and tapping it opens
        // DetailManualTestActivity.
        if (v.getId() == R.id.txt_manual_text_flag) {
            context.startActivity(new Intent(context, DetailManualTestActivity.class));
        } else if (v.getId() == R.id.llayout_tag) {

        }
    }

    /**
     * Builds a new DownloadAppInfo from info on every call. A null info leaves the button unbound.
     * The owner's four click-position values are copied onto the record before it is bound with
     * the speed text.
     */
    public void bindDownload(CirculBtn circulBtn, TextView speedText, AppInfo.AppDetailRes info,
                             AppBaseInfo owner) {
        if (info != null) {
            DownloadAppInfo downloadAppInfo = new DownloadAppInfo(info);
            if (owner != null) {
                downloadAppInfo.setClickPosCode(owner.getClickPosCode());
                downloadAppInfo.setClickPosValue(owner.getClickPosValue());
                downloadAppInfo.setClickPos1(owner.getClickPos1());
                downloadAppInfo.setClickPos2(owner.getClickPos2());
            }
            //设置下载按钮
            circulBtn.bindWithSpeed(downloadAppInfo, speedText);
        }
    }

    public void onIconScroll(int scrollY, SimpleDraweeView targetIconView, float statusHeight) {
    }

    /**
     * Hides the download button once its top is at or above titleLayoutHeight minus the title
     * button's bottom. For example, a height of 150 and a bottom of 120 give a threshold of 30, so
     * a top of 30 or less hides it. Nothing here makes the button visible again, and a null title
     * button skips the check.
     */
    public void hideDownloadOnScroll(int scrollY, CirculBtn titleCirculBtn, float titleLayoutHeight) {
        if (titleCirculBtn != null) {
            Logger.logError("circulBtn.getY():" + downloadBtn.getTop() + ",titleLayoutHeight - titleCirculBtn.getBottom()" + (titleLayoutHeight - titleCirculBtn.getBottom()));
            if (downloadBtn.getTop() <= titleLayoutHeight - titleCirculBtn.getBottom()) {
                downloadBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 移动详情页应用名称
     * @param scrollY
     * @param titleAppNameText
     */
    public void moveNameOnScroll(int scrollY, TextView titleAppNameText,float statusHeight) {
        if (titleAppNameText != null) {
            // Shifts the name left one pixel per scrolled pixel; scrollY 40 moves it 40 px left of
            // its layout position.
            AppInfoHolder.this.nameText.setTranslationX(-scrollY);
            // Clamps the name so it never moves left of the title-bar name's x.
            if (AppInfoHolder.this.nameText.getX() <= titleAppNameText.getX()) {
                AppInfoHolder.this.nameText.setX(titleAppNameText.getX());
            }
            // Also keeps the name no higher than the status bar height, read through StatusBarUtil
            // with the application context.
            if (AppInfoHolder.this.nameText.getY() <= StatusBarUtil.getStatusBarHeight(SWApplication.getAppContext())) {
                AppInfoHolder.this.nameText.setY(StatusBarUtil.getStatusBarHeight(SWApplication.getAppContext()));
            }
        }
    }
}
