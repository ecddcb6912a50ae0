/*
 * Pairs one protocol comment item with optional app statistics and a liked flag, and sets the like
 * icon for the comment. The four-argument constructor builds stats through buildStats, so stats is
 * null whenever no detail is given; the empty constructor leaves every field at its default.
 */
package com.evredex.swappmarket.model.appinfo;

import android.widget.ImageView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class AppComment {
    public AppInfo.AppCommentItem comment; // 当前评论的内容
    public AppStats stats; // 如果有完整的应用信息则存入，否则为空！
    public boolean liked;
    public AppComment() {
    }

    public AppComment(AppInfo.AppCommentItem comment, AppInfo.AppDetail detail, AppBaseInfo base, boolean liked) {

        this.comment = comment;// 保存评论信息
        this.stats = buildStats(detail, base); // 保存appStats
        this.liked = liked;
    }

    /**
     * The md5 goes into iconUrl, downloads takes the favour count, rating the dislike count and
     * votes the comment count; click positions are copied only when base is non-null, and a null
     * detail returns null even if base is given.
     */
    public AppStats buildStats(AppInfo.AppDetail detail, AppBaseInfo base) {
        AppStats stats = null;
        if (detail != null) {
            stats = new AppStats();
            stats.setId(detail.getId());
            stats.setPackageName(detail.getPackageName());
            stats.setAppSize(detail.getApkSize());
            stats.setLogo(detail.getLogoUrl());
            stats.setName(detail.getLabel());
            stats.setIconUrl(detail.getMd5());
            stats.setDownloadUrl(detail.getApkUrl());
            stats.setVersionCode(detail.getVersionCode());
            stats.setDownloads(detail.getCntFavour());
            stats.setRating(detail.getCntDislike());
            stats.setVotes(detail.getCntComment());

            if(base != null) {
                stats.setClickPosCode(base.getClickPosCode());
                stats.setClickPosValue(base.getClickPosValue());
                stats.setClickPos1(base.getClickPos1());
                stats.setClickPos2(base.getClickPos2());
            }
        }
        return stats;
    }
    /**
     * More than three votes counts as hot, e.g. 4 is hot and 3 is not; stats must be non-null
     * here, so a comment built without a detail throws NullPointerException.
     */
    public boolean isHot(){
        return this.stats.votes > 3;
    }
    /**
     * The icon follows the comment item's getResult flag: true gives the like icon, false the
     * unlike icon.
     */
    public void bindLikeIcon(ImageView likeIcon) { // 点赞彩色与否的图标
        if (this.comment.getResult()) {
            likeIcon.setBackgroundResource(R.mipmap.ic_detail_comment_like);
        } else {
            likeIcon.setBackgroundResource(R.mipmap.ic_detail_comment_unlike);
        }
    }
}
