package com.talretia.game.mpsdk.core.busi;

import androidx.annotation.RestrictTo;

/**
 * Base class of the busi managers that extend it; holds no members.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BaseSingleton {
}
