/*
 * Checks Utility, EventSystem and DebugUtils on a launched activity through Robolectric shadows:
 * the intents they start, vibrator durations, events and log output. launch() starts the activity
 * and adds a listener that records each event as "code:tag" in events. Answers such as the
 * cooldown result and the UTC time can then be read back in the order they came. Intents are taken
 * with getNextStartedActivity, so each call's intent is checked before the next call starts
 * another.
 */
package plugin.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import plugin.Launch;
import plugin.PluginCode;
import plugin.PluginMgr;
import plugin.context.DexApplication;
import plugin.system.EventSystem;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test;
     * only tests that call launch() fill it.
     */
    private final List<String> events = new ArrayList<>();

    private PluginMgr launch() {
        PluginMgr activity = Launch.app();
        // The listener adds "code:tag" strings, which coolDownAnswersOnceWhetherTheTimeHasPassed
        // and appAndTimeInfo compare or split on ':'.
        EventSystem.getInstance().addEventListener((event, tag) -> events.add(event + ":" + tag));
        return activity;
    }

    @Test
    public void eventSystemCallsListenersInTheOrderTheyWereAdded() {
        List<String> heard = new ArrayList<>();
        // Listeners are called in the order they were added, and each gets the same code and tag.
        EventSystem.getInstance().addEventListener((event, tag) -> heard.add("first " + event + tag));
        EventSystem.getInstance().addEventListener((event, tag) -> heard.add("second " + event + tag));
        EventSystem.getInstance().onReceiveEvent(7, "x");
        assertEquals(List.of("first 7x", "second 7x"), heard);
    }

    @Test
    public void vibrateMapsLevelsToMilliseconds() {
        PluginMgr activity = launch();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // Level 3 gives 30 ms and level 2 gives 20 ms, while level 9 gives 10 ms.
        Utility.vibrate(activity, 3);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        Utility.vibrate(activity, 2);
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
        Utility.vibrate(activity, 9);
        assertEquals(10, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void linksTryTheAppFirstThenTheWebPage() {
        PluginMgr activity = launch();
        // Without activity checks the app link starts directly and the call returns true; the data
        // string shows which link was used.
        assertTrue(Utility.fbLike(activity));
        assertEquals("fb://page/wbsgjs.game", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(Utility.twLike(activity));
        assertEquals("twitter://wbsgjs_game", shadowOf(activity).getNextStartedActivity().getDataString());

        // Only the web page has a handler, so the app link fails and the web url opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/wbsgjs.game"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, resolveInfo("com.android.browser"));
        assertTrue(Utility.fbLike(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(web.getData(), started.getData());
        // The web fallback intent carries FLAG_ACTIVITY_NEW_TASK; an empty url with an empty
        // fallback returns false.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(Utility.openUrl(activity, "", ""));
    }

    @Test
    public void mailFallsBackToTheProductAddressAndSubject() {
        PluginMgr activity = launch();
        // An empty recipient and an empty subject fall back to the PRODUCT_EMAIL info string and
        // to getMailSubject, which starts with the app name, version and a dash.
        Utility.sendEmail(activity, "", "cc@wbsgjs.example", "", "body");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@wbsgjs.example", mail.getDataString());
        assertEquals(Utility.getMailSubject(activity), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(Utility.getMailSubject(activity).startsWith("wbsgjs 1.0 - "));
        assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Given recipient and subject win over the fallbacks, and a null cc and a null body are
        // accepted.
        Utility.sendEmail(activity, "me@wbsgjs.example", null, "Hi", null);
        mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:me@wbsgjs.example", mail.getDataString());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateOpensTheStorePage() {
        PluginMgr activity = launch();
        // The intent data must be the store details page for this app's package name.
        Utility.rate(activity);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.qm.wbsgjs", rate.getDataString());
    }

    @Test
    public void shareUsesTheTwitterAppOrTheWebAndTheChooser() {
        PluginMgr activity = launch();
        // With no app handling plain-text SEND, twShare opens the web tweet page with the text
        // form-encoded, a space as '+', and an empty url parameter.
        Utility.twShare(activity, "hello world", null);
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("https://twitter.com/intent/tweet?text=hello+world&url=", tweet.getDataString());
        assertTrue((tweet.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Once a package resolves plain-text SEND, twShare sends to that package directly with the
        // text as EXTRA_TEXT.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, resolveInfo("com.twitter.android"));
        Utility.twShare(activity, "hello", null);
        tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        assertEquals("hello", tweet.getStringExtra(Intent.EXTRA_TEXT));

        // shareInternal wraps a text/plain SEND in a chooser. With a null link it adds the store
        // page URL after a space; otherwise it adds the given link.
        Utility.shareInternal(activity, "Play", "", null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals("Play https://play.google.com/store/apps/details?id=com.qm.wbsgjs", text.getStringExtra(Intent.EXTRA_TEXT));
        Utility.shareInternal(activity, "Play", "", "https://wbsgjs.example/s");
        text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play https://wbsgjs.example/s", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void coolDownAnswersOnceWhetherTheTimeHasPassed() {
        launch();
        // A 60 s cooldown stopped at once answers false on its own code. The second stop adds
        // nothing, and a 0 ms cooldown answers true when stopped, so each start gets exactly one
        // answer.
        Utility.startCdCount(77, 60000);
        Utility.stopCdCount();
        Utility.stopCdCount();
        Utility.startCdCount(78, 0);
        Utility.stopCdCount();
        assertEquals(List.of("77:false", "78:true"), events);
    }

    @Test
    public void appAndTimeInfo() throws Exception {
        launch();
        // This is in seconds, and the UTC time event must fall within one second of it.
        long before = System.currentTimeMillis() / 1000;
        Utility.getUtcTime();
        String[] utc = events.get(0).split(":");
        assertEquals(PluginCode.UT_GET_UTC_TIME, Integer.parseInt(utc[0]));
        assertTrue(Math.abs(Long.parseLong(utc[1]) - before) <= 1);

        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally; the language and country
        // come back joined by a hyphen.
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            assertEquals("pt-BR", Utility.getUserLanguage());
        } finally {
            Locale.setDefault(locale);
        }
        // A known info key returns its value and an unknown one returns null; the test build's
        // version code is "1".
        assertEquals("support@wbsgjs.example", Utility.getInfoString("PRODUCT_EMAIL"));
        assertNull(Utility.getInfoString("NO_SUCH_KEY"));
        assertEquals("1", Utility.getVersionCode());

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -3);
        int threeDaysAgo = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
        // getDistanceDay takes a yyyyMMdd int and counts the days back to today; getCurrentTime's
        // value and -1 both give 0.
        assertEquals(3, Utility.getDistanceDay(threeDaysAgo));
        assertEquals(0, Utility.getDistanceDay(Utility.getCurrentTime()));
        assertEquals(0, Utility.getDistanceDay(-1));
    }

    @Test
    public void debugLogWritesOnlyWhenTheAppIsDebuggable() {
        launch();
        ApplicationInfo info = DexApplication.instance.getApplicationInfo();
        // The debuggable flag is read at each Log call, so switching it on the live
        // ApplicationInfo lets only the first message through, at DEBUG level.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DebugUtils.getInstance().Log("UtilityTestTag", "shown");
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        DebugUtils.getInstance().Log("UtilityTestTag", "hidden");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UtilityTestTag");
        assertEquals(1, logs.size());
        assertEquals("shown", logs.get(0).msg);
        assertEquals(Log.DEBUG, logs.get(0).type);
    }

    /**
     * Gives the shadow package manager an activity with a package and class name, so an intent
     * resolved to it can name that package as its component.
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }
}
