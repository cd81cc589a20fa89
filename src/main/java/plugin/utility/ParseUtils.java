/*
 * Lenient parsing helpers that swallow bad input and fall back to a default instead of throwing.
 * They cover numbers, JSON into a Bundle or a string, a brace-delimited key=value format, a date
 * string, and a text file from app-private storage. getWeightItem combines parseInt with getRandom
 * to pick a map key with probability proportional to its numeric weight.
 */
package plugin.utility;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

import plugin.context.DexApplication;

public class ParseUtils {

    public static boolean isBlankString(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Invalid JSON yields an empty Bundle. Each value is stored as an int when its text parses as
     * one, else as its text: {"n":"5","f":1.5} gives n=5 as an int and f="1.5" as a string, and
     * nested objects become their JSON text.
     */
    public static Bundle parseBundle(String jsonStr) {
        Bundle result = new Bundle();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
            Iterator<String> iterator = jsonObject.keys();
            String key = null;

            while (iterator.hasNext()) {
                key = iterator.next();

                if (null != key) {
                    String value = jsonObject.get(key).toString();

                    try {
                        result.putInt(key, Integer.parseInt(value));
                    } catch (Exception e) {
                        result.putString(key, value);
                    }
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    public static int parseInt(String str, int defVal) {
        int result = defVal;

        try {
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }

        return result;
    }

    public static Long parseLong(String str, Long defVal) {
        Long result = defVal;

        try {
            result = Long.parseLong(str);
        } catch (NumberFormatException err) {
        }

        return result;
    }

    public static float parseFloat(String str, float defVal) {
        float result = defVal;

        try {
            result = Float.parseFloat(str);
        } catch (NumberFormatException err) {
        }

        return result;
    }

    /**
     * Returns "" when the key is absent or the lookup fails, including for a null json.
     */
    public static String getStrFromJson(JSONObject json, String key) {
        String result = "";

        try {
            result = (json.has(key)) ? json.getString(key) : "";
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Each {key=value} group is split at its first '=' and both sides are trimmed, so "{ a = 1
     * }{b=2}" gives a="1" and b="2". Groups with no '=', or with '=' first after trimming, are
     * skipped. A later duplicate key wins, and text after an unclosed '{' is ignored.
     */
    public static Map<String, String> parseParams(String paramsStr) {
        Map<String, String> result = new HashMap<>();

        if (null == paramsStr || "".equals(paramsStr.trim())) {
            return result;
        }

        paramsStr = paramsStr.trim();
        int start = 0, end = 0;

        while (true) {
            start = paramsStr.indexOf('{');

            if (start < 0) {
                break;
            }

            // The first '}' after this '{', so a stray '}' before it is skipped.
            end = paramsStr.indexOf('}', start);

            if (end <= 0) {
                break;
            }

            // With nested braces the group ends at the first '}', so "{a={b}}" gives a="{b".
            String sub = paramsStr.substring(start + 1, end);

            if (sub.trim().indexOf("=") > 0) {
                result.put(
                        sub.substring(0, sub.indexOf("=")).trim(),
                        sub.substring(sub.indexOf("=") + 1).trim()
                );
            }

            paramsStr = paramsStr.substring(end + 1);
        }
        return result;
    }

    public static String getParam(String paramsStr, String key) {
        String result = parseParams(paramsStr).get(key);

        return (null == result) ? "" : result;
    }

    /**
     * Reads a file from the app's private files directory and joins its lines with no separator. A
     * missing or unreadable file gives "".
     */
    public static String getJsonString(String fileName) {
        String result = "";

        if (TextUtils.isEmpty(fileName)) {
            return result;
        }

        File file = DexApplication.instance.getFileStreamPath(fileName);

        if (null != file) {
            try {
                Scanner scanner = new Scanner(file, "UTF-8");
                StringBuilder builder = new StringBuilder();

                while (scanner.hasNextLine()) {
                    builder.append(scanner.nextLine());
                }

                result = builder.toString();
                scanner.close();
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Parses local time in the default time zone into epoch milliseconds, or returns 0 on null or
     * malformed input.
     */
    public static long parseData(String showData) {
        long time = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = sdf.parse(showData).getTime();
        } catch (Exception e) {
        }

        return time;
    }

    //根据权重取一个item
    public static String getWeightItem(Map<String, String> weight) {
        String result = "";
        // The first pass sums only positive weights, and values that are not integers count as 0.
        // The second pass walks the same entries in map order until the running sum reaches the
        // roll. So zero, negative and non-numeric weights are never picked, and an empty or
        // all-zero map gives "".
        if (weight == null || weight.size() == 0) {
            return result;
        }
        int sum = 0;
        String itemName = "";
        int itemCount = 0;
        int randomNum = 0;
        for (Map.Entry<String, String> entry : weight.entrySet()) {
            itemCount = parseInt(entry.getValue());
            sum = itemCount > 0 ? sum + itemCount : sum;
        }
        if (sum <= 0) {
            return result;
        }
        randomNum = ParseUtils.getRandom(0, sum);
        itemCount = 0;
        sum = 0;
        for (Map.Entry<String, String> entry : weight.entrySet()) {
            itemCount = parseInt(entry.getValue());
            sum = (itemCount >= 0) ? itemCount + sum : sum;
            // Example {a=1, b=2} in that order: the sum is 3 and the roll is 2. After a the
            // running sum is 1, after b it is 3, so b is returned.
            if (sum >= randomNum) {
                itemName = entry.getKey();
                break;
            }
        }
        return itemName;
    }

    /**
     * With min 0 this gives a value from 1 to max, so for weights {a=1, b=2} a is picked on a roll
     * of 1 and b on a roll of 2 or 3.
     */
    public static int getRandom(int min, int max) {
        return (int) (Math.random() * (max - min) + min + 1);
    }
}
