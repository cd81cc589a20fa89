/*
 * Holds process-wide game context set by init, namely the Activity, game id, game path and launch
 * options, for other managers to read; LoginManager, for instance, reads the game id for its URLs.
 * init stores these values before starting native initialisation, so they can be read even before
 * the completion callback fires.
 */
package com.talretia.game.mpsdk.core.busi;

import android.app.Activity;

import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.core.LaunchOptions;
import com.talretia.game.mpsdk.core.OnInitListener;
import com.talretia.game.mpsdk.utils.MpsdkNativeUtils;
import com.talretia.game.mpsdk.utils.OnInitCallbackListener;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GlobalManager {

    private Activity mContext;
    private String mGameID;
    private String mGamePath;
    private LaunchOptions mLaunchOptions;

    public enum Singleton{
        INSTANCE;
        private GlobalManager instance;
        Singleton(){
            instance = new GlobalManager();
        }
        public GlobalManager getInstance(){
            return instance;
        }
    }

    public static GlobalManager getInstance(){
        return Singleton.INSTANCE.getInstance();
    }

    public void init(Activity context, String gameID, String gamePath, LaunchOptions launchOptions, OnInitListener onInitListener){
        this.mContext = context;
        this.mGameID = gameID;
        this.mGamePath = gamePath;
        this.mLaunchOptions = launchOptions;
        // The native init is asynchronous from this method's view: completion arrives later
        // through the callback.
        MpsdkNativeUtils.initMPSDK(context,gameID, new OnInitCallbackListener() {
            @Override
            public void complete() {
                // A null listener is allowed; completion is then dropped without notice.
                if(onInitListener!=null){
                    onInitListener.complete();
                }
            }
        });
    }

    /**
     * Asks the native layer on every call; nothing is cached here.
     */
    public String getOAID(){
        return MpsdkNativeUtils.getOaid();
    }

    public Activity getContext() {
        return mContext;
    }

    public String getGameID() {
        return mGameID;
    }

    public String getGamePath() {
        return mGamePath;
    }
}
