/*
 * Follows one app update from download to install through Robolectric's download manager and
 * package manager shadows. The test gives the installed package and the archive at the download
 * path their own signatures, then asks for version 99. It edits the shadow request's size, bytes
 * and status so the updater's polling sends UPDATE_APK_PROGRESS tags through EventSystem. An
 * install intent is expected only when the archive's signature equals the installed app's.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import plugin.system.EventSystem;

@RunWith(RobolectricTestRunner.class)
public class UpdateApkTest {

    @Test
    public void downloadsReportsProgressAndInstallsOnlyAnApkSignedAsThisApp() throws Exception {
        PluginMgr activity = Launch.app();
        // A copy-on-write list is used because progress may be added while the test thread reads
        // it inside await.
        List<String> progress = new CopyOnWriteArrayList<>();
        EventSystem.getInstance().addEventListener((event, tag) -> {
            if (event == PluginCode.UPDATE_APK_PROGRESS) progress.add(tag);
        });
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "com.qm.wbsgjs.apk");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.setCanRequestPackageInstalls(true);
        // The installed app and the downloaded archive start with different signatures, so the
        // first install attempt must be refused.
        packages.getInternalMutablePackageInfo("com.qm.wbsgjs").signatures = new Signature[]{new Signature("0a0b")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.qm.wbsgjs";
        archive.signatures = new Signature[]{new Signature("0c0d")};
        packages.setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        // This records version 99 and the download URL; updateVersion then queues exactly one
        // download request.
        UpdateApk.getInstance().checkNeedUpgradeApk(99, "https://cdn.example/wbsgjs.apk");
        UpdateApk.getInstance().updateVersion();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(findId(downloads)));
        assertEquals("wbsgjs", request.getTitle().toString());
        assertEquals(apk.getAbsolutePath(), request.getDestination().getPath());
        request.setTotalSize(200);
        // 50 of 200 bytes is 25 percent, which the updater reports as the tag "25".
        request.setBytesSoFar(50);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        Launch.await(() -> progress.contains("25"));

        // The successful poll tries to install, but the APK is signed by another key.
        request.setBytesSoFar(200);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Launch.await(() -> progress.contains("100"));
        Thread.sleep(200);
        // No activity was started even after the 200 ms pause, so the archive with the other
        // signature was not installed.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With matching signatures, installApk starts a VIEW intent whose data is a content URI
        // from the app's file provider, not a file path.
        archive.signatures = new Signature[]{new Signature("0a0b")};
        UpdateApk.getInstance().installApk(apk);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.qm.wbsgjs.fileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("com.qm.wbsgjs.apk"));

        // A second download replaces the first one's poll, and a failed download stops polling.
        UpdateApk.getInstance().updateVersion();
        UpdateApk.getInstance().updateVersion();
        // Ids follow on from the first request, so findId + 2 is the later of the two new
        // downloads; it is marked failed.
        shadowOf(downloads.getRequest(findId(downloads) + 2)).setStatus(DownloadManager.STATUS_FAILED);
        // After 1.5 s the list is cleared, and the next 1.5 s must bring no progress, from either
        // the replaced poll or the failed one.
        Thread.sleep(1500);
        progress.clear();
        Thread.sleep(1500);
        assertTrue(progress.isEmpty());
    }

    private static long findId(ShadowDownloadManager downloads) {
        // Returns the lowest id that has a request, scanning upward from 0.
        long id = 0;
        while (downloads.getRequest(id) == null) id++;
        return id;
    }
}
