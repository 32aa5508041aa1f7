package com.fennera.hybrid.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    public PrefUtil() {

    }

    /**
     * 저장된 문자열 값을 반환한다. 없거나 실패하면 빈 문자열.
     * @param context
     * @param new_code : 키
     * @return
     */
    public static String getString2(Context context, String new_code){
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return pref.getString(new_code, "");
        }catch (Exception e){
            return "";
        }
    }

    public static boolean getBoolean2(Context context, String new_code){
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return pref.getBoolean(new_code, false);
        }catch (Exception e){
            return false;
        }
    }

    public static long getLong2(Context context, String new_code){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getLong(new_code, 0);
    }

    public static void putString(Context context, String new_code, String data){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(new_code, data);
        editor.commit();
    }

    public static void putBoolean(Context context, String new_code, boolean bValue){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(new_code, bValue);
        editor.commit();
    }

    public static void putLong(Context context, String new_code, long bValue){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(new_code, bValue);
        editor.commit();
    }
}
