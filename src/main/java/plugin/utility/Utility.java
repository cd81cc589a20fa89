/*
 * Static helpers the plugin calls for device and app services: time and date values, manifest
 * meta-data, clipboard, vibration, sharing, opening links and store pages, email, and a cooldown
 * timer. init must run first for the clipboard methods, which otherwise do nothing. getUtcTime and
 * stopCdCount deliver their results as events through EventSystem rather than as return values.
 * The share, link and mail methods build Intents and start activities from the given Context.
 */
package plugin.utility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import plugin.PluginCode;
import plugin.context.DexApplication;
import plugin.system.EventSystem;

public class Utility {

    /**
     * Set only by init; null until then.
     */
    private static ClipboardManager currentCM;

    /**
     * Cooldown state shared by startCdCount and stopCdCount: the pending event id (0 means none),
     * its threshold in milliseconds and the start time.
     */
    private static int _JUDGE_STATUS = 0;
    private static int _JUDGE_TIME;
    private static long _LAST_TIME;

    public static void init(Context context) {
        currentCM = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Seconds since the epoch: milliseconds are divided by 1000, then parsed back as an Integer
     * from their decimal text before widening to long.
     */
    public static long getNowTimeTimestamp() {
        String timeStamp = String.valueOf(new Date().getTime() / 1000);
        return Integer.valueOf(timeStamp);
    }

    /*
     * 获取今日时间
     */
    public static int getCurrentTime() {
        // Today's date in the default time zone as an 8-digit yyyyMMdd number, the same format
        // getDistanceDay takes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return Integer.parseInt(sdf.format(new Date()));
    }

    /**
     * startDay is parsed as yyyyMMdd at local midnight, and the gap to now is divided by
     * 86,400,000 in long arithmetic, so partial days are dropped. A start one day back, read at
     * noon today, is 36 hours and so gives 1. An unparsable value gives 0.
     */
    public static int getDistanceDay(int startDay) {
        double dayEx = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            GregorianCalendar start = new GregorianCalendar();
            start.setTime(sdf.parse(startDay + ""));

            GregorianCalendar end = new GregorianCalendar();
            end.setTime(new Date());

            long distance = end.getTimeInMillis() - start.getTimeInMillis();
            dayEx = distance / (24 * 60 * 60 * 1000);
        } catch (Exception e) {

        }
        return (int) dayEx;
    }

    public static void getUtcTime() {
        EventSystem.getInstance().onReceiveEvent(PluginCode.UT_GET_UTC_TIME, String.valueOf(getNowTimeTimestamp()));
    }

