// Stand-in for the real market server: the app detail page and the signed-in user's favourites.
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET_APP_DETAIL_INFO from the catalogue and details.tsv (recommendations: the other apps of the
 * category, then the other apps of the same kind, by downloads; games carry a trailer video; the
 * app's gift bags and its newest comments with their count); MANAGER_FAVORITE (ADD, DEL, LIST)
 * and MANAGER_SYNC (FAV adds the ids to the favourites; DOWN is acknowledged) on per-user
 * favourites kept in memory. Favourites need a known token; without one the answer is FAIL.
 */
final class DetailCommands {

    static final String FILE = "details.tsv";
    static final int RECOMMEND_ID = 921;
    static final String RECOMMEND_TITLE = "相关推荐";
    static final int RECOMMEND_COUNT = 6;
    /** Gift rows the detail page shows; more_gift says the app has more. */
    static final int GIFT_ROWS = 2;
    /** Newest comments the detail carries (cnt_comment counts them all). */
    static final int COMMENT_COUNT = 3;
    static final int DEFAULT_FAV_PAGE_SIZE = 20;

    private final MarketServer server;
    /** Detail rows of details.tsv by app id. */
    private final Map<Integer, Map<String, String>> details = new HashMap<>();
    /** Favourite app ids per account, oldest first. */
    private final Map<String, LinkedHashSet<Integer>> favourites = new ConcurrentHashMap<>();

    DetailCommands(MarketServer server, Path dataDir) throws IOException {
        this.server = server;
        for (Map<String, String> row : Tsv.read(dataDir, FILE)) {
            details.put(Tsv.getInt(row, "id"), row);
        }
    }

    void register() {
        server.register(Cmd.GET_APP_DETAIL_INFO, this::detail);
        server.register(Cmd.MANAGER_FAVORITE, this::favourite);
        server.register(Cmd.MANAGER_SYNC, this::sync);
    }

    /** An unknown app id is an error (HTTP 500), as there is no app to describe. */
    AppInfo.AppDetailRes detail(byte[] body, String token) throws Exception {
        AppInfo.AppDetailReq req = AppInfo.AppDetailReq.parseFrom(body);
        Catalogue.App app = server.catalogue().byId(req.getAppId());
        if (app == null) {
            throw new IllegalArgumentException("no app " + req.getAppId());
        }
        Msgs msgs = server.msgs();
        Map<String, String> row = details.getOrDefault(app.id, Map.of());
        String description = row.getOrDefault("description", app.intro);
        AppInfo.AppDetail.Builder d = AppInfo.AppDetail.newBuilder()
                .setId(app.id)
                .setLabel(app.name)
                .setPackageName(app.packageName)
                .setVersionCode(app.versionCode)
                .setVersionName(app.versionName)
                .setLogoUrl(msgs.iconUrl(app))
                .setApkUrl(msgs.apkUrl(app))
                .setApkSize(app.size)
                .setCntDown(app.downloads)
                .setCntFavour(Msgs.favour(app))
                .setCntDislike(Msgs.dislike(app))
                .setIntro(app.intro)
                .setDescription(description)
                .setMd5(msgs.md5(app))
                .addTag(app.category)
                .setCompatible(AppInfo.AppDetail.CompatibleType.YES);
        for (String image : app.images) {
            d.addImageUrl(msgs.url(image));
        }
        if (app.game && !app.images.isEmpty()) {
            // a game's trailer: its address by app id, its cover the first screenshot (no video file is served)
            d.setVideoUrl(server.httpBase() + "video/" + app.id + ".mp4").setVideoImage(msgs.url(app.images.get(0)));
        }
        d.addDetail(kv("版本", app.versionName));
        d.addDetail(kv("大小", String.format("%.1fKB", app.size / 1024.0)));
        d.addDetail(kv("分类", app.category));
        if (row.containsKey("updated")) {
            d.addDetail(kv("更新时间", row.get("updated")));
        }
        if (row.containsKey("developer")) {
            d.addDetail(kv("开发者", row.get("developer")));
        }
        List<AppInfo.AppCommentItem> comments = CommentCommands.of(server).newestFirst(app.id);
        d.setCntComment(comments.size());
        List<AppInfo.AppDetailGiftBag> gifts = GiftCommands.detailGiftBags(server, app.id, token);
        AppInfo.AppDetailRes.Builder res = AppInfo.AppDetailRes.newBuilder().setApp(d)
                .addAllGiftBag(gifts).setMoreGift(gifts.size() > GIFT_ROWS)
                .addAllComment(comments.subList(0, Math.min(COMMENT_COUNT, comments.size())));
        AppInfo.AppContainer.Builder rec = msgs.container(RECOMMEND_ID, RECOMMEND_TITLE,
                AppInfo.AppContainer.THEME.REC_HORIZONTAL, recommend(app));
        if (rec.getItemCount() > 0) {
            res.addRecommend(rec);
        }
        Users.User user = server.users().byToken(token);
        res.setIsFavourite(user != null && favouritesOf(user).contains(app.id));
        return res.build();
    }

    private static Common.KV kv(String k, String v) {
        return Common.KV.newBuilder().setK(k).setV(v).build();
    }

    /** The same category's other apps first, then the same kind's, each by downloads. */
    private List<Catalogue.App> recommend(Catalogue.App app) {
        List<Catalogue.App> list = new ArrayList<>();
        for (Catalogue.App other : server.catalogue().apps()) {
            if (other.id != app.id && other.game == app.game) {
                list.add(other);
            }
        }
        list.sort(Comparator.comparing((Catalogue.App a) -> a.categoryId != app.categoryId)
                .thenComparing(HomeCommands.BY_DOWNLOADS));
        return list.size() > RECOMMEND_COUNT ? new ArrayList<>(list.subList(0, RECOMMEND_COUNT)) : list;
    }

    private LinkedHashSet<Integer> favouritesOf(Users.User user) {
        return favourites.computeIfAbsent(user.account, k -> new LinkedHashSet<>());
    }

    /** ADD/DEL an app of the catalogue (unknown app: FAIL); LIST a page (1-based) of the newest first. */
    AppInfo2.AppFavouriteManageRes favourite(byte[] body, String token) throws Exception {
        AppInfo2.AppFavouriteManageReq req = AppInfo2.AppFavouriteManageReq.parseFrom(body);
        Users.User user = server.users().byToken(token);
        AppInfo2.AppFavouriteManageRes.Builder res = AppInfo2.AppFavouriteManageRes.newBuilder();
        if (user == null) {
            return res.setCode(AppInfo2.Code.FAIL).build();
        }
        LinkedHashSet<Integer> favs = favouritesOf(user);
        synchronized (favs) {
            switch (req.getOperation()) {
                case ADD:
                case DEL:
                    if (server.catalogue().byId(req.getAppId()) == null) {
                        return res.setCode(AppInfo2.Code.FAIL).build();
                    }
                    if (req.getOperation() == AppInfo2.AppFavouriteManageReq.Operation.ADD) {
                        favs.add(req.getAppId());
                    } else {
                        favs.remove(req.getAppId());
                    }
                    break;
                case LIST:
                    List<Integer> ids = new ArrayList<>(favs);
                    java.util.Collections.reverse(ids);
                    for (int id : HomeCommands.page(ids, req.getPage(), req.getSize(), DEFAULT_FAV_PAGE_SIZE)) {
                        res.addFavList(server.msgs().lite(server.catalogue().byId(id)));
                    }
                    break;
                default:
                    return res.setCode(AppInfo2.Code.FAIL).build();
            }
        }
        return res.setCode(AppInfo2.Code.OK).build();
    }

    /** FAV: adds the catalogue's ids among app_id_list to the favourites (unknown ids are skipped). */
    AppInfo2.AppFavDownUpdateRes sync(byte[] body, String token) throws Exception {
        AppInfo2.AppFavDownUpdateReq req = AppInfo2.AppFavDownUpdateReq.parseFrom(body);
        Users.User user = server.users().byToken(token);
        if (user == null) {
            return AppInfo2.AppFavDownUpdateRes.newBuilder().setCode(AppInfo2.Code.FAIL).build();
        }
        if (req.getType() == AppInfo2.AppFavDownUpdateReq.UpdateType.FAV) {
            LinkedHashSet<Integer> favs = favouritesOf(user);
            synchronized (favs) {
                for (int id : req.getAppIdListList()) {
                    if (server.catalogue().byId(id) != null) {
                        favs.add(id);
                    }
                }
            }
        }
        return AppInfo2.AppFavDownUpdateRes.newBuilder().setCode(AppInfo2.Code.OK).build();
    }
}
