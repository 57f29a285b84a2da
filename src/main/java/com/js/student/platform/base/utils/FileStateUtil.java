/*
 * Stores named boolean flags in a private SharedPreferences file called FileState; a key that was
 * never set reads as false.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class FileStateUtil {
    private static final String FILE_NAME ="FileState";

    /**
     * value is unboxed, so passing null throws NullPointerException. commit writes synchronously
     * before returning.
     */
    public static void setFlag(Context context, String key, Boolean value){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key,value);
        edit.commit();
    }

    public static Boolean getFlag(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, 0);
        return sp.getBoolean(key,false);
    }
}
