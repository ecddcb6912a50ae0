package com.evredex.swappmarket.utils;

import com.evredex.swappmarket.model.appinfo.AppSummary;
import com.evredex.swappmarket.model.appinfo.AppTitleData;
import com.evredex.swappmarket.model.appinfo.CategoryResult;
import com.evredex.swappmarket.model.appinfo.DriverTitleData;
import com.evredex.swappmarket.model.appinfo.ImageOpenInfo;
import com.evredex.swappmarket.model.appinfo.SectionList;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**解析容器为应用列表
 */
public class AppContainerParser {

    public static AppContainerParser instance;

    //该主题的标题不使用通用标题条目
    private final AppInfo.AppContainer.THEME theme = AppInfo.AppContainer.THEME.NORMAL_VERTICAL;

    private AppContainerParser() {
    }

    public static AppContainerParser getInstance() {
        if (instance == null) {
            instance = new AppContainerParser();
        }
        return instance;
    }

    /**
     * 解析应用列表容器
     *
     * @param containerList  container列表
     * @param dataList       数据列表
     * @param containerIndex 容器在总容器列表中的索引
     */
    public void parseContainers(List<AppInfo.AppContainer> containerList, List<Object> dataList,
                                int containerIndex) {

        try {
            for (int i = 0; i < containerList.size(); i++) {
                AppInfo.AppContainer item = containerList.get(i);
                //图片入口
                if (item.hasOpenItem()) {
                    AppInfo.ImgOpenItem openitem = item.getOpenItem();
                    dataList.add(new ImageOpenInfo(openitem.getImgUrl(), openitem.getOpenType(),
                            openitem.getOpenValue(), containerIndex, item.getId(), item.getTitle()));
                }

                //标题
                if ( ! item.getTitle().isEmpty() && item.getTheme() != theme) {
                    dataList.add(new AppTitleData(item.getTitle(), item.getSubTitle(), item.getTag(), item.getTagColor(),
                            item.getId(), containerIndex, item.getId()));
                }

                //展示条目
                switch (item.getTheme()) {
                    case REC_GRID:
                        addGridRows(item, dataList, containerIndex);
                        break;

                    case REC_VERTICAL:
                        addVerticalItems(item, dataList, containerIndex);
                        break;

                    case REC_HORIZONTAL:
                        addHorizontalRow(item, dataList, containerIndex);
                        break;

                    case REC_SPECIAL:
                        addSpecialItem(item, dataList, containerIndex);
                        break;

                    case NORMAL_VERTICAL:
                        if (!item.getTitle().isEmpty()){
                            dataList.add(new DriverTitleData(item.getTitle(), item.getId(), containerIndex, item.getId()));
                        }
                        addVerticalItems(item, dataList, containerIndex);
                        break;

                }
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
        }

    }
    /**
     * 添加专题条目
     *
     * @param container      容器元素
     * @param dataList       数据列表
     * @param containerIndex 容器下标
     */
    private void addSpecialItem(AppInfo.AppContainer container, List<Object> dataList,
                                int containerIndex) {
        List<Object> items = buildAppItems(container, containerIndex);
        dataList.add(new CategoryResult((List) items));
    }

    /**
     * 添加水平滑动行
     *
     * @param container      容器元素
     * @param dataList       数据列表
     * @param containerIndex 容器下标
     */
    private void addHorizontalRow(AppInfo.AppContainer container, List<Object> dataList,
                                  int containerIndex) {
        List<Object> rowItems = buildAppItems(container, containerIndex);
        if (rowItems.size() != 0) {
            dataList.add(new SectionList((List) rowItems));
        }
    }

    /**
     * 添加垂直列表的每个条目
     *
     * @param container      容器元素
     * @param dataList       数据列表
     * @param containerIndex 容器下标
     */
    private void addVerticalItems(AppInfo.AppContainer container, List<Object> dataList,
                                  int containerIndex) {
        List<Object> items = buildAppItems(container, containerIndex);
        dataList.addAll(items);
    }

    /**
     * 添加网格的每一行
     *
     * @param container      容器元素
     * @param dataList       数据列表
     * @param containerIndex 容器下标
     */
    private void addGridRows(AppInfo.AppContainer container, List<Object> dataList, int containerIndex) {
        List<Object> items = buildAppItems(container, containerIndex);
        if (items.size() != 0) {
            List<Object> rowItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                rowItems.add(items.get(i));
                //每3个组成一行
                if (i % 3 == 2) {
                    dataList.add(new SectionList((List) rowItems));
                    rowItems = new ArrayList<>();
                }
            }
            if (rowItems.size() != 0) {
                dataList.add(new SectionList((List) rowItems));
            }
        }
    }

    /**
     * 构建应用条目列表
     *
     * @param container 应用容器
     * @return 应用摘要列表
     */
    private List buildAppItems(AppInfo.AppContainer container, int containerIndex) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < container.getItemCount(); i++) {
            AppInfo.AppContainer.AppItem info = container.getItem(i);
            items.add(new AppSummary(info.getBackgroundColor(), info.getAppId(),
                    info.getAppName(), info.getPackageName(), info.getCntDownload(),
                    info.getSize(), info.getLogoUrl(), info.getDownUrl(),
                    info.getIntro(), info.getVersionCode(), info.getMd5(), containerIndex, container
                    .getId(), 1, 2)
            );
        }
        return items;
    }

}
