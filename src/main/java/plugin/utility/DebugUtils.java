/*
 * Gates debug logging on the host app's build. Log writes to logcat only when the application's
 * flags mark it debuggable, and getInstance hands out one lazily created shared object.
 */
package plugin.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import plugin.context.DexApplication;

public class DebugUtils {
    public static final String TAG_CALL = "TW_NODE_CALL";
    public static final String TAG_INFO = "TW_INFO";
    public static final String TAG_STRATEGY = "TW_STRATEGY";
    public static final String TAG_EVENT = "TGameEvent";
    public static final String TAG_DEVELOP = "TW_DEVELOP";

    private static DebugUtils instance;

    public static DebugUtils getInstance() {
        if (instance == null) {
            instance = new DebugUtils();
        }

        return instance;
    }

    /**
     * The check runs on every call against DexApplication.instance, so nothing is written while
     * that is null.
     */
    public void Log(String tag, String info) {
        if (isDebugMode(DexApplication.instance)) {
            Log.d(tag, info);
        }
    }

    public void init(Context context) {

    }

    private boolean isDebugMode(Context context) {
        return isDebugSign(context);
    }

    private boolean isDebugSign(Context context) {
        boolean isDebugable = false;

        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            // Any exception, such as one from a null context, is printed and treated as not
            // debuggable.
            isDebugable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isDebugable;
    }
}
