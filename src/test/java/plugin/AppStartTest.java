/*
 * Checks that Launch.app creates the application object, that an upgrade is needed for the
 * installed version code plus one but not for the installed code itself, and that clipboard text
 * reads back unchanged.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plugin.context.DexApplication;
import plugin.utility.Utility;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchStartsTheAppAndItsActivity() {
        Launch.app();
        assertNotNull(DexApplication.instance);
        int installed = Integer.parseInt(Utility.getVersionCode());
        assertTrue(UpdateApk.getInstance().checkNeedUpgradeApk(installed + 1, "https://cdn.example/app.apk"));
        assertFalse(UpdateApk.getInstance().checkNeedUpgradeApk(installed, "https://cdn.example/app.apk"));
        Utility.setClipboardText("copied text");
        assertEquals("copied text", Utility.getClipboardText());
    }
}
