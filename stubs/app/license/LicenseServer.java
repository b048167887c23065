package app.license;

/**
 * Stand-in for the card-quality SDK vendor's licence server, which cannot be had here. It refuses
 * every request: no licence is ever granted.
 */
public final class LicenseServer {

    /** Expiry time (ms) of the licence granted to the app; 0 is a refusal, the only answer. */
    public static long requestLicense(String packageName) {
        return 0;
    }
}
