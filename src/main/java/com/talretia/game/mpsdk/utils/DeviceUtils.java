/*
 * The no-argument getters read AppUtil's stored context, so SDK init must have set it first. Each
 * Context overload catches any exception, including one from a null context or service, and maps
 * null results to "" through orEmpty, so callers never see null or a throw.
 */
package com.talretia.game.mpsdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;

/**
 * Phone ids for the SDK's reports. A value the permission or the system withholds is "".
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@SuppressLint({"HardwareIds", "MissingPermission"})
public class DeviceUtils {

    public static String getPhoneMode() {
        return Build.MODEL;
    }

    public static String getIMEI() {
        return getIMEI(AppUtil.getCurContext());
    }

    public static String getAndroidId() {
        return getAndroidId(AppUtil.getCurContext());
    }

    public static String getMac() {
        return getMac(AppUtil.getCurContext());
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = phoneStateManager(context);
            if (tm == null) {
                return "";
            }
            // API 26 and above use getImei; older releases fall back to getDeviceId.
            return orEmpty(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMEID(Context context) {
        try {
            TelephonyManager tm = phoneStateManager(context);
            // getMeid exists only from API 26, so older releases return "" without calling it.
            if (tm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return "";
            }
            return orEmpty(tm.getMeid());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        try {
            // The application context is used for WIFI_SERVICE; a null manager or connection info
            // throws a NullPointerException that the catch turns into "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The TelephonyManager, or null when READ_PHONE_STATE is not granted.
     */
    private static TelephonyManager phoneStateManager(Context context) {
        // Checking first means a denied permission yields null here, and the callers' null checks
        // return "" without touching TelephonyManager.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
