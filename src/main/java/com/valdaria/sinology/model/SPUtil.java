package com.valdaria.sinology.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences: whether the shipped data was imported, the version of
 * the downloaded poem file and the user's consent to the agreement.
 */
public class SPUtil {
    /**
     * Renaming the file or any key falls back to the defaults: data counts as not imported, the
     * version reads 0 and consent is lost.
     */
    private static final String FILE = "sinology_config";
    private static final String KEY_INITED = "inited";
    private static final String KEY_POEM_VERSION = "poemTxtVersion";
    private static final String KEY_AGREE = "agreeUserProfile";

    /**
     * MODE_PRIVATE keeps the file readable by this app alone.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getInited(Context context) {
        return get(context).getBoolean(KEY_INITED, false);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a later
     * get sees the new value.
     */
    public static void saveInited(Context context, boolean inited) {
        get(context).edit().putBoolean(KEY_INITED, inited).apply();
    }

    /**
     * 0 until a poem file was downloaded.
     */
    public static int getPoemTxtVersion(Context context) {
        return get(context).getInt(KEY_POEM_VERSION, 0);
    }

    public static void savePoemVersion(Context context, int version) {
        get(context).edit().putInt(KEY_POEM_VERSION, version).apply();
    }

    public static void setAgreeUserProfile(Context context, boolean agree) {
        get(context).edit().putBoolean(KEY_AGREE, agree).apply();
    }
}
