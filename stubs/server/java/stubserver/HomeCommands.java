// Stand-in for the real market server: the commands of the app's home screen, its app/game tabs and its side menu.
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;
import com.evredex.yukusoft.assist.proto.msg.client.User;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HOME, TAB_APP_INFOS, RANK_APP_INFOS, TYPE_LIST, FIND_CITY, SEARCH_MAIN_TIPS, LOGIN, USER_INFO and
 * CONFIRM_FLOW_INFO, computed from the catalogue and the accounts; plus GET /page/app/{id}.html, the
 * page that a URL banner opens.
 * A container id is also the subject that a tap on its title opens: containers of one category carry
 * the category id, the computed lists the LIST_* ids.
 */
final class HomeCommands {

    /** 热门推荐 (home): apps and games by downloads. */
    static final int LIST_HOT = 901;
    /** 最新上架 (home): the last catalogue rows first. */
    static final int LIST_NEW = 902;
    /** 精品游戏 (home): games by rating. */
    static final int LIST_GOOD_GAMES = 903;
    /** 好评应用 (home): apps rated 4.5 or more. */
    static final int LIST_TOP_RATED = 904;
    /** 精选推荐 of the apps tab / of the games tab: by downloads. */
    static final int LIST_APP_SELECTED = 911;
    static final int LIST_GAME_SELECTED = 912;
    /** 新游上架 (games tab): the last catalogue rows first. */
    static final int LIST_GAME_NEW = 913;

    static final int DEFAULT_PAGE_SIZE = 20;
    static final int MAX_PAGE_SIZE = 100;
    static final String LOGIN_EMPTY = "请输入账号和密码";
    static final String LOGIN_FAILED = "账号或密码错误";
    static final String LOGIN_EXPIRED = "登录已过期，请重新登录";
    static final String PHONE_UNBOUND = "请先绑定手机号";

    // List orders; ties go to the lower id.
    static final Comparator<Catalogue.App> BY_ID = Comparator.comparingInt(a -> a.id);
    static final Comparator<Catalogue.App> BY_DOWNLOADS =
            Comparator.comparingInt((Catalogue.App a) -> a.downloads).reversed().thenComparing(BY_ID);
    static final Comparator<Catalogue.App> BY_RATING =
            Comparator.comparingDouble((Catalogue.App a) -> a.rating).reversed().thenComparing(BY_DOWNLOADS);
    static final Comparator<Catalogue.App> BY_LIKES =
            Comparator.comparingInt(Msgs::favour).reversed().thenComparing(BY_ID);
    static final Comparator<Catalogue.App> BY_VERSION =
            Comparator.comparingInt((Catalogue.App a) -> a.versionCode).reversed().thenComparing(BY_ID);
    static final Comparator<Catalogue.App> BY_NEWEST_ROW = BY_ID.reversed();
    /** Rising: downloads per released version. */
    static final Comparator<Catalogue.App> BY_RISING =
            Comparator.comparingDouble((Catalogue.App a) -> a.downloads / (double) Math.max(1, a.versionCode))
                    .reversed().thenComparing(BY_ID);

    private static final Pattern PAGE_PATH = Pattern.compile("/page/app/(\\d{1,9})\\.html");

    private final MarketServer server;

    HomeCommands(MarketServer server) {
        this.server = server;
    }

    void register() {
        server.register(Cmd.HOME, this::home);
        server.register(Cmd.TAB_APP_INFOS, this::tab);
        server.register(Cmd.RANK_APP_INFOS, this::rank);
        server.register(Cmd.TYPE_LIST, this::typeList);
        server.register(Cmd.FIND_CITY, this::city);
        server.register(Cmd.SEARCH_MAIN_TIPS, this::searchWords);
        server.register(Cmd.LOGIN, this::login);
        server.register(Cmd.USER_INFO, this::userInfo);
        server.register(Cmd.CONFIRM_FLOW_INFO, this::flowInfo);
        server.addRoute("/page/", this::page);
    }

