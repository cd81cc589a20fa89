/*
 * Base URLs for the login, friend, event-report and version-control services; LoginManager appends
 * action paths to the first two.
 */
package com.talretia.game.mpsdk.core.busi;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Constant {
    //--------------------请求服务域名--------------------
    public static final String SERVER_DOMAIN_LOGIN = "https://login.example";
    public static final String SERVER_DOMAIN_FRIEND = "https://friend.example";
    public static final String SERVER_DOMAIN_REPORT_EVENT = "https://log.example";
    public static final String SERVER_DOMAIN_VER_CONTROLLER = "https://auth.example";
}
