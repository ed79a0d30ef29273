package config;

/** Build-time switches of this build. */
public final class BuildConfig {
    /** Whether the build carries the outside pay apps (card terminals, pay SDKs); this build does not. */
    public static final boolean HAS_THIRD_PARTY_PAY = false;

    private BuildConfig() {
    }
}
