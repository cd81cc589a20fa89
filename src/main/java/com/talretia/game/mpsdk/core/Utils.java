package com.talretia.game.mpsdk.core;

import androidx.annotation.RestrictTo;

/**
 * Holds no members.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Utils {
}
