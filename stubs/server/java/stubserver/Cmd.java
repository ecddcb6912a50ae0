// Stand-in for the real market server: command numbers of POST /api/{cmd}, the same values as the app's ApiCode.
package stubserver;

/** Command numbers; kept in step with network.api.ApiCode of the app. */
public final class Cmd {
    public static final int HOME = 101;
    public static final int TAB_APP_INFOS = 102;
    public static final int RANK_APP_INFOS = 103;
    public static final int TYPE_LIST = 104;
    public static final int TYPE_LIST_APPS = 105;
    public static final int FIND_TYPE = 106;
    public static final int FIND_THEME = 107;
    public static final int APP_THEME = 108;
    public static final int FIND_MUST = 109;
    public static final int FIND_CITY = 110;
    public static final int APP_BASE_INFO = 111;
    public static final int GET_APP_DETAIL_INFO = 112;
    public static final int APP_UPGRADE_CHECK = 113;

    public static final int HOT_SEARCH = 120;
    public static final int SEARCH_TIP = 121;
    public static final int SEARCH = 122;
    public static final int SEARCH_MAIN_TIPS = 123;
    public static final int SEARCH_RESULT_FEEDBACK = 124;

    public static final int CITY_LIST = 134;

    public static final int GET_COMMENTS = 140;
    public static final int SUBMIT_COMMENT = 141;
    public static final int SUBMIT_APP_FEEDBACK = 142;
    public static final int FEEDBACK = 143;

    public static final int GIFT_RECOMMEND = 150;
    public static final int GIFT_USER = 151;
    public static final int GIFT_SET_DETAIL_INFO = 152;
    public static final int GIFT_DETAIL_INFO = 153;
    public static final int GIFT_GET = 154;

    public static final int MANAGER_FAVORITE = 160;
    public static final int MANAGER_HISTORY = 161;
    public static final int MANAGER_SYNC = 162;

    public static final int LOGIN = 170;
    public static final int USER_INFO = 171;
    public static final int UPDATE_USER_INFO = 172;

    public static final int CONFIRM_FLOW_INFO = 180;
    public static final int CONFIRM_FLOW_BINDPHONE = 181;
    public static final int GET_FLOW_SMSCode = 182;
    public static final int NEW_VERSION_FLOW_1_3 = 183;
    public static final int CONFIRM_CHAEGR_FLOW = 184;
    public static final int CONFIRM_FLOW_CHAEGR_HISTORY_INFO = 185;

    public static final int LOG_DATA = 190;

    private Cmd() {
    }
}
