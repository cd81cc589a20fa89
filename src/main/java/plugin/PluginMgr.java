package plugin;

import android.app.Activity;
import android.os.Bundle;

import com.talretia.game.mpsdk.core.MpsdkCoreApi;

/**
 * The game's Activity. UpdateApk works on it, and it hands permission results to the SDK.
 */
public class PluginMgr extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before UpdateApk is used anywhere in this Activity.
        UpdateApk.getInstance().setContent(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding lets an SDK init that waits on the phone-state prompt finish. Without
        // it, that init never completes.
        MpsdkCoreApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
