// Stand-in for Realm (it can't run on the JVM): an in-memory store shared by every instance.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static final List<Object> objects = new ArrayList<>();
    private boolean closed;

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** Puts an object in the store. */
    public void copyToRealm(Object object) {
        // No write transaction is needed here, unlike Realm, which throws outside one.
        synchronized (objects) {
            objects.add(object);
        }
    }

    /** A query over the stored objects of the class. */
    public <E> RealmQuery<E> where(Class<E> type) {
        List<E> found = new ArrayList<>();
        synchronized (objects) {
            for (Object object : objects) {
                if (type.isInstance(object)) {
                    found.add(type.cast(object));
                }
            }
        }
        return new RealmQuery<>(found);
    }

    /** Whether this instance is closed. */
    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
