/*
 * Robolectric tests of the SDK's device side: permission-gated init, SPManager storage, JSON
 * coding, local date checks, the log switch and maker-specific OAID lookup. Two tests start the
 * SDK through Sdk.init, which grants READ_PHONE_STATE and clears SPManager; the OAID test instead
 * registers a fake ContentProvider under a maker's authority and switches the reported
 * manufacturer.
 */
package com.talretia.game.mpsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.talretia.game.mpsdk.core.Account;
import com.talretia.game.mpsdk.core.LaunchOptions;
import com.talretia.game.mpsdk.core.MpsdkCoreApi;
import com.talretia.game.mpsdk.utils.DateTimeUtil;
import com.talretia.game.mpsdk.utils.JsonObjectCoder;
import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;
import com.talretia.game.mpsdk.utils.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import plugin.Launch;
import plugin.PluginMgr;

@RunWith(RobolectricTestRunner.class)
public class SdkDeviceTest {

    @Test
    public void initWaitsForThePhoneStateAnswerThroughTheActivity() {
        PluginMgr activity = Launch.app();
        boolean[] done = {false};
        // Robolectric grants no permission by default, so init stops after requesting
        // READ_PHONE_STATE and done stays false.
        MpsdkCoreApi.getInstance().init(activity, "1001", "", new LaunchOptions(), () -> done[0] = true);
        assertFalse(done[0]);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // A result with a different request code is ignored and leaves the pending init waiting.
        activity.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(done[0]);
        // Even a denial completes init: the answer arriving, not its value, lets it finish.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(done[0]);

        // Sdk.init clears stored data, so this starts from a fresh install.
        Sdk.init("1001");
        assertNull(MpsdkCoreApi.getInstance().getAccount().getOpenId());
        assertFalse(MpsdkCoreApi.getInstance().isNewUser());
    }

    @Test
    public void spManagerKeepsTypedValuesBeansAndStates() {
        Sdk.init("1001");
        SPManager sp = SPManager.getInstance();
        sp.put("text", "x");
        sp.put("number", 5);
        sp.put("list", List.of(1));
        assertEquals("x", sp.get("text", ""));
        // A stored int reads back as an int when the default is an int.
        assertEquals(5, sp.get("number", 0));
        // A default of another type gives null, so a value is read by the type of its default.
        assertNull(sp.get("number", ""));
        // A list reads back as its JSON text when the default is a String.
        assertEquals("[1]", sp.get("list", ""));
        // A missing key returns the default as given.
        assertEquals(7L, sp.get("absent", 7L));

        Account account = new Account();
        account.setOpenId("abcdwxyz");
        account.setCreateTime(1612345678901L);
        sp.putAccount(account);
        // The expected sid ends with the openId's last four characters; its first seven digits
        // appear inside createTime.
        assertEquals("1234567wxyz", sp.getAccount().getSid());
        sp.putDataList("levels", List.of("a", 2));
        // Mixed element types survive the round trip through the data list.
        assertEquals(List.of("a", 2), sp.getDataList("levels"));
        sp.putHashMapData("map", Map.of("k", Map.of("n", 1)));
        assertEquals(Map.of("k", Map.of("n", 1)), sp.getHashMapData("map"));

        // Each put adds to the day's running total rather than replacing it: 30 then 45 reads back
        // as 75.
        sp.putPerDayOnlineTotalTime(30);
        sp.putPerDayOnlineTotalTime(45);
        assertEquals(75, sp.getPerDayOnlineTotalTime());

        sp.putTransformActiveState(2);
        assertEquals(2, sp.getTransformActiveState());
        // Active state 2 alone does not mark the product downline.
        assertFalse(sp.isTransformProductDownline());
        sp.putTransformNextDayRetentionState(SPManager.TRANS_NEXT_DAY_RETENTION_STATE_FAIL_STOP);
        // Setting the next-day retention state to FAIL_STOP does mark it downline.
        assertTrue(sp.isTransformProductDownline());
    }

