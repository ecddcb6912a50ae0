// Stand-in for the real market server: the Find tab's browse pages (categories, subjects, must-install, cities).
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * FIND_TYPE, TYPE_LIST_APPS, FIND_THEME, APP_THEME, FIND_MUST and CITY_LIST, computed from the
 * catalogue and cities.tsv.
 * Subjects: the lists of the home and tab containers (HomeCommands.LIST_*, whole lists, not the
 * few a container shows) and every category (its apps by downloads), each under the id its
 * container carries.
 */
final class BrowseCommands {

    static final String CITIES_FILE = "cities.tsv";
    /** FIND_TYPE shows this many subjects as tiles (the app fills four). */
    static final int THEME_TILES = 4;
    /** A subject card of FIND_THEME shows this many app icons. */
    static final int CARD_ICONS = 5;

    /** One subject: a titled, ordered list of apps. */
    static final class Subject {
        final int id;
        final String title;
        final String intro;
        final List<Catalogue.App> apps;

        Subject(int id, String title, String intro, List<Catalogue.App> apps) {
            this.id = id;
            this.title = title;
            this.intro = intro;
            this.apps = apps;
        }
    }

    /** One row of cities.tsv. */
    static final class City {
        final String name;
        final String completeName;

        City(String name, String completeName) {
            this.name = name;
            this.completeName = completeName;
        }
    }

    private final MarketServer server;
    private final HomeCommands home;
    private final List<City> cities;

    BrowseCommands(MarketServer server, Path dataDir) throws IOException {
        this.server = server;
        this.home = new HomeCommands(server);
        this.cities = loadCities(dataDir);
    }

    void register() {
        server.register(Cmd.FIND_TYPE, this::findType);
        server.register(Cmd.TYPE_LIST_APPS, this::typeApps);
        server.register(Cmd.FIND_THEME, this::findTheme);
        server.register(Cmd.APP_THEME, this::appTheme);
        server.register(Cmd.FIND_MUST, this::findMust);
        server.register(Cmd.CITY_LIST, this::cityList);
    }

    /** From the server's data directory (null: the classpath root), as the other data files. */
    private static List<City> loadCities(Path dataDir) throws IOException {
        List<City> list = new ArrayList<>();
        for (Map<String, String> row : Tsv.read(dataDir, CITIES_FILE)) {
            list.add(new City(Tsv.get(row, "name"), Tsv.get(row, "complete_name")));
        }
        return Collections.unmodifiableList(list);
    }

    private List<Catalogue.App> select(Predicate<Catalogue.App> filter, Comparator<Catalogue.App> order) {
        List<Catalogue.App> list = new ArrayList<>();
        for (Catalogue.App app : server.catalogue().apps()) {
            if (filter.test(app)) {
                list.add(app);
            }
        }
        list.sort(order);
        return list;
    }

    private static Predicate<Catalogue.App> kind(boolean game) {
        return app -> app.game == game;
    }

    private static String count(List<Catalogue.App> apps, String what) {
        return "共 " + apps.size() + " 款" + what;
    }

    /** The LIST_* subjects in id order, then the categories (apps first, file order). */
    List<Subject> subjects() {
        List<Subject> list = new ArrayList<>(lists());
        for (boolean game : new boolean[] {false, true}) {
            for (Catalogue.Category c : server.catalogue().categories(game)) {
                List<Catalogue.App> apps = new ArrayList<>(c.apps);
                apps.sort(HomeCommands.BY_DOWNLOADS);
                list.add(new Subject(c.id, c.name, c.name + "类" + (game ? "游戏" : "应用") + "，按下载量排列，"
                        + count(apps, ""), apps));
            }
        }
        return list;
    }

