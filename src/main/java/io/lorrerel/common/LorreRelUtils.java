/*
 * Looks up a string resource through the given context, in that context's current locale.
 */
package io.lorrerel.common;

import android.content.Context;

public class LorreRelUtils {
    public static String getStringByRes(Context context, int id) {
        return context.getString(id);
    }
}
