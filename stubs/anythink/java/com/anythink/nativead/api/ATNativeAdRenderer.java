/*
 * Stand-in for the AnyThink ad SDK's native-ad renderer interface, which no registry serves:
 * only the members this project calls.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

public interface ATNativeAdRenderer<T> {
    View createView(Context context, int networkType);

    void renderAdView(View view, T ad);
}
