/*
 * Fixed list of screen areas for tagging click logs, each with a numeric code and a display label.
 * Codes are grouped in tens: 200s for general pages, 210s for the recommend tabs, 220s for games,
 * 230s for apps and 240 for the overall ranking; 233 is not assigned.
 */
package com.evredex.swappmarket.report;

/**
 * 点击日志的区域代码
 */
public enum ClickModule  {
    SEARCH (200, "搜索"),
    UPDATE (201, "升级"),
    HISTORY (202, "历史"),
    FAVORITE (203, "收藏"),
    GIF (204, "礼包领取"),
    START_PAGE(205, "启动页"),

    FIND_RECOMMAND (210, "推荐-推荐"),
    FIND_CITY (211,"推荐同城"),
    FIND_TYPE (212,"推荐分类"),
    FIND_MUST_INSTALL (213,"推荐必装"),
    FIND_SUBJECT (214,"推荐专题"),


    GAME_HAND_PICK (220,"游戏精选"),
    GAME_TYPE (221,"游戏分类"),
    GAME_MUST_PLAY(222,"游戏必玩"),
    GAME_NEW (223,"新游"),
    GAME_RANK (224,"游戏排行"),

    APP_HAND_PICK (230,"应用精选"),
    APP_TYPE (231,"应用分类"),
    APP_MUST_INSTALL(232,"应用必装"),
    APP_RANK (234,"应用排行"),

    RANK_TOAL(240,"总榜");


    private int code;

    private String message;

    ClickModule(int code, String message){
        this.code = code;
        this.message = message;
    }

    public int getCode(){
        return this.code;
    }

    public String getMsg(){
        return this.message;
    }

}
