// Stand-in for Realm's query: filters the objects the store handed it by their fields' values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final List<E> matches;

    RealmQuery(List<E> matches) {
        this.matches = matches;
    }

    /** Keeps the objects whose field equals the value. */
    public RealmQuery<E> equalTo(String field, String value) {
        List<E> kept = new ArrayList<>();
        for (E object : matches) {
            try {
                Field f = object.getClass().getDeclaredField(field);
                f.setAccessible(true);
                if (value == null ? f.get(object) == null : value.equals(f.get(object))) {
                    kept.add(object);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no field " + field, e);
            }
        }
        return new RealmQuery<>(kept);
    }

    /** The first match, or null. */
    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }
}
