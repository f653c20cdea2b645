/*
 * Gives a device id: ANDROID_ID when the system has one, or else a random UUID stored once in
 * private preferences and returned on later calls.
 */
package com.zego.ktv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtil {

    /**
     * The system's ANDROID_ID, or when there is none a random id kept in the app's preferences, so
     * it stays the same for this install.
     */
    public static String generateDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The preferences file and the key share the name "device_id".
        SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        id = sp.getString("device_id", null);
        if (id == null) {
            // Hyphens are removed, leaving 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk in the background, but the in-memory value is seen by the next
            // getString at once.
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
