/*
 * Wraps one private SharedPreferences file, opened through the application context, behind a
 * shared instance created by an enum holder. Primitives go in and out through put and get,
 * Serializable objects are stored as Base64 text of their Java serialization, and lists and maps
 * are stored as strings produced by JsonListCoder and JsonObjectCoder. The higher-level helpers
 * build on put, get, contain and remove. Per-day online time is kept under a key equal to local
 * midnight in epoch seconds, and yesterday's key is dropped on each update. Two integer states,
 * activation and next-day retention, are read together to decide whether the product is offline,
 * and the account is kept as a serialized bean.
 */
package com.talretia.game.mpsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RestrictTo;

import com.talretia.game.mpsdk.core.Account;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * SP 管理器，保存一些配置数据
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SPManager {

    public static final String SP_DEFAULT_NAME = "yumo_mpsdknative_default_name";  // SP-XML默认文件名称
    private static final String TAG = "SPManager";

    /**
     * Activation states kept under the activation key; a stored 400 makes
     * isTransformProductDownline return true.
     */
    public static final int TRANS_ACTIVE_STATE_SUCCESS = 200;//激活成功
    public static final int TRANS_ACTIVE_STATE_FAIL_STOP = 400;//次数用完-游戏下线
    public static final int TRANS_ACTIVE_STATE_FAIL_0 = 0;//激活失败-初始值
    public static final int TRANS_ACTIVE_STATE_FAIL_1 = 1;//激活失败-查询激活效果上报次数超限
    public static final int TRANS_ACTIVE_STATE_FAIL_2= 2;//激活失败-激活上报失败
    public static final int TRANS_ACTIVE_STATE_FAIL_3= 3;//激活失败-查询激活效果上报失败

    /**
     * Retention states kept under their own key; 400 here also makes isTransformProductDownline
     * return true.
     */
    public static final int TRANS_NEXT_DAY_RETENTION_STATE_SUCCESS = 200;//次留成功
    public static final int TRANS_NEXT_DAY_RETENTION_STATE_FAIL_STOP = 400;//次数用完-游戏下线
    public static final int TRANS_NEXT_DAY_RETENTION_STATE_FAIL_0 = 0;//次留失败-初始值

    /**
     * Both are set together in init, and the one editor is shared by every write method, so
     * anything pending on it is flushed by whichever method applies or commits next.
     */
    private SharedPreferences sp = null; // SP
    private SharedPreferences.Editor editor; // 编辑器

    /**
     * Enum holder that builds the SPManager when INSTANCE is first initialized, which the JVM does
     * once and thread-safely.
     */
    public enum Singleton {

        INSTANCE;

        private SPManager instance;

        Singleton() {
            instance = new SPManager();
        }

        public SPManager getInstance() {
            return instance;
        }
    }

    /**
     * Returns the shared instance; calling the public constructor instead creates a separate
     * manager over the same default file.
     */
    public static SPManager getInstance() {
        return SPManager.Singleton.INSTANCE.getInstance();
    }

    /**
     * init reads AppUtil.getCurContext() immediately, so construction, including first use of
     * INSTANCE, must happen after that context is available.
     */
    public SPManager() {
        init(null);
    }

    /**
     * 初始化SP
     *
     * @param spName sp 文件名称
     */
    public void init(String spName) {
        String name = SP_DEFAULT_NAME;
        // Null or empty names fall back to SP_DEFAULT_NAME; calling init again switches both sp
        // and editor to the named file.
        if (spName != null && !TextUtils.isEmpty(spName)) {
            name = spName;
        }
        sp = AppUtil.getCurContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();
        Log.i(TAG,"spmanager is init over.");
    }

    /**
     * 放置数据，支持 string,integer,boolean,float,long, 其它对象，默认存储 toString() 结果
     *
     * @param key 键
     * @param value 值
     * @return 执行结果
     */
    public boolean put(String key, Object value) {
        if (editor == null) {
            return false;
        }
        boolean result = false;
        // Dispatches on the runtime type of value; any other object is stored as its toString()
        // text and can only be read back by get with a String default. A null value reaches
        // value.toString(), throws, is caught, and false is returned.
        try {
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }
            result = true;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // apply() writes asynchronously and runs even after a failed put, flushing whatever else
        // is pending on the shared editor.
        editor.apply();
        return result;
    }

    /**
     * 取数据，支持 string,integer,boolean,float,long
     *
     * @param key 键
     * @param type 值类型
     * @return 查询结果
     */
    public Object get(String key, Object type) {
        // The second argument is both the default and the type selector: get("k", 0L) returns a
        // Long, get("k", 5) an Integer. A selector outside the five supported types, or a stored
        // value of another type (the ClassCastException is caught), yields null.
        if (sp == null) {
            return null;
        }
        try {
            if (type instanceof String) {
                return sp.getString(key, (String) type);
            } else if (type instanceof Integer) {
                return sp.getInt(key, (Integer) type);
            } else if (type instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) type);
            } else if (type instanceof Float) {
                return sp.getFloat(key, (Float) type);
            } else if (type instanceof Long) {
                return sp.getLong(key, (Long) type);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * 根据 key 移除数据
     *
     * @param key 键
     */
    public void remove(String key) {
        if (editor == null) {
            return;
        }
        editor.remove(key);
        // commit() writes synchronously, unlike put, which uses apply().
        editor.commit();
    }

    /**
     * 清除现存 sp 数据
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    /**
     * 包含 key 数据
     *
     * @param key 键
     * @return 是否包含指定键
     */
    public Boolean contain(String key) {
        if (sp == null) {
            return false;
        }
        return sp.contains(key);
    }

    /**
     * 获取所有 sp 数据列表
     *
     * @return 列表
     */
    public Map<String, ?> getAll() {
        if (sp == null) {
            return null;
        }
        return sp.getAll();
    }

    /**
     * 存实体类 bean 对象
     *
     * @param key 键
     * @param data 实体类，需要实现 Serializable
     */
    public void putBean(String key, Object data) {
        // Non-Serializable data is ignored without writing; serializable data is written with Java
        // serialization, Base64 encoded with DEFAULT flags, which insert line breaks, and
        // committed as a string.
        if (data instanceof Serializable) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(baos);
                oos.writeObject(data);

                /* 将对象放到OutputStream中 将对象转换成byte数组，并将其进行base64编码 */
                String objectVal = new String(android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
                editor.putString(key, objectVal);
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                    if (oos != null) {
                        oos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 取 bean 对象
     *
     * @param key 键
     * @param <T> 泛型
     * @return 返回指定 bean
     */
    public <T> T getBean(String key) {
        // An absent key or an empty stored string gives null; otherwise the text is Base64 decoded
        // and deserialized, and an IO or class-not-found error is logged and gives null. The cast
        // to T is unchecked, so a wrong T fails at the caller.
        String beanval = sp.getString(key, "");
        if(beanval.equals("")) {
            return null;
        }
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        T ret = null;
        try {
            byte[] base64Bytes = android.util.Base64.decode(beanval.getBytes(), android.util.Base64.DEFAULT);
            bais = new ByteArrayInputStream(base64Bytes);
            ois = new ObjectInputStream(bais);
            ret = (T) ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bais != null) {
                    bais.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 放置数据列表(vector)
     *
     * @param key 键
     * @param dataList 待存储的数据列表
     * @param <T> 列表对象类型
     */
    public <T> void putDataList(String key, List<T> dataList) {
        if (dataList == null || dataList.size() < 0) {
            return;
        }
        // The list is turned into a string by JsonListCoder and committed synchronously under the
        // key.
        String dataVal = JsonListCoder.encode(dataList, null);
        editor.putString(key, dataVal);
        editor.commit();
    }

    /**
     * 获取数据列表(vector)
     *
     * @param key 键
     * @param <T> 和存放时保持一致
     * @return 返回列表数据
     */
    public <T> List<T> getDataList(String key) {
        List<T> result = new ArrayList<T>();
        // A missing key returns a new empty list; otherwise the stored text is decoded by
        // JsonListCoder and cast unchecked to List<T>.
        String dataVal = sp.getString(key, null);
        if (dataVal == null) {
            return result;
        }
        result = (List<T>) JsonListCoder.decode(dataVal, null);
        return result;
    }

    /**
     * 存储数据哈希表
     *
     * @param key 键
     * @param mapData 字典数据
     * @param <V> 字典对象类型
     */
    public <V> void putHashMapData(String key, Map<String, V> mapData) {
        // A null map is ignored, leaving any earlier value under the key unchanged.
        if (mapData == null) {
            return;
        }
        String dataVal = JsonObjectCoder.encode(mapData, null);
        editor.putString(key, dataVal);
        editor.commit();
    }

    /**
     * 获取在 sp 中存储的字典
     *
     * @param key 键
     * @param <V> 字典对象类型
     * @return 返回指定对象字典
     */
    public <V> Map<String, V> getHashMapData(String key) {
        Map<String, V> result = new HashMap<String, V>();
        // A missing key and an empty stored string both give a new empty HashMap; other text is
        // decoded by JsonObjectCoder and cast unchecked.
        String dataVal = sp.getString(key, "");
        if (dataVal.isEmpty()) {
            return result;
        }
        result = (Map<String, V>) JsonObjectCoder.decode(dataVal, null);
        return result;
    }


    /**
     * 获取当天服务在线时间
     * @return  当天在线时长
     */
    public long getPerDayOnlineTotalTime() {
        // The key is today's local midnight in epoch seconds as decimal text, so each day has its
        // own counter starting at 0; the 0L default makes get return a Long for the cast.
        return (long) get(""+getZeroClockTimes(), 0L);
    }


    /**
     * 新增在线服务时间
     * @param perDayOnlineTotalTime  新增的在线时长
     */
    public void putPerDayOnlineTotalTime(long perDayOnlineTotalTime) {
        // Adds to today's total by reading it and writing the sum: with 120 stored for today and
        // an argument of 30, 150 is written under today's key.
        String todayZeroTS = ""+getZeroClockTimes(); //当天零点
        String ydZeroTS = ""+getYDZeroClockTimes(); //昨天零点
        //先新增在线时间
        put(todayZeroTS, getPerDayOnlineTotalTime() + perDayOnlineTotalTime); // 唤醒累积时长

        //清除昨天的在线服务时间
        if(contain(ydZeroTS)){
            remove(ydZeroTS);
        }
    }


    /**
     * 获取默认时区的当天零点秒级时间戳
     * @return 当天零点时间戳
     */
    private  long getZeroClockTimes () {
        long zeroTimestamp ;
        // Works in seconds: adding the raw offset (which excludes daylight saving) moves to local
        // wall time, the remainder modulo 86400 is seconds since local midnight, and subtracting
        // it from UTC time gives that midnight. Example at UTC+8, offset 28800: time 1000000 gives
        // 1028800 % 86400 = 78400, so midnight is 921600.
        long time = System.currentTimeMillis() / 1000;
        long offset = TimeZone.getDefault().getRawOffset() / 1000 ;  //时区偏移（秒）
        zeroTimestamp = time - (time + offset) % (60 * 60 * 24) ;  //得到当前时间对于零点
        Log.i(TAG, "mpsdk--online---zeroTimestamp="+zeroTimestamp);
        return zeroTimestamp;
    }

    /**
     * 获取默认时区的昨天零点秒级时间戳
     * @return 昨天零点时间戳
     */
    private  long getYDZeroClockTimes () {
        long ydZeroTimestamp ;
        // Exactly 86400 seconds earlier, matching the key putPerDayOnlineTotalTime used on the
        // previous local day.
        ydZeroTimestamp = getZeroClockTimes() - ((1*24*60*60));  //得到昨天零点
        Log.i(TAG, "mpsdk--online---YDZeroClockTimes="+ydZeroTimestamp);
        return ydZeroTimestamp;
    }

    /**
     * 存储激活状态
     * @param state 状态
     */
    public void putTransformActiveState(int state) {
        Log.i(TAG, "putTransformActiveState state="+state);
        // The int is boxed to Integer, so put stores it with putInt and getTransformActiveState
        // reads it with an Integer default.
        put( "MPSDKTransformActiveState", state);
    }
    /**
     * 获取激活状态
     * @return 状态
     */
    public int getTransformActiveState() {
        // Returns 0, TRANS_ACTIVE_STATE_FAIL_0, when nothing has been stored.
        return (int)get("MPSDKTransformActiveState", TRANS_ACTIVE_STATE_FAIL_0);
    }

    /**
     * 存储次留状态
     * @param state 状态
     */
    public void putTransformNextDayRetentionState(int state) {
        put( "MPSDKNextDayRetentionState", state);
    }
    /**
     * 获取次留状态
     * @return 状态
     */
    public int getTransformNextDayRetentionState() {
        return (int)get("MPSDKNextDayRetentionState", TRANS_NEXT_DAY_RETENTION_STATE_FAIL_0);
    }


    /**
     * True when either state holds 400; both default to 0, so with neither key stored the result
     * is false.
     */
    public boolean isTransformProductDownline(){
        //激活状态和次留状态一起判断
        return getTransformActiveState()==TRANS_ACTIVE_STATE_FAIL_STOP ||
                getTransformNextDayRetentionState()==TRANS_NEXT_DAY_RETENTION_STATE_FAIL_STOP;
    }


    // -------------- account 账户相关 -----------------------
    /**
     * 存储账户对象
     * @param account 待存储的账户
     */
    public void putAccount(Account account) {
        // Goes through putBean, so nothing is written unless Account is Serializable.
        putBean("user_account", account);
    }

    /**
     * 获取持久化的账户数据
     * @return 账户数据
     */
    public Account getAccount() {
        // Returns null when no account was stored or deserialization fails.
        return getBean("user_account");
    }

    /**
     * 存储已登录账户的注册时间
     * @param timeVal 注册时间
     */
    public void putAccountCreateTime(long timeVal) {
        put("MPSDKAccountCreateTime", timeVal);
    }
    /**
     * Returns 0 when no creation time was stored; the Long default matches the putLong that put
     * uses for the value from putAccountCreateTime.
     */
    public long getAccountCreateTime() {
        return (long)get("MPSDKAccountCreateTime", 0L);
    }
    // -------------- account 账户相关 -----------------------

}
