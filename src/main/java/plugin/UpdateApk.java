/*
 * Upgrades the app to a newer APK, taken either from the app's external Downloads directory or
 * fetched through the system DownloadManager. One instance is made by getInstance, and setContent
 * must hand it the PluginMgr activity before anything else, since every step reads mCtx.
 * checkNeedUpgradeApk compares a server version code and stores the APK URL. updateVersion then
 * installs a newer local file or starts a download; a Timer polls that download each second,
 * reports progress to EventSystem and calls installApk on success. An install only goes ahead when
 * the APK's package name and signer set match the running app.
 */
package plugin;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.qm.wbsgjs.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import plugin.system.EventSystem;
import plugin.utility.Utility;

public class UpdateApk {
    private String TAG = "sward";
    private PluginMgr mCtx;
    /**
     * Stays -1 until enqueue returns an id; getDownloadFile and the progress query both filter on
     * it.
     */
    private long mLastDownloadId = -1;
    int mVercode = 0;

    /**
     * Request code passed to requestPermissions for install permission; the answer comes back
     * through the activity's permission callback, not here.
     */
    private static final int INSTALL_PACKAGES_REQUESTCODE = 1112;//安装权限
    private DownloadManager mDownloadManager;
    DownloadManager.Query mQuery;
    String mApkurl;
    static UpdateApk instance;
    private Timer mProgressTimer;
    public static UpdateApk getInstance()
    {
        if(null == instance) {
            instance = new UpdateApk();
        }
        return instance;
    }
    public void setContent(PluginMgr ctx)
    {
        mCtx = ctx;
    }
    public boolean checkNeedUpgradeApk(int vercode, String apkurl)
    {
        mVercode = vercode;
        mApkurl = apkurl;
        // Integer.parseInt throws NumberFormatException if the version string isn't a plain
        // integer, and nothing here catches it.
        int pkgcode = Integer.parseInt(Utility.getVersionCode());
        Log.i(TAG,"Version code compare: pkgcode="+pkgcode+",vercode="+mVercode);
        // Only a strictly higher server code upgrades: 12 against an installed 10 gives true,
        // while 10 against 10 gives false.
        if(mVercode  > pkgcode)
        {
            return true;
        }
        return false;
    }
    public void updateVersion()
    {
        // A previously downloaded APK is reused only when checkLocalUpdate finds it newer than the
        // installed app, which avoids a second download.
        File localApk = this.checkLocalUpdate();
        if (null != localApk) {
            Log.d(TAG, "Install local apk...");
            installApk(localApk);
        } else {
            Log.d(TAG, "Download apk...");
            downLoadApk();
        }
    }

