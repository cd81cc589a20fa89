/*
 * Fetches a game's remote configuration and turns it into a restriction level, 0, 1 or 2, handed
 * to an OnVerControllerListener inside a VerCofing. getGameVerConfig sends the request and passes
 * the body to doHandleGameVerConfigResponse, which copies the IP area, address, server time and
 * the "open" settings into the VerCofing, then picks the level by rules checked in order. Level 0,
 * the strictest, is the default for a missing gameId, a network error, an empty body, a missing
 * "open" entry or any parse failure. Each path ends in listener.comlete; nothing is returned to
 * the caller.
 */
package com.talretia.game.mpsdk.core.busi;

import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.core.MPSDKLog;
import com.talretia.game.mpsdk.core.OnVerControllerListener;
import com.talretia.game.mpsdk.core.VerCofing;
import com.talretia.game.mpsdk.utils.DateTimeUtil;
import com.talretia.game.mpsdk.utils.HttpUtil;
import com.talretia.game.mpsdk.utils.JsonObjectCoder;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class VerControler
{

    // VerControler单例，外部可直接使用如下方法获取单例
    public static VerControler getInstance()    {
        return Singleton.INSTANCE.getInstance();
    }

    // 单例实现数据和方法
    public enum Singleton {
        INSTANCE;

        private VerControler instance;

        Singleton()        {
            instance    = new VerControler();
        }

        public VerControler getInstance() {
            return instance;
        }
    }

    /**
     * 获取游戏版本控制配置
     */
    public void getGameVerConfig(String codeVer, String gameId, final OnVerControllerListener listener) {

        // A null client version is compared as an empty string, so a server with no codeVer and
        // status "0" still matches it.
        if(null==codeVer) {
            codeVer = "";
        }

        final VerCofing cofing = new VerCofing();
        // Set before any check so that every early completion reports the strictest level.
        cofing.setLevel( 0 );

        if(null==gameId || gameId.isEmpty()) {
            //默认高级限制
            MPSDKLog.verContrLog("获取功能限制级别失败，默认启用高级限制保护（请先初始化SDK或传入gameId参数）");
            // This VerCofing carries no IP or server data, only level 0.
            listener.comlete( cofing );
            return;
        }

        StringBuffer reqUrl = new StringBuffer( "https://auth.minigame.example/MiniGame/data/getIp.action" );
        reqUrl.append("?");
        // The query uses the gameId argument.
        reqUrl.append( "gameId" ).append("=").append(gameId);

        String url = reqUrl.toString();
        MPSDKLog.verContrLog("url--"+url);

        // codeVer is reassigned above, so an effectively final copy is needed for the anonymous
        // callback to capture it.
        final String c_codeVer = codeVer;
        HttpUtil.get(url, new HttpUtil.OnRequestCallBack() {
            @Override
            public void onSuccess(String res) {
                // 请求成功
                doHandleGameVerConfigResponse(c_codeVer, res, listener );
            }

            @Override
            public void onError(String error) {
                // 请求失败
                //默认高级限制
                listener.comlete( cofing );
                MPSDKLog.loginLog("error--"+error);
            }
        });
    }

    //处理服务端返回的版本控制配置
    private void doHandleGameVerConfigResponse(String codeVer, String response, OnVerControllerListener listener ){
        MPSDKLog.verContrLog("response--"+response);

        // A fresh VerCofing, again defaulting to level 0, so an empty or bad body reports the
        // strictest level.
        VerCofing cofing = new VerCofing();
        //返回空也默认高级限制
        cofing.setLevel( 0 );
        if(null==response || response.isEmpty()) {
            MPSDKLog.verContrLog("获取功能限制级别失败，默认启用高级限制保护（服务端错误）");
            listener.comlete( cofing );
            return;
        }

        try {
            // Missing top-level keys become empty strings rather than nulls.
            Map map =  JsonObjectCoder.decode(response, null);
            String country 		= map.get("country") == null ? "" : map.get("country").toString();
            String province 	= map.get("province") == null ? "" : map.get("province").toString();
            String city 		= map.get("city") == null ? "" : map.get("city").toString();
            String ip 			= map.get("ip") == null ? "" : map.get("ip").toString();
            String server_time 	= map.get("server_time") == null ? "" : map.get("server_time").toString();

            VerCofing.IpArea ipArea = cofing.new IpArea();
            ipArea.setCity( city );
            ipArea.setCountry( country );
            ipArea.setProvince( province );
            cofing.setIpArea( ipArea );
            cofing.setIpAddr( ip );
            cofing.setServerTime( server_time );
            //获取open数据
            String open = map.get("open") == null ? null : map.get("open").toString();
            // Returning here still hands over the IP area, address and server time already set,
            // with level 0.
            if( open == null || open.isEmpty()) {
                //默认高级限制
                MPSDKLog.verContrLog("获取功能限制级别失败，默认启用高级限制保护（服务端参数未设置）");
                listener.comlete( cofing );
                return;
            }

            String c_codeVer = null;
            String status = null;
            String time7_19 = null;

            // The string form of the "open" entry is decoded as a second JSON object holding
            // codeVer, status and time7-19.
            Map openMap = JsonObjectCoder.decode(open, null);
            c_codeVer = openMap.get("codeVer") == null ? "" : openMap.get("codeVer").toString();
            status = openMap.get("status") == null ? "" : openMap.get("status").toString();
            time7_19 = openMap.get("time7-19") == null ? "" : openMap.get("time7-19").toString();

            cofing.setCodeVer( c_codeVer );
            cofing.setStatus( status );
            cofing.setTimeLimit( time7_19 );

            // The three handled keys are removed so verConfigJsonData carries only the remaining
            // custom keys, re-encoded as JSON.
            if( openMap.containsKey("codeVer")){
                openMap.remove("codeVer");
            }
            if( openMap.containsKey("status")){
                openMap.remove("status");
            }
            if( openMap.containsKey("time7-19")){
                openMap.remove("time7-19");
            }
            cofing.setVerConfigJsonData( JsonObjectCoder.encode(openMap, null) );

            //本地判断，高版本判断
            if(c_codeVer!=null && c_codeVer.equals( codeVer ) && "0".equals( status ))
            {
                cofing.setLevel( 0 );
                listener.comlete( cofing );
                MPSDKLog.verContrLog("当前应用版本受到高级限制保护");
                return;
            }

            //本地判断，地域判断
            String check = map.get("check") == null ? "" : map.get("check").toString();

            if("0".equals( check )) {
                cofing.setLevel( 0 );
                listener.comlete( cofing );
                MPSDKLog.verContrLog("当前地域受到高级限制保护");
                return;
            }

            // The time window only applies when time7-19 is "0"; e.g. with check "1" and time7-19
            // "0", an hour inside 7 to 19 gives level 1, other hours fall through to level 2.
            if(null!=time7_19 && "0".equals( time7_19 )) {
                if(DateTimeUtil.isCurHourInThePeriod( 7, 19 )) {
                    cofing.setLevel( 1 );
                    listener.comlete( cofing );
                    MPSDKLog.verContrLog("当前时段受到中级限制保护");
                    return;
                }
            }

            // Level 2 is reached only when no stricter rule matched.
            cofing.setLevel( 2 );
            listener.comlete( cofing );
            MPSDKLog.verContrLog("当前处于低级保护");

        } catch(Exception e) {
            //默认高级限制
            MPSDKLog.verContrLog("获取功能限制级别失败，默认启用高级限制保护（解析服务端参数错误）");
            // Any exception, including a non-JSON "open" value, reports level 0 with whatever
            // fields were set before the failure.
            listener.comlete( cofing );
            return;
        }
    }
}
