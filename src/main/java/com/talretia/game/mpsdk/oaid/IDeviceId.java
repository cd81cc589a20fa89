package com.talretia.game.mpsdk.oaid;

import androidx.annotation.NonNull;

/**
 * One phone maker's OAID source.
 */
public interface IDeviceId {
    /**
     * Callers check this first and skip doGet when it is false, as MpsdkNativeUtils.getOAID does.
     */
    boolean supportOAID();

    void doGet(@NonNull IOAIDGetter getter);

    void doGet(@NonNull IGetter getter);
}
