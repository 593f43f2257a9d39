/*
 * Supplies install-level values for requests: a saved random user id, an MD5 of the signing
 * certificate and the locale's language. The first two are computed lazily under the class lock
 * and cached in static fields.
 */
package com.bytedance.sdk.shortplay.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/** What the requests tell the server about this install. */
public final class DeviceInfo {
    private static String userId;
    private static String apkSign;

    private DeviceInfo() {}

    /** A random id made once per install and kept in the SDK's preferences ("" before init). */
    public static synchronized String getUserId() {
        Context context = ShortPlaySdk.getAppContext();
        // With no context yet nothing is cached, so a call after init still loads or creates the
        // id.
        if (userId == null && context != null) {
            SharedPreferences prefs = context.getSharedPreferences("pssdk_device", Context.MODE_PRIVATE);
            userId = prefs.getString("user_id", null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                // apply writes in the background; the field is already set, so later calls in this
                // process get the same id.
                prefs.edit().putString("user_id", userId).apply();
            }
        }
        return userId == null ? "" : userId;
    }

    /** The MD5 of the app's signing certificate in hex ("" when unsigned). */
    @SuppressWarnings("deprecation")
    public static synchronized String getApkSign() {
        Context context = ShortPlaySdk.getAppContext();
        if (apkSign == null && context != null) {
            StringBuilder hex = new StringBuilder();
            try {
                PackageInfo info = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (info.signatures != null && info.signatures.length > 0) {
                    // Only the first signature is hashed, and each byte becomes two lowercase hex
                    // digits, e.g. 0x0A gives "0a", for 32 characters in all.
                    for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
                        hex.append(String.format("%02x", b));
                    }
                }
            } catch (Exception e) {
                Logger.log("apk sign unavailable ", e);
            }
            // Stored even after a failed lookup, so a failure caches "" and is not retried.
            apkSign = hex.toString();
        }
        return apkSign == null ? "" : apkSign;
    }

    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
