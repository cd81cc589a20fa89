/*
 * Library-internal class with no members of its own beyond what BaseSingleton gives it.
 */
package com.talretia.game.mpsdk.core.busi;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Share extends BaseSingleton {

}
