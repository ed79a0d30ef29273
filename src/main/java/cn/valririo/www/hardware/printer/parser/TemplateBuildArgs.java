/*
 * Holds the state of one template build: the element being filled and the instance that owns it,
 * both fixed at construction, plus a keyed cache of any values. Because a null value removes its
 * key, a stored null can't be told apart from a missing one.
 */
package cn.valririo.www.hardware.printer.parser;

import cn.valririo.www.hardware.printer.parser.element.ElementBase;

import java.util.HashMap;
import java.util.Map;

/** State of one template build: the element being filled, the model that owns the list, a cache. */
public class TemplateBuildArgs {
    private final Map<String, Object> cache = new HashMap<>();
    private ElementBase currentElement;
    private Object parentInstance;

    public TemplateBuildArgs(ElementBase currentElement, Object parentInstance) {
        this.currentElement = currentElement;
        this.parentInstance = parentInstance;
    }

    public ElementBase getCurrentElement() {
        return currentElement;
    }

    public Object getParentInstance() {
        return parentInstance;
    }

    public Object getCacheValue(String key) {
        return cache.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCacheValue(String key, T defaultValue) {
        // The cast is unchecked, so a value of the wrong type fails only where the caller uses it,
        // with a ClassCastException.
        Object v = cache.get(key);
        return v == null ? defaultValue : (T) v;
    }

    public void setCacheValue(String key, Object value) {
        // Storing null deletes the entry, so a later lookup falls back to its default.
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }
}
