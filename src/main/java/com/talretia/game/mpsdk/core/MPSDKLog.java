/*
 * Wraps Android's Log so that every line carries the tag MPSDKCORE and is prefixed with the caller
 * label and "==>". One static switch turns all output off. The topic helpers all log at info level
 * with fixed labels such as login or ad.
 */
package com.talretia.game.mpsdk.core;

import android.util.Log;

import androidx.annotation.RestrictTo;

/**
 * MPSDK 日志
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MPSDKLog {

    private static final String TAG = "MPSDKCORE";
    /**
     * Static and shared across the process, so setEnableLog(false) silences every caller,
     * including the topic helpers.
     */
    private static boolean enableLog = true;

    public static void e(String cls,String log){
        if(!enableLog) return;
        Log.e(TAG,cls+"==>"+log);
    }

    public static void d(String cls,String log){
        if(!enableLog) return;
        Log.d(TAG,cls+"==>"+log);
    }

    public static void i(String cls,String log){
        if(!enableLog) return;
        Log.i(TAG,cls+"==>"+log);
    }

    public static void v(String cls,String log){
        if(!enableLog) return;
        Log.v(TAG,cls+"==>"+log);
    }

    public static void w(String cls,String log){
        if(!enableLog) return;
        Log.w(TAG,cls+"==>"+log);
    }

    /**
     * Logs at info level under the label "login"; for example, loginLog("x") writes "login==>x"
     * under tag MPSDKCORE.
     */
    public static void loginLog(String log){
        MPSDKLog.i("login",log);
    }
    public static void adLog(String log){
        MPSDKLog.i("ad",log);
    }
    public static void reportLog(String log){
        MPSDKLog.i("report",log);
    }
    public static void shareLog(String log){
        MPSDKLog.i("share",log);
    }
    public static void commonLog(String log){
        MPSDKLog.i("common",log);
    }
    public static void verContrLog(String log){
        MPSDKLog.i("verController",log);
    }

    public static void setEnableLog(boolean enable){
        enableLog = enable;
    }
}
