// Stand-in for the real market server: gift bags (gifts.tsv), their stock of codes and who claimed which.
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * GIFT_RECOMMEND, GIFT_USER, GIFT_SET_DETAIL_INFO, GIFT_DETAIL_INFO and GIFT_GET. Each gift has a
 * stock of codes from gifts.tsv; a claim by a signed-in user (token from LOGIN) hands out the next
 * code of the stock, once per user and gift. Claims live in memory only.
 */
final class GiftCommands {

    static final String FILE = "gifts.tsv";
    static final String MSG_CLAIMED = "领取成功";
    static final String MSG_AGAIN = "您已领取过该礼包";
    static final String MSG_NO_STOCK = "礼包已领完";
    static final String MSG_EXPIRED = "礼包已过期";
    static final String MSG_UNKNOWN = "礼包不存在";
    /** Apps in the hot list of the first page. */
    static final int HOT_COUNT = 3;
    static final int DEFAULT_PAGE_SIZE = 20;

    /** One gift bag; stock and claims are guarded by the gift itself. */
    static final class Gift {
        final int id;
        final Catalogue.App app;
        final String name;
        final String content;
        final String price;
        /** End of the expiry day (UTC+8), in seconds. */
        final long expiry;
        final String usage;
        final int total;
        /** Codes not yet handed out, in file order. */
        final List<String> stock = new ArrayList<>();
        /** account -> code, in claim order. */
        final Map<String, String> claims = new LinkedHashMap<>();

        Gift(Map<String, String> row, Catalogue catalogue) {
            id = Tsv.getInt(row, "id");
            app = catalogue.byId(Tsv.getInt(row, "app_id"));
            if (app == null) {
                throw new IllegalArgumentException(FILE + ": gift " + id + ": unknown app " + row.get("app_id"));
            }
            name = Tsv.get(row, "name");
            content = Tsv.get(row, "content");
            price = Tsv.get(row, "price");
            expiry = LocalDate.parse(Tsv.get(row, "expiry")).plusDays(1)
                    .atStartOfDay().toEpochSecond(ZoneOffset.ofHours(8)) - 1;
            usage = Tsv.get(row, "usage");
            for (String s : Tsv.get(row, "codes").split(",")) {
                if (!s.isBlank()) {
                    stock.add(s.trim());
                }
            }
            total = stock.size();
        }

        synchronized int available() {
            return stock.size();
        }

        /** The user's code, null when the user holds none. */
        synchronized String codeOf(Users.User user) {
            return user == null ? null : claims.get(user.account);
        }

        boolean expired() {
            return System.currentTimeMillis() / 1000 > expiry;
        }
    }

    /** The gift commands of each running server, for the other commands that show gifts. */
    private static final Map<MarketServer, GiftCommands> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final MarketServer server;
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    /** app id -> its gifts, apps in order of their first gift. */
    private final Map<Integer, List<Gift>> byApp = new LinkedHashMap<>();

    GiftCommands(MarketServer server, Path dataDir) throws IOException {
        this.server = server;
        for (Map<String, String> row : Tsv.read(dataDir, FILE)) {
            Gift g = new Gift(row, server.catalogue());
            if (gifts.put(g.id, g) != null) {
                throw new IllegalArgumentException(FILE + ": duplicate gift " + g.id);
            }
            byApp.computeIfAbsent(g.app.id, k -> new ArrayList<>()).add(g);
        }
        BY_SERVER.put(server, this);
    }

    /**
     * The gift rows of an app's detail page (AppDetailRes.gift_bag) with stock (-1 when no code is
     * left, which the row reads as sold out) and whether the token's user holds a code; empty for
     * an app without gifts.
     */
    static List<AppInfo.AppDetailGiftBag> detailGiftBags(MarketServer server, int appId, String token) {
        GiftCommands commands = BY_SERVER.get(server);
        List<AppInfo.AppDetailGiftBag> out = new ArrayList<>();
        if (commands == null) {
            return out;
        }
        Users.User u = server.users().byToken(token);
        for (Gift g : commands.byApp.getOrDefault(appId, Collections.emptyList())) {
            out.add(AppInfo.AppDetailGiftBag.newBuilder()
                    .setId(g.id)
                    .setName(g.name)
                    .setContent(g.content)
                    .setCntAvailable(g.available() == 0 ? -1 : g.available())
                    .setHasGet(g.codeOf(u) != null)
                    .build());
        }
        return out;
    }

    void register() {
        server.register(Cmd.GIFT_RECOMMEND, this::recommend);
        server.register(Cmd.GIFT_USER, this::mine);
        server.register(Cmd.GIFT_SET_DETAIL_INFO, this::giftSet);
        server.register(Cmd.GIFT_DETAIL_INFO, this::detail);
        server.register(Cmd.GIFT_GET, this::claim);
    }

