package com.evredex.swappmarket.utils;

import java.lang.reflect.Method;

/**
 * 从缓存的字节解析 protobuf 消息；没有数据或解析失败时返回 null。
 */
public class ProtoParser {

    public static Object parse(byte[] data, Class<?> cls) {
        if (data == null) {
            return null;
        }
        try {
            Method parseFrom = cls.getDeclaredMethod("parseFrom", byte[].class);
            return parseFrom.invoke(null, (Object) data);
        } catch (Exception e) {
            Logger.logError("ProtoParser: " + e);
            return null;
        }
    }
}
