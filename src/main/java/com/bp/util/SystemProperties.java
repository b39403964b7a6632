package com.bp.util;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties (hidden API) through reflection; "" when it cannot.
 */
public class SystemProperties {

    public static String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }
}