    /** One app's entry: its codes in total and handed out, intro = its gift names. */
    private AppInfo2.AppGiftBagRecommendRes.AppGiftBagRecommend entry(int appId) {
        List<Gift> list = byApp.get(appId);
        Catalogue.App app = list.get(0).app;
        int total = 0;
        int used = 0;
        List<String> names = new ArrayList<>();
        for (Gift g : list) {
            total += g.total;
            used += g.total - g.available();
            names.add(g.name);
        }
        return AppInfo2.AppGiftBagRecommendRes.AppGiftBagRecommend.newBuilder()
                .setAppId(app.id)
                .setLogoUrl(server.msgs().iconUrl(app))
                .setLabel(app.name)
                .setCntTotal(total)
                .setCntUsed(used)
                .setIntro(String.join("、", names))
                .build();
    }

    /**
     * installed_list: the apps with gifts among pack_names (types FIRST and INSTALLED); on FIRST also
     * hot_recommend_list: the HOT_COUNT not installed apps with gifts by downloads. all_list: every app
     * with gifts in file order, paged (page is 1-based, FIRST is page 1).
     */
    AppInfo2.AppGiftBagRecommendRes recommend(byte[] body, String token) throws Exception {
        AppInfo2.AppGiftBagRecommendReq req = AppInfo2.AppGiftBagRecommendReq.parseFrom(body);
        Set<String> installed = new HashSet<>(req.getPackNamesList());
        AppInfo2.AppGiftBagRecommendRes.Builder res = AppInfo2.AppGiftBagRecommendRes.newBuilder();
        AppInfo2.AppGiftBagRecommendReq.Type type = req.getType();
        if (type != AppInfo2.AppGiftBagRecommendReq.Type.ALL_PAGE) {
            for (int appId : byApp.keySet()) {
                if (installed.contains(byApp.get(appId).get(0).app.packageName)) {
                    res.addInstalledList(entry(appId));
                }
            }
        }
        if (type == AppInfo2.AppGiftBagRecommendReq.Type.INSTALLED) {
            return res.build();
        }
        if (type == AppInfo2.AppGiftBagRecommendReq.Type.FIRST) {
            List<Catalogue.App> hot = new ArrayList<>();
            for (List<Gift> list : byApp.values()) {
                if (!installed.contains(list.get(0).app.packageName)) {
                    hot.add(list.get(0).app);
                }
            }
            hot.sort(HomeCommands.BY_DOWNLOADS);
            for (Catalogue.App app : hot.subList(0, Math.min(HOT_COUNT, hot.size()))) {
                res.addHotRecommendList(entry(app.id));
            }
        }
        int page = type == AppInfo2.AppGiftBagRecommendReq.Type.FIRST ? 1 : req.getPage();
        List<Integer> ids = new ArrayList<>(byApp.keySet());
        for (int id : HomeCommands.page(ids, page, req.getSize(), DEFAULT_PAGE_SIZE)) {
            res.addAllList(entry(id));
        }
        return res.build();
    }

    /** The token's claimed gifts grouped by app (apps in order of their first gift); none for an unknown token. */
    AppInfo2.AppGiftBagMineRes mine(byte[] body, String token) {
        Users.User u = server.users().byToken(token);
        AppInfo2.AppGiftBagMineRes.Builder res = AppInfo2.AppGiftBagMineRes.newBuilder();
        if (u == null) {
            return res.build();
        }
        for (List<Gift> list : byApp.values()) {
            Catalogue.App app = list.get(0).app;
            AppInfo2.AppGiftBagMineRes.AppGiftBagMine.Builder mine = AppInfo2.AppGiftBagMineRes.AppGiftBagMine.newBuilder()
                    .setAppId(app.id)
                    .setLogoUrl(server.msgs().iconUrl(app))
                    .setLabel(app.name);
            for (Gift g : list) {
                String code = g.codeOf(u);
                if (code != null) {
                    mine.addBagList(AppInfo2.AppGiftBagMineRes.AppGiftBagMine.AppGiftBag.newBuilder()
                            .setId(g.id)
                            .setName(g.name)
                            .setContent(g.content)
                            .setGiftCode(code)
                            .setExpiryTime(g.expiry));
                }
            }
            if (mine.getBagListCount() > 0) {
                res.addGiftAppList(mine);
            }
        }
        return res.build();
    }

