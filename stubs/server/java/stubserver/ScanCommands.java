// Stand-in for the real market server: the command the QR-code scanner sends.
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

/** APP_BASE_INFO: the app that a scanned link names, by catalogue id or package name. */
final class ScanCommands {

    private final MarketServer server;

    ScanCommands(MarketServer server) {
        this.server = server;
    }

    void register() {
        server.register(Cmd.APP_BASE_INFO, this::baseInfo);
    }

    /** The app's base info; an app the catalogue lacks gets an empty answer (the app then opens the browser). */
    AppInfo.AppBaseInfoRes baseInfo(byte[] body, String token) throws Exception {
        String key = AppInfo.AppBaseInfoReq.parseFrom(body).getApp().trim();
        Catalogue.App app = key.matches("\\d{1,9}")
                ? server.catalogue().byId(Integer.parseInt(key))
                : server.catalogue().byPackage(key);
        return app == null ? AppInfo.AppBaseInfoRes.getDefaultInstance() : server.msgs().baseInfo(app).build();
    }
}
