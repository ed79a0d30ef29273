/*
 * Builder.build runs Android's pull parser over the string, skips to the first start tag and
 * passes it to readElement. readElement recurses once per nested element, and each call returns
 * after its own end tag. add merges same-named siblings into arrays. The finished JSONObject, or
 * null when parsing fails or no element exists, is stored in an XmlToJson and returned by toJson.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Turns one XML fragment into JSON: {"Root": {attribute: value, Child: {...}, "content": text}}.
 * A child element that repeats becomes an array; an element with only text becomes its text.
 * Malformed XML gives null from toJson.
 */
public class XmlToJson {

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                // Skips any events before the first element; a document with no element at all
                // ends here with null.
                while (parser.next() != XmlPullParser.START_TAG) {
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return new XmlToJson(null);
                    }
                }
                JSONObject root = new JSONObject();
                root.put(parser.getName(), readElement(parser));
                return new XmlToJson(root);
            } catch (Exception e) {
                // Any parser or JSON exception, including the unclosed-element case below, yields
                // null rather than a partial result.
                return new XmlToJson(null);
            }
        }

        private static Object readElement(XmlPullParser parser) throws Exception {
            JSONObject object = new JSONObject();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            int event;
            // Each recursive call consumes up to its own end tag, so the END_TAG seen here is
            // always this element's.
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    add(object, name, readElement(parser));
                } else if (event == XmlPullParser.TEXT) {
                    // Text segments around children are joined, so <a>x<b/>y</a> gives content
                    // "xy".
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    throw new IllegalArgumentException("unclosed element");
                }
            }
            String content = text.toString().trim();
            // With no attributes or children the element collapses to its trimmed text, and an
            // empty element gives "".
            if (object.length() == 0) {
                return content;
            }
            if (!content.isEmpty()) {
                object.put("content", content);
            }
            return object;
        }

        private static void add(JSONObject object, String name, Object value) throws JSONException {
            // For <r><i>1</i><i>2</i><i>3</i></r>, the first "1" is stored directly, the second
            // turns it into ["1","2"], and the third appends "3". An attribute with the same name
            // as a child is merged the same way.
            Object old = object.opt(name);
            if (old == null) {
                object.put(name, value);
            } else if (old instanceof JSONArray) {
                ((JSONArray) old).put(value);
            } else {
                object.put(name, new JSONArray().put(old).put(value));
            }
        }
    }
}
