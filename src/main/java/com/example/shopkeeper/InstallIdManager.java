package com.example.shopkeeper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the id under which this install is registered with the shop server, in SharedPreferences.
 */
public class InstallIdManager {

    private static final String PREFS = "install";
    private static final String KEY_INSTALL_ID = "install_id";

    private InstallIdManager() {}

    /** Returns the id saved for this install, or "" while none is saved. */
    public static String getInstallId(Context context) {
        // An empty string, not null, marks an install with no saved id, so callers compare the
        // result with "".
        return prefs(context).getString(KEY_INSTALL_ID, "");
    }

    /** Makes a new random id, saves it in place of any earlier one and returns it. */
    public static String CreateInstallId(Context context) {
        String installId = UUID.randomUUID().toString();
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // getInstallId sees the new id straight away.
        prefs(context).edit().putString(KEY_INSTALL_ID, installId).apply();
        return installId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
