/*
 * Public entry point of the SDK: a process-wide singleton whose methods forward to the internal
 * managers for init, login, event reporting, permission results and version config. login builds
 * its request from the game id that init stores in GlobalManager, so init is expected to run
 * first. The account getters read whatever AccountManager last persisted, so before any login they
 * see an empty Account.
 */
package com.talretia.game.mpsdk.core;

import android.app.Activity;

import com.talretia.game.mpsdk.core.busi.AccountManager;
import com.talretia.game.mpsdk.core.busi.GlobalManager;
import com.talretia.game.mpsdk.core.busi.LoginManager;
import com.talretia.game.mpsdk.core.busi.ReportManager;
import com.talretia.game.mpsdk.core.busi.VerControler;
import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;

public class MpsdkCoreApi {
    /**
     * Generic success and failure codes exposed to callers; the login flow reports failures with
     * LoginManager's MPC-prefixed codes instead.
     */
    public static final String MP_CALLBACK_CODE_SUCCESS = "200";
    public static final String MP_CALLBACK_CODE_FAIL = "500";

    /**
     * Enum-backed singleton: the JVM creates INSTANCE once, on first access, so getInstance always
     * returns the same object without explicit locking.
     */
    public enum Singleton{
        INSTANCE;
        private MpsdkCoreApi instance;
        Singleton(){
            instance = new MpsdkCoreApi();
        }
        public MpsdkCoreApi getInstance(){
            return instance;
        }
    }

    public static MpsdkCoreApi getInstance(){
        return Singleton.INSTANCE.getInstance();
    }

    public  void setEnableLog(boolean enable){
        MPSDKLog.setEnableLog(enable);
    }

    /**
     * 初始化
     * @param activity
     * @param gameId
     * @param gamePath
     * @param launchOptions
     */
    public void init(Activity activity,String gameId,String gamePath,LaunchOptions launchOptions,OnInitListener onInitListener){
        GlobalManager.getInstance().init(activity,gameId,gamePath,launchOptions,onInitListener);
    }

    /**
     * 登录
     * @param onLoginListener
     */
    public void  login(OnLoginListener onLoginListener){
        LoginManager.getInstance().login(onLoginListener);
    }

    /**
     * 指定openId登录
     * @param openId
     * @param onLoginListener
     */
    public void loginWithAccount(String openId,OnLoginListener onLoginListener){
        LoginManager.getInstance().loginWithAccount(openId,onLoginListener);
    }

    /**
     * 埋点上报
     * @param eventType
     * @param eventName
     * @param reportDatas
     */
    public void reportEvent(int eventType,String eventName,String reportDatas){
        ReportManager.getInstance().reportEvent(eventType,eventName,reportDatas);
    }

    /**
     * 指定openId上报
     * @param openId
     * @param appId
     * @param eventType
     * @param eventName
     * @param reportDatas
     */
    public void reportEventWithOpenId(String openId,String appId, int eventType, String eventName, String reportDatas){
        // Forwards to the ReportManager overload that takes an explicit openId and appId.
        ReportManager.getInstance().reportEvent(openId,appId,eventType,eventName,reportDatas);
    }

    /**
     * 动态权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        MpsdkNativeUtils.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public void  getVerConfig(String appId,String version,OnVerControllerListener onVerControllerListener){
        // The arguments are forwarded in swapped order: getGameVerConfig receives version first,
        // then appId.
        VerControler.getInstance().getGameVerConfig(version,appId,onVerControllerListener);
    }

    public Account getAccount(){
        return AccountManager.getInstance().getAccount();
    }

    /**
     * 该游戏是否是新用户
     */
    public boolean isNewUser(){
        // Returns true only when a stored openId exists and its lastLoginTime is 0. That also
        // covers a missing or unparseable lastLoginTime, since Account's setter maps both to 0.
        // Before any login, getAccount gives an Account with a null openId, so the result is
        // false.
        Account account = AccountManager.getInstance().getAccount();
        String openId = account.getOpenId();
        long lastLoginTime = account.getLastLoginTime();
        if(openId!=null && !openId.isEmpty() && lastLoginTime == 0){
            return true;
        }else{
            return false;
        }
    }
}
