package common;

/** Display switches of the sale list, set like FeatureSwitch's as system properties ("feature.newLayout"). */
public class FeatureFlags {

    /** The sale list's newer row layout (name and price on one line, tags and discounts below). */
    public static boolean isNewLayout() {
        return Boolean.getBoolean("feature.newLayout");
    }
}
