/*
 * Signals that SDK init finished; MpsdkNativeUtils calls it once the OAID lookup completes.
 */
package com.talretia.game.mpsdk.utils;

public interface OnInitCallbackListener {
    void complete();
}
