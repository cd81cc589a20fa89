package com.talretia.game.mpsdk.core;

/**
 * Launch options a game passes to init; GlobalManager keeps them.
 */
public class LaunchOptions {
}