    @Test
    public void jsonObjectCoderNestsMapsAndLists() {
        Map<String, Object> map = JsonObjectCoder.decode("{\"a\":{\"b\":[1,{\"c\":\"d\"}]},\"open\":\"{\\\"x\\\":1}\"}", null);
        // The inner array's number and object come back as the Integer 1 and a Map.
        assertEquals(Map.of("b", List.of(1, Map.of("c", "d"))), map.get("a"));
        // A string value holding JSON text stays a plain string, with its escapes removed.
        assertEquals("{\"x\":1}", map.get("open"));
        // encode then decode gives an equal Map.
        assertEquals(map, JsonObjectCoder.decode(JsonObjectCoder.encode(map, null), null));
        Map<String, Object> fallback = Map.of();
        // Valid JSON that is not an object returns the very fallback instance passed in.
        assertSame(fallback, JsonObjectCoder.decode("[1]", fallback));
        assertNull(JsonObjectCoder.decode("not json", null));
    }

    @Test
    public void dateTimeUtilComparesLocalHoursAndDays() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The current hour lies in the half-open window from hour to hour + 1, but not in the
        // windows just after or just before it.
        assertTrue(DateTimeUtil.isCurHourInThePeriod(hour, hour + 1));
        assertFalse(DateTimeUtil.isCurHourInThePeriod(hour + 1, hour + 2));
        assertFalse(DateTimeUtil.isCurHourInThePeriod(hour - 1, hour));

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Today's local midnight; one millisecond earlier falls on yesterday, which tests both day
        // boundaries.
        long today = midnight.getTimeInMillis();
        assertTrue(DateTimeUtil.isToday(today));
        assertFalse(DateTimeUtil.isToday(today - 1));
        assertTrue(DateTimeUtil.isYeaterday(today - 1));
        assertFalse(DateTimeUtil.isYeaterday(today));
        midnight.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday's midnight is its first instant; one millisecond earlier belongs to the day
        // before yesterday.
        assertTrue(DateTimeUtil.isYeaterday(midnight.getTimeInMillis()));
        assertFalse(DateTimeUtil.isYeaterday(midnight.getTimeInMillis() - 1));
    }

    @Test
    public void logSwitchSilencesAndRestoresTheSdkLog() {
        int[] level = {-1};
        MpsdkCoreApi.getInstance().setEnableLog(false);
        // With logging off, getVerConfig with empty arguments still answers level 0 before
        // returning, yet nothing is logged under tag MPSDKCORE.
        MpsdkCoreApi.getInstance().getVerConfig("", "1", config -> level[0] = config.getLevel());
        int silenced = ShadowLog.getLogsForTag("MPSDKCORE").size();
        MpsdkCoreApi.getInstance().setEnableLog(true);
        assertEquals(0, level[0]);
        assertEquals(0, silenced);
        MpsdkCoreApi.getInstance().getVerConfig("", "1", config -> level[0] = config.getLevel());
        // After logging is re-enabled, the same call writes exactly one entry under that tag.
        assertEquals(1, ShadowLog.getLogsForTag("MPSDKCORE").size());
    }

    /** A phone maker's OAID provider: one row whose value names the authority asked. */
    public static class OaidProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection and selection and always returns one row in column "value" built from
         * the authority, so a test can see which provider answered.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{"oaid-" + uri.getAuthority()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void oaidComesFromTheMeizuOrVivoProvider() {
        Context app = Launch.app().getApplication();
        ShadowBuild.setManufacturer("Google");
        // A maker other than Meizu or vivo gives "" without any lookup.
        assertEquals("", oaid(app));
        ShadowBuild.setManufacturer("Meizu");
        // Meizu gives "" until a provider is registered under its authority.
        assertEquals("", oaid(app));
        register(app, "com.meizu.flyme.openidsdk");
        assertEquals("oaid-com.meizu.flyme.openidsdk", oaid(app));

        ShadowBuild.setManufacturer("vivo");
        register(app, "com.vivo.vms.IdProvider");
        // On vivo the provider alone is not enough; the identifierid system property must also
        // read "1".
        assertEquals("", oaid(app));
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "1");
        assertEquals("oaid-com.vivo.vms.IdProvider", oaid(app));
    }

    private static void register(Context app, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = app.getPackageName();
        info.name = OaidProvider.class.getName();
        // Creates the provider instance and registers its info with the shadow package manager so
        // content resolution finds the authority.
        Robolectric.buildContentProvider(OaidProvider.class).create(info);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
    }

    private static String oaid(Context app) {
        String[] result = {null};
        // The result is read right after the call, so this relies on getOAID answering before it
        // returns; otherwise null comes back.
        MpsdkNativeUtils.getOAID(app, id -> result[0] = id);
        return result[0];
    }
}
