/*
 * Callback for a device id lookup: a non-null id or the exception.
 */
package com.talretia.game.mpsdk.oaid;

import androidx.annotation.NonNull;

public interface IGetter {
    void onDeviceIdGetComplete(@NonNull String deviceId);

    void onDeviceIdGetError(@NonNull Exception error);
}