    //Download latest apk
    private void downLoadApk() {
        try {
            mDownloadManager = (DownloadManager) mCtx.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(mApkurl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalFilesDir(mCtx, Environment.DIRECTORY_DOWNLOADS, mCtx.getPackageName()+".apk");
            // getExternalFilesDir returns null when external storage is unavailable; that case,
            // like any other exception here, ends in the catch, and no download starts.
            File dfile = mCtx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS+ File.separator + mCtx.getPackageName()+".apk");
            // Whatever sits at that path is removed first, recursing if it is a directory, before
            // DownloadManager writes the new file.
            deleteApkFile(dfile);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);//在wifi或流量状态下都进行下载。
            ConnectivityManager manager = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                // Ties the metered rule to the current network. On a metered network, metered
                // transfer is allowed; on an unmetered one it is forbidden, so a download begun
                // there won't continue over a metered link.
                request.setAllowedOverMetered(manager.isActiveNetworkMetered());
            }
            request.setTitle(mCtx.getString(R.string.app_name));
            request.setDescription("Downloading...");
            request.setMimeType("application/vnd.android.package-archive");
            //把当前的下载添加到下载队列中，获取这次下载任务的id
            mLastDownloadId = mDownloadManager.enqueue(request);
            Log.i(TAG,"###mLastDownloadId="+mLastDownloadId);
            // Kept in a field so that each timer tick re-queries only this download.
            mQuery = new DownloadManager.Query().setFilterById(mLastDownloadId);
            //1S查询一次下载进度
            showDownloadProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 1000 ms, starting after 1 ms. Each tick pushes the percent to JS. The timer
     * stops on success or failure, and a new download stops the previous one's timer.
     */
    private void showDownloadProgress() {
        if (mProgressTimer != null) {
            mProgressTimer.cancel();
        }
        mProgressTimer = new Timer();
        mProgressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, so the EventSystem call and
                // installApk below execute off the main thread.
                Log.i(TAG, "Timer 1s download progress...");
                try {
                    Cursor cursor = mDownloadManager.query(mQuery);
                    // moveToNext on a fresh cursor moves onto its first row; if the query returns
                    // no row, nothing is reported on this tick.
                    if (cursor != null && cursor.moveToNext()) {
                        //状态所在的列索引
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        //获得下载文件的大小
                        //Total download size
                        long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        //Already download size
                        long write = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int  p = 0;
                        if(total > 0) {
                            // Multiplying before dividing keeps integer precision: 3,000,000 of
                            // 12,000,000 bytes gives 25. Total is -1 while the size is unknown,
                            // which leaves p at 0.
                            p = (int)((write * 100) / total);
                        }
                        Log.d(TAG, "PROGRESS=>"+p);
                        // Sent on every tick whatever the status, including paused and failed
                        // ones.
                        noticeJsApkProgress(p);
                        switch (status) {
                            case DownloadManager.STATUS_PAUSED:
                                Log.d(TAG, "STATUS_PAUSED");
                                break;
                            case DownloadManager.STATUS_PENDING:
                                Log.d(TAG, "STATUS_PENDING");
                                break;
                            case DownloadManager.STATUS_RUNNING: {
                                Log.d(TAG, "STATUS_RUNNING");
                            }
                            break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                //Download complete
                                Log.d(TAG, "STATUS_SUCCESSFUL");
                                // Cancelled before installing, so a later tick can't start the
                                // installer again for the same download.
                                mProgressTimer.cancel();
                                File localUri = getDownloadFile();
                                installApk(localUri);
                                break;
                            case DownloadManager.STATUS_FAILED: {
                                Log.d(TAG, "STATUS_FAILED");
                                mProgressTimer.cancel();
                                break;
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1, 1000);
    }

    /**
     * Posts UPDATE_APK_PROGRESS with the percent as a decimal string, e.g. "25".
     */
    private  void noticeJsApkProgress(int progress)
    {
         EventSystem.getInstance().onReceiveEvent(PluginCode.UPDATE_APK_PROGRESS,String.valueOf(progress));
    }

    public void installApk(File localUri) {
        // A null argument falls back to a newer local APK; if there is none, nothing happens.
        if(null == localUri) {
            localUri = checkLocalUpdate();
        }
        if(null == localUri) {
            return;
        }
        Log.i(TAG, "@@@installApk=>" + localUri.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (!isSignedAsThisApp(localUri)) {
                return;
            }
            intent.setDataAndType(Uri.fromFile(localUri), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O the app must be allowed to request installs. When it isn't, the
                // permission prompt is raised, and the installer is still started below.
                boolean allowInstall = mCtx.getPackageManager().canRequestPackageInstalls();
                if(!allowInstall) {
                    ActivityCompat.requestPermissions(mCtx,
                            new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                            INSTALL_PACKAGES_REQUESTCODE);
                    Log.i(TAG, "!!!!!!!allowInstall=#############");
                }
            }
            Log.i(TAG, "$$$$ Do install apk @@@@@@@@@@@@");
            try {
                File apkFile = new File(mCtx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mCtx.getPackageName() + ".apk");
                if (!isSignedAsThisApp(apkFile)) {
                    return;
                }
                // The authority must match a FileProvider declared in the manifest as
                // <package>.fileProvider, or getUriForFile throws and the catch drops the install.
                Uri apkUri = FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".fileProvider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mCtx.startActivity(intent);
            }catch(Exception e) {}
        }
    }
    private boolean isSignedAsThisApp(File apk) {
        try {
            PackageManager pm = mCtx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An APK that can't be parsed, has no signatures or belongs to another package is
            // rejected before any signer comparison.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mCtx.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mCtx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed == null || installed.signatures == null) {
                return false;
            }
            // Comparing as sets ignores signer order; the archive passes only if its set of
            // signatures equals the installed app's set.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }
    private void deleteApkFile(File file) {
        if (!file.exists()) return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File value : files) {
                    deleteApkFile(value);
                }
            }
        }
        file.delete();
    }
    /**
     * Returns the <package>.apk path under the external Downloads directory only when it is a
     * regular file that parses and whose version code beats getAppCode, e.g. 13 over an installed
     * 12. Otherwise, or on any exception, it returns null.
     */
    private File checkLocalUpdate(){
        File pkgFile = null;
        File localFile= null;
        try {
            pkgFile = mCtx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS+ File.separator + mCtx.getPackageName()+".apk");
            if( pkgFile == null) return null;
            if( pkgFile.isFile()){
                PackageInfo pkgInfo = mCtx.getPackageManager().getPackageArchiveInfo(pkgFile.getAbsolutePath(),PackageManager.GET_ACTIVITIES);
                if(pkgInfo != null){
                    long versionCode = 0;
                    // From Android P, getLongVersionCode includes the major version in its upper
                    // 32 bits; older releases only have the int versionCode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        versionCode = pkgInfo.getLongVersionCode();
                    } else {
                        versionCode = pkgInfo.versionCode;
                    }
                    Log.d(TAG, "Exist apk local and code is new=>apkCode=" + versionCode+",appcode="+getAppCode());
                    if (versionCode > getAppCode()) {
                        localFile = pkgFile;
                    }
                }
            }

        } catch (Exception e) {
            Log.d(TAG,"checkLocalUpdate:本地目录没有已经下载的新版本");
        }

        return localFile;
    }
    public File getDownloadFile()
    {
        DownloadManager.Query query = new DownloadManager.Query();
        // Looks up the row for the last enqueued id and turns its COLUMN_LOCAL_URI into a file
        // path; with no row or an empty path the result is null.
        Cursor c = mDownloadManager.query(query.setFilterById(mLastDownloadId));
        File file = null;
        if (null != c && c.moveToFirst()) {
            String path = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
        }
        if (null != c) {
            c.close();
        }
        return file;
    }
    public long getAppCode()
    {
        PackageManager manager = mCtx.getPackageManager();
        // 1024 is kept when the package lookup fails, so checkLocalUpdate then needs a local APK
        // above 1024.
        long ver = 1024;
        try {
            PackageInfo info = manager.getPackageInfo(mCtx.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ver = info.getLongVersionCode();
            } else {
                ver = info.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ver;
    }

}
