// Stand-in for the real market server: comments, app problem reports and general feedback.
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET_COMMENTS, SUBMIT_COMMENT, SUBMIT_APP_FEEDBACK and FEEDBACK. Comments are kept per app in
 * memory and listed newest first in pages counted from 1; a comment needs a LOGIN token. Problem
 * reports and feedback are kept as received.
 */
public final class CommentCommands {

    static final int PAGE_SIZE = 10;
    static final String NEED_LOGIN = "请先登录";
    static final String EMPTY_CONTENT = "内容不能为空";
    static final String UNKNOWN_APP = "应用不存在";

    private static final Map<MarketServer, CommentCommands> BY_SERVER = new ConcurrentHashMap<>();

    private final MarketServer server;
    /** Per app id, oldest first. */
    private final Map<Integer, List<AppInfo.AppCommentItem>> comments = new ConcurrentHashMap<>();
    private final List<AppInfo.AppFeedbackReq> problemReports = Collections.synchronizedList(new ArrayList<>());
    private final List<Common.FeedbackReq> feedbacks = Collections.synchronizedList(new ArrayList<>());

    CommentCommands(MarketServer server) {
        this.server = server;
    }

    /** The commands of this server (for tests: what the app sent). */
    public static CommentCommands of(MarketServer server) {
        return BY_SERVER.get(server);
    }

    void register() {
        BY_SERVER.put(server, this);
        server.register(Cmd.GET_COMMENTS, this::list);
        server.register(Cmd.SUBMIT_COMMENT, this::submit);
        server.register(Cmd.SUBMIT_APP_FEEDBACK, this::problem);
        server.register(Cmd.FEEDBACK, this::feedback);
    }

    public List<AppInfo.AppFeedbackReq> problemReports() {
        synchronized (problemReports) {
            return new ArrayList<>(problemReports);
        }
    }

    public List<Common.FeedbackReq> feedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<>(feedbacks);
        }
    }

    private boolean known(int appId) {
        for (Catalogue.App app : server.catalogue().apps()) {
            if (app.id == appId) {
                return true;
            }
        }
        return false;
    }

    /** The app's comments, newest first (also the detail page's comment rows). */
    List<AppInfo.AppCommentItem> newestFirst(int appId) {
        List<AppInfo.AppCommentItem> all;
        List<AppInfo.AppCommentItem> stored = comments.get(appId);
        if (stored == null) {
            all = new ArrayList<>();
        } else {
            synchronized (stored) {
                all = new ArrayList<>(stored);
            }
        }
        Collections.reverse(all);
        return all;
    }

    /** The app's comments newest first; page below 1 is page 1, past the end an empty page. */
    AppInfo.AppCommentListRes list(byte[] body, String token) throws Exception {
        AppInfo.AppCommentListReq req = AppInfo.AppCommentListReq.parseFrom(body);
        List<AppInfo.AppCommentItem> all = newestFirst(req.getAppId());
        int page = Math.max(1, req.getPage());
        int totalPages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        return AppInfo.AppCommentListRes.newBuilder()
                .addAllComment(all.subList(from, to))
                .setPage(page)
                .setTotalPage(totalPages)
                .build();
    }

    /** Stores the token's comment on a catalogue app; FAIL without a valid token or text. */
    AppInfo.AppCommentSubmitRes submit(byte[] body, String token) throws Exception {
        AppInfo.AppCommentSubmitReq req = AppInfo.AppCommentSubmitReq.parseFrom(body);
        Users.User u = server.users().byToken(token);
        String fail = u == null ? NEED_LOGIN
                : req.getContent().trim().isEmpty() ? EMPTY_CONTENT
                : !known(req.getAppId()) ? UNKNOWN_APP : null;
        if (fail != null) {
            return AppInfo.AppCommentSubmitRes.newBuilder()
                    .setCode(AppInfo.AppCommentSubmitRes.Code.FAIL).setMsg(fail).build();
        }
        AppInfo.AppCommentItem item = AppInfo.AppCommentItem.newBuilder()
                .setUserName(u.account)
                .setNickName(u.nickname)
                .setHead(server.msgs().url(u.head))
                .setContent(req.getContent().trim())
                .setTime(System.currentTimeMillis() / 1000)
                .setResult(req.getIsLike())
                .build();
        List<AppInfo.AppCommentItem> list =
                comments.computeIfAbsent(req.getAppId(), k -> Collections.synchronizedList(new ArrayList<>()));
        list.add(item);
        return AppInfo.AppCommentSubmitRes.newBuilder().setCode(AppInfo.AppCommentSubmitRes.Code.OK).build();
    }

    /** Keeps a problem report on a catalogue app that names a problem or has text. */
    AppInfo.AppFeedbackRes problem(byte[] body, String token) throws Exception {
        AppInfo.AppFeedbackReq req = AppInfo.AppFeedbackReq.parseFrom(body);
        String fail = !known(req.getAppId()) ? UNKNOWN_APP
                : req.getProblemCount() == 0 && req.getContent().trim().isEmpty() ? EMPTY_CONTENT : null;
        if (fail != null) {
            return AppInfo.AppFeedbackRes.newBuilder().setCode(AppInfo.AppFeedbackRes.Code.FAIL).setMsg(fail).build();
        }
        problemReports.add(req);
        return AppInfo.AppFeedbackRes.newBuilder().setCode(AppInfo.AppFeedbackRes.Code.OK).build();
    }

    /** Keeps feedback with text or images. */
    Common.FeedbackRes feedback(byte[] body, String token) throws Exception {
        Common.FeedbackReq req = Common.FeedbackReq.parseFrom(body);
        if (req.getContent().trim().isEmpty() && req.getImagesCount() == 0) {
            return Common.FeedbackRes.newBuilder().setCode(Common.FeedbackRes.Code.FAIL).setMsg(EMPTY_CONTENT).build();
        }
        feedbacks.add(req);
        return Common.FeedbackRes.newBuilder().setCode(Common.FeedbackRes.Code.OK).build();
    }
}
