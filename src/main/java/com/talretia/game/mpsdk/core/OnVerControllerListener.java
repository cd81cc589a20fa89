package com.talretia.game.mpsdk.core;

public interface OnVerControllerListener {
    /**
     * Receives the version configuration for the game.
     */
    void comlete(VerCofing verCofing);
}
