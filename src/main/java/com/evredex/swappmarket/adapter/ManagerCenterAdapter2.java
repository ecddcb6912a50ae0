/*
 * Drives the manager center's update list: a RecyclerView adapter showing apps with pending
 * updates, an optional auto-install prompt row at the top, and, after a label row, the apps the
 * user chose to ignore. loadData fills updateList, ignoredList and the flat displayList that every
 * position lookup reads. ignoreItem and restoreItem are triggered from the IgnoreMenuDialog opened
 * by each row's menu button; they move an entry across the label with adjacent swaps, then re-sync
 * the label, the tab counts and the helper's list. Per-package DownloadAppInfo and the fold state
 * of update notes are kept in maps that outlive rebinding. setListener must be called before any
 * ignore or restore, since both call the helper.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.download.AutoInstallHelper;
import com.evredex.swappmarket.download.DownloadAppManager;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.LabelCount;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.dialog.IgnoreMenuDialog;
import com.evredex.swappmarket.ui.listener.OpenDetailClickListener;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.AccessibilityUtil;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swmarket.greendao.UpgradeAppEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ManagerCenterAdapter2 extends BaseAdapter2<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; an item matching none of them gives -1, which
     * no case in onCreateViewHolder handles, so no holder is built for it.
     */
    private final int TYPE_TITLE = 0x01;
    private final int TYPE_UPDATE_APP = 0x02;
    private final int TYPE_AUTO_INSTALL = 0x03;
    /**
     * Preference keys: VANISH_KEY holds a boolean that suppresses the auto-install row for good,
     * and HIDE_KEY holds the millisecond time the row was last dismissed, which hides it for the
     * following 24 hours.
     */
    public static final String VANISH_KEY = "AUTO_VANISH";//永久不显示
    public static final String HIDE_KEY = "AUTO_HIDE";//隐藏

    /**
     * The two groups are kept beside displayList so counts and the helper's list never have to
     * filter out the label and auto-install rows.
     */
    private final ArrayList<UpgradeAppEntity> updateList = new ArrayList<>();
    private final ArrayList<UpgradeAppEntity> ignoredList = new ArrayList<>();
    private DownloadAppManager dataManager;
    private ManagerCenterHelper helper;
    private IgnoreMenuDialog moreMenu;
    private View emptyView;

    /**
     * Shown order: an optional AutoInstallItem at index 0, update entries, then the LabelCount row
     * and ignored entries at the tail; refreshIgnoredRow relies on the ignored entries being the
     * last ignoredList.size() items.
     */
    private final ArrayList<UpgradeAppEntity> displayList = new ArrayList<>();

    /**
     * Keyed by package name; the first bind of a package fixes its DownloadAppInfo, and later
     * binds reuse that object even after updateData reloads the lists.
     */
    private final HashMap<String,DownloadAppInfo> appCache = new HashMap<>();

    /**
     * Fold state per package name, written by ExpandClickListener and read in bind so recycled
     * views show the right state; a missing key is treated as true.
     */
    private final HashMap<String, Boolean> expandedStates = new HashMap<>();

    /**
     * The label row currently in displayList, located with indexOf; refreshIgnoredRow replaces it
     * whenever it has to insert a new label.
     */
    private LabelCount ignoredItem;

    /**
     * Set when the user taps the install button; showAutoInstallRow turns auto-install on only if
     * this is set and accessibility has since been enabled.
     */
    private boolean installRequested;

    /**
     * Data is loaded before the dialog exists, and loadData shows or hides emptyView, so emptyView
     * must be non-null here; the dialog callbacks route menu choices to ignoreItem and
     * restoreItem.
     */
    public ManagerCenterAdapter2(Context context,List<UpgradeAppEntity> updateList,List<UpgradeAppEntity> ignoredList,View emptyView){
        super(context);
        this.dataManager = AppRuntime.getCacheStore();
        this.emptyView = emptyView;
        loadData(updateList,ignoredList);
        this.moreMenu = new IgnoreMenuDialog(context, new IgnoreMenuDialog.IgnoreMenuListener() {
            @Override
            public void onIgnore(UpgradeAppEntity app) {
                ignoreItem(app);
            }

            @Override
            public void onCancelIgnore(UpgradeAppEntity app) {
                restoreItem(app);
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch(viewType) {
            case TYPE_TITLE:
                holder = new TitleViewHolder(inflateItemView(parent,R.layout.item_manager_center_title));
                break;
            case TYPE_UPDATE_APP:
                holder = new UpdateAppViewHolder(inflateItemView(parent,R.layout.item_manager_center_update_app));
                break;
            case TYPE_AUTO_INSTALL:
                holder = new AutoInstallViewHolder(inflateItemView(parent,R.layout.item_auto_install));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Auto-install rows have no bind step; their buttons are wired once in the holder
        // constructor.
        if(viewHolder != null) {
            if (viewHolder instanceof TitleViewHolder) {
                ((TitleViewHolder)viewHolder).bind(position);
            } else if(viewHolder instanceof UpdateAppViewHolder){
                ((UpdateAppViewHolder)viewHolder).bind(position);
            }
        }
    }

    public UpgradeAppEntity getItemAt(int position) {
        // Out-of-range positions, including -1 from indexOf or RecyclerView.NO_POSITION, return
        // null instead of throwing.
        return displayList != null && position < displayList.size() && position >= 0 ? displayList.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getItemViewType(int position) {
        // LabelCount and AutoInstallItem are tested before the general case because both are
        // stored in the same UpgradeAppEntity list as ordinary entries.
        Object item = getItemAt(position);
        if(item instanceof LabelCount){
            return TYPE_TITLE;
        }else if(item instanceof AutoInstallItem){
            return TYPE_AUTO_INSTALL;
        }else if(item != null){
            return TYPE_UPDATE_APP;
        }
        return -1;
    }

    /**
     * Moves the item to just after the label by adjacent swaps, then updates the groups. Example:
     * [A, B, Label, X] and ignoring A gives curIndex 0, desIndex 2, and two swaps yield [B, Label,
     * A, X]. Without a label, desIndex is the last index: ignoring B in [A, B, C] gives [A, C, B],
     * and refreshIgnoredRow then inserts the label at 3 - 1 = 2, giving [A, C, Label, B].
     */
    private synchronized void ignoreItem(UpgradeAppEntity item){
        if(item != null) {
            int curIndex = displayList.indexOf(item);
            int desIndex;
            if(ignoredItem == null || !displayList.contains(ignoredItem)){
                desIndex = displayList.size() - 1;
            }else{
                desIndex = displayList.indexOf(ignoredItem);
            }
            for (int i = curIndex; i < desIndex; i++) {
                Collections.swap(displayList, i, i + 1);
            }
            // One notifyItemMoved covers all the swaps, since their net effect is a single entry
            // moving from curIndex to desIndex.
            if(curIndex >= 0){
                notifyItemMoved(curIndex,desIndex);
            }

            // The groups change only after the move, and refreshIgnoredRow must come after them
            // because it reads the new ignored count.
            updateList.remove(item);
            ignoredList.add(item);

            refreshIgnoredRow();
            // The download count is taken back from the helper unchanged; only the update count is
            // replaced.
            helper.setTabCounts(new int[]{helper.getDownloadCount(), getUpdateCount()});
            helper.bindUpdateList(updateList);
        }
    }

    /**
     * Bubbles the item up to the first update slot, which is index 1 when the auto-install row
     * holds index 0. Example: restoring B in [A, Label, B] gives curIndex 2, desIndex 0, and swaps
     * give [B, A, Label]; the ignored count then drops to 0 and refreshIgnoredRow removes the
     * label, leaving [B, A].
     */
    private synchronized void restoreItem(UpgradeAppEntity item){
        if(item != null) {
            int curIndex = displayList.indexOf(item);
            int desIndex = getItemAt(0) instanceof AutoInstallItem ? 1 : 0;
            for (int i = curIndex; i > desIndex; i--) {
                Collections.swap(displayList, i, i - 1);
            }
            notifyItemMoved(curIndex,desIndex);

            updateList.add(item);
            ignoredList.remove(item);

            refreshIgnoredRow();
            helper.setTabCounts(new int[]{helper.getDownloadCount(), getUpdateCount()});
            helper.bindUpdateList(updateList);
        }
    }

    /**
     * Three cases: a label plus ignored entries updates the count in place; ignored entries
     * without a label insert a new label just before the last ignoredCount entries; a label with
     * no ignored entries is removed. With neither, nothing changes. Example: a display list of 7
     * entries with 3 ignored gets its label at index 4.
     */
    private void refreshIgnoredRow(){
        int ignoredCount = getIgnoredCount();
        int ignoredItemIndex = displayList.indexOf(ignoredItem);
        // When the label is absent indexOf gives -1, which getItemAt turns into null, so
        // hasLabelCount is false.
        Object obj = getItemAt(ignoredItemIndex);

        boolean hasLabelCount = obj instanceof LabelCount;
        boolean hasIgnored = ignoredCount > 0;
        if(hasLabelCount && hasIgnored){
            ((LabelCount)obj).updateLabel(getIgnoredCount());
            notifyItemChanged(ignoredItemIndex);
        }else if(hasIgnored){
            //显示列表添加一条
            int insertIndex = displayList.size() - ignoredCount;
            displayList.add(insertIndex,ignoredItem = new LabelCount("忽略更新",getIgnoredCount()));
            notifyItemInserted(insertIndex);
        }else if(hasLabelCount){//没有忽略数据的时候
            //移除label列表
            displayList.remove(ignoredItemIndex);
            notifyItemRemoved(ignoredItemIndex);
        }
    }

    public void setListener(ManagerCenterHelper listener) {
        this.helper = listener;
    }

    @Override
    public int getItemCount() {
        return displayList == null ? 0 : displayList.size();
    }

    public int getIgnoredCount(){
        return ignoredList == null ? 0 : ignoredList.size();
    }

    public int getUpdateCount(){
        return updateList == null ? 0 : updateList.size();
    }

    /**
     * Reloads only when a new list's size differs from the current group size; a null list counts
     * as unchanged, and lists whose sizes match leave the display as it is.
     */
    public void updateData(List<UpgradeAppEntity> newUpdateList,List<UpgradeAppEntity> newIgnoredList){
        if((newUpdateList != null && newUpdateList.size() != getUpdateCount()) || (newIgnoredList != null && newIgnoredList.size() != getIgnoredCount())) {
            this.loadData(newUpdateList, newIgnoredList);
            notifyDataSetChanged();
        }
    }


    /**
     * The prompt is considered only if it was never vanished and more than 24 * 60 * 60 * 1000 =
     * 86,400,000 ms have passed since the last dismissal. With accessibility off and at least one
     * update, an AutoInstallItem is inserted at index 0 once and the list scrolls to it. With
     * accessibility on, an existing prompt row is removed, and auto-install is enabled if the user
     * reached the settings from it.
     */
    public void showAutoInstallRow(RecyclerView recyclerView){
        if(!PrefsHelper.getInstance().getBoolean(VANISH_KEY) && System.currentTimeMillis() - PrefsHelper.getInstance().getLong(HIDE_KEY) > 24 * 60 * 60 * 1000) {
            if (!AutoInstallHelper.isAccessibilityEnabled()) {
                //检测无障碍
                if (getUpdateCount() > 0 && !(displayList.get(0) instanceof AutoInstallItem)) {
                    //展示标题
                    displayList.add(0, new AutoInstallItem());
                    notifyItemInserted(0);
                    if (recyclerView != null) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            } else {
                //检测无障碍
                if (getItemCount() > 0 && displayList.get(0) instanceof AutoInstallItem) {
                    displayList.remove(0);
                    notifyItemRemoved(0);

                    if (installRequested) {//用户同意了无障碍设置
                        AppSettings.setAutoInstall(true);
                    }
                }
            }
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView subtitle;

        public TitleViewHolder(View itemView) {
            super(itemView);
            subtitle = (TextView) itemView.findViewById(R.id.txt_subtitle);
        }

        void bind(int position) {
            LabelCount item = (LabelCount) getItemAt(position);
            if(item != null) {
                //设置标题
                subtitle.setText(item.getTitle());
            }
        }
    }

    /**
     * Buttons are wired once here rather than on bind; both dismiss buttons remove index 0, so the
     * prompt must still be the first row when they are tapped.
     */
    class AutoInstallViewHolder extends BaseViewHolder{
        public AutoInstallViewHolder(View itemView) {
            super(itemView);
            findViewById(R.id.auto_install_btn).setOnClickListener(installListener);
            findViewById(R.id.manager_auto_clear).setOnClickListener(actionListener);
            findViewById(R.id.manager_auto_vanish).setOnClickListener(actionListener);
        }

        /**
         * Both dismiss buttons remove the row first. The clear button stores the current time
         * under HIDE_KEY, which starts the 24-hour hide checked by showAutoInstallRow; the vanish
         * button stores true under VANISH_KEY.
         */
        private View.OnClickListener actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAutoInstallRow();

                if (v.getId() == R.id.manager_auto_vanish) {//不再显示
                    PrefsHelper.getInstance().putBoolean(VANISH_KEY, true);
                }

                switch (v.getId()) {
                    case R.id.manager_auto_clear:
                        //移出列表
                        PrefsHelper.getInstance().putLong(HIDE_KEY, System.currentTimeMillis());
                        break;
                    case R.id.manager_auto_vanish:
                        PrefsHelper.getInstance().putBoolean(VANISH_KEY, true);
                        break;
                    default:

                        break;
                }
            }
        };

        /**
         * Opens the accessibility settings; the flag lets the next showAutoInstallRow call turn
         * auto-install on once the service is enabled.
         */
        private View.OnClickListener installListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessibilityUtil.openSettings(context);
                installRequested = true;
            }
        };

        private void removeAutoInstallRow() {
            displayList.remove(0);
            notifyItemRemoved(0);
        }
    }

    class UpdateAppViewHolder extends BaseViewHolder {
        TextView appName;
        TextView appHint;
        SimpleDraweeView appPhoto;
        ImageView menuButton;
        ImageView showMoreButton;
        CirculBtn downloadButton;
        TextView updateMessage;
        View itemRoot;

        public UpdateAppViewHolder(View itemView) {
            super(itemView);

            this.appName = (TextView) this.findViewById(R.id.app_name);
            this.appHint = (TextView) this.findViewById(R.id.app_hint);
            this.appPhoto = (SimpleDraweeView) this.findViewById(R.id.app_photo);
            this.menuButton = (ImageView) this.findViewById(R.id.app_menu);
            this.showMoreButton = (ImageView) this.findViewById(R.id.app_show_more);
            this.downloadButton = (CirculBtn) this.findViewById(R.id.app_download_btn);
            this.updateMessage = (TextView) this.findViewById(R.id.app_update_message);

            // Padding, icon and visibility are fixed once per holder in the constructor, so bind
            // does not have to repeat them.
            this.appName.setPadding(0, DimenUtil.dp2px(16), 0, 0);
            this.menuButton.setImageResource(R.drawable.center_menu_selector);
            this.appHint.setPadding(this.appHint.getPaddingLeft(), DimenUtil.dp2px(9), this.appHint.getPaddingRight(), this.appHint.getPaddingBottom());
            this.showMoreButton.setVisibility(View.VISIBLE);
            this.updateMessage.setVisibility(View.VISIBLE);
            this.downloadButton.setVisibility(View.VISIBLE);
            itemRoot = itemView;
        }

        @Override
        public void bind(int position) {
            UpgradeAppEntity item = getItemAt(position);
            if(item != null) {
                String packageName = item.getPackageName();
                DownloadAppInfo appInfo;
                // On the first bind of a package, the download manager is queried with the item's
                // display text, falling back to item.toModel(). The click position code is set
                // before caching, so every later bind reuses the tagged object.
                if(!appCache.containsKey(packageName)){
                    DownloadAppInfo cacheApp = dataManager.findByPackageName(item.getDisplayText());
                    appInfo = cacheApp == null ? item.toModel() : cacheApp;
                    appInfo.setClickPosCode(ClickModule.UPDATE.getCode());
                    appCache.put(packageName,appInfo);
                }else{
                    appInfo = appCache.get(packageName);
                }

                if (appInfo != null) {
                    this.downloadButton.bind(appInfo);
                    itemRoot.setOnClickListener(new OpenDetailClickListener(ManagerCenterAdapter2.this.context, appInfo));
                }

                ImageUtil.loadSmallImage(this.appPhoto, item.getLogoPath());
                this.appName.setText(item.getLabel());
                // Size is in bytes and is divided twice by 1024: for example, 5,242,880 bytes
                // becomes 5.0 before FormatUtils.formatDecimal is called with 1.
                this.appHint.setText(String.format("版本：v%s    %sM", item.getVersionName(), FormatUtils.formatDecimal(1, (float) item.getSize() / 1024 / 1024)));
                // The listener reads the current adapter position and looks the item up when
                // clicked.
                this.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MoreClickListener(getAdapterPosition()).onClick(v);
                    }
                });

                String message = item.getUpdateDescription();
                this.updateMessage.setText(message);
                // An empty description hides the toggle. Otherwise the message text and the icon
                // both get a listener that flips the same package's stored state.
                if (TextUtils.isEmpty(message)) {
                    this.showMoreButton.setVisibility(View.GONE);
                } else {
                    this.showMoreButton.setVisibility(View.VISIBLE);
                    this.updateMessage.setOnClickListener(new ExpandClickListener(this.updateMessage, this.showMoreButton, item));
                    this.showMoreButton.setOnClickListener(new ExpandClickListener(this.updateMessage, this.showMoreButton, item));
                }

                // A package with no stored state starts as true, which means single-line text and
                // the unfold icon; false lifts single-line mode and allows up to 10 lines.
                boolean expanded = true;
                if(expandedStates.containsKey(packageName)){
                    expanded = expandedStates.get(packageName);
                }


                this.updateMessage.setSingleLine(expanded);
                this.showMoreButton.setImageResource(expanded? R.drawable.ic_detail_intro_unfold_selector :R.drawable.ic_detail_intro_fold_selector);
                if (!expanded) {
                    this.updateMessage.setMaxLines(10);
                }
            }
        }

    }
    /**
     * Marker entry for the auto-install prompt, kept in displayList so it takes a position like
     * any other row.
     */
    class AutoInstallItem extends UpgradeAppEntity{
    }

    /**
     * The item is looked up when the button is clicked; a tap while the dialog is showing
     * dismisses it instead of opening it again.
     */
    class MoreClickListener implements View.OnClickListener {
        int position;

        public MoreClickListener(int index) {
            this.position = index;
        }

        @Override
        public void onClick(View view) {
            UpgradeAppEntity value = getItemAt(position);
            if (value != null){
                if(moreMenu.isShowing()){
                    moreMenu.dismiss();
                }else {
                    moreMenu.showAt(view, value);
                }
            }
        }
    }

    class ExpandClickListener implements View.OnClickListener{
        TextView messageView;
        ImageView toggleIcon;
        String messageKey;

        boolean expanded;

        public ExpandClickListener(TextView messageView, ImageView toggleIcon,UpgradeAppEntity item) {
            this.messageView = messageView;
            this.toggleIcon = toggleIcon;
            this.messageKey = item.getPackageName();
        }

        @Override
        public void onClick(View v) {
            Boolean current = expandedStates.get(messageKey);
            // No stored entry becomes false (multi-line, fold icon), false becomes true and true
            // becomes false; this agrees with bind, which treats a missing entry as true.
            expanded = current != null && !current;
            expandedStates.put(messageKey, expanded);
            messageView.setSingleLine(expanded);
            toggleIcon.setImageResource(expanded?R.drawable.ic_detail_intro_unfold_selector :R.drawable.ic_detail_intro_fold_selector);
        }
    }


    /**
     * Clears all three lists and rebuilds them: updates first, then at most 20 ignored entries (25
     * ignored keeps indices 0 to 19). refreshIgnoredRow then places the label before those
     * entries, because displayList.size() minus ignoredCount points at the first one. Callers
     * other than the constructor must notify the view afterwards, as updateData does.
     */
    private void loadData(List<UpgradeAppEntity> updateList, List<UpgradeAppEntity> ignoredList) {
        this.updateList.clear();
        this.ignoredList.clear();
        this.displayList.clear();

        //加入更新列表
        if (updateList != null) {
            this.updateList.addAll(updateList);
            displayList.addAll(updateList);
        }

        if (CollectionUtil.isNotEmpty(ignoredList)) {
            //最多显示20条忽略项
            List<UpgradeAppEntity> temp = ignoredList.subList(0,ignoredList.size() <= 20 ? ignoredList.size() : 20);
            this.displayList.addAll(temp);
            this.ignoredList.addAll(temp);
            refreshIgnoredRow();
        }
        updateEmptyView();
    }

    /**
     * Any row, including the auto-install prompt or the label, counts as content and hides
     * emptyView.
     */
    private void updateEmptyView(){
        if(displayList.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

}
