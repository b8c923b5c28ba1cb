package galriren;

import java.util.IdentityHashMap;

/**
 * Keeps one value per key object, looked up by identity.
 */
public final class ObjectCache {
    private final IdentityHashMap<Object, Object> values = new IdentityHashMap<Object, Object>();

    public final Object get(Object key) {
        return this.values.get(key);
    }

    public final void put(Object key, Object value) {
        this.values.put(key, value);
    }
}
