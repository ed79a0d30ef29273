/*
 * Decides whether a moment falls inside a promotion's recurring schedule. canUseRuleAtTheTime
 * applies three filters in order: excluded days or spans, then daily time windows, then the date
 * fields of a cron expression. The first filter that fails returns false, and a blank value skips
 * its filter. matches and number read single cron fields, withSeconds pads window ends so they
 * compare as text, and parse reads the bounds of excluded spans. Dates are formatted and read in
 * the default time zone, with a new SimpleDateFormat on each call.
 */
package cn.leapad.valririo.checkout.discount.rule.promotion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PromotionUtils {

    /**
     * Whether a rule may run at this time. cronExpression is a Quartz expression
     * ("sec min hour day-of-month month day-of-week [year]"); only its date fields limit the day.
     * excludeDateTime lists days ("2024-05-01") or spans ("2024-05-01 00:00:00~2024-05-03 23:59:59")
     * when the rule is off; cronTimeRanges lists the day's open spans ("08:00-11:30,17:00-20:00").
     * Lists are separated by commas or semicolons; empty values do not limit.
     */
    public static boolean canUseRuleAtTheTime(Date now, String cronExpression, String excludeDateTime, String cronTimeRanges) {
        if (now == null) {
            return false;
        }
        // Calendar.DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, the same numbering number()
        // gives SUN to SAT, so day-of-week fields line up with it.
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        if (!isEmpty(excludeDateTime)) {
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
            for (String entry : excludeDateTime.split("[,;]")) {
                entry = entry.trim();
                if (entry.isEmpty()) {
                    continue;
                }
                int sep = entry.indexOf('~');
                if (sep < 0) {
                    // A plain entry is matched by prefix against now's yyyy-MM-dd text, so an
                    // entry with a time after the day still shuts out the whole day.
                    if (entry.startsWith(day)) {
                        return false;
                    }
                } else {
                    Date from = parse(entry.substring(0, sep).trim());
                    Date to = parse(entry.substring(sep + 1).trim());
                    // Span bounds are inclusive; if either bound fails to parse, the span is
                    // ignored instead of blocking the rule.
                    if (from != null && to != null && !now.before(from) && !now.after(to)) {
                        return false;
                    }
                }
            }
        }
        if (!isEmpty(cronTimeRanges)) {
            // Fixed-width, zero-padded 24-hour text sorts in time order, so plain string
            // comparison works. For "08:00-11:30" the ends become 08:00:00 and 11:30:59: 11:30:45
            // is inside, 11:31:00 is not.
            String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
            boolean inside = false;
            for (String range : cronTimeRanges.split("[,;]")) {
                // Ends may be split by a hyphen or a tilde with blanks around it; a range that
                // does not give exactly two ends is skipped, and if none matches the rule is off.
                String[] ends = range.trim().split("\\s*[-~]\\s*");
                if (ends.length == 2 && time.compareTo(withSeconds(ends[0], "00")) >= 0
                        && time.compareTo(withSeconds(ends[1], "59")) <= 0) {
                    inside = true;
                    break;
                }
            }
            if (!inside) {
                return false;
            }
        }
        if (!isEmpty(cronExpression)) {
            // Fields 3, 4 and 5 are day of month, month and day of week; the seconds, minutes and
            // hours fields are not checked. An expression with fewer than six fields places no
            // limit.
            String[] f = cronExpression.trim().split("\\s+");
            try {
                if (f.length >= 6) {
                    if (!matches(f[3], cal.get(Calendar.DAY_OF_MONTH))
                            || !matches(f[4], cal.get(Calendar.MONTH) + 1)
                            || !matches(f[5], cal.get(Calendar.DAY_OF_WEEK))) {
                        return false;
                    }
                    if (f.length >= 7 && !matches(f[6], cal.get(Calendar.YEAR))) {
                        return false;
                    }
                }
            } catch (NumberFormatException e) {
                // Text that number() cannot read, such as a token that is neither a number nor a
                // name it knows, makes the rule unusable rather than unrestricted.
                return false;
            }
        }
        return true;
    }

    /**
     * Only five-character HH:mm ends are padded; the start gets :00 and the end :59, so the whole
     * last minute counts as inside.
     */
    private static String withSeconds(String time, String seconds) {
        time = time.trim();
        return time.length() == 5 ? time + ":" + seconds : time;
    }

    /** One cron field: "*", "?", "5", "1,3,5", "2-6" and steps like "1/2" or "1-10/3". */
    private static boolean matches(String field, int value) {
        // Each comma part is tried in turn, and the first match wins. "1-10/3" gives step 3 over 1
        // to 10, matching 1, 4, 7 and 10.
        if ("*".equals(field) || "?".equals(field)) {
            return true;
        }
        for (String part : field.split(",")) {
            int step = 1;
            int slash = part.indexOf('/');
            if (slash >= 0) {
                step = Integer.parseInt(part.substring(slash + 1));
                part = part.substring(0, slash);
            }
            int from;
            int to;
            if ("*".equals(part)) {
                from = value >= 1970 ? 1970 : 1;
                to = Integer.MAX_VALUE;
            } else if (part.contains("-")) {
                String[] ends = part.split("-");
                from = number(ends[0]);
                to = number(ends[1]);
            } else {
                from = number(part);
                // A single number with a step runs open-ended: "1/2" matches 1, 3, 5, and so on.
                // Without a step, only that exact number matches.
                to = slash >= 0 ? Integer.MAX_VALUE : from;
            }
            if (value >= from && value <= to && (value - from) % step == 0) {
                return true;
            }
        }
        return false;
    }

    private static int number(String text) {
        String t = text.trim().toUpperCase(Locale.US);
        // The i % 3 test keeps matches aligned to whole names. WED is found at index 9, and 9 / 3
        // + 1 gives 4; month names map JAN to 1 through DEC to 12.
        int i = "SUNMONTUEWEDTHUFRISAT".indexOf(t);
        if (t.length() == 3 && i >= 0 && i % 3 == 0) {
            return i / 3 + 1;
        }
        i = "JANFEBMARAPRMAYJUNJULAUGSEPOCTNOVDEC".indexOf(t);
        if (t.length() == 3 && i >= 0 && i % 3 == 0) {
            return i / 3 + 1;
        }
        // Anything else must be a plain integer; otherwise NumberFormatException reaches
        // canUseRuleAtTheTime.
        return Integer.parseInt(t);
    }

    private static Date parse(String text) {
        // Text longer than ten characters is read with a time; a bare day parses to its midnight,
        // so as a span end it reaches only that first instant.
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            // Returning null tells the caller to ignore the span.
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        // Blank text counts as empty, so a value of only spaces skips its filter.
        return s == null || s.trim().isEmpty();
    }
}
