/*
 * Callback for an OAID lookup: a non-null id or the failure.
 */
package com.talretia.game.mpsdk.oaid;

import androidx.annotation.NonNull;

public interface IOAIDGetter {
    void onOAIDGetComplete(@NonNull String oaid);

    void onOAIDGetError(@NonNull Exception error);
}