    private Msgs msgs() {
        return server.msgs();
    }

    /** Catalogue apps passing filter, in order, at most limit. */
    private List<Catalogue.App> select(Predicate<Catalogue.App> filter, Comparator<Catalogue.App> order, int limit) {
        List<Catalogue.App> list = new ArrayList<>();
        for (Catalogue.App app : server.catalogue().apps()) {
            if (filter.test(app)) {
                list.add(app);
            }
        }
        list.sort(order);
        return list.size() > limit ? new ArrayList<>(list.subList(0, limit)) : list;
    }

    private static Predicate<Catalogue.App> kind(boolean game) {
        return app -> app.game == game;
    }

    private static List<Catalogue.App> sorted(List<Catalogue.App> apps, Comparator<Catalogue.App> order) {
        List<Catalogue.App> list = new ArrayList<>(apps);
        list.sort(order);
        return list;
    }

    private static int downloads(Catalogue.Category c) {
        int sum = 0;
        for (Catalogue.App app : c.apps) {
            sum += app.downloads;
        }
        return sum;
    }

    private static String bannerPath(String name) {
        return "img/banner/" + name + ".png";
    }

    /** Adds the container when it holds at least one app (an empty one would leave a bare title row). */
    private static void addIfFilled(List<AppInfo.AppContainer> out, AppInfo.AppContainer.Builder c) {
        if (c.getItemCount() > 0) {
            out.add(c.build());
        }
    }

    /**
     * Banners: DETAIL of the most downloaded app, SPECIAL of the category with the most downloads,
     * URL of the page of the best rated app, CHECK (check-in). Containers: hot (grid of 6), new
     * (horizontal, 8), good games (REC_SPECIAL, 3, with an image entry opening that list) and top rated apps.
     */
    AppInfo.AppMainRes home(byte[] body, String token) throws Exception {
        AppInfo.AppMainReq.parseFrom(body); // flag: the app always sends ""
        Msgs msgs = msgs();
        AppInfo.PhoneAd.Builder ad = AppInfo.PhoneAd.newBuilder();
        List<Catalogue.App> hot = select(app -> true, BY_DOWNLOADS, 6);
        if (!hot.isEmpty()) {
            Catalogue.App top = hot.get(0);
            ad.addItem(msgs.openItem(bannerPath("app-" + top.id), AppInfo.ImgOpenType.DETAIL, Integer.toString(top.id)));
        }
        Catalogue.Category topCategory = null;
        for (boolean game : new boolean[] {false, true}) {
            for (Catalogue.Category c : server.catalogue().categories(game)) {
                if (topCategory == null || downloads(c) > downloads(topCategory)) {
                    topCategory = c;
                }
            }
        }
        if (topCategory != null) {
            ad.addItem(msgs.openItem(bannerPath("subject-" + topCategory.id), AppInfo.ImgOpenType.SPECIAL,
                    Integer.toString(topCategory.id)));
        }
        List<Catalogue.App> best = select(app -> true, BY_RATING, 1);
        if (!best.isEmpty()) {
            Catalogue.App app = best.get(0);
            ad.addItem(msgs.openItem(bannerPath("page-" + app.id), AppInfo.ImgOpenType.URL, pageUrl(app)));
        }
        ad.addItem(msgs.openItem(bannerPath("check"), AppInfo.ImgOpenType.CHECK, ""));

        List<AppInfo.AppContainer> containers = new ArrayList<>();
        addIfFilled(containers, msgs.container(LIST_HOT, "热门推荐", AppInfo.AppContainer.THEME.REC_GRID, hot)
                .setSubTitle("大家都在下载").setTag("热门").setTagColor("#FF6B53"));
        addIfFilled(containers, msgs.container(LIST_NEW, "最新上架", AppInfo.AppContainer.THEME.REC_HORIZONTAL,
                select(app -> true, BY_NEWEST_ROW, 8)));
        addIfFilled(containers, msgs.container(LIST_GOOD_GAMES, "精品游戏", AppInfo.AppContainer.THEME.REC_SPECIAL,
                        select(kind(true), BY_RATING, 3))
                .setOpenItem(msgs.openItem(bannerPath("list-" + LIST_GOOD_GAMES), AppInfo.ImgOpenType.SPECIAL,
                        Integer.toString(LIST_GOOD_GAMES))));
        addIfFilled(containers, msgs.container(LIST_TOP_RATED, "好评应用", AppInfo.AppContainer.THEME.REC_VERTICAL,
                select(kind(false).and(app -> app.rating >= 4.5), BY_RATING, 5)));
        return AppInfo.AppMainRes.newBuilder().setAd(ad).addAllContainer(containers).build();
    }

