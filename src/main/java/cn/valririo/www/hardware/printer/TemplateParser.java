package cn.valririo.www.hardware.printer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the arguments a print template line carries as "-args&lt;...&gt;" markers. */
public class TemplateParser {
    private static final Pattern ARGS = Pattern.compile("-args<([^>]*)>");

    /** The text inside each "-args&lt;...&gt;" marker of the template, in order; empty for null. */
    public static List<String> parseArgs(String template) {
        List<String> args = new ArrayList<>();
        if (template == null) {
            return args;
        }
        Matcher m = ARGS.matcher(template);
        while (m.find()) {
            args.add(m.group(1));
        }
        return args;
    }
}
