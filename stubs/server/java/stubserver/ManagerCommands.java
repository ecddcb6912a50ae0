// Stand-in for the real market server: the signed-in user's download history of the manager centre.
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * MANAGER_HISTORY (LIST, DEL, CLEAR) on each account's download history. The app tells the server
 * of downloads by MANAGER_SYNC DOWN (the history kept while signed out, sent after sign-in), so the
 * history is the account's received DOWN ids (catalogue apps only), less those it deleted since
 * and all before its last CLEAR, in arrival order. It needs a known token; without one the answer
 * is FAIL.
 */
final class ManagerCommands {

    static final int DEFAULT_PAGE_SIZE = 10;

    private final MarketServer server;

    ManagerCommands(MarketServer server) {
        this.server = server;
    }

    void register() {
        server.register(Cmd.MANAGER_HISTORY, this::history);
    }

    /** LIST: newest first, page from 1; DEL and CLEAR change what later requests see. */
    AppInfo2.AppDownHistoryManageRes history(byte[] body, String token) throws Exception {
        AppInfo2.AppDownHistoryManageReq req = AppInfo2.AppDownHistoryManageReq.parseFrom(body);
        Users.User user = server.users().byToken(token);
        AppInfo2.AppDownHistoryManageRes.Builder res = AppInfo2.AppDownHistoryManageRes.newBuilder();
        if (user == null) {
            return res.setCode(AppInfo2.Code.FAIL).build();
        }
        if (req.getOperation() == AppInfo2.AppDownHistoryManageReq.Operation.LIST) {
            List<Integer> ids = new ArrayList<>(historyOf(user));
            Collections.reverse(ids);
            for (int id : HomeCommands.page(ids, req.getPage(), req.getSize(), DEFAULT_PAGE_SIZE)) {
                res.addHisList(server.msgs().lite(server.catalogue().byId(id)));
            }
        } else if (req.getOperation() == AppInfo2.AppDownHistoryManageReq.Operation.DEL
                && server.catalogue().byId(req.getAppId()) == null) {
            return res.setCode(AppInfo2.Code.FAIL).build();
        }
        return res.setCode(AppInfo2.Code.OK).build();
    }

    /** The account's history after every request received so far (this one included), oldest first. */
    private LinkedHashSet<Integer> historyOf(Users.User user) throws Exception {
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for (ApiCall call : server.calls()) {
            if (server.users().byToken(call.token) != user) {
                continue;
            }
            if (call.cmd == Cmd.MANAGER_SYNC) {
                AppInfo2.AppFavDownUpdateReq sync = AppInfo2.AppFavDownUpdateReq.parseFrom(call.body);
                if (sync.getType() == AppInfo2.AppFavDownUpdateReq.UpdateType.DOWN) {
                    for (int id : sync.getAppIdListList()) {
                        if (server.catalogue().byId(id) != null) {
                            ids.remove(id);
                            ids.add(id);
                        }
                    }
                }
            } else if (call.cmd == Cmd.MANAGER_HISTORY) {
                AppInfo2.AppDownHistoryManageReq req = AppInfo2.AppDownHistoryManageReq.parseFrom(call.body);
                if (req.getOperation() == AppInfo2.AppDownHistoryManageReq.Operation.DEL) {
                    ids.remove(req.getAppId());
                } else if (req.getOperation() == AppInfo2.AppDownHistoryManageReq.Operation.CLEAR) {
                    ids.clear();
                }
            }
        }
        return ids;
    }
}
