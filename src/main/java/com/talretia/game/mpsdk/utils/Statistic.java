/*
 * Reports an online duration by building a GET request from the game id, the local open id and the
 * elapsed time, handing it to HttpUtil, and only logging the outcome.
 */
package com.talretia.game.mpsdk.utils;

import android.util.Log;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Statistic {

    private static final String REPORT_DOMIAN = "https://stats.example";
    private static final String TAG = "Statistic";

    /**
     * 上报在线时长
     * @param intervalsTime 在线时长
     */
    public static void reportOnlineTime(final long intervalsTime){
        // Nothing is sent when either id is null or empty; the ids and the time are appended to
        // the query string as they are.
        String gameId = MpsdkNativeUtils.getGameId();
        String openId = MpsdkNativeUtils.getLocalOpenId();
        StringBuffer stringBuffer = new StringBuffer();
        if(gameId ==null || gameId.isEmpty() || openId==null || openId.isEmpty()){
            return;
        }
        stringBuffer.append(REPORT_DOMIAN)
                .append("/OnlineTimeReport/data/report.action?version=v1&")
                .append("gameId=").append(gameId).append("&")
                .append("openId=").append(openId).append("&")
                .append("pastTime=").append(intervalsTime);
        Log.i(TAG, "mpsdk--online---gameId: "+gameId + ", openId = "+ openId + ", intervalsTime = " + intervalsTime);
        // HttpUtil reports through this callback; both outcomes are only logged, so a failed
        // report is not retried here.
        HttpUtil.get(stringBuffer.toString(), new HttpUtil.OnRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "mpsdk--online--上报在线时长成功；intervalsTime=" + intervalsTime + " , response="+ result);
            }

            @Override
            public void onError(String error) {
                Log.i(TAG, "mpsdk--online--上报在线时长失败，error="+ error);
            }
        });
    }



}