    /** Containers of one tab of the apps or games page. */
    AppInfo.AppTabRes tab(byte[] body, String token) throws Exception {
        AppInfo.AppTabReq req = AppInfo.AppTabReq.parseFrom(body);
        List<AppInfo.AppContainer> containers = new ArrayList<>();
        switch (req.getKind()) {
            case APP_SELECTED:
                selected(false, containers);
                break;
            case GAME_SELECTED:
                selected(true, containers);
                break;
            case APP_REQUIRE:
                required(false, containers);
                break;
            case GAME_REQUIRE:
                required(true, containers);
                break;
            case GAME_NEW:
                addIfFilled(containers, msgs().container(LIST_GAME_NEW, "新游上架", AppInfo.AppContainer.THEME.REC_VERTICAL,
                        select(kind(true), BY_NEWEST_ROW, Integer.MAX_VALUE)));
                break;
            default:
                break;
        }
        return AppInfo.AppTabRes.newBuilder().addAllContainer(containers).build();
    }

    /**
     * Selected: a grid of the 6 most downloaded of the kind, with an image entry opening the first of
     * them, then one horizontal row per category (categories by downloads, apps by downloads).
     */
    private void selected(boolean game, List<AppInfo.AppContainer> out) {
        Msgs msgs = msgs();
        List<Catalogue.App> top = select(kind(game), BY_DOWNLOADS, 6);
        AppInfo.AppContainer.Builder first = msgs.container(game ? LIST_GAME_SELECTED : LIST_APP_SELECTED,
                "精选推荐", AppInfo.AppContainer.THEME.REC_GRID, top);
        if (!top.isEmpty()) {
            first.setOpenItem(msgs.openItem(bannerPath("app-" + top.get(0).id), AppInfo.ImgOpenType.DETAIL,
                    Integer.toString(top.get(0).id)));
        }
        addIfFilled(out, first);
        List<Catalogue.Category> categories = new ArrayList<>(server.catalogue().categories(game));
        categories.sort(Comparator.comparingInt(HomeCommands::downloads).reversed());
        for (Catalogue.Category c : categories) {
            addIfFilled(out, msgs.container(c.id, c.name, AppInfo.AppContainer.THEME.REC_HORIZONTAL,
                    sorted(c.apps, BY_DOWNLOADS)));
        }
    }

    /** Must-install: per category (file order) a divider title and its 3 most liked apps. */
    private void required(boolean game, List<AppInfo.AppContainer> out) {
        for (Catalogue.Category c : server.catalogue().categories(game)) {
            List<Catalogue.App> apps = sorted(c.apps, BY_LIKES);
            if (apps.size() > 3) {
                apps = apps.subList(0, 3);
            }
            addIfFilled(out, msgs().container(c.id, c.name + "必备", AppInfo.AppContainer.THEME.NORMAL_VERTICAL, apps));
        }
    }

