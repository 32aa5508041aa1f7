/*
 * Reads and writes single values in the app's private SharedPreferences file, which is named after
 * its package name, so every method here shares one store. Getters return a default when the key
 * is absent: an empty string, false or 0. getString2 and getBoolean2 also return that default on
 * any exception, such as a key holding another type, while getLong2 lets the exception propagate.
 * Writers use commit, which blocks the calling thread until the value is written to disk.
 */
package com.fennera.hybrid.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    public PrefUtil() {

    }

    /**
     * 저장된 문자열 값을 반환한다. 없거나 실패하면 빈 문자열.
     * @param context
     * @param key : 키
     * @return
     */
    public static String getString2(Context context, String key){
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return pref.getString(key, "");
        }catch (Exception e){
            return "";
        }
    }

    public static boolean getBoolean2(Context context, String key){
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return pref.getBoolean(key, false);
        }catch (Exception e){
            return false;
        }
    }

    public static long getLong2(Context context, String key){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A key stored as another type throws ClassCastException here, unlike in the string and
        // boolean getters.
        return pref.getLong(key, 0);
    }

    public static void putString(Context context, String key, String data){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, data);
        // The boolean result of commit is ignored, so a failed write goes unnoticed.
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean bValue){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, bValue);
        editor.commit();
    }

    public static void putLong(Context context, String key, long bValue){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, bValue);
        editor.commit();
    }
}
