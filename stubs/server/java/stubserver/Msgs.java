// Stand-in for the real market server: builds the shared protocol messages from catalogue rows.
package stubserver;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.List;

/** Message builders reused by the command handlers; every URL points at the server's plain HTTP listener. */
public final class Msgs {

    /** Placeholder for the plain HTTP base ("http://127.0.0.1:PORT/") in the data files. */
    public static final String HTTP_PLACEHOLDER = "{http}";

    private final String httpBase;
    private final Apks apks;

    Msgs(String httpBase, Apks apks) {
        this.httpBase = httpBase;
        this.apks = apks;
    }

    /** Replaces {http} with the plain HTTP base. */
    public String url(String template) {
        return template.replace(HTTP_PLACEHOLDER, httpBase);
    }

    public String apkUrl(Catalogue.App app) {
        return httpBase + "apk/" + app.id + ".apk";
    }

    public String iconUrl(Catalogue.App app) {
        return url(app.icon);
    }

    public String md5(Catalogue.App app) {
        return apks.md5(app.id);
    }

    public static AppInfo.AppDetail.Type type(Catalogue.App app) {
        return app.game ? AppInfo.AppDetail.Type.GAME : AppInfo.AppDetail.Type.APPLICATION;
    }

    /** Likes: one vote per 20 downloads, split by the rating out of 5. */
    public static int favour(Catalogue.App app) {
        return (int) Math.round(votes(app) * app.rating / 5.0);
    }

    public static int dislike(Catalogue.App app) {
        return votes(app) - favour(app);
    }

    private static int votes(Catalogue.App app) {
        return app.downloads / 20;
    }

    /** List entry (cnt_comment left to the caller). */
    public AppInfo.AppLiteDetail.Builder lite(Catalogue.App app) {
        return AppInfo.AppLiteDetail.newBuilder()
                .setId(app.id)
                .setLabel(app.name)
                .setPackageName(app.packageName)
                .setVersionCode(app.versionCode)
                .setVersionName(app.versionName)
                .setLogoUrl(iconUrl(app))
                .setApkUrl(apkUrl(app))
                .setApkSize(app.size)
                .setCntDown(app.downloads)
                .setType(type(app))
                .setIntro(app.intro)
                .setCntFavour(favour(app))
                .setCntDislike(dislike(app))
                .setMd5(md5(app));
    }

    /** Entry of an AppContainer (home, tabs, must-have). */
    public AppInfo.AppContainer.AppItem.Builder item(Catalogue.App app) {
        return AppInfo.AppContainer.AppItem.newBuilder()
                .setAppId(app.id)
                .setAppName(app.name)
                .setPackageName(app.packageName)
                .setVersionCode(app.versionCode)
                .setLogoUrl(iconUrl(app))
                .setDownUrl(apkUrl(app))
                .setSize(app.size)
                .setCntDownload(app.downloads)
                .setIntro(app.intro)
                .setMd5(md5(app));
    }

    /** Tile colour "#RRGGBB" of an app, mid tones taken from its package name (white text stays readable). */
    public static String tileColor(Catalogue.App app) {
        int h = app.packageName.hashCode();
        int r = 0x40 + (h & 0x7f);
        int g = 0x40 + ((h >>> 8) & 0x7f);
        int b = 0x40 + ((h >>> 16) & 0x7f);
        return String.format("#%02X%02X%02X", r, g, b);
    }

    /** Image entry; imgPath is relative to the plain HTTP base ("img/banner/x.png"). */
    public AppInfo.ImgOpenItem openItem(String imgPath, AppInfo.ImgOpenType type, String value) {
        return AppInfo.ImgOpenItem.newBuilder()
                .setImgUrl(httpBase + imgPath)
                .setOpenType(type)
                .setOpenValue(value)
                .build();
    }

    /** A titled block of apps; every item carries its tile colour (read by the REC_SPECIAL layout). */
    public AppInfo.AppContainer.Builder container(int id, String title, AppInfo.AppContainer.THEME theme,
                                                  List<Catalogue.App> apps) {
        AppInfo.AppContainer.Builder c = AppInfo.AppContainer.newBuilder()
                .setId(id)
                .setTitle(title)
                .setTheme(theme);
        for (Catalogue.App app : apps) {
            c.addItem(item(app).setBackgroundColor(tileColor(app)));
        }
        return c;
    }

    /** Answer of APP_BASE_INFO; apk_path is the absolute APK URL. */
    public AppInfo.AppBaseInfoRes.Builder baseInfo(Catalogue.App app) {
        return AppInfo.AppBaseInfoRes.newBuilder()
                .setId(app.id)
                .setPackageName(app.packageName)
                .setVersionCode(app.versionCode)
                .setLabel(app.name)
                .setLogoPath(iconUrl(app))
                .setApkPath(apkUrl(app))
                .setSize(app.size)
                .setMd5(md5(app));
    }

    /** One entry of the update check answer; the description names the installed and the new version. */
    public AppInfo.UpgradeAppCheckRes.App.Builder upgrade(Catalogue.App app, int installedVersionCode) {
        return AppInfo.UpgradeAppCheckRes.App.newBuilder()
                .setAppId(app.id)
                .setLabel(app.name)
                .setPackageName(app.packageName)
                .setVersionCodeNew(app.versionCode)
                .setSize(app.size)
                .setLogoPath(iconUrl(app))
                .setApkPath(apkUrl(app))
                .setMd5(md5(app))
                .setVersionName(app.versionName)
                .setUpdateDescription(String.format("%s v%s（版本号 %d → %d）：%s", app.name, app.versionName,
                        installedVersionCode, app.versionCode, app.intro));
    }
}
