/*
 * Parses the argument text once into a map with lower-cased names, then answers lookups without
 * regard to case. Flags written without a value read as true.
 */
package cn.valririo.www.hardware.printer.parser;

import java.util.HashMap;
import java.util.Map;

/** The arguments written after a placeholder in a template (-args&lt;Name=value,...&gt;). */
public class TemplateFieldArgs {
    private final Map<String, String> values = new HashMap<>();

    /** Parses "A=1,B;C=false": a name without a value counts as true. */
    public TemplateFieldArgs(String text) {
        if (text == null) {
            return;
        }
        // Both commas and semicolons separate the parts. Empty parts, as in "A,,B", are skipped.
        for (String part : text.split("[,;]")) {
            String p = part.trim();
            if (p.isEmpty()) {
                continue;
            }
            int eq = p.indexOf('=');
            if (eq < 0) {
                values.put(p.toLowerCase(), "true");
            } else {
                // The split is at the first '=', so "A=x=y" stores a → "x=y". A repeated name
                // keeps its last value.
                values.put(p.substring(0, eq).trim().toLowerCase(), p.substring(eq + 1).trim());
            }
        }
    }

    public boolean hasValue(String name) {
        return values.containsKey(name.toLowerCase());
    }

    public boolean getBooleanValue(String name, boolean defaultValue) {
        String v = values.get(name.toLowerCase());
        if (v == null) {
            return defaultValue;
        }
        // Only "true" in any case, or "1", counts as true. So "yes" or "0" gives false, not the
        // default.
        return v.equalsIgnoreCase("true") || v.equals("1");
    }
}
