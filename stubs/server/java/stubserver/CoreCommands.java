// Stand-in for the real market server: the commands the app's core sends (usage reports, update check).
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import java.util.HashSet;
import java.util.Set;

/** LOG_DATA and APP_UPGRADE_CHECK. */
final class CoreCommands {

    private final MarketServer server;

    CoreCommands(MarketServer server) {
        this.server = server;
    }

    void register() {
        server.register(Cmd.LOG_DATA, this::logData);
        server.register(Cmd.APP_UPGRADE_CHECK, this::upgradeCheck);
    }

    /** Stores the report and answers OK. */
    Common.PhoneCaptureRes logData(byte[] body, String token) throws Exception {
        Common.PhoneCaptureReq req = Common.PhoneCaptureReq.parseFrom(body);
        server.addReport(req);
        return Common.PhoneCaptureRes.newBuilder().setCode(Common.PhoneCaptureRes.Code.OK).build();
    }

    /** Lists, in request order, each installed package the catalogue has in a newer version. */
    AppInfo.UpgradeAppCheckRes upgradeCheck(byte[] body, String token) throws Exception {
        AppInfo.UpgradeAppCheckReq req = AppInfo.UpgradeAppCheckReq.parseFrom(body);
        AppInfo.UpgradeAppCheckRes.Builder res = AppInfo.UpgradeAppCheckRes.newBuilder();
        Set<String> seen = new HashSet<>();
        for (AppInfo.UpgradeAppCheckReq.App installed : req.getAppList()) {
            Catalogue.App app = server.catalogue().byPackage(installed.getPackageName());
            if (app != null && app.versionCode > installed.getVersionCode() && seen.add(app.packageName)) {
                res.addApp(server.msgs().upgrade(app, installed.getVersionCode()));
            }
        }
        return res.build();
    }
}
