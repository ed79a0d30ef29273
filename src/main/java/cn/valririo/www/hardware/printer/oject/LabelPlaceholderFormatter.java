/*
 * Rewrites day-offset placeholders in label text in two passes. replacePlaceholders turns
 * #{name+N} or #{name-N} into #{name} wrapped between a value marker and an offset marker that
 * carries the signed day count, and leaves other placeholders unchanged. resolveDateOffsets then
 * reads the text between each value marker and its offset marker, finds which fixed date layout it
 * matches, moves it by that many days and writes it back in the same layout without the markers.
 * Text that matches no layout, such as a still-unfilled #{name}, is kept with only the markers
 * removed.
 */
package cn.valririo.www.hardware.printer.oject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LabelPlaceholderFormatter {
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("#\\{([^{}]*)\\}");
    private static final Pattern DATE_OFFSET_PATTERN = Pattern.compile("\\[\\[VALRIRIO_LABEL_DATE_OFFSET:(-?\\d+)\\]\\]");
    /**
     * Patterns are tried in this order and the first strict match wins. For example, a
     * 10-character value is tried only against yyyy-MM-dd, yyyy/MM/dd, yyyy.MM.dd and dd-MM-yyyy,
     * because findDateFormat skips patterns whose output has a different length.
     */
    private static final String[] DATE_FORMATS = new String[]{
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd",
            "yyyy.MM.dd HH:mm:ss",
            "yyyy.MM.dd HH:mm",
            "yyyy.MM.dd",
            "yyyy年MM月dd日 HH:mm:ss",
            "yyyy年MM月dd日 HH:mm",
            "yyyy年MM月dd日",
            "dd-MM-yyyy HH:mm:ss",
            "dd-MM-yyyy HH:mm",
            "dd-MM-yyyy",
            "yy-MM-dd HH:mm",
            "MM-dd HH:mm"
    };

    public static String resolveDateOffsets(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text);
        int searchFrom = 0;
        // The matcher is rebuilt on every pass because the builder is edited between finds.
        // searchFrom moves past each replacement so shifted text is never scanned again.
        while (searchFrom < builder.length()) {
            Matcher matcher = DATE_OFFSET_PATTERN.matcher(builder);
            if (!matcher.find(searchFrom)) {
                break;
            }

            int offsetStart = matcher.start();
            int offsetEnd = matcher.end();
            int dayOffset = Integer.parseInt(matcher.group(1));
            String marker = "[[VALRIRIO_LABEL_DATE_VALUE]]";
            // Pairs the offset with the nearest value marker at or before it. An offset with no
            // value marker is deleted, and the search resumes at the same index.
            int markerStart = builder.lastIndexOf(marker, offsetStart);
            if (markerStart < 0) {
                builder.delete(offsetStart, offsetEnd);
                searchFrom = offsetStart;
                continue;
            }

            String rawDate = builder.substring(markerStart + marker.length(), offsetStart);
            DateValue valueAndFormat = findDateFormat(rawDate);
            String replacement;
            // When no layout matches, both markers are dropped and the raw text is kept.
            if (valueAndFormat == null) {
                replacement = rawDate;
                builder.replace(markerStart, offsetEnd, replacement);
            } else {
                replacement = shiftDate(valueAndFormat.value, valueAndFormat.format, dayOffset);
                builder.replace(markerStart, offsetEnd, replacement);
            }
            searchFrom = markerStart + replacement.length();
        }
        return builder.toString();
    }

    private static String shiftDate(String rawDate, String format, int dayOffset) {
        SimpleDateFormat formatter = newStrictFormat(format);
        // Adds whole days through Calendar, so months and years roll over; an offset of 3 from the
        // 30th of a 31-day month lands on the 2nd of the next month. Formatting with the detected
        // pattern keeps the input layout.
        Date date = parseStrict(rawDate, format);
        if (date == null) {
            return rawDate;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, dayOffset);
        return formatter.format(calendar.getTime());
    }

    private static DateValue findDateFormat(String rawDate) {
        for (String format : DATE_FORMATS) {
            SimpleDateFormat formatter = newStrictFormat(format);
            // Formatting the epoch gives the fixed output length of this pattern, which filters
            // candidates before parsing.
            if (formatter.format(new Date(0)).length() != rawDate.length()) {
                continue;
            }
            Date date = parseStrict(rawDate, format);
            if (date != null) {
                return new DateValue(rawDate, format);
            }
        }
        return null;
    }

    private static Date parseStrict(String rawDate, String format) {
        String pattern = format;
        String value = rawDate;
        // MM-dd HH:mm has no year, so the current year is prefixed to both pattern and value. The
        // strict parse then checks the day against that year, and the shifted result is formatted
        // without it.
        if (format.indexOf('y') < 0) {
            pattern = "yyyy " + format;
            value = Calendar.getInstance().get(Calendar.YEAR) + " " + rawDate;
        }
        ParsePosition parsePosition = new ParsePosition(0);
        Date date = newStrictFormat(pattern).parse(value, parsePosition);
        // Rejects partial parses: the whole value must be consumed, so trailing text yields null.
        return parsePosition.getIndex() == value.length() ? date : null;
    }

    private static SimpleDateFormat newStrictFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setLenient(false);
        return format;
    }

    private static final class DateValue {
        private final String value;
        private final String format;

        private DateValue(String value, String format) {
            this.value = value;
            this.format = format;
        }
    }

    public static String replacePlaceholders(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(text);
        StringBuffer result = new StringBuffer(text.length());
        while (matcher.find()) {
            // quoteReplacement stops any $ or backslash in the kept placeholder text from being
            // read as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(expandPlaceholder(matcher.group(), matcher.group(1))));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String expandPlaceholder(String original, String body) {
        String trimmed = body.trim();
        if (trimmed.startsWith("商品标签-")) {
            return original;
        }

        // A plus sign takes priority over minus, so in a-b+2 the name is a-b and the offset is 2.
        // An operator at either end of the body leaves the placeholder unchanged.
        int operatorIndex = trimmed.indexOf('+');
        int sign = 1;
        if (operatorIndex < 0) {
            operatorIndex = trimmed.indexOf('-');
            sign = -1;
        }
        if (operatorIndex <= 0 || operatorIndex >= trimmed.length() - 1) {
            return original;
        }

        String placeholderName = trimmed.substring(0, operatorIndex).trim();
        String offsetText = trimmed.substring(operatorIndex + 1).trim();
        if (placeholderName.isEmpty() || offsetText.isEmpty()) {
            return original;
        }

        try {
            // Worked example: the body " expiry - 3 " gives name expiry and offset -3. A
            // non-numeric offset, or -2147483648 after a minus sign (whose negation overflows),
            // keeps the original text.
            int dayOffset = Math.multiplyExact(Integer.parseInt(offsetText), sign);
            return "[[VALRIRIO_LABEL_DATE_VALUE]]#{" + placeholderName
                    + "}[[VALRIRIO_LABEL_DATE_OFFSET:" + dayOffset + "]]";
        } catch (NumberFormatException | ArithmeticException e) {
            return original;
        }
    }
}
