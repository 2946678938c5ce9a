package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.hikvision.at.user.idea.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * sharepreferences工具类 提供存储应用程序常用设置的接口
 *
 */
public class PreferencesUtils {


    /**
     * Holds the |-separated list of class names that activityIsGuided checks.
     */
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    /**
     * 存放偏好设置的文件名
     */
    public static final String PREFERENCE_NAME = "hikvision_pre";

    public static final String CURRENT_NAME = "currentName";

    /**
     * 防止该类被实例化
     */
    private PreferencesUtils() {
        throw new AssertionError();
    }



    /**
     * 保存当前用户的名称
     *
     * @param context 上下文
     * @param value   用户名称
     * @return 操作成功返回true 操作失败返回false
     */
    public static boolean putNameStr(Context context, String value) {
        return putString(context, CURRENT_NAME, value);
    }

    /**
     * 得到当前用户的名称
     *
     * @param context 上下文
     * @return 如果找到返回相应的值 找不到返回null
     */
    public static String getNameStr(Context context) {
        return getString(context, CURRENT_NAME);
    }


    /**
     * 保存一个String类型的值到sharedpreferences中
     *
     * @param context 上下文
     * @param key     保存的键
     * @param value   保存的值
     * @return 操作成功返回true 操作失败返回false
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,
                context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write reached storage; the other put
        // methods behave the same way.
        return editor.commit();
    }

    /**
     * 根据key获取一个String类型的值
     *
     * @param context 上下文
     * @param key     指定的键
     * @return 如果找到返回相应的值，找不到返回null
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * 根据key获取一个String类型的值
     *
     * @param context 上下文
     * @param key     指定的键
     * @return 如果找到返回相应的值，找不到返回指定的默认值
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCE_NAME, context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    /**
     * 保存一个int类型的值到sharedpreferences中
     *
     * @param context 上下文
     * @param key     保存的键
     * @param value   保存的值
     * @return 操作成功返回true 操作失败返回false
     */
    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,
                context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 根据key获取一个int类型的值 默认返回-1
     *
     * @param context 上下文
     * @param key     指定的键
     * @return 如果找到返回相应的值，找不到返回-1
     */
    public static int getInt(Context context, String key) {
        // The -1 default cannot be told apart from a stored -1.
        return getInt(context, key, -1);
    }

