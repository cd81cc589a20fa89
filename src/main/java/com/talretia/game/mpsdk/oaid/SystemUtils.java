package com.talretia.game.mpsdk.oaid;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SystemUtils {

    /**
     * Reads a system property through the hidden android.os.SystemProperties; an empty or unreadable
     * value gives defaultValue.
     */
    public static String sysProperty(String key, String defaultValue) {
        try {
            // SystemProperties is hidden from apps, so it is reached through reflection. Any
            // failure, including a missing class or method, falls to defaultValue.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            String value = (String) clazz.getMethod("get", String.class).invoke(null, key);
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
