/*
 * Runs the two login flows against the backend and turns each reply into a stored Account. login
 * builds a GET URL from the game id, the stored or native openId and device identifiers. On reply
 * it decodes the JSON, requires an openid, saves the account, reports device info and calls the
 * listener. loginWithAccount first saves an openId-only account, sends it to the friend service,
 * then saves whatever the reply holds without requiring any field. Failures reach the listener's
 * fail with MPC500, while a null listener stops either flow before any request.
 */
package com.talretia.game.mpsdk.core.busi;

import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.core.Account;
import com.talretia.game.mpsdk.core.MPSDKLog;
import com.talretia.game.mpsdk.core.OnLoginListener;
import com.talretia.game.mpsdk.utils.DeviceUtils;
import com.talretia.game.mpsdk.utils.HttpUtil;
import com.talretia.game.mpsdk.utils.JsonObjectCoder;

import java.net.URLEncoder;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LoginManager {
    /**
     * This class passes only the FAIL code, for transport errors and rejected responses; success
     * delivers the Account without a code.
     */
    public static final String LOGIN_STATE_CODE_SUCCESS = "MPC200";
    public static final String LOGIN_STATE_CODE_FAIL = "MPC500";

    public enum Singleton {
        INSTANCE;
        private LoginManager instance;

        Singleton() {
            instance = new LoginManager();
        }

        public LoginManager getInstance() {
            return instance;
        }
    }

    public static LoginManager getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    /*-------登录处理--------*/
    public void login(OnLoginListener onLoginListener) {
        // Without a listener there is nowhere to deliver the result, so no request is sent and
        // only a log line is written.
        if (onLoginListener == null) {
            MPSDKLog.loginLog("onLoginListener未设置");
            return;
        }

        // Only the model value goes through URLEncoder; the others are appended as returned.
        // getLocalOpenId supplies the stored openId, or the native one when none is stored.
        String url = new StringBuffer(Constant.SERVER_DOMAIN_LOGIN)
                .append("/MiniLogin/data/GetOpenIdApp.action?")
                .append("gameId=").append(GlobalManager.getInstance().getGameID())
                .append("&").append("unionId=").append("false")
                .append("&").append("sourceType=").append("mpsdk")
                .append("&").append("sourceId=").append("mpsdk")
                .append("&").append("model=").append(URLEncoder.encode(DeviceUtils.getPhoneMode()))
                .append("&").append("openId=").append(AccountManager.getInstance().getLocalOpenId())
                .append("&").append("imei=").append(DeviceUtils.getIMEI())
                .append("&").append("sourceOpenId=").append("")
                .append("&").append("androidId=").append(DeviceUtils.getAndroidId())
                .append("&").append("oaId=").append(GlobalManager.getInstance().getOAID())
                .append("&").append("mac=").append(DeviceUtils.getMac())
                .toString();

        MPSDKLog.loginLog("url--" + url);
        // On a transport error the listener gets MPC500 with the error text, and nothing is
        // stored.
        HttpUtil.get(url, new HttpUtil.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                doHandleLoginResponse(response, onLoginListener);
            }

            @Override
            public void onError(String error) {
                onLoginListener.fail(LoginManager.LOGIN_STATE_CODE_FAIL, error);
                MPSDKLog.loginLog("error--" + error);
            }
        });
    }

    /*-------指定openID登录--------*/
    public void loginWithAccount(String openId,OnLoginListener onLoginListener) {
        if (onLoginListener == null) {
            MPSDKLog.loginLog("onLoginListener未设置");
            return;
        }

        // An empty openId is reported through the listener, unlike a missing listener, which only
        // logs.
        if(openId == null || openId.isEmpty()){
            onLoginListener.fail(LoginManager.LOGIN_STATE_CODE_FAIL,"openid is null");
            MPSDKLog.loginLog("loginWithAccount openid is null");
            return;
        }

        // Saved before the request, so the stored account switches to this openId even if the
        // request later fails. The returned Account carries only the openId; its other fields are
        // still at their defaults.
        Account account = AccountManager.getInstance().setAccountWithOpenId(openId,null);

        String url = new StringBuffer(Constant.SERVER_DOMAIN_FRIEND)
                .append("/MiniFriend/data/setAccountLogin.action?")
                .append("gameId=").append(GlobalManager.getInstance().getGameID())
                .append("&").append("openId=").append(openId)
                .append("&").append("unionId=").append(account.getUnionId())
                .append("&").append("sourceType=").append("mpsdk")
                .append("&").append("sourceId=").append("mpsdk")
                .append("&").append("model=").append(URLEncoder.encode(DeviceUtils.getPhoneMode()))
                .append("&").append("imei=").append(DeviceUtils.getIMEI())
                .append("&").append("sourceOpenId=").append("")
                .append("&").append("androidId=").append(DeviceUtils.getAndroidId())
                .append("&").append("oaId=").append(GlobalManager.getInstance().getOAID())
                .append("&").append("mac=").append(DeviceUtils.getMac())
                .toString();

        MPSDKLog.loginLog("login with account--url--"+url);
        HttpUtil.get(url, new HttpUtil.OnRequestCallBack() {
            @Override
            public void onSuccess(String response) {
                doHandleLoginWithAccountResponse(openId,response, onLoginListener);
            }

            @Override
            public void onError(String error) {
                onLoginListener.fail(LoginManager.LOGIN_STATE_CODE_FAIL, error);
                MPSDKLog.loginLog("login with account error--" + error);
            }
        });
    }

    private void doHandleLoginResponse(String response, OnLoginListener onLoginListener){
        MPSDKLog.loginLog("response--" + response);
        // An empty body counts as a failure with the message "response is null".
        if (response == null || response.isEmpty()) {
            onLoginListener.fail(LoginManager.LOGIN_STATE_CODE_FAIL, "response is null");
            MPSDKLog.loginLog("fail, response is null.");
        } else {
            // A body that does not decode gives null, which fails like a missing openid.
            Map<String, Object> respons = JsonObjectCoder.decode(response, null);
            // An openid that is present but blank also fails; only a non-empty openid leads to a
            // saved account.
            if (respons == null || respons.get("openid") == null || respons.get("openid").toString().isEmpty()) {
                onLoginListener.fail(LoginManager.LOGIN_STATE_CODE_FAIL, "openid is null");
                MPSDKLog.loginLog("fail, openid is null.");
            } else {
                // Saved before success is called, so the listener and any later getAccount call
                // see the same login.
                Account account = AccountManager.getInstance().setAccount(respons);

                // 上报设备信息
                ReportManager.getInstance().reportDeviceInfo();

                MPSDKLog.loginLog("success, account--" + account.toString());
                onLoginListener.success(account);
            }
        }
    }

    private void doHandleLoginWithAccountResponse(String openId,String response, OnLoginListener onLoginListener){
        MPSDKLog.loginLog("login with account response--" + response);

        if (response == null || response.isEmpty()) {
            onLoginListener.fail(LoginManager.LOGIN_STATE_CODE_FAIL, "response is null");
            MPSDKLog.loginLog("login with account fail, response is null.");
        } else {
            // Unlike the normal login, no field is checked here. If decoding yields null or an
            // empty map, setAccountWithOpenId saves the openId alone and the flow still reports
            // success.
            Map<String, Object> respons = JsonObjectCoder.decode(response, null);

            Account account = AccountManager.getInstance().setAccountWithOpenId(openId,respons);

            // 上报设备信息
            ReportManager.getInstance().reportDeviceInfo();

            MPSDKLog.loginLog("login with account success, account--" + account.toString());
            // Success is reported even when the reply carried no account fields.
            onLoginListener.success(account);
        }
    }
}
