package com.talretia.game.mpsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.talretia.game.mpsdk.core.Account;
import com.talretia.game.mpsdk.core.LaunchOptions;
import com.talretia.game.mpsdk.core.MpsdkCoreApi;
import com.talretia.game.mpsdk.core.OnLoginListener;
import com.talretia.game.mpsdk.utils.SPManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import plugin.Launch;
import plugin.PluginMgr;

/**
 * Test helper: starts the SDK as a game does, on a fresh install, and waits for its answers.
 */
public final class Sdk {

    public static PluginMgr init(String gameId) {
        PluginMgr activity = Launch.app();
        // Granted first so init finishes at once, which the assertTrue below relies on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        boolean[] done = {false};
        MpsdkCoreApi.getInstance().init(activity, gameId, "", new LaunchOptions(), () -> done[0] = true);
        assertTrue(done[0]);
        // Cleared after init so that each test starts with no stored ids, as on a fresh install.
        SPManager.getInstance().clear();
        return activity;
    }

    /** The Account a login gives, or the code it fails with; a null openId logs in as this device. */
    public static Object login(String openId) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        OnLoginListener listener = new OnLoginListener() {
            @Override
            public void success(Account account) {
                result.complete(account);
            }

            @Override
            public void fail(String code, String message) {
                result.complete(code);
            }
        };
        // login signs in as this device; loginWithAccount uses the given openId.
        if (openId == null) {
            MpsdkCoreApi.getInstance().login(listener);
        } else {
            MpsdkCoreApi.getInstance().loginWithAccount(openId, listener);
        }
        // Returns the Account on success and the code on failure; gives up after 10 seconds.
        return result.get(10, TimeUnit.SECONDS);
    }
}
