/*
 * Reads and writes strings in a private shared-preferences file chosen by name. Writes use apply,
 * so they are saved in the background, while a get right after already sees the new value.
 */
package io.lorrerel.common;

import android.content.Context;

public class LorreRelSharedPref {
    public static void set(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String name, String key, String defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void remove(Context context, String name, String key) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
