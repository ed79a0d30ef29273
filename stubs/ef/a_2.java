// Stand-in for the outside JSON-to-XML converter (obfuscated package ef) used by the e-invoice client.
package ef;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts JSON text to XML, read back through toString(): a() parses the text and walks it
 * depth-first, writing each key as an element, each array item as a repeated element and scalars
 * as escaped text; text that fails to parse gives an empty string.
 */
public class a_2 {
    private final String xml;

    a_2(String xml) {
        this.xml = xml;
    }

    @Override
    public String toString() {
        return xml;
    }

    /** Builder: JSON text in, XML out; b(path) marks a path that is written as element text. */
    public static class b_2 {
        private final String json;
        private final Set<String> contentPaths = new HashSet<>();

        public b_2(String json) {
            this.json = json;
        }

        public b_2 b(String path) {
            contentPaths.add(path);
            return this;
        }

        public a_2 a() {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            try {
                writeObject(sb, new JSONObject(json), "");
            } catch (JSONException e) {
                return new a_2("");
            }
            return new a_2(sb.toString());
        }

        private void writeObject(StringBuilder sb, JSONObject obj, String path) throws JSONException {
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                writeValue(sb, key, obj.get(key), path + "/" + key);
            }
        }

        private void writeValue(StringBuilder sb, String name, Object value, String path) throws JSONException {
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    writeValue(sb, name, array.get(i), path);
                }
                return;
            }
            sb.append('<').append(name).append('>');
            if (value instanceof JSONObject) {
                writeObject(sb, (JSONObject) value, path);
            } else if (value != JSONObject.NULL) {
                sb.append(escape(String.valueOf(value)));
            }
            sb.append("</").append(name).append('>');
        }

        private static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
        }
    }
}
