/*
 * Exercises AdBuilder.build through a helper that waits up to ten seconds for the callback and
 * maps a null ad to the string "null", so a missing callback fails with a timeout instead of
 * hanging the test.
 */
package com.dorvalor.plugin.a.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdBuilderTest {

    private static Object build(com.dorvalor.plugin.b.a container, String type) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        Thread caller = Thread.currentThread();
        AdBuilder.build(container, type, "placement-7", ad -> {
            // If this check fails on the worker thread, the future is never completed and get ends
            // in a TimeoutException.
            if (container != null) assertNotSame(caller, Thread.currentThread());
            result.complete(ad == null ? "null" : ad);
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private static com.dorvalor.plugin.b.a container(String type, String json) {
        com.dorvalor.plugin.b.a container = new com.dorvalor.plugin.b.a();
        com.dorvalor.plugin.a.c.b config = new com.dorvalor.plugin.a.c.b();
        config.d = json;
        container.d().put(type, config);
        return container;
    }

    @Test
    public void buildsTheAdOfAStoredConfigOffTheCallingThread() throws Exception {
        // The ad carries the requested type, the helper's placement id and the stored JSON text
        // parsed into config.
        com.dorvalor.plugin.a.c.a ad = (com.dorvalor.plugin.a.c.a) build(container("8", "{\"unit\":\"u1\"}"), "8");
        assertEquals("8", ad.type);
        assertEquals("placement-7", ad.placementId);
        assertEquals("u1", ad.config.getString("unit"));
    }

    @Test
    public void deliversNullWhenThereIsNothingToBuild() throws Exception {
        // In order: no container, a type absent from the map, empty JSON text and unparsable JSON
        // each give a null ad.
        assertEquals("null", build(null, "8"));
        assertEquals("null", build(container("8", "{}"), "2"));
        assertEquals("null", build(container("8", ""), "8"));
        assertEquals("null", build(container("8", "{bad"), "8"));
        // Even a stored, well-formed config under AdBuilder.TYPE_A gives a null ad.
        assertEquals("null", build(container(AdBuilder.TYPE_A, "{}"), AdBuilder.TYPE_A));
    }
}
