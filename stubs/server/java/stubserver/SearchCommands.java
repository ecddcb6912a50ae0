// Stand-in for the real market server: the search commands, computed from the catalogue and the keyword.
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * HOT_SEARCH, SEARCH_TIP, SEARCH and SEARCH_RESULT_FEEDBACK. A keyword matches an app when its name
 * or its package holds the keyword (letters in any case). Matches rank by how well the name
 * matches (whole name, start of the name, inside the name, package only), then by downloads.
 */
public final class SearchCommands {

    static final int HOT_TERMS = 8;
    static final int TIPS = 8;
    static final int PAGE_SIZE = 20;
    static final int RELATED = 6;

    /** Search feedback kept per server, in arrival order. */
    private static final Map<MarketServer, List<Common.AppSearchFeedbackReq>> FEEDBACK = new WeakHashMap<>();

    private final MarketServer server;

    SearchCommands(MarketServer server) {
        this.server = server;
    }

    void register() {
        server.register(Cmd.HOT_SEARCH, this::hotTerms);
        server.register(Cmd.SEARCH_TIP, this::tips);
        server.register(Cmd.SEARCH, this::search);
        server.register(Cmd.SEARCH_RESULT_FEEDBACK, this::feedback);
    }

    /** The search feedback that server has accepted, oldest first. */
    public static List<Common.AppSearchFeedbackReq> feedback(MarketServer server) {
        synchronized (FEEDBACK) {
            List<Common.AppSearchFeedbackReq> list = FEEDBACK.get(server);
            return list == null ? Collections.emptyList() : new ArrayList<>(list);
        }
    }

    /** 0 whole name, 1 start of the name, 2 inside the name, 3 package only, -1 no match. */
    static int rank(Catalogue.App app, String keyword) {
        String key = keyword.toLowerCase(Locale.ROOT);
        String name = app.name.toLowerCase(Locale.ROOT);
        if (name.equals(key)) {
            return 0;
        }
        if (name.startsWith(key)) {
            return 1;
        }
        if (name.contains(key)) {
            return 2;
        }
        return app.packageName.toLowerCase(Locale.ROOT).contains(key) ? 3 : -1;
    }

    private static boolean ofType(Catalogue.App app, AppInfo.SearchReq.Type type) {
        switch (type) {
            case APPLICATION:
                return !app.game;
            case GAME:
                return app.game;
            default:
                return true;
        }
    }

    /** Apps of the type matching the keyword, best first. */
    private List<Catalogue.App> matches(String keyword, AppInfo.SearchReq.Type type) {
        List<Catalogue.App> list = new ArrayList<>();
        for (Catalogue.App app : server.catalogue().apps()) {
            if (ofType(app, type) && rank(app, keyword) >= 0) {
                list.add(app);
            }
        }
        list.sort(Comparator.comparingInt((Catalogue.App a) -> rank(a, keyword)).thenComparing(HomeCommands.BY_DOWNLOADS));
        return list;
    }

    /** The names of the most downloaded apps and games. */
    AppInfo.SearchHotTermRes hotTerms(byte[] body, String token) {
        List<Catalogue.App> apps = new ArrayList<>(server.catalogue().apps());
        apps.sort(HomeCommands.BY_DOWNLOADS);
        AppInfo.SearchHotTermRes.Builder res = AppInfo.SearchHotTermRes.newBuilder();
        for (Catalogue.App app : apps.subList(0, Math.min(HOT_TERMS, apps.size()))) {
            res.addTerm(app.name);
        }
        return res.build();
    }

    /**
     * The best match as the app row, and as tips the names that start with the keyword (the app
     * colours the keyword's length at the start of each tip). No match: neither.
     */
    AppInfo.SearchTipRes tips(byte[] body, String token) throws Exception {
        String keyword = AppInfo.SearchReq.parseFrom(body).getKeyword().trim();
        AppInfo.SearchTipRes.Builder res = AppInfo.SearchTipRes.newBuilder();
        if (keyword.isEmpty()) {
            return res.setCode(AppInfo.SearchTipRes.Code.FAIL).build();
        }
        List<Catalogue.App> found = matches(keyword, AppInfo.SearchReq.Type.ALL);
        if (!found.isEmpty()) {
            res.setApp(server.msgs().lite(found.get(0)));
        }
        for (Catalogue.App app : found) {
            if (res.getTipCount() < TIPS && rank(app, keyword) <= 1) {
                res.addTip(app.name);
            }
        }
        return res.setCode(AppInfo.SearchTipRes.Code.OK).build();
    }

    /**
     * One page (from 1) of the matches of the type. When the keyword matches nothing of the type,
     * the most downloaded apps of the type come as related apps. A blank keyword is FAIL.
     */
    AppInfo.AppSearchRes search(byte[] body, String token) throws Exception {
        AppInfo.SearchReq req = AppInfo.SearchReq.parseFrom(body);
        String keyword = req.getKeyword().trim();
        AppInfo.AppSearchRes.Builder res = AppInfo.AppSearchRes.newBuilder();
        if (keyword.isEmpty()) {
            return res.setCode(AppInfo.AppSearchRes.Code.FAIL).build();
        }
        List<Catalogue.App> found = matches(keyword, req.getType());
        int from = (Math.max(1, req.getPage()) - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(found.size(), from + PAGE_SIZE); i++) {
            res.addApp(server.msgs().lite(found.get(i)));
        }
        if (found.isEmpty()) {
            List<Catalogue.App> related = new ArrayList<>();
            for (Catalogue.App app : server.catalogue().apps()) {
                if (ofType(app, req.getType())) {
                    related.add(app);
                }
            }
            related.sort(HomeCommands.BY_DOWNLOADS);
            for (Catalogue.App app : related.subList(0, Math.min(RELATED, related.size()))) {
                res.addRelatedApp(server.msgs().lite(app));
            }
        }
        return res.setCode(AppInfo.AppSearchRes.Code.OK).build();
    }

    /** Kept when it names its keyword and says something (a problem or a text); otherwise FAIL. */
    Common.AppSearchFeedbackRes feedback(byte[] body, String token) throws Exception {
        Common.AppSearchFeedbackReq req = Common.AppSearchFeedbackReq.parseFrom(body);
        boolean said = req.getProblemCount() > 0 || !req.getContent().trim().isEmpty();
        if (req.getSearch().trim().isEmpty() || !said) {
            return Common.AppSearchFeedbackRes.newBuilder().setCode(Common.AppSearchFeedbackRes.Code.FAIL).build();
        }
        synchronized (FEEDBACK) {
            FEEDBACK.computeIfAbsent(server, k -> new ArrayList<>()).add(req);
        }
        return Common.AppSearchFeedbackRes.newBuilder().setCode(Common.AppSearchFeedbackRes.Code.OK).build();
    }
}
