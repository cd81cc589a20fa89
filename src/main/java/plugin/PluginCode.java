/*
 * Holds the integer codes that identify plugin requests and events; the class has nothing but
 * constants. Codes are grouped in blocks that start on multiples of 0x100, e.g. 4096 (0x1000),
 * 12288 (0x3000), 0x5000 for ads and 0x6000 for purchases. In several blocks the values step from
 * a hex ...9 straight to ...10.
 */
package plugin;

public class PluginCode {
    //init
    public static final int INIT = 0;

    /**
     * 5376 is 0x1500; word lookup and user-id requests share this block.
     */
    public static final int WORD_DIC_QUERY = 5376;
    public static final int GET_USER_ID = 5377;

    //common social
    public static final int WECHAT_LOGIN = 6144;
    public static final int CHECK_WECHAT_AUTHOR = 6145;
    public static final int TOPON_EVENT = 6146;


    //common utility
    public static final int UT_GET_ONLINE_CONFIG = 12288;
    public static final int UT_GET_SERVER_DATA = 12289;
    public static final int UT_GET_IS_CTL = 12290;
    public static final int UT_GET_LANGUAGE = 12291;
    public static final int UT_GET_APP_URL = 12292;
    public static final int UT_GET_CLIP_TEXT = 12293;
    public static final int UT_GET_PLATFORM_INFO = 12294;
    public static final int UT_GET_APP_VERSION = 12295;
    public static final int UT_GET_UTC_TIME = 12296;
    public static final int UT_GET_IS_DARK_MODE = 12297;

    /**
     * 12304 is 0x3010, directly after 12297 (0x3009); 0x300A to 0x300F are unused in this block.
     */
    public static final int UT_VIBRATE = 12304;
    public static final int UT_SCREEN_TOAST = 12305;
    public static final int UT_COPY_TO_CLIP = 12306;
    public static final int UT_GET_SYSTEM_VERTSION = 12307;
    public static final int UT_TAKE_PHOTO = 12308;
    public static final int UT_OPEN_PHOTO_ALBUM = 12309;

    //speech
    public static final int SPEECH_REC_START = 4864;
    public static final int SPEECH_REC_STOP = 4865;

    //common rank event
    public static final int RANK_CHECK_ACTIVE = 4608;
    public static final int RANK_UPLOAD_USER_BOARD_DATA = 4609;
    public static final int RANK_GET_USER_BORAD_DATA = 4610;
    public static final int RANK_GET_RANGE_BOARD_DATA = 4611;
    public static final int RANK_GET_OFFSET_BOARD_DATA = 4612;

    //Social Facebook
    public static final int FB_LOGIN = 4352;
    public static final int FB_GET_USER_INFO = 4353;
    public static final int FB_GET_FRIEND_INFO = 4354;

    //Event Event id
    public static final int EV_KEY_HOME = 4096;
    /**
     * Values are not declared in order: 4099 comes before 4098, and no EV_ code uses 4097 or 4100.
     */
    public static final int EV_IAP_DONE = 4099;
    public static final int EV_KEY_HOME_RESUME = 4098;
    public static final int EV_STORAGE_CONFLICT = 4101;
    public static final int EV_CLOSE_NOTIFY_DIALOG = 4102;
    public static final int EV_SPEECH_REC_DONE = 4103;
    public static final int EV_FB_GET_USER_INFO_DONE = 4104;
    public static final int EV_FB_GET_FRIEND_INFO_DONE = 4105;
    /**
     * 4112 is 0x1010, following 4105 (0x1009).
     */
    public static final int EV_SOCIAL_BIND_DONE = 4112;
    public static final int EV_RANK_CHECK_ACTIVE_DONE = 4113;
    public static final int EV_RANK_UPLOAD_BOARD_DONE = 4114;
    public static final int EV_RANK_GET_USER_BORAD_DONE = 4115;
    public static final int EV_RANK_GET_RANGE_BOARD_DONE = 4116;
    public static final int EV_RANK_GET_OFFSET_BOARD_DONE = 4117;
    //App depend Event
    public static final int EV_DEEP_LINK = 4118;

    //ANALYTICS Event
    public static final int GA_EVENT = 16384;
    public static final int GA_PLAYTIMES = 16385;

