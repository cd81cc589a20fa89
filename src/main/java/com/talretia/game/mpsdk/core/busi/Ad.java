/*
 * Declares an empty public class with no fields or methods.
 */
package com.talretia.game.mpsdk.core.busi;

public class Ad {
}
