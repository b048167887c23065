package com.megvii.megcardquality;

import android.content.Context;

import app.license.LicenseServer;

/**
 * The card-quality SDK's licence: only one the licence server granted counts, and it is held for
 * this process until it expires.
 */
public final class MegCardQualityLicenseManager {

    private static long expiresAt;

    private final Context context;

    public MegCardQualityLicenseManager(Context context) {
        this.context = context;
    }

    /** Milliseconds the cached licence still runs; 0 when there is none or it has expired. */
    public long checkCachedLicense() {
        return Math.max(0, expiresAt - System.currentTimeMillis());
    }

    /** Asks the licence server for a licence and caches what it grants; true when granted. */
    public boolean takeLicense() {
        long granted = LicenseServer.requestLicense(context.getPackageName());
        if (granted <= System.currentTimeMillis()) {
            return false;
        }
        expiresAt = granted;
        return true;
    }
}
