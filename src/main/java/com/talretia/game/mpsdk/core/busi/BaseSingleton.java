package com.talretia.game.mpsdk.core.busi;

import androidx.annotation.RestrictTo;

/**
 * Base class of Share; holds no members.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BaseSingleton {
}
