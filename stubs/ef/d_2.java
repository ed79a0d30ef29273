// Stand-in for the outside XML-to-JSON converter (obfuscated package ef) used by the e-invoice client.
package ef;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses an XML stream in the given encoding into a JSONObject keyed by the root tag: attributes
 * and child elements become keys, repeated children become arrays, text-only elements become
 * trimmed strings, other text goes under "content", and any failure leaves the object empty.
 */
public class d_2 {

    /** Reader: XML in; j() gives a JSONObject keyed by the root element's name (empty when unreadable). */
    public static class b_2 {
        private final JSONObject result = new JSONObject();

        public b_2(InputStream in, String encoding) {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new InputStreamReader(in, encoding))).getDocumentElement();
                result.put(root.getTagName(), convert(root));
            } catch (Exception ignored) {
            }
        }

        public JSONObject j() {
            return result;
        }

        private static Object convert(Element element) throws JSONException {
            JSONObject obj = new JSONObject();
            NamedNodeMap attrs = element.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                obj.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
            }
            StringBuilder text = new StringBuilder();
            NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child instanceof Element) {
                    String name = child.getNodeName();
                    Object value = convert((Element) child);
                    Object old = obj.opt(name);
                    if (old == null) {
                        obj.put(name, value);
                    } else if (old instanceof JSONArray) {
                        ((JSONArray) old).put(value);
                    } else {
                        obj.put(name, new JSONArray().put(old).put(value));
                    }
                } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    text.append(child.getNodeValue());
                }
            }
            if (obj.length() == 0) {
                return text.toString().trim();
            }
            if (text.toString().trim().length() > 0) {
                obj.put("content", text.toString().trim());
            }
            return obj;
        }
    }
}
