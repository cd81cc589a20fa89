/*
 * Turns a decoded login response map into an Account, persists it through SPManager, and reads it
 * back for the rest of the SDK. setAccount serves the normal login and setAccountWithOpenId a
 * login for a caller-given openId. Both fill missing text fields with "" and missing times with
 * "0", and both blank unionId and sourceOpenId when they hold the literal text null. getAccount
 * and getLocalOpenId read the persisted copy, so the most recently saved login is what every
 * caller sees.
 */
package com.talretia.game.mpsdk.core.busi;

import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.core.Account;
import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;
import com.talretia.game.mpsdk.utils.SPManager;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AccountManager {

    public enum Singleton{
        INSTANCE;
        private AccountManager instance;
        Singleton(){
            instance = new AccountManager();
        }
        public AccountManager getInstance(){
            return instance;
        }
    }

    public static AccountManager getInstance(){
        return Singleton.INSTANCE.getInstance();
    }

    /**
     * Returns a blank, unsaved Account for a null or empty map. Otherwise openid must be present,
     * because its toString is called directly; LoginManager checks this before calling.
     */
    public Account setAccount(Map<String, Object> responseDatas){
        Account account = new Account();
        if(responseDatas==null || responseDatas.isEmpty()) return account;
        String openId =  responseDatas.get("openid").toString();
        String unionId = "";
        // unionid is optional: any exception while reading it, such as from a missing key, leaves
        // it as "".
        try {
            unionId = responseDatas.get("unionid").toString();
        }catch (Exception e){}
        String sourceOpenId = responseDatas.get("sourceOpenId")==null?"":responseDatas.get("sourceOpenId").toString();
        String createTime = responseDatas.get("createTime")==null?"0":responseDatas.get("createTime").toString();
        String shareTime = responseDatas.get("shareTime")==null?"0":responseDatas.get("shareTime").toString();
        String lastLoginTime = responseDatas.get("lastLoginTime")==null?"0":responseDatas.get("lastLoginTime").toString();
        String sourceType = responseDatas.get("sourceType")==null?"":responseDatas.get("sourceType").toString();
        String sourceId = responseDatas.get("sourceId")==null?"":responseDatas.get("sourceId").toString();

        // Both the bare text null and the quoted form "null", as produced by stringifying a JSON
        // null, are stored as "" instead.
        if("null".equals(unionId) || "\"null\"".equals(unionId)) {
            unionId = "";
        }
        if("null".equals(sourceOpenId) || "\"null\"".equals(sourceOpenId)){
            sourceOpenId = "";
        }

        // The time strings go through Account's parsing setters, so a value like "abc" becomes 0
        // rather than failing the login.
        account.setOpenId(openId);
        account.setCreateTime(createTime);
        account.setUnionId(unionId);
        account.setSourceOpenId(sourceOpenId);
        account.setLastLoginTime(lastLoginTime);
        account.setShareTime(shareTime);
        account.setSourceType(sourceType);
        account.setSourceId(sourceId);
        // Persisted before returning, so getAccount and getLocalOpenId see this login from now on.
        SPManager.getInstance().putAccount(account);

        // Hands the new openId to the native layer; the return value is not used here.
        MpsdkNativeUtils.getNativeAppOpenId(openId);
        return account;
    }

    /**
     * 指定openId登录后生成的数据
     * @param openId
     * @param responseDatas
     * @return
     */
    public Account setAccountWithOpenId(String openId,Map<String, Object> responseDatas){
        Account account = new Account();
        // An empty openId yields a blank Account that is not saved.
        if(openId==null || openId.isEmpty()) return account;
        account.setOpenId(openId);
        // With no response data, as when LoginManager calls this before its request, the openId is
        // saved at once and replaces any stored account. Its other fields stay at defaults: null
        // strings and 0 times.
        if(responseDatas==null || responseDatas.isEmpty()) {
            SPManager.getInstance().putAccount(account);
            return account;
        }
        String unionId = "";
        try {
            unionId = responseDatas.get("unionid").toString();
        }catch (Exception e){}
        String sourceOpenId = responseDatas.get("sourceOpenId")==null?"":responseDatas.get("sourceOpenId").toString();
        String createTime = responseDatas.get("createTime")==null?"0":responseDatas.get("createTime").toString();
        String shareTime = responseDatas.get("shareTime")==null?"0":responseDatas.get("shareTime").toString();
        String lastLoginTime = responseDatas.get("lastLoginTime")==null?"0":responseDatas.get("lastLoginTime").toString();
        String sourceType = responseDatas.get("sourceType")==null?"":responseDatas.get("sourceType").toString();
        String sourceId = responseDatas.get("sourceId")==null?"":responseDatas.get("sourceId").toString();

        if("null".equals(unionId) || "\"null\"".equals(unionId)) {
            unionId = "";
        }
        if("null".equals(sourceOpenId) || "\"null\"".equals(sourceOpenId)){
            sourceOpenId = "";
        }

        account.setOpenId(openId);
        account.setCreateTime(createTime);
        account.setUnionId(unionId);
        account.setSourceOpenId(sourceOpenId);
        account.setLastLoginTime(lastLoginTime);
        account.setShareTime(shareTime);
        account.setSourceType(sourceType);
        account.setSourceId(sourceId);
        // Overwrites the openId-only record that was saved earlier in the same login flow.
        SPManager.getInstance().putAccount(account);
        return account;
    }

    /**
     * Never returns null: an empty Account is returned when nothing is stored, so callers such as
     * isNewUser can read its fields without a null check.
     */
    public Account getAccount(){
        Account account = SPManager.getInstance().getAccount();
        if(account == null){
            account = new Account();
        }
        return account;
    }
    /*--------用于访问本地localOpenId--------*/
    public String getLocalOpenId(){
        // Prefers the stored account's openId and falls back to the native layer, called with "",
        // only when none is stored. LoginManager sends this value as the openId query parameter.
        String openId = "";
        Account account = SPManager.getInstance().getAccount();
        if(account!=null && account.getOpenId()!=null && !account.getOpenId().isEmpty()){
            openId = account.getOpenId();
        }else{
            openId = MpsdkNativeUtils.getNativeAppOpenId("");
        }

        return openId;
    }
}
