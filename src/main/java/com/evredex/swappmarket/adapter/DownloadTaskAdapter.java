/*
 * Feeds a RecyclerView that lists download tasks in two sections, each opened by a HeaderItem row:
 * downloading tasks under a type 0 header and history tasks under a type 1 header. allItems is the
 * flat row list the view reads, while downloadingTasks and historyTasks hold section contents for
 * counts and rebuilds. rebuildItems replaces everything (updateData follows it with
 * notifyDataSetChanged), whereas addTopTask, addTask and removeTask edit allItems in place with
 * per-row notifications and then let removeHeaders drop empty headers. emptyView is shown exactly
 * when allItems is empty. setChangeListener must run before any removal, because removeTask
 * reports tab counts through it without a null check.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.base.BaseDialogFragment;
import com.evredex.swappmarket.download.DownloadAppManager;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.dialog.ClearHistoryDialog;
import com.evredex.swappmarket.ui.dialog.DeleteTaskDialog;
import com.evredex.swappmarket.ui.listener.OpenDetailClickListener;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadTaskAdapter extends BaseAdapter2<RecyclerView.ViewHolder> {
    /**
     * Header rows get titleViewType and every other row gets appViewType; getItemViewType chooses
     * between them by the row's runtime class.
     */
    private final int titleViewType = 1;
    private final int appViewType = 2;
    private final int defaultViewType = 1;

    /**
     * Rows of the downloading section, used for getDownloadingCount and as the list kept by
     * updateData when it is given null.
     */
    private final ArrayList<DownloadAppInfo> downloadingTasks = new ArrayList<>();
    /**
     * Filled only by rebuildItems, so tasks that addTask moves into history are not added here.
     */
    private final ArrayList<DownloadAppInfo> historyTasks = new ArrayList<>();
    /**
     * Headers and tasks interleaved in display order; indexes here are the adapter positions
     * passed to every notify call.
     */
    private final ArrayList<DownloadAppInfo> allItems = new ArrayList<>();

    private View emptyView;
    private DownloadAppManager appStore;
    private ManagerCenterHelper changeListener;

    /**
     * emptyView must be assigned first because rebuildItems ends in updateEmptyView.
     */
    public DownloadTaskAdapter(Context context, List<DownloadAppInfo> downloadingTasks, List<DownloadAppInfo> historyTasks, View emptyView) {
        super(context);
        this.emptyView = emptyView;

        rebuildItems(downloadingTasks, historyTasks);

        appStore = AppRuntime.getCacheStore();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case titleViewType:
                return new TitleViewHolder(inflateItemView(parent, R.layout.item_manager_center_title));
            default:
                return new AppViewHolder(inflateItemView(parent, R.layout.item_manager_center_app));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.bind(position);
        } else if (holder instanceof AppViewHolder) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            viewHolder.bind(position);
        }
    }


    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public DownloadAppInfo getItemAt(int position) {
        // Only the upper bound is checked, so a position past the end gives null, while a negative
        // one reaches ArrayList.get and throws.
        return allItems == null || position >= allItems.size() ? null : allItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItemAt(position);
        // A null row past the end is not a HeaderItem and so gets the app view type.
        return item instanceof HeaderItem ? titleViewType : appViewType;
    }

    @Override
    public int getItemCount() {
        return allItems == null ? 0 : allItems.size();
    }

    public int getDownloadingCount() {
        return downloadingTasks == null ? 0 : downloadingTasks.size();
    }

    public int getHistoryCount() {
        return historyTasks == null ? 0 : historyTasks.size();
    }

    /**
     * Rebuilds only when a non-null list's size differs from the stored count, and a null list
     * keeps its section. Example: with stored counts 3 and 2, updateData(3 items, 4 items)
     * rebuilds both sections, while updateData(3 different items, null) changes nothing because
     * the sizes match.
     */
    public void updateData(List<DownloadAppInfo> upgradings, List<DownloadAppInfo> history) {
        if (upgradings != null && upgradings.size() != getDownloadingCount() ||
                history != null && history.size() != getHistoryCount()) {
            // Copies are needed because rebuildItems clears both fields before adding from its
            // arguments, so passing a field itself would leave that section empty.
            rebuildItems(upgradings != null ? upgradings : new ArrayList<DownloadAppInfo>(downloadingTasks),
                    history != null ? history : new ArrayList<DownloadAppInfo>(historyTasks));
            notifyDataSetChanged();
        }
    }

    private void rebuildItems(List<DownloadAppInfo> upgradings, List<DownloadAppInfo> history) {
        downloadingTasks.clear();
        historyTasks.clear();
        allItems.clear();

        // addAll runs before the null checks below, so a null list throws here.
        downloadingTasks.addAll(upgradings);
        historyTasks.addAll(history);

        // A section gets a header only when it has tasks; an empty downloading list leaves the
        // history header at row 0.
        if (upgradings != null && upgradings.size() > 0) {
            allItems.add(new HeaderItem("下载任务"));
            allItems.addAll(upgradings);
        }

        if (history != null && history.size() > 0) {
            // Type 1 marks the history header; the clear button, insertAfterHeader and
            // insertTopTask all tell the sections apart by it.
            allItems.add(new HeaderItem("历史任务").setType(1));
            allItems.addAll(history);
        }

        updateEmptyView();
    }

    private void updateEmptyView() {
        if (allItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts right after the downloading header, adding that header when it is absent.
     */
    public synchronized void addTopTask(DownloadAppInfo task) {
        insertTopTask(task);
    }

    public synchronized void addTask(DownloadAppInfo task) {
        // Removing first moves a task out of the downloading section. Example: rows [downloading
        // header, A] and addTask(A): A is removed, removeHeaders drops the now trailing header,
        // and insertAfterHeader builds [history header, A].
        removeTask(task);

        insertAfterHeader(task);
    }

    private synchronized void insertTopTask(DownloadAppInfo task) {
        // A downloading header is added when the list is empty, starts with a task, or starts with
        // the history header; e.g. [history header, X] becomes [downloading header, task, history
        // header, X].
        if (allItems.isEmpty() || !(allItems.get(0) instanceof HeaderItem) || ((HeaderItem) allItems.get(0)).getType() == 1) {
            allItems.add(0, new HeaderItem("下载任务"));
            notifyItemInserted(0);
        }
        // Row 1 is always the slot under the downloading header, and the task is also prepended to
        // downloadingTasks so counts match.
        allItems.add(1, task);
        downloadingTasks.add(0, task);
        notifyItemInserted(1);
        updateEmptyView();
    }

    // Inserts at the top of the history section, adding its header when it is absent.
    private synchronized void insertAfterHeader(DownloadAppInfo task) {
        // Example: with 3 downloading tasks the rows are header, tasks at 1 to 3, and history
        // header at 4, so the task goes to 5. The position follows the current history header.
        int position = -1;
        // The scan stops at the first type 1 header it meets.
        for (int i = 0; i < allItems.size(); i++) {
            DownloadAppInfo item = allItems.get(i);
            if (item instanceof HeaderItem && ((HeaderItem) item).getType() == 1) {
                position = i + 1;
                break;
            }
        }
        // With no history header, one is appended and the task goes after it; e.g. with 4 rows the
        // header lands at 4 and the task at 5.
        if (position < 0) {
            allItems.add(new HeaderItem("历史任务").setType(1));
            position = allItems.size();
            notifyItemInserted(position - 1);
        }
        allItems.add(position, task);
        notifyItemInserted(position);
        updateEmptyView();
    }

    private synchronized void removeTask(DownloadAppInfo task) {
        // The index is read before removal so notifyItemRemoved gets the row's old position;
        // indexOf and remove both match by equals and take the first hit.
        int index = allItems.indexOf(task);
        if (index >= 0) {
            if (allItems.remove(task))
                notifyItemRemoved(index);
            else
                notifyDataSetChanged();
        }

        // historyTasks is not touched, so getHistoryCount keeps the value from the last rebuild.
        downloadingTasks.remove(task);

        removeHeaders();

        updateEmptyView();

        // Tab counts pair the new downloading count with the update count the listener already
        // holds.
        changeListener.setTabCounts(new int[]{getDownloadingCount(), changeListener.getUpdateCount()});
    }

    // Drops section headers that no longer have any entries below them.
    private synchronized void removeHeaders() {
        // When row 1 is a header, row 0 is removed; e.g. [downloading header, history header, H1]
        // becomes [history header, H1].
        if (allItems.size() >= 2) {
            DownloadAppInfo item = allItems.get(1);
            if (item instanceof HeaderItem) {
                if (allItems.remove(0) != null)
                    notifyItemRemoved(0);
            }
        }

        // A header in the last row has nothing under it; e.g. [downloading header, A, history
        // header] loses row 2, and a lone [downloading header] loses row 0.
        if (allItems.size() > 0) {
            int trailIndex = allItems.size() - 1;
            DownloadAppInfo item = allItems.get(trailIndex);
            if (item instanceof HeaderItem) {
                if (allItems.remove(trailIndex) != null)
                    notifyItemRemoved(trailIndex);
            }
        }
    }

    class TitleViewHolder extends BaseViewHolder {
        TextView clearButton;
        TextView subtitleView;

        public TitleViewHolder(View itemView) {
            super(itemView);

            clearButton = (TextView) findViewById(R.id.manager_center_clear);
            subtitleView = (TextView) findViewById(R.id.txt_subtitle);
        }

        @Override
        public void bind(int position) {
            // The cast holds because only HeaderItem rows get the title view type.
            HeaderItem item = (HeaderItem) getItemAt(position);
            if (item != null) {
                // Hiding the button for the downloading header matters because header holders are
                // recycled between the two sections.
                if (item.getType() == 1) {
                    showClearButton();
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                subtitleView.setText(item.getTitle());
            }
        }

        public void showClearButton() {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On confirm the store deletes downloaded apps first, and the rows are then
                    // cut from the end of the list.
                    new ClearHistoryDialog().setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            appStore.deleteDownloadedApps();

                            // This locks the list object, a different monitor from the adapter
                            // instance that the synchronized methods hold.
                            synchronized (allItems) {
                                // Removes entries from the end up to and including the history header.
                                for (int i = allItems.size() - 1; i >= 0; i--) {
                                    // Example: [downloading header, A, history header, H1, H2]
                                    // removes H2, H1 and the header, leaving [downloading header,
                                    // A]; historyTasks is not cleared.
                                    DownloadAppInfo item = allItems.remove(i);
                                    if (item != null)
                                        notifyItemRemoved(i);

                                    if (item instanceof HeaderItem)
                                        break;
                                }

                                updateEmptyView();

                            }
                        }
                    }).showDialog(((BaseActivity) context).getSupportFragmentManager());
                }
            });
        }
    }

    class AppViewHolder extends BaseViewHolder {
        SimpleDraweeView appIcon;
        TextView appName;
        TextView appHint;
        ImageView menuButton;
        CirculBtn downloadButton;
        TextView downloadSpeed;
        View itemView;

        public AppViewHolder(View itemView) {
            super(itemView);
            appIcon = (SimpleDraweeView) findViewById(R.id.app_photo);
            appName = (TextView) findViewById(R.id.app_name);
            appHint = (TextView) findViewById(R.id.app_hint);
            menuButton = (ImageView) findViewById(R.id.app_menu);
            downloadButton = (CirculBtn) findViewById(R.id.app_download_btn);
            downloadButton.setVisibility(View.VISIBLE);
            downloadSpeed = (TextView) findViewById(R.id.app_download_speed);

            this.itemView = itemView;

            downloadButton.setIgnoreUpdate(true);
        }

        @Override
        public void bind(int position) {
            DownloadAppInfo item = getItemAt(position);
            if (item != null) {
                appName.setText(item.getName());
                // Size in bytes becomes megabytes, e.g. 5,242,880 bytes gives 5.0 before
                // FormatUtils formats it with one decimal and M is appended.
                appHint.setText(String.format("%sM", FormatUtils.formatDecimal(1, item.getAppSize() / 1024f / 1024f)));

                downloadButton.bindWithSpeedAndHint(item, downloadSpeed, appHint);

                ImageUtil.loadSmallImage(appIcon, item.getLogo());

                // The listener keeps the task bound at this position, and that task is used when
                // the dialog is confirmed.
                menuButton.setOnClickListener(new MenuClickListener(downloadButton, position));
                itemView.setOnClickListener(new OpenDetailClickListener(context, item));
            }
        }
    }

    /**
     * Extends DownloadAppInfo so headers can sit in allItems beside tasks; type stays 0 unless
     * setType changes it.
     */
    private class HeaderItem extends DownloadAppInfo {
        private int type;
        private String title;

        public HeaderItem(@NonNull String title, int type) {
            if (type == 0) {
                this.title = title;
            }

            this.title = MessageFormat.format("{0} ({1})", title, type);
        }

        public HeaderItem(@NonNull String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        /**
         * Returns this so a header can be created and typed in one expression.
         */
        public HeaderItem setType(int type) {
            this.type = type;

            return this;
        }
    }

    /**
     * Built anew on each bind, so each menu button acts on the task that was bound at that time.
     */
    class MenuClickListener implements View.OnClickListener {
        int position;
        CirculBtn anchorView;
        DownloadAppInfo boundTask;

        public MenuClickListener(CirculBtn anchorView, int position) {
            this.position = position;
            this.anchorView = anchorView;
            // getItemAt returns null past the end, which onConfirm checks before cancelling.
            this.boundTask = getItemAt(position);
        }

        @Override
        public void onClick(View v) {
            // The click does nothing while the activity's window lacks focus.
            if (((BaseActivity) context).hasWindowFocus())
                new DeleteTaskDialog().setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        DownloadAppInfo task = boundTask;
                        // The row is removed only when cancelDownload returns true for the task's
                        // file name.
                        if (task != null && DownloadUtils.cancelDownload(task.getFileName(), true)) {
                            removeTask(task);
                        }
                    }
                }).showDialog(((BaseActivity) context).getSupportFragmentManager());
        }
    }

    /**
     * Must be called before any removal, since removeTask reads this field without a null check.
     */
    public void setChangeListener(ManagerCenterHelper changeListener) {
        this.changeListener = changeListener;
    }
}
