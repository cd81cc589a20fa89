package plugin;

import static org.junit.Assert.fail;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Test helper: launches the app's activity as Android does, and waits for work on other threads.
 */
public final class Launch {

    public static PluginMgr app() {
        return Robolectric.buildActivity(PluginMgr.class).setup().get();
    }

    /**
     * Polls every 20 ms for up to 10 s. fail throws, which ends the loop.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
