package plugin.context;

import android.app.Application;

import plugin.utility.Utility;

/**
 * The game's Application. Utility, ParseUtils and DebugUtils read it through instance.
 */
public class DexApplication extends Application {

    public static DexApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before Utility.init, so code run from init can already read instance.
        instance = this;
        Utility.init(this);
    }
}