    //OP EVENT
    public static final int OP_FB_FOLLOW = 8192;
    public static final int OP_TW_FOLLOW = 8193;
    public static final int OP_FB_SHARE = 8194;
    public static final int OP_TW_SHARE = 8195;
    public static final int OP_SHARE = 8196;
    public static final int OP_RATE = 8197;
    public static final int OP_RATE_IN_GAME = 8198;
    public static final int OP_MAIL = 8199;
    public static final int OP_OPEN_URL = 8200;
    public static final int OP_OPEN_URL_IN_GAME = 8201;
    /**
     * 8208 is 0x2010, following OP_OPEN_URL_IN_GAME at 8201 (0x2009).
     */
    public static final int OP_OPEN_PRIVACY = 8208;
    public static final int OP_OPEN_TERMS = 8209;

    //Apple EVENT
    public static final int APPLE_LOGIN = 4096;
    public static final int APPLE_LOGIN_IS_CAN_USE = 4097;

    //Account info
    public static final int ACCOUNT_GET_DATA = 36864;
    public static final int ACCOUNT_SET_DATA = 36865;
    public static final int ACCOUNT_GET_CONFLICT_DATA = 36866;
    public static final int ACCOUNT_CHOOSE_DATA = 36867;
    public static final int ACCOUNT_AUTO_LOGIN = 36868;
    //Deep link events
    public static final int DEEP_LINK_CREATE_TASK = 5632;
    public static final int CHECK_UPDATE_APK = 5633;
    public static final int UPDATE_APK = 5634;
    /**
     * UPDATE_APK_PROGRESS (5635) is the code UpdateApk posts to EventSystem with each download
     * percent as a string.
     */
    public static final int UPDATE_APK_PROGRESS = 5635;
    public static final int SHOW_PRIVACY = 5636; //隐私弹框
    public static final int ACCPET_PRIVACY = 5637; //接受隐私弹框函数
    public static final int AF_EVENT = 5638;
    public static final int ORIGIN_RESULT = 5639;
    /**
     * 5120 (0x1400) lies outside the 0x1600 block of the lines above.
     */
    public static final int CUS_SERVICE_DIALOG = 5120;
    public static final int CUS_SERVICE_QA = 5121;

    //Operate system Pop
    public static final int OS_NODE_QUERY = 28672;
    public static final int OS_NODE_SHOW = 28673;
    public static final int OS_NODE_CLICK = 28674;
    public static final int OS_GET_PROMOTION = 28675;

    //Phone system
    public static final int PS_CHECK_PRM = 32769;
    /**
     * PS_CHECK_PRM above is 32769 (0x8001), so this block starts one past 0x8000.
     */
    public static final int PS_REQUEST_PERMISSION = 32770;
    public static final int PS_SWITCH = 32771;

    //显示广告
    public static final int AD_B_SHOW = 0x5000;
    //展示N类型广告
    public static final int AD_N_SHOW = 0x5001;

    //展示F类型广告
    public static final int Ad_F_SHOW = 0x5011;

    //展示Exit类型广告
    public static final int AD_EXIT_SHOW = 0x5007;

    //展示M类型广告
    public static final int AD_M_SHOW = 0x5008;

    //播放视频
    public static final int AD_V_SHOW = 0x5006;
    //获取是否有视频可以展示
    public static final int AD_V_HAS = 0x5003;
    //获取视频广告总数
    public static final int AD_V_COUNT = 0x5004;

    /**
     * 0x5005 is 20485. The ad codes from 0x5000 to 0x5013 are mixed by meaning; the availability
     * queries are 0x5003, 0x5009, 0x5012 and 0x5013.
     */
    public static final int AD_V_BTN_SHOW = 0x5005;

    /**
     * 0x5010 is 20496 while 0x5009 is 20489; 0x500A to 0x500F are unused.
     */
    public static final int AD_V_REAL_SHOW = 0x5010;

    //查询是否有NATIVE 广告
    public static final int AD_N_HAVE = 0x5012;
    //查询是否有 全屏类型广告
    public static final int AD_F_HAVE = 0x5013;
    //查询是否有 MREC 广告
    public static final int Ad_M_HAVE = 0x5009;

    //IAP
    public static final int IAP_BUY_SHOW = 0x6000; //Shout购买弹框
    /**
     * The purchase codes run from 0x6000 to 0x6004 (24576 to 24580) with no gaps.
     */
    public static final int IAP_BUY = 0x6001;// 发起订购
    public static final int IAP_RESTORE = 0x6002;// 恢复订购
    public static final int IAP_HAS_SUB = 0x6003;// 查询是否订阅专业版套餐
    public static final int IAP_HAS_REMOVEADS = 0x6004;// 查询是否订阅去广告

}
