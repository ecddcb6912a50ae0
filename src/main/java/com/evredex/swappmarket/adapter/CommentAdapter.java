package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.model.appinfo.AppComment;
import com.evredex.swappmarket.model.appinfo.AppStats;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.ui.activity.CommentActivity;
import com.evredex.swappmarket.ui.detail.comment.CommentItemHolder;
import com.evredex.swappmarket.ui.holder.EmptyHolder;
import com.evredex.swappmarket.utils.DateUtils;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.LoadingErrorViews;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.List;

/**
 * 数据 评论
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * String markers share the items list with AppComment entries. getItemViewType matches them by
     * toString, and the remove calls match them by equals.
     */
    private static final String TAG_HEAD = "head";
    private static final String TAG_EMPTY = "empty_comment";
    private static final String TAG_LOADING = "loading";
    private static final String TAG_ERROR = "error";

    private List<Object> items;
    private final int TYPE_INVALID = -1;
    private final int TYPE_HEAD = 1;
    private final int TYPE_COMMENT = 2;
    private final int TYPE_EMPTY = 3;
    private final int TYPE_LOADING = 4;
    private final int TYPE_ERROR = 5;
    private Context context;
    AppStats summary;

    /**
     * The header marker is added at once, so the caller's list is changed by construction.
     */
    public CommentAdapter(List<Object> list, Context context, AppStats summary) {
        this.context = context;
        this.items = list;
        this.summary = summary;
        addHeader();
    }


    //有评分时添加评论列表头
    public void addHeader() {
        if (items != null && summary != null) {
            // The header is added only when there are votes. It is appended at the end, so it is
            // first only if the list was empty. addComment looks for it at index 0. Each call
            // appends another marker.
            if (summary.getVotes() > 0) {
                items.add(TAG_HEAD);
            }
        }
        notifyDataSetChanged();
    }


    public void addComment(AppInfo.AppCommentItem item) {
        // List.remove(Object) drops only the first matching marker of each kind.
        items.remove(TAG_LOADING);
        items.remove(TAG_ERROR);
        items.remove(TAG_EMPTY);
        notifyDataSetChanged();
        AppComment appComment = new AppComment();
        appComment.comment = item;
        // A new comment goes right below the header when one leads the list, otherwise at the very
        // top.
        if (items.size() > 0 && items.get(0).equals(TAG_HEAD)) {
            items.add(1, appComment);
        } else {
            items.add(0, appComment);
        }
        notifyDataSetChanged();
    }


    /**
     * 添加加载中标记
     */
    public void showLoading() {
        // Nothing is notified here, so the loading row appears at the next notify.
        if (items != null) {
            items.add(TAG_LOADING);
        }
    }


    /**
     * When true, a non-comment bound as a comment throws; otherwise the mismatch is only logged.
     */
    boolean debugMode = false;

    /**
     * 添加评论
     *
     * @param info 评论列表
     */
    public void appendComments(AppInfo.AppCommentListRes info) {

        if (items != null) {
            items.remove(TAG_LOADING);
            items.remove(TAG_ERROR);
            items.remove(TAG_EMPTY);
            notifyDataSetChanged();
            // An empty page after comments adds no empty marker. For example, [head, c1] has size
            // 2 and ends with a comment, so this returns. The notify at the start has already run.
            if (info.getCommentList() == null || info.getCommentCount() <= 0) {
                if (items.size() > 1 && items.get(items.size() - 1) instanceof AppComment) {
                    return;
                }
                items.add(TAG_EMPTY);
            } else {
                // getCommentCount serves as both the loop bound and the index range for
                // getComment.
                for (int i = 0; i < info.getCommentCount(); i++) {
                    AppComment appComment = new AppComment();
                    appComment.comment = info.getComment(i);
                    items.add(appComment);
                }
            }

            notifyDataSetChanged();
        }

    }

    /**
     * 显示错误
     */
    public void showError() {
        if (items != null) {
            // When the entry before the last is a comment, the list looks like [..., comment,
            // loading]. The loading row is dropped and a toast is shown, so comments already
            // loaded stay visible without an error row.
            if (items.size() >= 2 && items.get(items.size() - 2) instanceof AppComment) {
                items.remove(TAG_LOADING);
                notifyDataSetChanged();
                ToastUtils.showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            } else {
                items.remove(TAG_LOADING);
                items.remove(TAG_EMPTY);
                items.remove(TAG_ERROR);
                // The error marker is removed before it is added, so at most one error row sits at
                // the end.
                items.add(TAG_ERROR);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEAD:
                holder = new CommentHeaderHolder(inflate(parent, R.layout.item_comment_header));
                break;
            case TYPE_COMMENT:
                holder = new CommentItemHolder(inflate(parent, R.layout.item_list_comment), context);
                break;
            case TYPE_EMPTY:
                holder = new EmptyCommentHolder(inflate(parent, R.layout.item_coment_empty));
                break;
            case TYPE_LOADING:
                holder = new EmptyHolder(inflate(parent, R.layout.item_foot_loading));
                break;
            case TYPE_ERROR:
                holder = new LoadHolder(inflate(parent, R.layout.item_comment_load));
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_INVALID;

        Object obj = items.get(position);

        // 添加标志
        if (obj.toString().equals(TAG_HEAD)) {
            viewType = TYPE_HEAD;
        } else if (obj instanceof AppComment) {
            viewType = TYPE_COMMENT;
        } else if (obj.toString().equals(TAG_EMPTY)) {
            viewType = TYPE_EMPTY;
        } else if (obj.toString().equals(TAG_LOADING)) {
            viewType = TYPE_LOADING;
        } else if (obj.toString().equals(TAG_ERROR)) {
            viewType = TYPE_ERROR;
        }

        return viewType;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentHeaderHolder) {
            bindHeader((CommentHeaderHolder) holder, position);
        } else if (holder instanceof CommentItemHolder) {
            bindComment((CommentItemHolder) holder, position);
        } else if (holder instanceof EmptyCommentHolder) {
            bindEmpty((EmptyCommentHolder) holder, position);
        } else if (holder instanceof EmptyHolder) {
            bindFoot((EmptyHolder) holder);
        } else if (holder instanceof LoadHolder) {
            bindLoad((LoadHolder) holder);
        }
    }

    /**
     * 绑定头
     *
     * @param holder   holder
     * @param position position
     */
    private void bindHeader(final CommentHeaderHolder holder, final int position) {
        if (summary != null) {


            // The percent text and the like bar use the same getPercent value. The dislike bar
            // uses the reverse value as secondary progress.
            holder.percentText.setText(com.evredex.swappmarket.utils.FormatUtils.getPercent(summary.downloads, summary.rating) + "");
            holder.likeCountText.setText((com.evredex.swappmarket.utils.FormatUtils.formatLikeCount(summary.downloads)));
            holder.unlikeCountText.setText(com.evredex.swappmarket.utils.FormatUtils.formatDislikeCount(summary.rating));
            holder.likeProgress.setProgress(com.evredex.swappmarket.utils.FormatUtils.getPercent(summary.downloads, summary.rating));
            holder.unlikeProgress.setSecondaryProgress(com.evredex.swappmarket.utils.FormatUtils.getReversePercent(summary.downloads, summary.rating));
        }
    }

    /**
     * 绑定评论
     *
     * @param holder   holder
     * @param position position
     */
    private void bindComment(final CommentItemHolder holder, final int position) {
        // Guards the cast in case the list changed between view typing and binding.
        if (items.get(position) instanceof AppComment) {
            AppComment appComment = (AppComment) items.get(position);


            holder.showAllText.setVisibility(View.GONE);
            ImageUtil.loadUserHead(holder.headImage, appComment.comment.getHead());
            holder.nickText.setText(appComment.comment.getNickName());
            holder.timeText.setText(DateUtils.formatRelativeTime(appComment.comment.getTime()));
            holder.contentText.setText(appComment.comment.getContent());
            appComment.bindLikeIcon(holder.likeIcon);
        } else {
            if (debugMode) {
                throw new IllegalArgumentException("bindCommentItemVierHolder must be binded Object type is CommentInfo");
            } else {
                EventLogger.logError("bindCommentItemVierHolder must be binded Object type is CommentInfo");
            }
        }
    }

    private void bindEmpty(EmptyCommentHolder holder, int position) {
    }

    private void bindLoad(LoadHolder holder) {
        // The retry handler casts context to CommentActivity, so the error row may only be shown
        // in that activity.
        LoadingErrorViews.showErrorView(holder.loadLayout, context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast("\u91cd\u65b0\u52a0\u8f7d");
                ((CommentActivity) context).initLayoutFactory();
            }
        });
    }

    /**
     * 对应于上拉加载更多的布局
     *
     * @param holder 布局
     */
    private void bindFoot(EmptyHolder holder) {
    }

    /**
     * Inflate item view
     *
     * @param parent parent
     * @param layout id
     * @return view
     */
    private View inflate(ViewGroup parent, int layout) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * 评论头
     */
    class CommentHeaderHolder extends RecyclerView.ViewHolder {
        TextView percentText;
        TextView likeCountText;
        TextView unlikeCountText;
        ProgressBar likeProgress;
        ProgressBar unlikeProgress;

        public CommentHeaderHolder(View itemView) {
            super(itemView);
            percentText = (TextView) itemView.findViewById(R.id.txt_comment_percent);
            likeCountText = (TextView) itemView.findViewById(R.id.txt_like_count);
            unlikeCountText = (TextView) itemView.findViewById(R.id.txt_unlike_count);
            likeProgress = (ProgressBar) itemView.findViewById(R.id.progress_like);
            unlikeProgress = (ProgressBar) itemView.findViewById(R.id.progress_unlike);

        }
    }

    class EmptyCommentHolder extends RecyclerView.ViewHolder {
        ImageView emptyImage;

        public EmptyCommentHolder(View itemView) {
            super(itemView);
            emptyImage = (ImageView) itemView.findViewById(R.id.iv_empty_comment);
        }
    }

    class LoadHolder extends RecyclerView.ViewHolder {
        RelativeLayout loadLayout;

        public LoadHolder(View itemView) {
            super(itemView);
            loadLayout = (RelativeLayout) itemView.findViewById(R.id.rlayout_load);
        }
    }
}
