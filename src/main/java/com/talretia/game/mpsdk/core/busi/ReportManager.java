/*
 * Sends game analytics events and device identifiers to remote logging endpoints as HTTP GET query
 * strings, through a single shared instance held by an enum constant. The three-argument
 * reportEvent reads the open id from AccountManager and the game id from GlobalManager, checks
 * both, and hands them to the five-argument overload, which builds and sends the request.
 * reportDeviceInfo collects identifiers from DeviceUtils, GlobalManager and AccountManager and
 * sends them without any checks. Every outcome is only written to MPSDKLog, so callers never learn
 * whether a report arrived.
 */
package com.talretia.game.mpsdk.core.busi;

import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.core.MPSDKLog;
import com.talretia.game.mpsdk.utils.DeviceUtils;
import com.talretia.game.mpsdk.utils.HttpUtil;

import java.net.URLEncoder;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ReportManager
{

    // ReportManager单例，外部可直接使用如下方法获取单例
    public static ReportManager getInstance()    {
        // The instance is built in the enum constant's constructor, so the JVM creates it once,
        // when the Singleton enum is first initialized.
        return Singleton.INSTANCE.getInstance();
    }

    // 单例实现数据和方法
    public enum Singleton {
        INSTANCE;

        private ReportManager instance;

        Singleton()        {
            instance    = new ReportManager();
        }

        public ReportManager getInstance() {
            return instance;
        }
    }

    /**
    *	[接口说明]
    *
    *	行为数据上报接口
    *
    *	[参数说明]
    *
    *	gameId								游戏ID
    *	userid        open id，必填
    *	eventid       事件id
    *	param1        参数1（非必填）
    *	param2        参数2（非必填）
    *
     */
    public void reportEvent(final String userid, final String gameId, final int eventid, final String param1, final String param2) {
        // A null or empty userid ends the call with only a log line; nothing is thrown, so the
        // caller cannot tell the event was dropped.
        if (null==userid||userid.length()==0) {
            MPSDKLog.reportLog("reportEvent-->请传入userid");
            return;
        }
        try {
            StringBuffer reqUrl = new StringBuffer( "https://log.minigame.example/MiniGameLog/log/event.action" );
            reqUrl.append("?");
            // gameId and userid are appended as given, without URL encoding and without a null
            // check here; only param1 and param2 are encoded.
            reqUrl.append( "gameid" ).append("=").append(gameId).append("&");
            reqUrl.append( "userid" ).append("=").append(userid).append("&");
            reqUrl.append( "eventid" ).append("=").append(eventid).append("&");
            // A null or empty parameter becomes an empty value; any other value is UTF-8
            // form-encoded, so "a b&c" is sent as "a+b%26c".
            reqUrl.append( "param1" ).append("=").append( (null==param1||param1.length()==0) ? "" : URLEncoder.encode( param1 ,"utf-8") ).append("&");
            reqUrl.append( "param2" ).append("=").append( (null==param2||param2.length()==0) ? "" : URLEncoder.encode( param2 ,"utf-8") );
            // Success and failure callbacks only log the sent fields and the reply or error text.
            HttpUtil.get(reqUrl.toString(), new HttpUtil.OnRequestCallBack() {
                @Override
                public void onSuccess(String res) {
                    // 请求成功
                    MPSDKLog.reportLog("reportEvent-->上报成功; gameid="+gameId+",userid:"+userid+",eventid:"+eventid+",param1:"+param1+",param2:"+param2+" , response="+res);
                }

                @Override
                public void onError(String error) {
                    // 请求失败
                    MPSDKLog.reportLog("reportEvent-->上报失败; gameid="+gameId+",userid:"+userid+",eventid:"+eventid+",param1:"+param1+",param2:"+param2+", errorMsg="+error);
                }
            });
        } catch (Exception e) {}
    }

    /**
     * [接口说明]
     *
     * 行为数据上报接口，(此接口需要在SDK初始化完成并登录成功后调用)
     *
     * [参数说明]
     *
     * eventid       事件id
     * param1        参数1
     * param2        参数2
     *
     */
    public void reportEvent(final int eventid, final String param1, final String param2) {
        // Both values come from state that other managers fill in, so this overload only sends
        // once SDK init and login have set them.
        String userid	= AccountManager.getInstance().getAccount().getOpenId();
        String gameId	= GlobalManager.getInstance().getGameID();
        if (null==userid||userid.length()==0) {
            MPSDKLog.reportLog("reportEvent-->userid is null,请在初始化并且登录成功后在调用该接口");
            return;
        }
        if (null==gameId||gameId.length()==0) {
            MPSDKLog.reportLog("reportEvent-->gameId is null,请在初始化成功并且登录成功后调用该接口");
            return;
        }
        reportEvent(userid, gameId, eventid, param1, param2);
    }

    /**
     * No field is validated or URL-encoded, and sourceOpenId is always sent empty.
     */
    public void reportDeviceInfo() {
        StringBuffer paramData = new StringBuffer();
        paramData.append("gameId=").append(GlobalManager.getInstance().getGameID()).append("&");
        paramData.append("openId=").append(AccountManager.getInstance().getAccount().getOpenId()).append("&");
        paramData.append("imei=").append(DeviceUtils.getIMEI()).append("&");
        paramData.append("sourceOpenId=").append("&");
        paramData.append("androidId=").append(DeviceUtils.getAndroidId()).append("&");
        paramData.append("oaId=").append(GlobalManager.getInstance().getOAID()).append("&");
        paramData.append("mac=").append(DeviceUtils.getMac()).append("&");
        paramData.append("createTime=").append(AccountManager.getInstance().getAccount().getCreateTime());

        // The whole query, device identifiers included, is also written to the login log before
        // sending.
        final String url = "https://friend.minigame.example/MiniFriend/data/setAccount4info.action?" + paramData.toString();
        MPSDKLog.loginLog("url--"+url);

        HttpUtil.get(url, new HttpUtil.OnRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                // 请求成功
                MPSDKLog.reportLog("上报设备信息"+paramData.toString());
                MPSDKLog.reportLog("上报设备信息 res---" + res);
            }

            @Override
            public void onError(String error) {
                // 请求失败
                MPSDKLog.reportLog("error--"+error);
            }
        });
    }
}
