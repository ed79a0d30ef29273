/*
 * Wraps a HashMap of string keys to arbitrary values that can be read raw, with a fallback or by
 * type, and copied shallowly into a new bag.
 */
package cn.leapad.valririo.checkout.vo;

import java.util.HashMap;
import java.util.Map;

/** Free-form values a basket line carries through the calculation (hang uid, batch ids, tags ...). */
public class PropertyBag {
    private final Map<String, Object> properties = new HashMap<>();

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public Object getProperty(String key, Object defaultValue) {
        Object value = properties.get(key);
        // A key mapped to null also yields defaultValue, so a stored null cannot be told apart
        // from a missing key.
        return value == null ? defaultValue : value;
    }

    public <T> T getProperty(String key, Class<T> type) {
        Object value = properties.get(key);
        // isInstance is false for null, so a missing key and a value of another type both give
        // null: a stored Integer read with Long.class gives null.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public void putProperty(String key, Object value) {
        properties.put(key, value);
    }

    public PropertyBag copy() {
        PropertyBag bag = new PropertyBag();
        // putAll copies the entries only, so both bags share the same value objects and a change
        // made inside a value through one bag shows through the other.
        bag.properties.putAll(properties);
        return bag;
    }
}