    /** The subjects of the home and tab lists, in id order. */
    private List<Subject> lists() {
        List<Subject> list = new ArrayList<>();
        List<Catalogue.App> hot = select(app -> true, HomeCommands.BY_DOWNLOADS);
        list.add(new Subject(HomeCommands.LIST_HOT, "热门推荐", "大家都在下载，" + count(hot, "应用和游戏"), hot));
        List<Catalogue.App> fresh = select(app -> true, HomeCommands.BY_NEWEST_ROW);
        list.add(new Subject(HomeCommands.LIST_NEW, "最新上架", "新上架的应用和游戏，" + count(fresh, ""), fresh));
        List<Catalogue.App> good = select(kind(true), HomeCommands.BY_RATING);
        list.add(new Subject(HomeCommands.LIST_GOOD_GAMES, "精品游戏", "按评分排列，" + count(good, "游戏"), good));
        List<Catalogue.App> rated = select(kind(false).and(app -> app.rating >= 4.5), HomeCommands.BY_RATING);
        list.add(new Subject(HomeCommands.LIST_TOP_RATED, "好评应用", "评分 4.5 以上，" + count(rated, "应用"), rated));
        List<Catalogue.App> apps = select(kind(false), HomeCommands.BY_DOWNLOADS);
        list.add(new Subject(HomeCommands.LIST_APP_SELECTED, "精选应用", "按下载量排列，" + count(apps, "应用"), apps));
        List<Catalogue.App> games = select(kind(true), HomeCommands.BY_DOWNLOADS);
        list.add(new Subject(HomeCommands.LIST_GAME_SELECTED, "精选游戏", "按下载量排列，" + count(games, "游戏"), games));
        List<Catalogue.App> newGames = select(kind(true), HomeCommands.BY_NEWEST_ROW);
        list.add(new Subject(HomeCommands.LIST_GAME_NEW, "新游上架", "新上架的游戏，" + count(newGames, ""), newGames));
        return list;
    }

