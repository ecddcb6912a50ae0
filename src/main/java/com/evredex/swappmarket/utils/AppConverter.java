/*
 * Converts app records between the proto lite and full detail messages, the in-memory
 * DownloadAppInfo bean, and the two greendao classes. Each method is static and independent. Each
 * returns null for null input and otherwise builds a new object by copying fields one by one. Both
 * bean builders derive the local APK path from the label through AppSettings rather than copying
 * it from the source.
 */
package com.evredex.swappmarket.utils;

import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swmarket.greendao.DownloadAppInfoEntity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo.AppLiteDetail;

/**
 * AppLiteDetail 是proto中用于下载信息传输封装的结构
 * DownloadAppInfo 是下载或者使用中的的 bean 封装
 * DownloadAppInfoEntity 是和数据库结构映射的结构，所以其中的字段可能需要转换
 */
public class AppConverter {

    public static DownloadAppInfo toAppBean(AppInfo.AppLiteDetail app) {

        if (app == null) {
            return null;
        }
        // The APK path comes from AppSettings.getApkPath(label), so two apps with the same label
        // map to the same path. The md5 is carried over from the proto.
        DownloadAppInfo appBean = new DownloadAppInfo(
                app.getPackageName(), app.getVersionCode(), app.getId(),
                app.getLabel(), app.getLogoUrl(),
                AppSettings.getApkPath(app.getLabel()),
                app.getApkSize(), app.getApkUrl(), app.getMd5());
        return appBean;
    }

    public static DownloadAppInfo toAppBeanFromEntity(com.evredex.swmarket.greendao.DownloadAppInfo entity) {
        if (entity == null) {
            return null;
        }
        // The long id is narrowed with intValue(), which keeps only the low 32 bits. The entity
        // supplies no md5, so the bean gets an empty one.
        DownloadAppInfo appBean = new DownloadAppInfo(
                entity.getPackageName(), entity.getVersionCode(), new Long(entity.getId()).intValue(),
                entity.getLabel(), entity.getLogoUrl(),
                AppSettings.getApkPath(entity.getLabel()),
                entity.getApkSize(), entity.getApkUrl(), "");
        return appBean;
    }

    public static AppLiteDetail toLiteDetail(AppInfo.AppDetail app) {
        if (app == null) {
            return null;
        }
        // Only seven fields are copied, so any md5 on the full detail does not reach the lite
        // message.
        AppLiteDetail.Builder builder = AppLiteDetail.newBuilder();
        builder.setId(app.getId());
        builder.setApkSize(app.getApkSize());
        builder.setApkUrl(app.getApkUrl());
        builder.setLabel(app.getLabel());
        builder.setLogoUrl(app.getLogoUrl());
        builder.setVersionCode(app.getVersionCode());
        builder.setPackageName(app.getPackageName());
        return builder.build();
    }

    //内存到proto
    public static AppLiteDetail toLiteProto(DownloadAppInfo app) {
        if (app == null) {
            return null;
        }
        AppLiteDetail.Builder builder = AppLiteDetail.newBuilder();
        builder.setId(app.getId());
        // The cast keeps the low 32 bits, so an APK size above 2147483647 bytes, for example
        // 3000000000, wraps to a negative value.
        builder.setApkSize((int)app.getApkSize());
        builder.setApkUrl(app.getApkUrl());
        builder.setLabel(app.getLabel());
        builder.setLogoUrl(app.getLogoUrl());
        builder.setVersionCode(app.getVersionCode());
        builder.setPackageName(app.getPackageName());
        return builder.build();
    }

    public static DownloadAppInfoEntity toEntity(DownloadAppInfo app) {
        if (app == null) {
            return null;
        }

        // The appId is used twice, as the Long key and again as its own field. The fixed 2 and the
        // trailing false are passed as they stand.
        DownloadAppInfoEntity entity = new DownloadAppInfoEntity(
                Long.valueOf(app.getAppId().intValue()), 2, app.getAppId(),
                Long.valueOf(app.getApkSize()), app.getVersionCode(), app.getLabel(), app.getPackageName(),
                app.getLogoUrl(), app.getApkUrl(), false);
        return entity;
    }
}
