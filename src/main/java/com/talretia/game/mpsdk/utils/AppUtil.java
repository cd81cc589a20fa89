package com.talretia.game.mpsdk.utils;

import android.content.Context;

import androidx.annotation.RestrictTo;

/**
 * The context the SDK works with; SDK init sets it before SPManager is first used.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AppUtil {

    /**
     * Null until setCurContext. DeviceUtils calls made before then fail inside their try blocks
     * and return "".
     */
    private static Context curContext;

    public static void setCurContext(Context context) {
        curContext = context;
    }

    public static Context getCurContext() {
        return curContext;
    }
}
