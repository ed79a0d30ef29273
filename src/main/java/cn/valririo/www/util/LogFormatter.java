package cn.valririo.www.util;

public class LogFormatter {

    /** "tag: message" on one line (line breaks in message become spaces). */
    public static String format(String tag, String message) {
        String m = message == null ? "" : message.replace('\r', ' ').replace('\n', ' ');
        return tag + ": " + m;
    }
}
