/*
 * Sends analytics events and ad-attribution conversion callbacks (activation and next-day
 * retention) for three ad platforms. The public per-platform entry points validate their
 * arguments, record the user and game id in shared fields, and pass into reportTransform.
 * reportTransform gates the request on state persisted in SPManager, fetches the OAID
 * asynchronously, then builds and sends a GET query of device identifiers. Each JSON response is
 * written back to SPManager so later calls can be skipped or must match a scene, and a follow-up
 * event goes out through reportEvent. Failed requests are retried per URL, counted in reTryMap,
 * before an error event is sent.
 */
package com.talretia.game.mpsdk.utils;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Report {
    private static final String TAG = "Report";

    /**
     * Base host for reportEvent, which appends the event path and query to it; the three
     * conversion URLs below already end in '?', so the parameter string is appended to them
     * directly.
     */
    private static final String REPORT_EVENT_SERVER = "https://event-log.example";
    private static final String REPORT_TT_TRANS_SERVER = "https://ad-report.example/up/index?";
    private static final String REPORT_KS_TRANS_SERVER = "https://ad-report.example/active/index?";
    private static final String REPORT_GDT_TRANS_SERVER = "https://ad-report.example/tx/up?";

    // 成功返回码
    private static final int HTTP_STATE_CODE_SUCCESS_2000 = 2000;

    // 失败返回码
    private static final int HTTP_STATE_CODE_FAIL_2001 = 2001;

    // 按成功处理的返回码
    private static final int HTTP_STATE_CODE_FAIL_3003 = 3003;

    // 激活关键节点成功埋点事件ID
    private static final int EVENT_ID_ACTIVE_YES_999400 = 999400;

    // 激活关键节点失败埋点事件ID
    private static final int EVENT_ID_ACTIVE_NO_999401 = 999401;

    // 次留关键节点成功埋点事件ID
    private static final int EVENT_ID_NEXT_DAY_RETENTION_YES_999402 = 999402;

    // 次留关键节点失败埋点事件ID
    private static final int EVENT_ID_NEXT_DAY_RETENTION_NO_999403 = 999403;

    // 转化接口上报发生异常，不能确定是激活还是次留
    private static final int EVENT_ID_ERROR_999404 = 999404;

    // 转化激活发起
    public static final int TRANSFORM_ACTIVE_SCENE_START = 1;

    // 账号登录成功
    public static final int TRANSFORM_ACTIVE_SCENE_LOGIN_SUCCESS = 2;

    // 视频播放结束
    public static final int TRANSFORM_ACTIVE_SCENE_VIDEO_END = 3;

    // 次留回传
    private static final int TRANSFORM_NEXT_DAY_RETENTION = 6;

    // 渠道-穿山甲
    private static final int TRANSFORM_PLATFORM_TT = 1;

    // 渠道-快手
    private static final int TRANSFORM_PLATFORM_KS = 2;

    // 渠道-广点通
    private static final int TRANSFORM_PLATFORM_GDT = 3;

    private long mCreateTime = 0;

    /**
     * Open id from the latest activation call. The active response handler uses it as the userid
     * of its follow-up event because the HTTP callback does not carry the id. A later call
     * overwrites it, even while an earlier request is still pending.
     */
    private String mActiveUserId = "";

    /**
     * Same role as mActiveUserId, for next-day retention responses.
     */
    private String mNextDayRetentionUserId = "";

    /**
     * Game id from the latest conversion call; both response handlers use it for their events.
     */
    private String mGameId = "";

    private String GameOpenid;

    /**
     * Enum holder: the JVM creates INSTANCE, and with it the single Report, once, when the enum
     * class is first initialized, so getInstance needs no locking.
     */
    private enum Singleton {
        INSTANCE;
        private Report instance;
        Singleton() {
            instance = new Report();
        }

        public Report getInstance() { return instance; }
    }

    public static Report getInstance(){
        return Report.Singleton.INSTANCE.getInstance();
    }

    private Report() { }

    /**
     * Retry counter keyed by the full request URL. The URL includes the OAID and device values, so
     * a retry adds to the same entry only when those values come back unchanged.
     */
    private ConcurrentMap<String, Integer> reTryMap = new ConcurrentHashMap<>();

    /**
     * Prefers GameOpenid when it is set; otherwise asks MpsdkNativeUtils for the locally stored
     * open id.
     */
    private String _getOpenid() {
        if(this.GameOpenid != null) {
            return this.GameOpenid;
        }
        return MpsdkNativeUtils.getLocalOpenId();
    }

    /**
     * SDK事件上报
     */
    public void reportEvent(final String openId, final String gameId, final int type, final String msg, final String errorMsg) {
        // An event without a user id is dropped before any request is made.
        if(openId == null || openId.length() == 0) {
            Log.i(TAG, "reportEvent-->请传入userid");
            return;
        }
        // Any exception while building the URL, for example from URLEncoder, is swallowed and the
        // event is silently lost.
        try {
            // Only msg and errorMsg are URL-encoded; gameId and openId are appended as given. A
            // null or empty msg or errorMsg becomes an empty parameter rather than the text null.
            String url = new StringBuffer(REPORT_EVENT_SERVER)
                    .append("/MiniGameLog/log/event.action?")
                    .append("gameid=").append(gameId).append("&")
                    .append("userid=").append(openId).append("&")
                    .append("eventid=").append(type).append("&")
                    .append("param1=").append(msg == null || msg.length() == 0 ? "" : URLEncoder.encode(msg, "utf-8")).append("&")
                    .append("param2=").append(errorMsg == null || errorMsg.length() == 0 ? "" : URLEncoder.encode(errorMsg, "utf-8"))
                    .toString();
            // Both callbacks only log, so a failed event is not retried.
            HttpUtil.get(url, new HttpUtil.OnRequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "reportEvent-->上报成功; gameid=" + gameId + ",userid:" + openId + ",eventid:" + type + ",param1:" + msg + ",param2:" + errorMsg + " , response=" + result);
                }

                @Override
                public void onError(String err) {
                    Log.d(TAG, "reportEvent-->上报失败; gameid=" + gameId + ",userid:" + openId + ",eventid:" + type + ",param1:" + msg + ",param2:" + errorMsg + ", errorMsg=" + err);
                }
            });
        } catch (Exception ex) { }
    }

    public void reportTTTransformActive(String gameId, String openId, int scene, long createTime) {
        Log.d(TAG, "report transform active tt scene = " + scene);
        // Checked before the shared fields are written, so an unknown scene leaves the previous
        // user and game id in place.
        if(scene < TRANSFORM_ACTIVE_SCENE_START || scene > TRANSFORM_ACTIVE_SCENE_VIDEO_END) {
            Log.d(TAG, "report transform active tt scene is not exist");
            return;
        }
        if(gameId == null || openId == null) {
            Log.d(TAG, "report transform active tt params is error");
            return;
        }
        mActiveUserId = openId;
        mGameId = gameId;
        reportTransform(gameId, openId, createTime, TRANSFORM_PLATFORM_TT, scene);
    }

    /**
     * Retention has no scene: the request type is fixed to TRANSFORM_NEXT_DAY_RETENTION (6).
     */
    public void reportTTTransformNextDayRetention(String gameId, String openId, long createTime) {
        if(gameId == null || openId == null) {
            Log.d(TAG, "report transform next day retention tt params is error");
            return;
        }
        mNextDayRetentionUserId = openId;
        mGameId = gameId;
        reportTransform(gameId, openId, createTime, TRANSFORM_PLATFORM_TT, TRANSFORM_NEXT_DAY_RETENTION);
    }

    /**
     * The scene is passed to reportTransform without a range check; there, checkNeedActive and
     * checkNeedNextDayRetention decide by its value.
     */
    public void reportKSTransformActive(String gameId, String openId, int scene, long createTime) {
        if(gameId == null || openId == null) {
            Log.d(TAG, "report transform active ks params is error");
            return;
        }
        mActiveUserId = openId;
        mGameId = gameId;
        reportTransform(gameId, openId, createTime, TRANSFORM_PLATFORM_KS, scene);
    }

    public void reportKSTransformNextDayRetention(String gameId, String openId, long createTime) {
        if(gameId == null || openId == null) {
            Log.d(TAG, "report transform next day retention ks params is error");
            return;
        }
        mNextDayRetentionUserId = openId;
        mGameId = gameId;
        reportTransform(gameId, openId, createTime, TRANSFORM_PLATFORM_KS, TRANSFORM_NEXT_DAY_RETENTION);
    }

    /**
     * Same flow as the KS variant, but tagged with TRANSFORM_PLATFORM_GDT so reportTransform picks
     * the GDT server.
     */
    public void reportGDTTransformActive(String gameId, String openId, int scene, long createTime) {
        if(gameId == null || openId == null) {
            Log.d(TAG, "report transform active gdt params is error");
            return;
        }
        mActiveUserId = openId;
        mGameId = gameId;
        reportTransform(gameId, openId, createTime, TRANSFORM_PLATFORM_GDT, scene);
    }

    public void reportGDTTransformNextDayRetention(String gameId, String openId, long createTime) {
        if(gameId == null || openId == null) {
            Log.d(TAG, "report transform next day retention gdt params is error");
            return;
        }
        mNextDayRetentionUserId = openId;
        mGameId = gameId;
        reportTransform(gameId, openId, createTime, TRANSFORM_PLATFORM_GDT, TRANSFORM_NEXT_DAY_RETENTION);
    }

    /**
     * 激活、次留转化回传接口
     */
    private void reportTransform(final String gameId, final String openId, final long accountCreateTime, final int platform, final int type) {
        Log.d(TAG, "report transform ==> gameId " + gameId + " , openId=" + openId + " , accountCreateTime=" + accountCreateTime + " , platform=" + platform + " , type=" + type);
        if(gameId == null || openId == null) {
            Log.d(TAG, "report transform params is error");
            return;
        }
        // The checks accept different types (1–3 for activation, 6 for retention), so at most one
        // of them holds. If neither holds, nothing is sent and the retry counts do not change.
        final boolean bNeedActive = checkNeedActive(platform, type, accountCreateTime);
        final boolean bNeedNextDayRetention = checkNeedNextDayRetention(platform, type, accountCreateTime);
        if(!bNeedActive && !bNeedNextDayRetention) {
            return;
        }
        // The OAID arrives asynchronously, so the request is built and sent from the listener
        // callback, not on the caller's path.
        final Context context = AppUtil.getCurContext();
        MpsdkNativeUtils.getOAID(context, new OnGetOAIDListener() {
            @Override
            public void complete(String oaid) {
                Log.d(TAG, "report transform ==> oaid " + oaid + " , platform=" + platform + " , type=" + type);
                // Query order is fixed: gameid, openid, imei, meid, mac, androidid, type, oaid,
                // device_id, with values appended unencoded. The same string is later handed to
                // the response handler and becomes param1 of its event.
                final StringBuffer sbParams = new StringBuffer();
                sbParams.append("gameid=");
                sbParams.append(gameId);
                sbParams.append("&");
                sbParams.append("openid=");
                sbParams.append(openId);
                sbParams.append("&");
                sbParams.append("imei=");
                sbParams.append(DeviceUtils.getIMEI(context));
                sbParams.append("&");
                sbParams.append("meid=");
                sbParams.append(DeviceUtils.getMEID(context));
                sbParams.append("&");
                sbParams.append("mac=");
                sbParams.append(DeviceUtils.getMac(context));
                sbParams.append("&");
                sbParams.append("androidid=");
                sbParams.append(DeviceUtils.getAndroidId(context));
                sbParams.append("&");
                sbParams.append("type=");
                sbParams.append(type);
                sbParams.append("&");
                sbParams.append("oaid=");
                sbParams.append(oaid);
                sbParams.append("&");
                sbParams.append("device_id=");
                sbParams.append(MpsdkNativeUtils.getLocalDeviceUUID(context));
                String baseUrl = "";
                // An unrecognized platform leaves both baseUrl and platformName empty, so the
                // request URL is only the parameter string.
                final String platformName;
                if(platform == TRANSFORM_PLATFORM_TT) {
                    platformName = "TT";
                    baseUrl = REPORT_TT_TRANS_SERVER;
                } else if(platform == TRANSFORM_PLATFORM_KS) {
                    platformName = "KS";
                    baseUrl = REPORT_KS_TRANS_SERVER;
                } else if(platform == TRANSFORM_PLATFORM_GDT) {
                    platformName = "GDT";
                    baseUrl = REPORT_GDT_TRANS_SERVER;
                } else {
                    platformName = "";
                }
                final String url = baseUrl + sbParams.toString();
                Log.d(TAG, "report transform request => " + url);
                HttpUtil.get(url, new HttpUtil.OnRequestCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "report transform response = " + result);
                        // The body is handled first; removing the count afterward means a URL that
                        // finally succeeds starts again from zero if it fails later.
                        doHandleReportTransformResponse(type, result, sbParams.toString());
                        try {
                            if(reTryMap.containsKey(url)) reTryMap.remove(url);
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }

                    @Override
                    public void onError(String err) {
                        Log.d(TAG, "report transform error=" + err);
                        try {
                            int curCount = 0;
                            // Retry trace: the first three failures read counts 0, 1 and 2, store
                            // 1, 2 and 3, and each start a new reportTransform. The fourth failure
                            // reads 3, which is over 2, so the 999404 event is sent instead. That
                            // is one request plus three retries, as long as the URL stays
                            // identical.
                            if(reTryMap.containsKey(url)) curCount = reTryMap.get(url);
                            if(curCount > 2) {
                                // The count is left at 3 here, so a later failure of the same URL
                                // comes straight to this event.
                                reportEvent(openId, gameId, EVENT_ID_ERROR_999404, url, "platform=" + platformName + ", " + err);
                                return;
                            }
                            reTryMap.put(url, (curCount + 1));
                            // The retry runs the whole method again, so the SPManager gates are
                            // re-checked and the OAID is fetched anew. A state change in between
                            // can cancel the retry.
                            reportTransform(gameId, openId, accountCreateTime, platform, type);
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }
                });
            }
        });
    }

    private void doHandleReportTransformResponse(int type, String result, String params) {
        // Types other than 1, 2, 3 and 6 are ignored, so their response bodies are never parsed.
        if(type == TRANSFORM_NEXT_DAY_RETENTION) {
            doHandleReportTransformNextDayRetentionResponse(result, params);
        } else if(type == TRANSFORM_ACTIVE_SCENE_START || type == TRANSFORM_ACTIVE_SCENE_LOGIN_SUCCESS
                || type == TRANSFORM_ACTIVE_SCENE_VIDEO_END) {
            doHandleReportTransformActiveResponse(result, params);
        }
    }

    private boolean checkNeedActive(int platform, int type, long createTime) {
        if(type != TRANSFORM_ACTIVE_SCENE_START && type != TRANSFORM_ACTIVE_SCENE_LOGIN_SUCCESS
                && type != TRANSFORM_ACTIVE_SCENE_VIDEO_END) {
            return false;
        }
        if(type < TRANSFORM_ACTIVE_SCENE_START || type > TRANSFORM_ACTIVE_SCENE_VIDEO_END) {
            Log.d(TAG, "report transform active type is not exist");
            return false;
        }
        int activeState = SPManager.getInstance().getTransformActiveState();
        // A product marked downline blocks activation whatever the stored state.
        if(SPManager.getInstance().isTransformProductDownline()) {
            Log.d(TAG, "report transform active state is close, stop report");
            return false;
        }
        if(activeState == SPManager.TRANS_ACTIVE_STATE_SUCCESS) {
            Log.d(TAG, "report transform active state is success, stop report");
            return false;
        }
        // Any stored value other than FAIL_0 must equal the scene. On a failed response the
        // handler stores the server's active_type here. Example: data.state true with active_type
        // 2 stores 2, after which a scene 1 call stops here and a scene 2 call goes on.
        if(activeState != SPManager.TRANS_ACTIVE_STATE_FAIL_0 && type != activeState) {
            Log.d(TAG, "report transform active scene is not match, stop report");
            return false;
        }
        // Scene 3 (video end) is also tied to an account created today; a createTime of 0 or less
        // fails this check.
        if(type == TRANSFORM_ACTIVE_SCENE_VIDEO_END && !isToday(createTime)) {
            Log.d(TAG, "report transform active scene is 3,isToday = false, stop report");
            return false;
        }
        Log.d(TAG, "report transform active begin...");
        return true;
    }

    private boolean checkNeedNextDayRetention(int platform, int type, long createTime) {
        if(type != TRANSFORM_NEXT_DAY_RETENTION) {
            return false;
        }
        int nextDayState = SPManager.getInstance().getTransformNextDayRetentionState();
        if(SPManager.getInstance().isTransformProductDownline()) {
            Log.d(TAG, "report transform next day retention state is close, stop report");
            return false;
        }
        // Only SUCCESS blocks here; the other stored retention states, including those the failure
        // handler writes, let the check continue.
        if(nextDayState == SPManager.TRANS_NEXT_DAY_RETENTION_STATE_SUCCESS) {
            Log.d(TAG, "report transform next day retention state is success, stop report");
            return false;
        }
        // The account must have been created yesterday by DateTimeUtil's reckoning; a createTime
        // of 0 or less fails.
        if(!isYeaterday(createTime)) {
            Log.d(TAG, "report transform next day retention is not next day retention user, stop report");
            return false;
        }
        Log.d(TAG, "report transform next day retention begin...");
        return true;
    }

    private void doHandleReportTransformActiveResponse(String result, String params) {
        // An empty body causes no state change and no event.
        if(result == null || result.length() == 0) {
            return;
        }
        try {
            Map maps = JsonObjectCoder.decode(result, null);
            // The code comes from the JSON body, not the HTTP status. A missing or non-numeric
            // value throws and lands in the catch below.
            int code = Integer.valueOf(maps.get("code").toString());
            // 3003 is stored as success, like 2000, so future activation reports stop; only 2000
            // sends the YES event.
            if (HTTP_STATE_CODE_SUCCESS_2000 == code || HTTP_STATE_CODE_FAIL_3003 == code) {
                Log.i(TAG, "report transform active tt success.");
                SPManager.getInstance().putTransformActiveState(SPManager.TRANS_ACTIVE_STATE_SUCCESS);
                if(HTTP_STATE_CODE_SUCCESS_2000 == code) {
                    reportEvent(mActiveUserId, mGameId, EVENT_ID_ACTIVE_YES_999400, params, "res=" + result);
                }
            } else {
                String errorMsg = "";
                if(maps.get("message") != null && !"".equals(maps.get("message").toString())) {
                    errorMsg = maps.get("message").toString();
                }
                // data.state, data.active_type and data.platform are all read before any state is
                // stored. If one is missing, the exception path runs and the stored state stays as
                // it was.
                Map serverMap = (Map) maps.get("data");
                boolean state = Boolean.valueOf(serverMap.get("state").toString());
                int active_type = Integer.valueOf(serverMap.get("active_type").toString());
                String platform = serverMap.get("platform").toString();
                if(!state) {
                    SPManager.getInstance().putTransformActiveState(SPManager.TRANS_ACTIVE_STATE_FAIL_STOP);
                } else {
                    // The server's active_type becomes the stored active state, which
                    // checkNeedActive then requires the next scene to match.
                    SPManager.getInstance().putTransformActiveState(active_type);
                }
                reportEvent(mActiveUserId, mGameId, EVENT_ID_ACTIVE_NO_999401, params, "code="+code+", msg="+errorMsg+", res=" + result);
                Log.i(TAG, "report transform active fail.");
            }
        } catch (Exception ex) {
            // Parse exceptions arrive here before any state is written, so only this NO event
            // records them.
            reportEvent(mActiveUserId, mGameId, EVENT_ID_ACTIVE_NO_999401, params, "res=" + result);
            ex.printStackTrace();
        }
    }

    private void doHandleReportTransformNextDayRetentionResponse(String result, String params) {
        if(result == null || result.length() == 0) {
            return;
        }
        try {
            Map maps = JsonObjectCoder.decode(result, null);
            int code = Integer.valueOf(maps.get("code").toString());
            // Same code rules as activation: 2000 and 3003 both mark success and end retention
            // reporting, and only 2000 sends the YES event.
            if (HTTP_STATE_CODE_SUCCESS_2000 == code || HTTP_STATE_CODE_FAIL_3003 == code) {
                Log.i(TAG, "report transform next day retention success.");
                SPManager.getInstance().putTransformNextDayRetentionState(SPManager.TRANS_NEXT_DAY_RETENTION_STATE_SUCCESS);
                if(HTTP_STATE_CODE_SUCCESS_2000 == code) {
                    reportEvent(mNextDayRetentionUserId, mGameId, EVENT_ID_NEXT_DAY_RETENTION_YES_999402, params, "res=" + result);
                }
            } else {
                String errorMsg = "";
                if(maps.get("message") != null && !"".equals(maps.get("message").toString())) {
                    errorMsg = maps.get("message").toString();
                }
                // data.state and data.platform must both be present, or the catch runs before any
                // state is stored.
                Map serverMap = (Map) maps.get("data");
                boolean state = Boolean.valueOf(serverMap.get("state").toString());
                String platform = serverMap.get("platform").toString();
                // state false stores FAIL_STOP; state true resets the stored state to FAIL_0.
                if(!state) {
                    SPManager.getInstance().putTransformNextDayRetentionState(SPManager.TRANS_NEXT_DAY_RETENTION_STATE_FAIL_STOP);
                } else {
                    SPManager.getInstance().putTransformNextDayRetentionState(SPManager.TRANS_NEXT_DAY_RETENTION_STATE_FAIL_0);
                }
                reportEvent(mNextDayRetentionUserId, mGameId, EVENT_ID_NEXT_DAY_RETENTION_NO_999403, params, "code="+code+", msg="+errorMsg+", res=" + result);
                Log.i(TAG, "report transform next day retention fail.");
            }
        } catch (Exception ex) {
            // Parse exceptions arrive here before any state is written, so only this NO event
            // records them.
            reportEvent(mNextDayRetentionUserId, mGameId, EVENT_ID_NEXT_DAY_RETENTION_NO_999403, params, "res=" + result);
            ex.printStackTrace();
        }
    }

    private boolean isYeaterday(long createTime) {
        // A createTime of 0 or less means the account creation time was never supplied, so the
        // error is logged and the check fails without consulting DateTimeUtil.
        if(createTime <= 0) {
            Log.e(TAG, "不会次留上报--》原因：createTime不存在，请在mpsdk.init或者mpsdk.initWithAccount成功后在上报.");
            return false;
        }
        return DateTimeUtil.isYeaterday(createTime);
    }

    private boolean isToday(long createTime) {
        // Same guard as isYeaterday, for the scene 3 activation check, followed by a same-day
        // comparison.
        if(createTime <= 0) {
            Log.e(TAG, "不会激活场景3上报--》原因：accountCreateTime不存在，请在mpsdk.init或者mpsdk.initWithAccount成功后，并且在视频看完后上报.");
            return false;
        }
        return DateTimeUtil.isToday(createTime);
    }
}
