package cn.valririo.www.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Null-safe text checks, and column layout for receipt printers. On the receipt printers a
 * full-width (CJK) character takes two columns and any other character one; the printer
 * argument names the target printer and no printer differs from that rule.
 */
public class StringUtil {

    private static final Set<String> WEIGHT_UNITS = new HashSet<>(Arrays.asList(
            "kg", "公斤", "千克", "g", "克", "lbs", "pounds", "pound", "磅", "斤", "500g",
            "两", "兩", "50g", "安士", "司马斤", "司馬斤"));

    // ---------------------------------------------------------------- checks

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNotNullOrEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean hasValue(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    /** Only the digits 0-9, at least one. */
    public static boolean isNumeric(CharSequence s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** A weight unit the scale code converts (kg, g, 斤, 两, lb, oz ...), case-insensitive. */
    public static boolean isValidWeightUnit(String unit) {
        return unit != null && WEIGHT_UNITS.contains(unit.trim().toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- text

    public static String nullToDefault(String s, String def) {
        return s == null ? def : s;
    }

    /** Quotes a value for a SQL string literal: each ' becomes ''. */
    public static String escapeSqlite(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /** The last n characters, or the whole text when shorter. */
    public static String lastChars(String s, int n) {
        if (s == null || s.length() <= n) {
            return s;
        }
        return s.substring(s.length() - n);
    }

    public static String replaceText(String s, String target, String replacement) {
        if (s == null || isEmpty(target)) {
            return s;
        }
        return s.replace(target, replacement == null ? "" : replacement);
    }

    /** Every index at which sub occurs in s. */
    public static List<Integer> indexesOf(String s, String sub) {
        List<Integer> result = new ArrayList<>();
        if (s == null || isEmpty(sub)) {
            return result;
        }
        int i = s.indexOf(sub);
        while (i >= 0) {
            result.add(i);
            i = s.indexOf(sub, i + 1);
        }
        return result;
    }

    /** Replaces each block from start marker through end marker (both included). */
    public static String replaceBlock(String s, String start, String end, String replacement) {
        return replaceBlock(s, start, end, replacement, false);
    }

    /** Keeps each block's content and replaces only its end marker. */
    public static String replaceBlockEnd(String s, String start, String end, String replacement) {
        return replaceBlock(s, start, end, replacement, true);
    }

    private static String replaceBlock(String s, String start, String end, String replacement, boolean endOnly) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s);
        int from = 0;
        while (true) {
            int a = sb.indexOf(start, from);
            if (a < 0) {
                break;
            }
            int b = sb.indexOf(end, a + start.length());
            if (b < 0) {
                break;
            }
            int at = endOnly ? b : a;
            sb.replace(at, b + end.length(), replacement);
            from = at + replacement.length();
        }
        return sb.toString();
    }

    /** Platform order number as printed for the Meituan order barcode. */
    public static String toMeituanCode(String orderSn) {
        return orderSn == null ? "" : orderSn.trim();
    }

    /** Platform order number as printed for the Ele.me order barcode. */
    public static String toEleCode(String orderSn) {
        return orderSn == null ? "" : orderSn.trim();
    }

    // ---------------------------------------------------------------- printer columns

    private static boolean isFullWidth(char c) {
        Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
        return b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || b == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || b == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS && c < '\uFF61'
                || b == Character.UnicodeBlock.HIRAGANA
                || b == Character.UnicodeBlock.KATAKANA
                || b == Character.UnicodeBlock.HANGUL_SYLLABLES
                || b == Character.UnicodeBlock.GENERAL_PUNCTUATION && (c == '\u2018' || c == '\u2019' || c == '\u201C' || c == '\u201D' || c == '\u2026');
    }

    /** Columns the text takes on a receipt printer. */
    public static int displayWidth(String s) {
        if (s == null) {
            return 0;
        }
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += isFullWidth(s.charAt(i)) ? 2 : 1;
        }
        return w;
    }

    public static int getPrintWidth(String s, Object printer) {
        return displayWidth(s);
    }

    /** Display width of s, twice as wide when it prints in double width. */
    public static int getPrintWidth(String s, boolean doubleWidth, Object printer) {
        int width = displayWidth(s);
        return doubleWidth ? width * 2 : width;
    }

    public static int getDisplayWidth(String s, Object printer) {
        return displayWidth(s);
    }

    /** Columns the text takes, doubled when printed at double width. */
    public static int getWidth(String s, boolean doubleWidth, Object printer) {
        return doubleWidth ? displayWidth(s) * 2 : displayWidth(s);
    }

    private static String pad(char padChar, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(padChar);
        }
        return sb.toString();
    }

    /** The longest prefix of s that fits in width columns. */
    private static String cut(String s, int width) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += isFullWidth(s.charAt(i)) ? 2 : 1;
            if (w > width) {
                return s.substring(0, i);
            }
        }
        return s;
    }

    /** Right-aligns text in width columns, filling on the left; longer text is left whole. */
    public static String flushRight(char padChar, int width, String s, Object printer) {
        String text = s == null ? "" : s;
        return pad(padChar, width - displayWidth(text)) + text;
    }

    public static String flushRight(int width, String s, Object printer) {
        return flushRight(' ', width, s, printer);
    }

    public static String rightAlign(int width, String s, Object printer) {
        return flushRight(' ', width, s, printer);
    }

    /** Left-aligns text in width columns, filling on the right; longer text is left whole. */
    public static String padRight(char padChar, int width, String s, Object printer) {
        String text = s == null ? "" : s;
        return text + pad(padChar, width - displayWidth(text));
    }

    public static String flushLeft(int width, String s, Object printer) {
        return padRight(' ', width, s, printer);
    }

    public static String flushLeft(char padChar, int width, String s, Object printer) {
        return padRight(padChar, width, s, printer);
    }

    public static String leftAlign(int width, String s, Object printer) {
        return padRight(' ', width, s, printer);
    }

    /** Exactly width columns: longer text is cut, shorter text filled with spaces. */
    public static String fitWidth(int width, String s, Object printer) {
        String text = cut(s == null ? "" : s, width);
        return padRight(' ', width, text, printer);
    }
}
