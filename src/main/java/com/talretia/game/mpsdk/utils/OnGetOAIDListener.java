package com.talretia.game.mpsdk.utils;

/**
 * Gets the OAID, or "" when the phone gives none.
 */
public interface OnGetOAIDListener {
    /**
     * getOAID never passes null here; a missing OAID arrives as "".
     */
    void complete(String oaid);
}
