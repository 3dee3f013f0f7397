/*
 * Caches load routes keyed by data, resource and transcode class. A null route is stored as the
 * EMPTY route, so a miss can be told apart from a cached absence. get borrows one mutable key
 * through acquireKey, and put builds a new key for each entry.
 */
package app.cache;

import app.decode.ResourceDecodeStep;
import app.decode.ResourceLoadRoute;

import app.transcode.PassThroughTranscoder;

import app.keys.ClassTripleKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    private static final ResourceLoadRoute EMPTY = new ResourceLoadRoute(Object.class, Object.class, Object.class,
            Collections.singletonList(new ResourceDecodeStep(Object.class, Object.class, Object.class,
                    Collections.emptyList(), new PassThroughTranscoder(), null)), null);
    private final androidx.collection.a_2<ClassTripleKey, ResourceLoadRoute> cache = new androidx.collection.a_2<>();

    private final AtomicReference<ClassTripleKey> cachedKey = new AtomicReference<>();

    private ClassTripleKey acquireKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // getAndSet(null) leaves the slot empty while the key is in use, so two threads never set
        // the same key at once.
        ClassTripleKey key = cachedKey.getAndSet(null);
        if (key == null) {
            key = new ClassTripleKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    public ResourceLoadRoute get(
            Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        ClassTripleKey key = acquireKey(dataClass, resourceClass, transcodeClass);
        ResourceLoadRoute result;
        synchronized (cache) {
            result = cache.get(key);
        }
        // The key goes back into the slot only after the synchronized lookup, ready for the next
        // call.
        cachedKey.set(key);
        return result;
    }


    public boolean isEmpty(ResourceLoadRoute result) {
        return EMPTY.equals(result);
    }


    public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass, ResourceLoadRoute result) {
        synchronized (cache) {
            cache.put(new ClassTripleKey(dataClass, resourceClass, transcodeClass),
                    result != null ? result : EMPTY);
        }
    }
}
