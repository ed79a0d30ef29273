/*
 * Compares dotted version names numerically, part by part. Missing parts count as 0, so "6.1"
 * equals "6.1.0", and a null version reads as all zeros.
 */
package version;

/** Dotted version names compared number by number ("6.1.46.88" is lower than "6.1.100"). */
public class VersionUtil {

    public static boolean isLower(String version, String than) {
        String[] a = version == null ? new String[0] : version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static long number(String part) {
        // Only a part's leading digits count, so "46beta" reads as 46 and "rc1" as 0.
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