    /** Apps or games (type; both when unset) in rank order, page 1 first; a page past the end is empty. */
    AppInfo.RankRes rank(byte[] body, String token) throws Exception {
        AppInfo.RankReq req = AppInfo.RankReq.parseFrom(body);
        Predicate<Catalogue.App> filter = req.hasType()
                ? kind(req.getType() == AppInfo.AppDetail.Type.GAME)
                : app -> true;
        List<Catalogue.App> list = select(filter, rankOrder(req.getRankType()), Integer.MAX_VALUE);
        AppInfo.RankRes.Rank.Builder rank = AppInfo.RankRes.Rank.newBuilder();
        for (Catalogue.App app : page(list, req.getPage(), req.getPageSize(), DEFAULT_PAGE_SIZE)) {
            rank.addApp(msgs().lite(app));
        }
        return AppInfo.RankRes.newBuilder().setRank(rank).build();
    }

    /**
     * One page of the list: pages count from 1 (below 1 is page 1); the size the request asks,
     * capped at MAX_PAGE_SIZE, or defaultSize when it asks none.
     */
    static <T> List<T> page(List<T> all, int page, int size, int defaultSize) {
        int n = size > 0 ? Math.min(size, MAX_PAGE_SIZE) : defaultSize;
        long from = Math.min((long) (Math.max(1, page) - 1) * n, all.size());
        return all.subList((int) from, (int) Math.min(from + n, all.size()));
    }

    static Comparator<Catalogue.App> rankOrder(AppInfo.RankType type) {
        switch (type) {
            case SPEED:
                return BY_RISING;
            case SEARCH:
                return BY_LIKES;
            case NEW:
                return BY_VERSION;
            case MONTH:
                return BY_RATING;
            case DOWN:
            default:
                return BY_DOWNLOADS;
        }
    }

    /** Categories of the type (most apps first) with the sub categories that hold any of their apps. */
    AppInfo.CategoryListRes typeList(byte[] body, String token) throws Exception {
        AppInfo.CategoryListReq req = AppInfo.CategoryListReq.parseFrom(body);
        List<Catalogue.Category> categories =
                new ArrayList<>(server.catalogue().categories(req.getType() == AppInfo.AppDetail.Type.GAME));
        categories.sort(Comparator.comparingInt((Catalogue.Category c) -> c.apps.size()).reversed()
                .thenComparingInt(c -> c.id));
        AppInfo.CategoryListRes.Builder res = AppInfo.CategoryListRes.newBuilder();
        for (Catalogue.Category c : categories) {
            AppInfo.CategoryItem.Builder item = AppInfo.CategoryItem.newBuilder()
                    .setId(c.id)
                    .setName(c.name)
                    .setIconUrl(server.httpBase() + "img/category/" + c.id + ".png");
            for (Catalogue.SubCategory sub : c.subCategories()) {
                item.addSubCategory(AppInfo.CategoryItem.SubCategory.newBuilder().setId(sub.id).setName(sub.label));
            }
            res.addCategory(item);
        }
        return res.build();
    }

