package com.evredex.swappmarket.network.api;

/**
 * 服务器命令号：每个请求以 POST api/{命令号} 发送，请求体和应答体都是 protobuf。
 */
public enum ApiCode {
    HOME(101),
    TAB_APP_INFOS(102),
    RANK_APP_INFOS(103),
    TYPE_LIST(104),
    TYPE_LIST_APPS(105),
    FIND_TYPE(106),
    FIND_THEME(107),
    APP_THEME(108),
    FIND_MUST(109),
    FIND_CITY(110),
    APP_BASE_INFO(111),
    GET_APP_DETAIL_INFO(112),
    APP_UPGRADE_CHECK(113),

    HOT_SEARCH(120),
    SEARCH_TIP(121),
    SEARCH(122),
    SEARCH_MAIN_TIPS(123),
    SEARCH_RESULT_FEEDBACK(124),

    CITY_LIST(134),

    GET_COMMENTS(140),
    SUBMIT_COMMENT(141),
    SUBMIT_APP_FEEDBACK(142),
    FEEDBACK(143),

    GIFT_RECOMMEND(150),
    GIFT_USER(151),
    GIFT_SET_DETAIL_INFO(152),
    GIFT_DETAIL_INFO(153),
    GIFT_GET(154),

    MANAGER_FAVORITE(160),
    MANAGER_HISTORY(161),
    MANAGER_SYNC(162),

    LOGIN(170),
    USER_INFO(171),
    UPDATE_USER_INFO(172),

    CONFIRM_FLOW_INFO(180),
    CONFIRM_FLOW_BINDPHONE(181),
    GET_FLOW_SMSCode(182),
    NEW_VERSION_FLOW_1_3(183),
    CONFIRM_CHAEGR_FLOW(184),
    CONFIRM_FLOW_CHAEGR_HISTORY_INFO(185),

    LOG_DATA(190);

    private final int apiCode;

    ApiCode(int apiCode) {
        this.apiCode = apiCode;
    }

    public int getApiCode() {
        return apiCode;
    }
}
