/*
 * Drives the app detail screen's RecyclerView from one mixed List<Object>, in which marker strings
 * stand for fixed rows and model objects for data rows. The constructor appends a load-empty
 * marker, so the list shows a LoadingHolder row until bindDetail clears the list and rebuilds it
 * from an AppDetailRes. The rebuild follows a fixed order: header, app info, video, screenshots,
 * gifts, intro, detail map, share, comment header, comments or a no-comment marker,
 * recommendations, footer. getItemViewType maps each entry to an integer, onCreateViewHolder
 * builds the matching holder with the stored appDetail, favouriteDao and actionListener, and
 * onBindViewHolder feeds the entry to it. The favourite flag is held here and pushed to the
 * toolbar row whenever that row binds.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.model.appinfo.AppComment;
import com.evredex.swappmarket.model.appinfo.AppGiftBag;
import com.evredex.swappmarket.model.appinfo.TitleInfo;
import com.evredex.swappmarket.ui.detail.holder.AppInfoHolder;
import com.evredex.swappmarket.ui.detail.holder.BannerHolder;
import com.evredex.swappmarket.ui.detail.holder.BannerHolder.ScreenshotData;
import com.evredex.swappmarket.ui.detail.holder.CommentEntryHolder;
import com.evredex.swappmarket.ui.detail.holder.DescHolder;
import com.evredex.swappmarket.ui.detail.holder.DescHolder.InfoMapData;
import com.evredex.swappmarket.ui.detail.holder.EmptyCommentHolder;
import com.evredex.swappmarket.ui.detail.holder.FeedbackHolder;
import com.evredex.swappmarket.ui.detail.holder.GiftHolder;
import com.evredex.swappmarket.ui.detail.holder.GiftHolder.GiftItemData;
import com.evredex.swappmarket.ui.detail.holder.IntroHolder;
import com.evredex.swappmarket.ui.detail.holder.IntroHolder.IntroText;
import com.evredex.swappmarket.ui.detail.holder.LoadingHolder;
import com.evredex.swappmarket.ui.detail.holder.PlaceholderHolder;
import com.evredex.swappmarket.ui.detail.holder.RecommendHolder;
import com.evredex.swappmarket.ui.detail.holder.ShareHolder;
import com.evredex.swappmarket.ui.detail.holder.ToolbarHolder;
import com.evredex.swappmarket.ui.detail.holder.VideoHolder;
import com.evredex.swappmarket.ui.detail.comment.CommentItemHolder;
import com.evredex.swmarket.greendao.DownloadAppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo.AppContainer;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo.AppDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 *   应用详情适配器
 * </p>
 *
 */
