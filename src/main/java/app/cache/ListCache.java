/*
 * Caches a list of classes for each triple of classes, and guards the cache field with its own
 * lock. Lookups reuse one mutable key held in an atomic reference, while each store builds a fresh
 * key.
 */
package app.cache;

import app.keys.ClassTripleKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ListCache {

    private final AtomicReference<ClassTripleKey> keyRef = new AtomicReference<>();
    private final androidx.collection.a_2<ClassTripleKey, List<Class<?>>> cache = new androidx.collection.a_2<>();

    public List<Class<?>> get(Class<?> resourceClass, Class<?> transcodeClass, Class<?> dataClass) {
        List<Class<?>> result;
        // getAndSet(null) gives this thread sole use of the key. A concurrent caller finds null
        // and builds its own.
        ClassTripleKey key = keyRef.getAndSet(null);
        if (key == null) {
            key = new ClassTripleKey(resourceClass, transcodeClass, dataClass);
        } else {
            key.set(resourceClass, transcodeClass, dataClass);
        }
        synchronized (cache) {
            result = cache.get(key);
        }
        keyRef.set(key);
        return result;
    }

    public void put(Class<?> resourceClass, Class<?> transcodeClass, Class<?> dataClass,
                    List<Class<?>> classes) {
        synchronized (cache) {
            // A new key is stored here because the shared lookup key is changed by set on the next
            // get.
            cache.put(new ClassTripleKey(resourceClass, transcodeClass, dataClass), classes);
        }
    }

}