    /** City name without a trailing 市. */
    static String cityKey(String name) {
        String s = name.trim();
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Echoes the asked name; an empty name is a location error. Hot: the city's apps of the type by
     * downloads; hot search: the best rated of them (4.5 or more, at most 3); neighbours: 5 of the type
     * from other cities; special: the city's apps of the other type.
     */
    AppInfo2.AppFoundCityRes city(byte[] body, String token) throws Exception {
        AppInfo2.AppFoundCityReq req = AppInfo2.AppFoundCityReq.parseFrom(body);
        boolean game = req.getType() == AppInfo2.AppFoundCityReq.Type.GAME;
        String city = cityKey(req.getCityName());
        AppInfo2.AppFoundCityRes.Builder res = AppInfo2.AppFoundCityRes.newBuilder()
                .setCityName(req.getCityName().trim());
        if (city.isEmpty()) {
            return res.setIsLocationError(true).build();
        }
        Predicate<Catalogue.App> local = app -> cityKey(app.city).equals(city);
        Msgs msgs = msgs();
        for (Catalogue.App app : select(local.and(kind(game)), BY_DOWNLOADS, Integer.MAX_VALUE)) {
            res.addHotList(msgs.lite(app));
        }
        for (Catalogue.App app : select(local.and(kind(game)).and(app -> app.rating >= 4.5), BY_RATING, 3)) {
            res.addHotSearchList(msgs.lite(app));
        }
        for (Catalogue.App app : select(local.negate().and(kind(game)), BY_DOWNLOADS, 5)) {
            res.addNeighbourList(msgs.lite(app));
        }
        for (Catalogue.App app : select(local.and(kind(!game)), BY_DOWNLOADS, Integer.MAX_VALUE)) {
            res.addSpecialList(msgs.lite(app));
        }
        return res.setIsLocationError(false).build();
    }

    /** The names of the 5 most downloaded apps and games. */
    AppInfo2.AppSearchDefaultWordRes searchWords(byte[] body, String token) {
        AppInfo2.AppSearchDefaultWordRes.Builder res = AppInfo2.AppSearchDefaultWordRes.newBuilder();
        for (Catalogue.App app : select(app -> true, BY_DOWNLOADS, 5)) {
            res.addDefaultKeyword(app.name);
        }
        return res.build();
    }

    private User.LogonRes.UserProfile profile(Users.User u) {
        User.Gender gender = User.Gender.forNumber(u.gender);
        return User.LogonRes.UserProfile.newBuilder()
                .setUsername(u.account)
                .setNickname(u.nickname)
                .setHeadUrl(msgs().url(u.head))
                .setGender(gender == null ? User.Gender.UNKNOWN : gender)
                .build();
    }

    /** Checks users.tsv; OK carries a new token, FAIL a message the app shows as a toast. */
    User.LogonRes login(byte[] body, String token) throws Exception {
        User.LoginReq req = User.LoginReq.parseFrom(body);
        String account = req.getUsername().trim();
        if (account.isEmpty() || req.getPassword().isEmpty()) {
            return User.LogonRes.newBuilder().setCode(User.LogonRes.Code.FAIL).setMsg(LOGIN_EMPTY).build();
        }
        Users.User u = server.users().byAccount(account);
        if (u == null || !u.password.equals(req.getPassword())) {
            return User.LogonRes.newBuilder().setCode(User.LogonRes.Code.FAIL).setMsg(LOGIN_FAILED).build();
        }
        return User.LogonRes.newBuilder()
                .setCode(User.LogonRes.Code.OK)
                .setToken(server.users().issueToken(u))
                .setUser(profile(u))
                .build();
    }

    /** The token's user with the same token; empty or unknown token: TIMEOUT (the app logs out). */
    User.LogonRes userInfo(byte[] body, String token) {
        Users.User u = server.users().byToken(token);
        if (u == null) {
            return User.LogonRes.newBuilder().setCode(User.LogonRes.Code.TIMEOUT).setMsg(LOGIN_EXPIRED).build();
        }
        return User.LogonRes.newBuilder()
                .setCode(User.LogonRes.Code.OK)
                .setToken(token)
                .setUser(profile(u))
                .build();
    }

    /**
     * The token's flow state: balance, phone, check-ins (total, this week's from Monday, today's),
     * and the 10 latest exchanges of all users. Code PHONE_UN_BIND while no phone is bound (the
     * fields are filled all the same), TIMEOUT for an empty or unknown token.
     */
    User.UserMobileFlowNewInfoRes flowInfo(byte[] body, String token) throws Exception {
        User.UserMobileFlowNewInfoReq.parseFrom(body); // is_check: the app always sends false
        Users.User u = server.users().byToken(token);
        if (u == null) {
            return User.UserMobileFlowNewInfoRes.newBuilder()
                    .setCode(User.UserMobileFlowNewInfoRes.Code.TIMEOUT).setMsg(LOGIN_EXPIRED).build();
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        User.UserMobileFlowNewInfoRes.Builder res = User.UserMobileFlowNewInfoRes.newBuilder();
        Users.Flow flow = server.users().flow(u);
        boolean bound;
        synchronized (flow) {
            bound = !flow.phone.isEmpty();
            boolean checkedToday = false;
            for (Users.CheckIn c : flow.checkIns) {
                LocalDate day = Instant.ofEpochSecond(c.time).atZone(zone).toLocalDate();
                checkedToday |= day.equals(today);
                if (!day.isBefore(monday)) {
                    res.addCheckList(User.UserMobileFlowNewInfoRes.CheckRec.newBuilder().setTime(c.time).setFlow(c.flow));
                }
            }
            res.setFlow(flow.balance)
                    .setMobilePhone(flow.phone)
                    .setCheckedToday(checkedToday)
                    .setCheckFlow(Users.Flow.CHECK_IN_FLOW)
                    .setTotalCheck(flow.checkIns.size());
        }
        for (User.UserMobileFlowNewInfoRes.ExchangeRec rec : latestExchanges(10)) {
            res.addExchangeList(rec);
        }
        if (!bound) {
            return res.setCode(User.UserMobileFlowNewInfoRes.Code.PHONE_UN_BIND).setMsg(PHONE_UNBOUND).build();
        }
        return res.setCode(User.UserMobileFlowNewInfoRes.Code.OK).build();
    }

    /** Newest first over all users; phone numbers masked in the middle. */
    private List<User.UserMobileFlowNewInfoRes.ExchangeRec> latestExchanges(int limit) {
        List<Users.Exchange> all = new ArrayList<>();
        Map<Users.Exchange, Users.User> owner = new IdentityHashMap<>();
        for (Users.Flow f : server.users().flows()) {
            synchronized (f) {
                for (Users.Exchange e : f.exchanges) {
                    all.add(e);
                    owner.put(e, f.user);
                }
            }
        }
        all.sort(Comparator.comparingLong((Users.Exchange e) -> e.time).reversed());
        List<User.UserMobileFlowNewInfoRes.ExchangeRec> out = new ArrayList<>();
        for (Users.Exchange e : all.subList(0, Math.min(limit, all.size()))) {
            Users.User user = owner.get(e);
            out.add(User.UserMobileFlowNewInfoRes.ExchangeRec.newBuilder()
                    .setIconUrl(msgs().url(user.head))
                    .setUserName(user.nickname)
                    .setFlow(e.flow)
                    .setPhoneNum(maskPhone(e.phone))
                    .build());
        }
        return out;
    }

    static String maskPhone(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** "http://127.0.0.1:PORT/page/app/{id}.html". */
    String pageUrl(Catalogue.App app) {
        return server.httpBase() + "page/app/" + app.id + ".html";
    }

    /** GET|HEAD /page/app/{id}.html: a small page about one catalogue app with its download link. */
    void page(HttpExchange ex) throws IOException {
        try {
            Matcher m = PAGE_PATH.matcher(ex.getRequestURI().getPath());
            Catalogue.App app = m.matches() ? server.catalogue().byId(Integer.parseInt(m.group(1))) : null;
            if (app == null) {
                Http.empty(ex, 404);
                return;
            }
            String method = ex.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                ex.getResponseHeaders().set("Allow", "GET, HEAD");
                Http.empty(ex, 405);
                return;
            }
            Msgs msgs = msgs();
            String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + esc(app.name) + "</title></head><body>\n"
                    + "<img src=\"" + esc(msgs.iconUrl(app)) + "\" width=\"64\" height=\"64\" alt=\"\">\n"
                    + "<h1>" + esc(app.name) + "</h1>\n"
                    + "<p>" + esc(app.intro) + "</p>\n"
                    + "<p>" + esc(app.category) + " · " + esc(app.versionName) + " · " + app.downloads + " 次下载 · "
                    + app.rating + " 分</p>\n"
                    + "<p><a href=\"" + esc(msgs.apkUrl(app)) + "\">下载</a></p>\n"
                    + "</body></html>\n";
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            Http.send(ex, 200, html.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