    /** null when unknown. */
    Subject subject(int id) {
        for (Subject s : subjects()) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    private String bannerUrl(String name) {
        return server.httpBase() + "img/banner/" + name + ".png";
    }

    /**
     * Tiles: the first four list subjects that hold apps; categories: those of TYPE_LIST (most apps
     * first, with the sub categories that hold any of their apps).
     */
    AppInfo2.RecommendCategoryListRes findType(byte[] body, String token) throws Exception {
        AppInfo2.RecommendCategoryListRes.Builder res = AppInfo2.RecommendCategoryListRes.newBuilder();
        for (Subject s : lists()) {
            if (res.getThemeListCount() < THEME_TILES && !s.apps.isEmpty()) {
                res.addThemeList(AppInfo2.RecommendCategoryListRes.AppCategroyRecommend.newBuilder()
                        .setThemeId(s.id)
                        .setName(s.title)
                        .setIconUrl(server.httpBase() + "img/theme/" + s.id + ".png"));
            }
        }
        for (boolean game : new boolean[] {false, true}) {
            AppInfo.CategoryListReq req = AppInfo.CategoryListReq.newBuilder()
                    .setType(game ? AppInfo.AppDetail.Type.GAME : AppInfo.AppDetail.Type.APPLICATION)
                    .build();
            for (AppInfo.CategoryItem c : home.typeList(req.toByteArray(), token).getCategoryList()) {
                AppInfo2.RecommendCategoryListRes.RecommendCategoryItem.Builder item =
                        AppInfo2.RecommendCategoryListRes.RecommendCategoryItem.newBuilder()
                                .setId(c.getId())
                                .setName(c.getName())
                                .setIconUrl(c.getIconUrl());
                for (AppInfo.CategoryItem.SubCategory sub : c.getSubCategoryList()) {
                    item.addSubCategoryList(AppInfo2.RecommendCategoryListRes.RecommendSubCategoryItem.newBuilder()
                            .setSubId(sub.getId())
                            .setSubName(sub.getName()));
                }
                if (game) {
                    res.addGameList(item);
                } else {
                    res.addAppList(item);
                }
            }
        }
        return res.build();
    }

    /**
     * Apps of the category (sub category 0: all of them, else those the sub category matches) by
     * downloads, DEFAULT_PAGE_SIZE a page from page 1; unknown ids and pages past the end are empty.
     */
    AppInfo.CategoryAppListRes typeApps(byte[] body, String token) throws Exception {
        AppInfo.CategoryAppListReq req = AppInfo.CategoryAppListReq.parseFrom(body);
        AppInfo.CategoryAppListRes.Builder res = AppInfo.CategoryAppListRes.newBuilder();
        Catalogue.Category category = server.catalogue().category(req.getCategoryId());
        Catalogue.SubCategory sub = Catalogue.SubCategory.byId(req.getSubCategoryId());
        if (category == null || (req.getSubCategoryId() != 0 && sub == null)) {
            return res.build();
        }
        List<Catalogue.App> apps = new ArrayList<>();
        for (Catalogue.App app : category.apps) {
            if (sub == null || sub.matches(app)) {
                apps.add(app);
            }
        }
        apps.sort(HomeCommands.BY_DOWNLOADS);
        for (Catalogue.App app : HomeCommands.page(apps, req.getPage(), 0, HomeCommands.DEFAULT_PAGE_SIZE)) {
            res.addApp(server.msgs().lite(app));
        }
        return res.build();
    }

    /** The list subjects that hold apps, each with its banner (opening it) and its first icons. */
    AppInfo2.AppFoundThemeRes findTheme(byte[] body, String token) {
        AppInfo2.AppFoundThemeRes.Builder res = AppInfo2.AppFoundThemeRes.newBuilder();
        for (Subject s : lists()) {
            if (s.apps.isEmpty()) {
                continue;
            }
            AppInfo2.AppFoundThemeRes.AppFoundTheme.Builder theme = AppInfo2.AppFoundThemeRes.AppFoundTheme.newBuilder()
                    .setId(s.id)
                    .setTitle(s.title)
                    .setIntro(s.intro)
                    .setOpenItem(server.msgs().openItem("img/banner/subject-" + s.id + ".png",
                            AppInfo.ImgOpenType.SPECIAL, Integer.toString(s.id)));
            for (Catalogue.App app : s.apps.subList(0, Math.min(CARD_ICONS, s.apps.size()))) {
                theme.addAppList(AppInfo2.AppFoundThemeRes.AppFoundTheme.AppFoundThemeApp.newBuilder()
                        .setLogoUrl(server.msgs().iconUrl(app)));
            }
            res.addThemeList(theme);
        }
        return res.build();
    }

    /** The subject's banner, intro and apps; an unknown id gives an empty answer. */
    AppInfo.AppThemeRes appTheme(byte[] body, String token) throws Exception {
        AppInfo.AppThemeReq req = AppInfo.AppThemeReq.parseFrom(body);
        Subject s = subject(req.getId());
        AppInfo.AppThemeRes.Builder res = AppInfo.AppThemeRes.newBuilder();
        if (s == null) {
            return res.build();
        }
        res.setImgUrl(bannerUrl("subject-" + s.id)).setIntro(s.intro);
        for (Catalogue.App app : s.apps) {
            res.addItem(server.msgs().lite(app));
        }
        return res.build();
    }

    /** The must-install containers of the apps or games tab (TAB_APP_INFOS APP_REQUIRE / GAME_REQUIRE) under a banner. */
    AppInfo2.AppFoundRequireRes findMust(byte[] body, String token) throws Exception {
        AppInfo2.AppFoundRequireReq req = AppInfo2.AppFoundRequireReq.parseFrom(body);
        boolean game = req.getType() == AppInfo2.AppFoundRequireReq.Kind.GAME_REQUIRE;
        AppInfo.AppTabReq tab = AppInfo.AppTabReq.newBuilder()
                .setKind(game ? AppInfo.AppTabReq.Kind.GAME_REQUIRE : AppInfo.AppTabReq.Kind.APP_REQUIRE)
                .build();
        return AppInfo2.AppFoundRequireRes.newBuilder()
                .setBannerUrl(bannerUrl(game ? "must-game" : "must-app"))
                .addAllRequireList(home.tab(tab.toByteArray(), token).getContainerList())
                .build();
    }

    /** Every city of cities.tsv in file order; hot: the cities that catalogue apps come from. */
    AppInfo2.AppCityRes cityList(byte[] body, String token) {
        AppInfo2.AppCityRes.Builder res = AppInfo2.AppCityRes.newBuilder();
        for (City c : cities) {
            String key = HomeCommands.cityKey(c.name);
            boolean hot = false;
            for (Catalogue.App app : server.catalogue().apps()) {
                hot |= HomeCommands.cityKey(app.city).equals(key);
            }
            res.addHotList(AppInfo2.AppCityRes.AppCity.newBuilder()
                    .setName(c.name)
                    .setCompleteName(c.completeName)
                    .setIsHot(hot));
        }
        return res.build();
    }
}