    /**
     * 根据key获取一个int类型的值
     *
     * @param context 上下文
     * @param key     指定的键
     * @return 如果找到返回相应的值，找不到返回指定的默认值
     */
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCE_NAME, context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    /**
     * 保存一个long类型的值到sharedpreferences中
     *
     * @param context 上下文
     * @param key     保存的键
     * @param value   保存的值
     * @return 操作成功返回true 操作失败返回false
     */
    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,
                context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * 根据key获取一个long类型的值 默认返回-1
     *
     * @param context 上下文
     * @param key     指定的键
     * @return 如果找到返回相应的值，找不到返回-1
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    /**
     * 根据key获取一个long类型的值
     *
     * @param context 上下文
     * @param key     指定的键
     * @return 如果找到返回相应的值，找不到返回指定的默认值
     */
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCE_NAME, context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);

    }

    /**
     * 保存一个float类型的值到sharedpreferences中
     *
     * @param context 上下文
     * @param key     保存的键
     * @param value   保存的值
     * @return 操作成功返回true 操作失败返回false
     */
    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,
                context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * 根据key获取一个float类型的值 默认返回-1.0
     *
     * @param context 上下文
     * @param key     指定的键
     * @return 如果找到返回相应的值，找不到返回-1.0
     */
    public static float getFloat(Context context, String key) {
        return getFloat(context, key, -1.0F);
    }

    /**
     * 根据key获取一个float类型的值
     *
     * @param context 上下文
     * @param key     指定的键
     * @return 如果找到返回相应的值，找不到返回指定的默认值
     */
    public static float getFloat(Context context, String key,
                                 float defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCE_NAME, context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);

    }

    /**
     * 保存一个boolean类型的值到sharedpreferences中
     *
     * @param context 上下文
     * @param key     保存的键
     * @param value   保存的值
     * @return 操作成功返回true 操作失败返回false
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        // Only the two putBoolean methods tolerate a null context; every other method dereferences
        // it directly.
        if (context == null) {
            return false;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,
                context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 根据key获取一个boolean类型的值 默认返回false
     *
     * @param context 上下文
     * @param key     指定的键
     * @return 如果找到返回相应的值，找不到返回false
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * 根据key获取一个boolean类型的值
     *
     * @param context 上下文
     * @param key     指定的键
     * @return 如果找到返回相应的值，找不到返回指定的默认值
     */
    public static boolean getBoolean(Context context, String key,
                                     boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFERENCE_NAME, context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);

    }


    /**
     * 将boolean值保存到指定的偏好设置文件中。
     *
     * @param context  Android上下文对象
     * @param fileName 偏好设置文件名
     * @param key      key健
     * @param value    值
     * @return 成功返回true 失败返回false
     */
    public static boolean putBoolean(Context context, String fileName, String key, boolean value) {
        if (context == null) {
            return false;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(fileName,
                context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 将选择的偏好设置文件中boolean值,获取出来。
     *
     * @param context      Android上下文对象
     * @param fileName     偏好设置文件名
     * @param key          key健
     * @param defaultValue 默认值
     * @return 找到返回相应的值 找不到返回defaultValue
     */
    public static boolean getBoolean(Context context, String fileName, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }





    /**
     * 判断界面是否被引导过
     *
     * @param context   上下文
     * @param className 需要显示的activity的名称 例如( com.sample.xxx.xxxActivity)
     * @return true 被引导过 false从来没有显示过
     */
    public static boolean activityIsGuided(Context context, String className) {
        // A null or empty className reports false without opening preferences; matching ignores
        // case.
        if (context != null && className != null && !"".equalsIgnoreCase(className)) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
                    context.MODE_PRIVATE);
            String activityAlreadyGuided = sp
                    .getString(KEY_GUIDE_ACTIVITY, "");
            // The pipe is escaped because split takes a regex, where a bare | means alternation.
            // For example, "a.MainActivity|a.GuideActivity" gives two entries. An empty stored
            // value gives a single empty entry, which cannot match the non-empty className checked
            // above.
            String[] spDatas = activityAlreadyGuided.split("\\|");
            for (String temp : spDatas) {
                if (className.equalsIgnoreCase(temp)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 保存对象
     *
     * @param context
     * @param object
     */
    public static <T> void saveObjToSP(Context context, T object, String key) {
        // The same string serves as file name and key, so each object sits in its own preferences
        // file; read it back with getObjFromSp(context, key).
        saveObjToSP(context, object, key, key);
    }

    /**
     * The object must be serializable; if it is not, the IOException is printed and nothing is
     * stored. The commit result is dropped, so the caller gets no signal either way.
     */
    public static <T> void saveObjToSP(Context context, T object, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            out = new ObjectOutputStream(byteOut);
            out.writeObject(object);
            // Preferences hold strings, not bytes, hence the Base64 text; decoding with DEFAULT
            // accepts the line breaks DEFAULT encoding inserts.
            String objStr = Base64.encodeToString(byteOut.toByteArray(), Base64.DEFAULT);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, objStr);
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取存储的对象
     *
     * @param context
     * @param key
     * @return
     */
    public static <T> T getObjFromSp(Context context, String key) {
        // Same convention as saveObjToSP(context, object, key): the key is also the file name.
        return getObjFromSp(context, key, key);
    }

    public static <T> T getObjFromSp(Context context, String fileName, String key) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key decodes to no bytes, the stream constructor fails, and null is returned.
        byte[] strByte = Base64.decode(sp.getString(key, ""), Base64.DEFAULT);
        ObjectInputStream in = null;
        T object = null;
        try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(strByte);
            in = new ObjectInputStream(byteIn);
            // Unchecked cast: a wrong T surfaces as a ClassCastException in the caller, not here.
            object = (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Read and class failures are swallowed, so null means either absent or unreadable.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    /**
     * 删除key
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean removeKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE).edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean removeKey(Context context, String fileName, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, context.MODE_PRIVATE).edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * 清空偏好设置文件
     *
     * @param context
     * @param fileName
     * @return
     */
    public static boolean clearFile(Context context, String fileName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, context.MODE_PRIVATE).edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * 读取用户的唯一身份标识
     */
    public static Session readSession(Context context) {
        // The session has its own file, "login_session", with a key of the same name, so clearing
        // PREFERENCE_NAME leaves it in place.
        SharedPreferences sessionPref =
                context.getSharedPreferences("login_session", Context.MODE_PRIVATE);
        String sessionStr = sessionPref.getString("login_session", null);
        Session session = null;
        Parcel dataParcel = Parcel.obtain();
        try {
            // When no session is stored, sessionStr is null and decoding fails at runtime. That
            // failure, like a corrupt payload, is caught below and yields null.
            byte[] decodeBytes = Base64.decode(sessionStr, Base64.DEFAULT);
            dataParcel.unmarshall(decodeBytes, 0, decodeBytes.length);
            // unmarshall leaves the read position at the end of the copied bytes, so it must be
            // rewound before reading or readParcelable finds no data.
            dataParcel.setDataPosition(0);
            session = dataParcel.readParcelable(Session.class.getClassLoader());
        } catch (RuntimeException e) {
            // 缓存内容不存在或无法解析时返回null
        } finally {
            // The parcel goes back to the pool on every path, and must not be touched after this.
            dataParcel.recycle();
        }
        return session;
    }

    /**
     * 缓存用户信息
     */
    public static Session writeSession(Context context, Session session) {
        SharedPreferences sessionPref =
                context.getSharedPreferences("login_session", Context.MODE_PRIVATE);
        Parcel dataParcel = Parcel.obtain();
        try {
            // Writes the class name followed by the contents, the layout readParcelable in
            // readSession expects.
            dataParcel.writeParcelable(session, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            String sessionStr = Base64.encodeToString(dataParcel.marshall(), Base64.DEFAULT);
            // apply writes asynchronously and reports nothing, unlike the commit used elsewhere in
            // this class, so the returned session is only the argument, not proof it was stored.
            sessionPref.edit().putString("login_session", sessionStr).apply();
        } finally {
            dataParcel.recycle();
        }
        return session;
    }




}
