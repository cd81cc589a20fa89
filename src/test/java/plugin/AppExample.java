/*
 * Goes through the start-up path once and prints the results instead of asserting them. It
 * launches the activity and prints app info, builds an ad through a callback, then starts the SDK
 * and grants the permission request by hand. After that come login, the version config, and one
 * event read back from the local GameServer. Each asynchronous step is turned into a
 * CompletableFuture with a ten-second get. A callback that never arrives then fails the run
 * instead of hanging it, and each step starts only after the one before has answered.
 */
package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.talretia.game.mpsdk.core.Account;
import com.talretia.game.mpsdk.core.LaunchOptions;
import com.talretia.game.mpsdk.core.MpsdkCoreApi;
import com.talretia.game.mpsdk.core.OnLoginListener;
import com.talretia.game.mpsdk.core.VerCofing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import plugin.context.DexApplication;
import plugin.utility.Utility;
import stubs.GameServer;

/**
 * The start example: launches the game's activity under Robolectric, then calls the plugin, the ad
 * builder and the SDK as the game engine does, printing what comes back. Run: mvn test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so the calls below work on
        // a live activity.
        PluginMgr activity = Robolectric.buildActivity(PluginMgr.class).setup().get();
        System.out.println("Started " + activity.getLocalClassName() + " of " + DexApplication.instance.getPackageName()
                + ", version " + Utility.getVersionCode() + ", language " + Utility.getUserLanguage()
                + ", upgrade to 2 needed: " + UpdateApk.getInstance().checkNeedUpgradeApk(2, "https://cdn.example/wbsgjs.apk"));

        com.dorvalor.plugin.b.a container = new com.dorvalor.plugin.b.a();
        com.dorvalor.plugin.a.c.b config = new com.dorvalor.plugin.a.c.b();
        // The JSON text is set on field d and stored under key "8", the same key passed to build
        // below.
        config.d = "{\"unit\":\"banner-1\"}";
        container.d().put("8", config);
        CompletableFuture<com.dorvalor.plugin.a.c.a> built = new CompletableFuture<>();
        // The callback completes the future, and the get below waits up to ten seconds for it.
        com.dorvalor.plugin.a.g.AdBuilder.build(container, "8", "placement-1", built::complete);
        com.dorvalor.plugin.a.c.a ad = built.get(10, TimeUnit.SECONDS);
        System.out.println("Ad built: type " + ad.type + ", placement " + ad.placementId + ", config " + ad.config);

        GameServer server = GameServer.start();
        MpsdkCoreApi.getInstance().init(activity, "1001", "", new LaunchOptions(), () -> System.out.println("SDK init complete"));
        // The shadow activity keeps the last permission request made. Passing its request code and
        // permissions back with PERMISSION_GRANTED answers it the way the system would after the
        // user accepts.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("Permission asked: " + request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        CompletableFuture<String> login = new CompletableFuture<>();
        // Both outcomes complete the same future with a text, so the get below returns whichever
        // came and prints it.
        MpsdkCoreApi.getInstance().login(new OnLoginListener() {
            @Override
            public void success(Account account) {
                login.complete("success, " + account);
            }

            @Override
            public void fail(String code, String message) {
                login.complete("fail " + code + ", " + message);
            }
        });
        System.out.println("Login: " + login.get(10, TimeUnit.SECONDS) + ", new user: " + MpsdkCoreApi.getInstance().isNewUser());

        CompletableFuture<VerCofing> ver = new CompletableFuture<>();
        MpsdkCoreApi.getInstance().getVerConfig("1001", "1.0.0", ver::complete);
        VerCofing verCofing = ver.get(10, TimeUnit.SECONDS);
        System.out.println("Version config: level " + verCofing.getLevel() + ", ip " + verCofing.getIpAddr() + ", config " + verCofing.getVerConfigJsonData());

        MpsdkCoreApi.getInstance().reportEvent(1, "level_start", "1");
        // The event is sent asynchronously, so the run polls until the server has stored at least
        // one before printing the first.
        Launch.await(() -> !server.events.isEmpty());
        System.out.println("Event received by the server: " + server.events.get(0));
    }
}