public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    //适配器数据
    private List<Object> items;

    //列表项类型
    private static final String headTag = "head"; //标题
    /**
     * Marker strings. getItemViewType compares each item's toString() with these, so any object
     * whose toString() equals a marker is treated as that marker.
     */
    private static final String loadEmptyTag = "load_empty";//暂无应用
    private static final String gifHeadTag = "gif_head"; //礼包标题
    private static final String shareTag = "share"; //分享
    private static final String commentHeadTag = "comment_head"; //评论标题
    private static final String noCommentTag = "no_comment"; //无评论
    private static final String footerTag = "footer";//底部

    /**
     * Set by bindDetail. Holders receive whatever value it holds when they are created, so holders
     * built before bindDetail get null.
     */
    private AppInfo.AppDetailRes appDetail;
    private boolean pending;

    /**
     * Passed only to ToolbarHolder, at the time that holder is created.
     */
    private  DownloadAppInfo favouriteDao;
    /**
     * Favourite state shown by the toolbar row. It is set by bindDetail or setFavourite and
     * applied to ToolbarHolder on each bind of that row.
     */
    private boolean favourite = false;

    private AppBaseInfo actionListener;

    public DetailAdapter(Context context, List<Object> items, AppBaseInfo listener) {
        this.context = context;
        // The caller's list is kept by reference, so the caller sees the load-empty marker added
        // here and the later clear and rebuild.
        this.items = items;
        this.actionListener = listener;
        addLoadEmpty();
    }

    boolean enabled = false;

    //占位"暂无应用"
    private void addLoadEmpty() {
        // With a null list no marker is added and the adapter reports zero items.
        if (items != null) {
            items.add(loadEmptyTag);
        }
    }

    /**
     * 绑定应用详情
     * @param detail 应用详情
     */
    public void bindDetail(AppInfo.AppDetailRes detail, DownloadAppInfo _toolbarModel) {

        // Both fields are stored before the list is rebuilt, so holders created after the
        // notifyDataSetChanged below receive the new response and DAO.
        this.favouriteDao = _toolbarModel;
        this.appDetail = detail;

        // Clearing in place keeps the caller's list in step. A null list is replaced with a new
        // list that only the adapter holds.
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }

        //标题
        items.add(headTag);

        //应用信息
        if(detail.getApp() != null){
            items.add(detail.getApp());
        }

        //视频
        if (detail.getApp().getVideoUrl() != null && !TextUtils.isEmpty(detail.getApp().getVideoUrl())) {
            // A video row is added only for a non-empty URL. It carries the video URL, cover image
            // and app label.
            TitleInfo videoInfo = new TitleInfo(detail.getApp().getVideoUrl(), detail.getApp().getVideoImage(), detail.getApp().getLabel());
            items.add(videoInfo);
        }

        //截图
        if (detail.getApp().getImageUrlList() != null && detail.getApp().getImageUrlCount() > 0) {
            // Screenshot URLs are copied into a plain array for BannerHolder, in the order the
            // response lists them.
            String[] url = new String[detail.getApp().getImageUrlCount()];
            for (int i = 0; i < detail.getApp().getImageUrlCount(); i++) {
                url[i] = detail.getApp().getImageUrl(i);
            }
            ScreenshotData screenshot = new ScreenshotData(url);
            items.add(screenshot);
        }

        //礼包
        if (detail.getGiftBagList() != null && detail.getGiftBagCount() > 0) {
            //礼包标题
            items.add(gifHeadTag);
            // Only indices 0 and 1 produce rows, so 5 gift bags give 2 gift rows under the gift
            // header. The third GiftItemData argument is true only for index 1. moreGift comes
            // from the response and is the same for both rows.
            for (int i = 0; i < detail.getGiftBagCount(); i++) {

                //只取前两个礼包
                if(i > 1){
                    continue;
                }
                boolean moreGift = detail.getMoreGift();
                AppGiftBag mAppGiftBag = new AppGiftBag(detail.getGiftBag(i), detail.getApp());
                GiftItemData gift = new GiftItemData(mAppGiftBag, moreGift, i == 1);
                items.add(gift);
            }
        }

        //简介
        if (detail.getApp().getIntro() != null) {
            // The row's text comes from getDescription(), while the test above checks getIntro().
            IntroText intro = new IntroText(detail.getApp().getDescription());
            items.add(intro);
        }

        //详情
        if (detail.getApp().getDetailList() != null) {
            // Key/value detail pairs go into a HashMap. A repeated key keeps its last value, and
            // iteration order is not the response order.
            HashMap<String, String> detailInfo = new HashMap<>();
            for (int i = 0; i < detail.getApp().getDetailCount(); i++) {
                detailInfo.put(detail.getApp().getDetail(i).getK(), detail.getApp().getDetail(i).getV());
            }
            InfoMapData infoItem = new InfoMapData(detailInfo);
            items.add(infoItem);
        }

        //分享
        items.add(shareTag);

        //评论标题
        items.add(commentHeadTag);

        //评论
        if (detail.getCommentList() != null  && detail.getCommentCount() > 0) {

            for (int i = 0; i < detail.getCommentCount(); i++) {
                // Each comment is wrapped with the app and the action listener. The last flag is
                // true only for the final index, so with 3 comments only i == 2 gets true.
                AppComment comment = new AppComment(detail.getComment(i), detail.getApp(), actionListener, i == detail.getCommentCount() - 1);
                items.add(comment);
            }
        } else {
            // With no comments, one placeholder row stands in for the whole comment list.
            items.add(noCommentTag);
        }

        //推荐
        if (detail.getRecommendList() != null  && detail.getRecommendCount() > 0) {
            for (int i = 0; i < detail.getRecommendCount(); i++) {

                // Recommendation containers with no items are skipped, so no empty recommendation
                // row appears.
                if(detail.getRecommend(i).getItemCount() <= 0) {
                    continue;
                }

                items.add(detail.getRecommend(i));
            }
        }

        //底部
        items.add(footerTag);

        // 判断APP是否被收藏,并设置按钮状态
        List<Object> mTempObjects = new ArrayList<Object>();
        // Guests without a user name read the favourite state from the local CollectHistoryCache
        // by app id. Signed-in users take the flag from the response.
        if (!AppRuntime.hasUserName()) {
            //游客
            favourite = CollectHistoryCache.hasInfoOfType(detail.getApp().getId());
        } else {
            //登录用户
            favourite = detail.getIsFavourite();
        }

        // A full refresh rebinds every row, and the toolbar row picks up the new favourite value
        // in onBindViewHolder.
        notifyDataSetChanged();

    }

    public boolean hasHead(){
        // This is true only after bindDetail has put the head marker first. Before that, the first
        // entry is the load-empty marker. On an empty non-null list, get(0) throws.
        if (items != null && items.get(0).toString().equals(headTag)){ //当item的第一项为标题时，显示
            return true;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned for an entry that matches no branch. onCreateViewHolder's default case
        // then returns a null holder.
        int TYPE = -1;

        Object item = items.get(position);
        if (item.toString().equals(headTag)) {
            // These numbers are the keys onCreateViewHolder switches on. For example, a
            // GiftItemData entry gives 3, which builds a GiftHolder on item_detail_gif.
            TYPE = 1;
        } else if (item.toString().equals(loadEmptyTag)) {
            TYPE = 0;
        } else if (item instanceof AppDetail) {
            TYPE = 2;
        } else if(item.toString().equals(gifHeadTag)){
            TYPE = 14;
        } else if (item instanceof GiftItemData) {
            TYPE = 3;
        } else if (item instanceof TitleInfo) {
            TYPE = 4;
        } else if (item instanceof ScreenshotData) {
            TYPE = 5;
        } else if (item instanceof IntroText) {
            TYPE = 6;
        } else if (item instanceof InfoMapData) {
            TYPE = 7;
        } else if (item.toString().equals(shareTag)) {
            TYPE = 8;
        } else if (item instanceof AppContainer) {
            TYPE = 9;
        } else if (item.toString().equals(commentHeadTag)) {
            TYPE = 10;
        }  else if(item.toString().equals(noCommentTag)){
            TYPE = 12;
        } else if (item instanceof AppComment) {
            TYPE = 11;
        } else if (item.toString().equals(footerTag)){
            TYPE = 13;
        }

        return TYPE;
    }

    /**
     * 创建ViewHolder
     * @param parent 父布局
     * @param viewType 视图类型
     * @return ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        View view;
        switch (viewType) {
            case 0:
                view = inflateView(parent, R.layout.item_detail_load_empty);
                // LoadingHolder, ToolbarHolder, AppInfoHolder, GiftHolder, ShareHolder,
                // CommentEntryHolder, EmptyCommentHolder and FeedbackHolder capture appDetail
                // here, at creation time.
                holder = new LoadingHolder(view, context, appDetail, actionListener);
                break;
            case 1:
                view = inflateView(parent, R.layout.item_detail_header);
                holder = new ToolbarHolder(view, context, appDetail, favouriteDao);
                break;
            case 2:
                view = inflateView(parent, R.layout.item_detail_base);
                holder = new AppInfoHolder(view, context, appDetail, actionListener);
                break;
            case 3:
                view = inflateView(parent, R.layout.item_detail_gif);
                holder = new GiftHolder(view, context, appDetail);
                break;
            case 4:
                view = inflateView(parent, R.layout.item_detail_video);
                holder = new VideoHolder(view, context);
                break;
            case 5:
                view = inflateView(parent, R.layout.item_detail_banner);
                holder = new BannerHolder(view, context);
                break;
            case 6:
                view = inflateView(parent, R.layout.item_detail_introduce);
                holder = new IntroHolder(view);
                break;
            case 7:
                view = inflateView(parent, R.layout.item_detail_desc);
                holder = new DescHolder(view, context);
                break;
            case 8:
                view = inflateView(parent, R.layout.item_detail_share);
                holder = new ShareHolder(view, context, appDetail);
                break;
            case 9:
                view = inflateView(parent, R.layout.item_detail_recomend_list);
                holder = new RecommendHolder(view, context);
                break;
            case 10:
                view = inflateView(parent,  R.layout.item_detail_comment_head);
                holder = new CommentEntryHolder(view, context, appDetail, actionListener);
                break;
            case 11:
                view = inflateView(parent, R.layout.item_list_comment);
                holder = new CommentItemHolder(view, context);
                break;
            case 12:
                view = inflateView(parent, R.layout.item_detail_empty_comment);
                holder = new EmptyCommentHolder(view, context, appDetail, actionListener);
                break;
            case 13:
                view = inflateView(parent, R.layout.item_detail_footer);
                holder = new FeedbackHolder(view, context, appDetail);
                break;
            case 14:
                view = inflateView(parent, R.layout.item_detail_gif_head);
                holder = new PlaceholderHolder(view);
                break;
            default:
                break;
        }

        return holder;
    }

    /**
     * 绑定ViewHolder
     * @param holder ViewHolder
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Rows without their own data get only a refresh call: toolbar, loading, share, comment
        // header, empty comment and footer. Data holders re-check the entry's type before casting
        // it.
        if (holder instanceof ToolbarHolder) {
            ((ToolbarHolder) holder).updateCollectState(favourite);
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).load();
        } else if (holder instanceof AppInfoHolder) {
            if (items.get(position) instanceof AppDetail) {
                ((AppInfoHolder) holder).bindDetail((AppDetail)items.get(position));
            }
        } else if (holder instanceof GiftHolder) {
            if (items.get(position) instanceof GiftItemData) {
                ((GiftHolder) holder).bind((GiftItemData)items.get(position));
            }
        } else if (holder instanceof VideoHolder) {
            if (items.get(position) instanceof TitleInfo) {
                ((VideoHolder) holder).bind((TitleInfo)items.get(position));
            }
        } else if (holder instanceof BannerHolder) {
            if (items.get(position) instanceof ScreenshotData) {
                ((BannerHolder) holder).bind((ScreenshotData)items.get(position));
            }
        } else if (holder instanceof IntroHolder) {
            if (items.get(position) instanceof IntroText) {
                ((IntroHolder) holder).bind((IntroText)items.get(position));
            }
        } else if (holder instanceof DescHolder) {
            if (items.get(position) instanceof InfoMapData) {
                ((DescHolder) holder).bind((InfoMapData)items.get(position));
            }
        } else if (holder instanceof ShareHolder) {
            ((ShareHolder) holder).updateTitle();
        } else if (holder instanceof RecommendHolder) {
            if (items.get(position) instanceof AppContainer) {
                ((RecommendHolder) holder).bind((AppContainer)items.get(position));
            }
        } else if (holder instanceof CommentEntryHolder) {
            ((CommentEntryHolder) holder).bind();
        } else if (holder instanceof CommentItemHolder) {
            if (items.get(position) instanceof AppComment) {
                ((CommentItemHolder) holder).bind((AppComment)items.get(position));
            }
        } else if (holder instanceof EmptyCommentHolder) {
            ((EmptyCommentHolder) holder).bind();
        } else if (holder instanceof FeedbackHolder) {
            ((FeedbackHolder) holder).bind();
        }
    }

    /**
     * attachToRoot is false so the RecyclerView attaches the view itself while the parent's layout
     * params still apply.
     */
    private View inflateView(ViewGroup parent, int laydout_id) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(laydout_id, parent, false);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * This only stores the flag. No notify call is made, so the toolbar shows the value on its
     * next bind.
     */
    public void setFavourite(boolean _favourite) {
        this.favourite = _favourite;
    }

}
