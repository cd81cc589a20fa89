package com.talretia.game.mpsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talretia.game.mpsdk.core.busi.AccountManager;
import com.talretia.game.mpsdk.oaid.IDeviceId;
import com.talretia.game.mpsdk.oaid.IOAIDGetter;
import com.talretia.game.mpsdk.oaid.impl.MeizuDeviceIdImpl;
import com.talretia.game.mpsdk.oaid.impl.VivoDeviceIdImpl;

import java.util.UUID;

/**
 * The SDK's device side: init with the phone-state permission, the OAID, and the ids kept on the
 * phone.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MpsdkNativeUtils {

    private static final int REQUEST_CODE_READ_PHONE_STATE = 0x4D50;
    private static final String KEY_OPEN_ID = "MPSDKNativeAppOpenId";
    private static final String KEY_DEVICE_UUID = "MPSDKLocalDeviceUUID";

    private static String gameId;
    private static String oaid = "";
    private static OnInitCallbackListener pendingInit;

    /**
     * Asks for READ_PHONE_STATE (for the IMEI) when it is not granted and finishes once the answer
     * comes back through onRequestPermissionsResult, granted or not.
     */
    public static void initMPSDK(Activity activity, String gameId, OnInitCallbackListener listener) {
        // Keeps the application context, so the stored context does not hold the Activity alive.
        AppUtil.setCurContext(activity.getApplicationContext());
        MpsdkNativeUtils.gameId = gameId;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            finishInit(listener);
            return;
        }
        // Only one init can wait at a time; a second call before the answer replaces the first
        // listener.
        pendingInit = listener;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_READ_PHONE_STATE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of other requests, and any result after the waiting init has finished, are
        // ignored.
        if (requestCode != REQUEST_CODE_READ_PHONE_STATE || pendingInit == null) {
            return;
        }
        // pendingInit is cleared before finishInit, so each listener is called at most once.
        OnInitCallbackListener listener = pendingInit;
        pendingInit = null;
        // Runs whether the permission was granted or denied; after a denial the IMEI reads as "".
        finishInit(listener);
    }

    private static void finishInit(final OnInitCallbackListener listener) {
        getOAID(AppUtil.getCurContext(), new OnGetOAIDListener() {
            @Override
            public void complete(String id) {
                // oaid is set before complete, so the listener can already read it through
                // getOaid.
                oaid = id;
                listener.complete();
            }
        });
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getOaid() {
        return oaid;
    }

    /**
     * The OAID from the Meizu or vivo provider on those phones; "" on an error and on other phones.
     */
    public static void getOAID(Context context, final OnGetOAIDListener listener) {
        IDeviceId deviceId = null;
        // The manufacturer is matched ignoring case, so "Meizu" and "meizu" both count.
        if ("meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
            deviceId = new MeizuDeviceIdImpl(context);
        } else if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            deviceId = new VivoDeviceIdImpl(context);
        }
        // Other makers, and a provider that reports no support, answer "" at once on the caller's
        // thread.
        if (deviceId == null || !deviceId.supportOAID()) {
            listener.complete("");
            return;
        }
        deviceId.doGet(new IOAIDGetter() {
            @Override
            public void onOAIDGetComplete(@NonNull String id) {
                listener.complete(id);
            }

            @Override
            public void onOAIDGetError(@NonNull Exception error) {
                listener.complete("");
            }
        });
    }

    /**
     * Keeps a non-empty openId and returns the kept one, "" when there is none.
     */
    public static String getNativeAppOpenId(String openId) {
        if (openId != null && !openId.isEmpty()) {
            // A null or empty openId never overwrites the kept one.
            SPManager.getInstance().put(KEY_OPEN_ID, openId);
        }
        return (String) SPManager.getInstance().get(KEY_OPEN_ID, "");
    }

    public static String getLocalOpenId() {
        return AccountManager.getInstance().getLocalOpenId();
    }

    /**
     * A random UUID made on first use and kept for the install.
     */
    public static String getLocalDeviceUUID(Context context) {
        String uuid = (String) SPManager.getInstance().get(KEY_DEVICE_UUID, "");
        // The UUID is kept until the stored data is cleared; after that a new one is made.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SPManager.getInstance().put(KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }
}
