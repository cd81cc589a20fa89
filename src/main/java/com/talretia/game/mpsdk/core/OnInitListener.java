package com.talretia.game.mpsdk.core;

/**
 * Called once native SDK init finishes.
 */
public interface OnInitListener {
    void complete();
}
