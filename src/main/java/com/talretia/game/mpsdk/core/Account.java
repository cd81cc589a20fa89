/*
 * Holds one player's login record, built from a server login response and persisted through the
 * SDK's local storage, which is why it is Serializable. The three time setters take strings and
 * fall back to 0 on anything that does not parse. getSid derives an id from createTime and openId
 * on each call rather than returning a stored value.
 */
package com.talretia.game.mpsdk.core;

import java.io.Serializable;

public class Account implements Serializable{

    private String openId;
    private String unionId;
    private long lastLoginTime;
    private long createTime;
    private long shareTime;
    /**
     * Starts as "0" and is overwritten only when getSid can derive an id, so toString shows "0"
     * until getSid has succeeded.
     */
    private String sid = "0";

    private String sourceType;//分享来源类型
    private String sourceId;//分享渠道
    private String sourceOpenId;//分享来源openid

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * Takes the raw string from the response map; null, "", "12.5" or any other text
     * Long.parseLong rejects leaves the field at 0 instead of throwing. isNewUser in MpsdkCoreApi
     * treats 0 here as a new user.
     */
    public void setLastLoginTime(String lastLoginTime) {
        try {
            Long.parseLong(lastLoginTime);
            this.lastLoginTime = Long.valueOf(lastLoginTime);
        }catch (Exception e){
            this.lastLoginTime = 0;
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Same fallback to 0 as setLastLoginTime; a 0 createTime makes getSid return "0".
     */
    public void setCreateTime(String createTime) {
        try {
            Long.parseLong(createTime);
            this.createTime = Long.valueOf(createTime);
        }catch (Exception e){
            this.createTime = 0;
        }
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        try {
            Long.parseLong(shareTime);
            this.shareTime = Long.valueOf(shareTime);
        }catch (Exception e){
            this.shareTime = 0;
        }
    }

    /**
     * Returns "0" when openId is empty or createTime is not positive. Otherwise it drops the first
     * two and last four digits of createTime, appends the last four characters of openId, and
     * caches the result in sid. For example, createTime 1712345678901 gives substring(2,9) =
     * "1234567", and openId "abcdwxyz" then yields "1234567wxyz".
     */
    public String getSid(){
        if(openId==null || openId.isEmpty()){
            return "0";
        }
        if(createTime<=0){
            return "0";
        }
        String createTimeStr = String.valueOf(createTime);
        this.sid = createTimeStr.substring(2,createTimeStr.length()-4) + openId.substring(openId.length()-4);

        return this.sid;
    }

    /**
     * This long overload stores the value directly with no parsing or fallback, unlike the String
     * version.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceOpenId() {
        return sourceOpenId;
    }

    public void setSourceOpenId(String sourceOpenId) {
        this.sourceOpenId = sourceOpenId;
    }

    @Override
    public String toString() {
        return "Account{" +
                "openId='" + openId + '\'' +
                ", unionId='" + unionId + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                ", createTime=" + createTime +
                ", shareTime=" + shareTime +
                ", sid='" + sid + '\'' +
                ", sourceType='" + sourceType + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", sourceOpenId='" + sourceOpenId + '\'' +
                '}';
    }
}
