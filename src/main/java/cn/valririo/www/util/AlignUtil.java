package cn.valririo.www.util;

/** Column alignment of receipt text. */
public class AlignUtil {

    /** The text right-aligned in width columns (full-width characters count two). */
    public static String flushRight(int width, String text, Object printer) {
        return StringUtil.flushRight(width, text, printer);
    }
}