    /**
     * Reads a value from the application's manifest meta-data. A key that is absent yields null
     * rather than "", which callers pass to TextUtils checks that treat null as empty.
     */
    public static String getInfoString(String key) {
        String result = "";
        try {
            result = DexApplication.instance.getPackageManager().getApplicationInfo(DexApplication.instance.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    public static String getVersionCode() {
        String versionCode = "";
        PackageManager manager = DexApplication.instance.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(DexApplication.instance.getPackageName(), 0);
            versionCode = "" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Takes the text of the first item of the primary clip. No clip, or an item without text, ends
     * in a caught NullPointerException and "".
     */
    public static String getClipboardText() {
        String result = "";
        if (null != currentCM) {
            try {
                result = currentCM.getPrimaryClip().getItemAt(0).getText().toString();
            } catch (NullPointerException err) {

            }

        }

        return result;
    }

    public static void setClipboardText(String content) {
        if (null != currentCM) {
            try {
                currentCM.setPrimaryClip(ClipData.newPlainText("text", content));
            } catch (NullPointerException err) {
            }

        }
    }

    /**
     * A time of 1, 2 or 3 maps to 10, 20 or 30 ms; any other value also vibrates for 10 ms.
     */
    public static void vibrate(Context context, int time) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long milliseconds = 10;
        switch (time) {
            case 1:
                milliseconds = 10;
                break;
            case 2:
                milliseconds = 20;
                break;
            case 3:
                milliseconds = 30;
                break;
        }

        if (vibrator != null) vibrator.vibrate(milliseconds);
    }

    /**
     * Built once when the class loads, from the external storage root.
     */
    private static String sdcardSharePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + "/share/";

    public static void twShare(Context context, String message, String mediaAssetPath) {
        Uri mediaUri = null;
        if (!TextUtils.isEmpty(mediaAssetPath)) {
            try {
                // An "assets" prefix means a bundled asset. The first 7 characters are cut, so
                // "assets/img/a.png" opens "img/a.png", which is copied over share.png in
                // sdcardSharePath and shared by file URI.
                if (mediaAssetPath.startsWith("assets")) {
                    File copyFile = new File(sdcardSharePath, "share.png");
                    if (copyFile.exists()) {
                        copyFile.delete();
                    }
                    File outFileDir = new File(sdcardSharePath);
                    outFileDir.mkdirs();

                    String assetName = mediaAssetPath.substring(7,
                            mediaAssetPath.length());

                    InputStream inputStream = context
                            .getAssets().open(assetName);
                    OutputStream myOutput = new FileOutputStream(copyFile);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = inputStream.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, read);
                    }

                    myOutput.flush();
                    myOutput.close();
                    inputStream.close();
                    mediaUri = Uri.parse("file://" + sdcardSharePath + "share.png");
                } else {
                    mediaUri = Uri.parse(mediaAssetPath);
                }
            }
            catch (Exception exception) {
                // If the copy fails, mediaUri stays null and only the message is shared.
                exception.printStackTrace();
            }
        }
        // Falls back to the twitter.com web intent when no Twitter app handles the send. That
        // intent carries only the message and an empty url parameter.
        Intent intent = createTwitterIntent(context, message, mediaUri, null);
        if (intent == null) {
            intent = createWebIntent(message, mediaUri, null);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent createTwitterIntent(Context context, String message, Uri mediaUri, URL linkUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(message)) {
            text.append(message);
        }
        if (linkUrl != null) {
            if (text.length() > 0) {
                text.append(" ");
            }
            text.append(linkUrl.toString());
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.setType("text/plain");
        // With media the type becomes image/jpeg, replacing text/plain, so only apps that accept
        // an image stream resolve.
        if (mediaUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
            intent.setType("image/jpeg");
        }

        // See if official Twitter app is found
        boolean found = false;
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // Takes the first resolved activity whose package starts with com.twitter.android and pins
        // the intent to it. Returning null tells twShare to use the web intent.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                found = true;
                break;
            }
        }

        // No official Twitter app installed
        if (!found) {
            return null;
        }
        return intent;
    }

    private static Intent createWebIntent(String message, Uri mediaUri, URL linkUrl) {
        String urlStr = linkUrl != null ? linkUrl.toString() : "";
        String url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                urlEncode(message),
                urlEncode(urlStr));
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Form-encodes the value, so spaces become '+'; null gives "".
     */
    private static String urlEncode(String string) {
        if (string == null) {
            return "";
        }
        try {
            return URLEncoder.encode(string, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Tries the app deep link first and, if starting it throws (for example when no app handles
     * the scheme), then the web URL. Returns true once an activity starts, and false when both are
     * empty or the web URL also fails. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start
     * them.
     */
    public static boolean openUrl(Context context, String webUrl, String installUrl) {

        // try get installUrl;
        if (!TextUtils.isEmpty(installUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return true;
            } catch (Exception e) {

            }
        }

        // installUrl if failed, call webUrl;
        if (!TextUtils.isEmpty(webUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static boolean fbLike(Context context) {
        String pageId = getInfoString("PRODUCT_FB_PAGE_ID");
        String installUrl = "";
        if (!ParseUtils.isBlankString(pageId)) {
            installUrl = "fb://page/" + pageId;
        }
        return openUrl(context, getInfoString("PRODUCT_FB_PAGE_URL"), installUrl);
    }

    public static boolean twLike(Context context) {
        String pageId = getInfoString("PRODUCT_TW_PAGE_ID");
        String installUrl = "";
        if (!ParseUtils.isBlankString(pageId)) {
            installUrl = "twitter://" + pageId;
        }
        return openUrl(context, getInfoString("PRODUCT_TW_PAGE_URL"), installUrl);
    }

    /**
     * Gives "<label> <versionName> - <model>- Android <release>". If the label is not a string
     * resource, labelRes is 0 and getString throws after versionName is set, so the name part
     * stays "" while the version remains.
     */
    public static String getMailSubject(Context context) {
        String name = "";
        String versionName = "";

        try {
            PackageInfo info = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionName = info.versionName;
            name = context.getResources().getString(info.applicationInfo.labelRes);
        } catch (Exception e) {

        }

        return name + " " + versionName + " - " + Build.MODEL + "- Android " + Build.VERSION.RELEASE;
    }

    /**
     * An empty to falls back to the PRODUCT_EMAIL meta-data, and an empty subject falls back to
     * getMailSubject; cc goes in as one string. Exceptions from startActivity reach the caller.
     */
    public static void sendEmail(Context context, String to, String cc, String subject,
                                 String body) {
        String toStr = "";

        if (TextUtils.isEmpty(to)) {
            toStr = getInfoString("PRODUCT_EMAIL");
        } else {
            toStr = to;
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + toStr));

        if (!TextUtils.isEmpty(cc)) {
            intent.putExtra(android.content.Intent.EXTRA_CC, cc);
        }

        String subjectStr = "";

        if (TextUtils.isEmpty(subject)) {
            subjectStr = getMailSubject(context);
        } else {
            subjectStr = subject;
        }

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectStr);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        context.startActivity(intent);
    }

    /**
     * Opens this package's Play Store page, pinned to the Play Store app's launch component when
     * that package is installed. Any failure, including a null launch intent, is swallowed and
     * nothing opens.
     */
    public static void rate(Context context) {

        try {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if (isGooglePlayEnable(context)) {
                intent.setComponent(context.getPackageManager()
                        .getLaunchIntentForPackage("com.android.vending")
                        .getComponent());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {

        }
    }

    /**
     * Starts a timer. A non-zero eventId is the event id that stopCdCount will send, and time is in
     * milliseconds.
     */
    public static void startCdCount(int eventId, int time) {
        // Calling again before stopCdCount replaces the pending event and restarts the clock.
        _JUDGE_STATUS = eventId;
        _JUDGE_TIME = time;
        _LAST_TIME = System.currentTimeMillis();
    }

    public static void stopCdCount() {
        // Sends "true" if at least _JUDGE_TIME ms have passed since startCdCount, else "false":
        // start(7, 3000) then stop after 2500 ms sends event 7 with "false". Clearing the id makes
        // later calls do nothing until the next start.
        if (_JUDGE_STATUS != 0) {
            long now = System.currentTimeMillis();
            long elapsed = now - _LAST_TIME;

            String status = "";
            if (elapsed < _JUDGE_TIME) {
                status = "false";
            } else {
                status = "true";
            }

            EventSystem.getInstance().onReceiveEvent(_JUDGE_STATUS, status);

            _JUDGE_STATUS = 0;
        }
    }

    public static String getUserLanguage() {
        String result = "";

        // "language-country" of the default locale, on every API level.
        Locale locale = Locale.getDefault();

        String language = locale.getLanguage();
        String country = locale.getCountry();

        // With no country set, the result ends in a dash, for example "en-".
        result = language + "-" + country;

        return result;
    }

    /**
     * True when the com.android.vending package is installed; otherwise the not-found exception is
     * printed and false is returned.
     */
    public static boolean isGooglePlayEnable(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    /**
     * Only a null shareUrl is replaced by the PRODUCT_APPURL meta-data; an empty one leaves the
     * text as msg plus a trailing space. The chooser has no title and gets FLAG_ACTIVITY_NEW_TASK
     * so a non-Activity context can start it.
     */
    public static void shareInternal(final Context context, String msg, String thumb, String shareUrl) {
        String text = "";
        if (null == shareUrl) {
            text = msg + " " + Utility.getInfoString("PRODUCT_APPURL");
        } else {
            text = msg + " " + shareUrl;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