    /** All gifts of one app with stock and whether the token's user holds a code; NOT_FOUND for an app without gifts. */
    AppInfo2.AppGiftBagSetDetailRes giftSet(byte[] body, String token) throws Exception {
        AppInfo2.AppGiftBagSetDetailReq req = AppInfo2.AppGiftBagSetDetailReq.parseFrom(body);
        List<Gift> list = byApp.getOrDefault(req.getAppId(), Collections.emptyList());
        if (list.isEmpty()) {
            return AppInfo2.AppGiftBagSetDetailRes.newBuilder().setCode(AppInfo2.AppGiftBagSetDetailRes.CODE.NOT_FOUND).build();
        }
        Users.User u = server.users().byToken(token);
        Catalogue.App app = list.get(0).app;
        AppInfo2.AppGiftBagSetDetailRes.Builder res = AppInfo2.AppGiftBagSetDetailRes.newBuilder()
                .setCode(AppInfo2.AppGiftBagSetDetailRes.CODE.OK)
                .setApp(server.msgs().lite(app))
                .setImage(server.msgs().url(Msgs.HTTP_PLACEHOLDER + "img/banner/gift-" + app.id + ".png"));
        for (Gift g : list) {
            res.addGiftList(AppInfo2.AppGiftBagSetDetailRes.AppGiftBagSet.newBuilder()
                    .setId(g.id)
                    .setName(g.name)
                    .setContent(g.content)
                    .setCntAvailable(g.available())
                    .setCntTotal(g.total)
                    .setIsGet(g.codeOf(u) != null));
        }
        return res.build();
    }

    /** One gift; status OUT once expired; is_get and gift_code only when the token's user holds a code. */
    AppInfo2.AppGiftBagDetailRes detail(byte[] body, String token) throws Exception {
        AppInfo2.AppGiftBagDetailReq req = AppInfo2.AppGiftBagDetailReq.parseFrom(body);
        Gift g = gifts.get(req.getGiftId());
        if (g == null) {
            return AppInfo2.AppGiftBagDetailRes.newBuilder().setCode(AppInfo2.AppGiftBagDetailRes.CODE.NOT_FOUND).build();
        }
        AppInfo2.AppGiftBagDetailRes.Builder res = AppInfo2.AppGiftBagDetailRes.newBuilder()
                .setCode(AppInfo2.AppGiftBagDetailRes.CODE.OK)
                .setStatus(g.expired() ? AppInfo2.AppGiftBagDetailRes.STATUS.OUT : AppInfo2.AppGiftBagDetailRes.STATUS.NORMAL)
                .setApp(server.msgs().lite(g.app))
                .setGiftName(g.name)
                .setGiftContent(g.content)
                .setGiftPrice(g.price)
                .setExpiryTime(g.expiry)
                .setDescrible(g.usage)
                .setCntTotal(g.total)
                .setCntAvailable(g.available());
        String code = g.codeOf(server.users().byToken(token));
        if (code != null) {
            res.setIsGet(true).setGiftCode(code);
        }
        return res.build();
    }

    /**
     * Hands the token's user the next code of the stock (OK); a user who holds one gets it again
     * (REGETCODE); no stock, an expired or unknown gift: NOCODE. Unknown token: only the login message.
     */
    AppInfo.AppGiftBagGetRes claim(byte[] body, String token) throws Exception {
        AppInfo.AppGiftBagGetReq req = AppInfo.AppGiftBagGetReq.parseFrom(body);
        Users.User u = server.users().byToken(token);
        if (u == null) {
            return AppInfo.AppGiftBagGetRes.newBuilder().setMsg(HomeCommands.LOGIN_EXPIRED).build();
        }
        Gift g = gifts.get(req.getGiftId());
        if (g == null) {
            return noCode(MSG_UNKNOWN);
        }
        synchronized (g) {
            String held = g.claims.get(u.account);
            if (held != null) {
                return AppInfo.AppGiftBagGetRes.newBuilder()
                        .setCode(AppInfo.AppGiftBagGetRes.Code.REGETCODE).setGiftCode(held).setMsg(MSG_AGAIN).build();
            }
            if (g.expired()) {
                return noCode(MSG_EXPIRED);
            }
            if (g.stock.isEmpty()) {
                return noCode(MSG_NO_STOCK);
            }
            String code = g.stock.remove(0);
            g.claims.put(u.account, code);
            return AppInfo.AppGiftBagGetRes.newBuilder()
                    .setCode(AppInfo.AppGiftBagGetRes.Code.OK).setGiftCode(code).setMsg(MSG_CLAIMED).build();
        }
    }

    private static AppInfo.AppGiftBagGetRes noCode(String msg) {
        return AppInfo.AppGiftBagGetRes.newBuilder().setCode(AppInfo.AppGiftBagGetRes.Code.NOCODE).setMsg(msg).build();
    }
}
