/*
 * Offers static typed read, write, remove and clear helpers over a single private
 * SharedPreferences file named "APP_INFO". The file handle is opened lazily on the first call that
 * has a non-null Context and is then cached in a static field shared by all methods. Every write
 * commits synchronously and returns the commit result. A null context or key skips storage
 * entirely: writes return false and reads return their default.
 */
package com.js.student.platform.base.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static final String PREFS_NAME = "APP_INFO";

    /**
     * Once set, this handle is reused for every later call, whatever Context those calls pass.
     * Only the first non-null Context decides which file object is used.
     */
    private static SharedPreferences sharedPreferences = null;

    /**
     * Passing a null value deletes the key instead of storing null. For example, putString(ctx,
     * "a", null) behaves like removeValue(ctx, "a") and returns the commit result.
     */
    public static boolean putString(final Context context, final String key, final String value) {
        boolean result = false;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
            // commit writes to disk on the calling thread and returns whether the write succeeded.
            // The method returns that same boolean.
            result = editor.commit();
        }
        return result;
    }

    public static boolean putBoolean(final Context context, final String key, final boolean value) {
        boolean result = false;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            result = editor.commit();
        }
        return result;
    }

    public static boolean putFloat(final Context context, final String key, final float value) {
        boolean result = false;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            result = editor.commit();
        }
        return result;
    }

    public static boolean putInt(final Context context, final String key, final int value) {
        boolean result = false;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            result = editor.commit();
        }
        return result;
    }

    public static boolean putLong(final Context context, final String key, final long value) {
        boolean result = false;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            result = editor.commit();
        }
        return result;
    }

    public static boolean getBoolean(final Context context, final String key) {
        boolean result = false;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            // A missing key yields false, which cannot be told apart from a stored false.
            result = sharedPreferences.getBoolean(key, false);
        }
        return result;
    }

    public static String getString(final Context context, final String key) {
        String value = null;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            // A missing key yields null, the same result as a null context or key.
            value = sharedPreferences.getString(key, null);
        }
        return value;
    }

    public static float getFloat(final Context context, final String key) {
        // -1.0f marks both "no context or key" and "key not stored", so a genuinely stored -1.0f
        // looks identical to absence.
        float value = -1.0f;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            value = sharedPreferences.getFloat(key, -1.0f);
        }
        return value;
    }

    /**
     * -1 is the default for a missing key, so callers cannot tell an unset value from a stored -1.
     */
    public static int getInt(final Context context, final String key) {
        int value = -1;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            value = sharedPreferences.getInt(key, -1);
        }
        return value;
    }

    /**
     * Like getInt, this uses -1L for both absent and invalid input.
     */
    public static long getLong(final Context context, final String key) {
        long value = -1L;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            value = sharedPreferences.getLong(key, -1L);
        }
        return value;
    }

    /**
     * Removing a key that does not exist still commits, and normally returns true.
     */
    public static boolean removeValue(final Context context, final String key) {
        boolean result = false;
        if (context != null && key != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            result = editor.commit();
        }
        return result;
    }

    /**
     * Wipes every key in "APP_INFO", including all settings written through the other helpers.
     * Only a null context skips it.
     */
    public static boolean clearAll(final Context context) {
        boolean result = false;
        if (context != null) {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            result = sharedPreferences.edit().clear().commit();
        }
        return result;
    }
}
