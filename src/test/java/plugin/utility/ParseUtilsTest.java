/*
 * Pins down ParseUtils' rules by example. JSON becomes a Bundle with numeric strings stored as
 * ints, and brace-delimited key=value groups become a map. Numbers parse with defaults, an app
 * file is read as one joined string, and local date-times are parsed. It also checks the random
 * and weighted picks.
 */
package plugin.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import plugin.Launch;
import plugin.context.DexApplication;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {

    @Test
    public void parseBundleKeepsIntsAndStrings() {
        // "007" comes back as int 7 and the nested object stays a JSON string; bad JSON and null
        // both give an empty Bundle.
        Bundle bundle = ParseUtils.parseBundle("{\"level\":\"007\",\"name\":\"x\",\"nested\":{\"a\":1}}");
        assertEquals(7, bundle.getInt("level"));
        assertEquals("x", bundle.getString("name"));
        assertEquals("{\"a\":1}", bundle.getString("nested"));
        assertTrue(ParseUtils.parseBundle("{bad").isEmpty());
        assertTrue(ParseUtils.parseBundle(null).isEmpty());
    }

    @Test
    public void paramsAreReadFromBraces() {
        // Each {...} group is one pair with spaces trimmed. Groups without '=' or with an empty
        // key are skipped, and a repeated key keeps its last value.
        Map<String, String> params = ParseUtils.parseParams(" {k=v}{ k2 = v2 }{noequals}{=x}{k=last}");
        assertEquals(Map.of("k", "last", "k2", "v2"), params);
        // Stray text between groups, such as "x}" here, is ignored.
        assertEquals(Map.of("a", "1", "b", "2"), ParseUtils.parseParams("{a=1}x}{b=2}"));
        assertEquals("v2", ParseUtils.getParam("{k2=v2}", "k2"));
        // A missing key gives "" rather than null; an unparsable number gives 0 or the default
        // passed in.
        assertEquals("", ParseUtils.getParam("{k2=v2}", "k3"));
        assertEquals(0, ParseUtils.parseInt("x"));
        assertEquals(Long.valueOf(5), ParseUtils.parseLong("x", 5L));
    }

    @Test
    public void jsonStringJoinsTheLinesOfAnAppFile() throws Exception {
        Launch.app();
        try (FileOutputStream out = DexApplication.instance.openFileOutput("config.json", 0)) {
            out.write("{\"a\":\n1}\n".getBytes(StandardCharsets.UTF_8));
        }
        // Line breaks are dropped, so the two lines join into {"a":1}; a file that does not exist
        // gives "".
        assertEquals("{\"a\":1}", ParseUtils.getJsonString("config.json"));
        assertEquals("", ParseUtils.getJsonString("missing.json"));
    }

    @Test
    public void parseDataReadsLocalTime() {
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2024, Calendar.JANUARY, 31, 10, 5, 0);
        // The text is read as yyyy-MM-dd HH:mm:ss in the default zone and compared with a Calendar
        // holding the same fields; any other layout gives 0.
        assertEquals(expected.getTimeInMillis(), ParseUtils.parseData("2024-01-31 10:05:00"));
        assertEquals(0, ParseUtils.parseData("31/01/2024"));
    }

    @Test
    public void weightedPickReachesEveryItemByItsWeight() {
        Set<Integer> rolls = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            // 300 draws must cover exactly 1, 2 and 3, so the range excludes the lower bound and
            // includes the upper.
            rolls.add(ParseUtils.getRandom(0, 3));
        }
        assertEquals(Set.of(1, 2, 3), rolls);

        Map<String, String> even = new LinkedHashMap<>();
        even.put("a", "1");
        even.put("b", "1");
        Set<String> picked = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            // Weights are strings; two equal weights must both show up in 300 picks.
            picked.add(ParseUtils.getWeightItem(even));
        }
        assertEquals(Set.of("a", "b"), picked);

        Map<String, String> onlyB = new LinkedHashMap<>();
        onlyB.put("a", "0");
        onlyB.put("b", "3");
        for (int i = 0; i < 50; i++) {
            // A weight of 0 is never picked, and a map whose weights add up to 0 gives "".
            assertEquals("b", ParseUtils.getWeightItem(onlyB));
        }
        assertEquals("", ParseUtils.getWeightItem(Map.of("a", "0")));
    }
}
