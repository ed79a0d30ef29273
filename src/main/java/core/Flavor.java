package core;

import config.BuildConfig;

/** What this build flavour carries. */
public class Flavor {

    /** Whether tickets paid through an outside pay app can be reversed through that app. */
    public static boolean supportsExtPayReverse() {
        return BuildConfig.HAS_THIRD_PARTY_PAY;
    }
}
