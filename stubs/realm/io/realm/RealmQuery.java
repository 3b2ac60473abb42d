// Stand-in for io.realm.RealmQuery: filters one table of the in-memory store by field name, following links ("gp.pid").
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Field[]> paths = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private final List<Boolean> atLeast = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /**
     * This stub has only these three conditions. Realm's RealmQuery also offers conditions such as
     * notEqualTo, lessThan, between and contains, and it covers other field types.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value, false);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return add(fieldName, value, true);
    }

    public E findFirst() {
        List<E> rows = evaluate(null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(copy(), null, null, false);
    }

    /**
     * The rows are there at once; a change listener added to the result is called once, on its
     * looper, as when an asynchronous query completes.
     */
    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(copy(), null, null, true);
    }

    Realm.Store store() {
        return store;
    }

    Class<E> type() {
        return clazz;
    }

    List<E> evaluate(String sortField, Sort order) {
        List<E> rows = new ArrayList<>();
        for (Object o : store.rows(clazz)) {
            if (matches(o)) {
                rows.add(clazz.cast(o));
            }
        }
        if (sortField != null) {
            final Field[] path = path(clazz, sortField);
            Comparator<E> byField = new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    return Realm.compare(Realm.read(path[0], a), Realm.read(path[0], b));
                }
            };
            Collections.sort(rows, order == Sort.DESCENDING ? byField.reversed() : byField);
        }
        return rows;
    }

    static Field[] path(Class<?> clazz, String fieldName) {
        String[] names = fieldName.split("\\.");
        Field[] path = new Field[names.length];
        Class<?> type = clazz;
        for (int i = 0; i < names.length; i++) {
            path[i] = Realm.field(type, names[i]);
            type = Realm.targetClass(path[i]);
        }
        return path;
    }

    private RealmQuery<E> add(String fieldName, Object value, boolean least) {
        Field[] path = path(clazz, fieldName);
        Class<?> type = path[path.length - 1].getType();
        boolean numeric = Realm.isNumeric(type);
        if (value != null && (value instanceof Number) != numeric || value == null && type.isPrimitive()) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + type.getSimpleName()
                    + ", expected " + (value == null ? "a value" : value.getClass().getSimpleName()) + ".");
        }
        paths.add(path);
        values.add(value);
        atLeast.add(least);
        return this;
    }

    private RealmQuery<E> copy() {
        RealmQuery<E> query = new RealmQuery<>(store, clazz);
        query.paths.addAll(paths);
        query.values.addAll(values);
        query.atLeast.addAll(atLeast);
        return query;
    }

    private boolean matches(Object row) {
        for (int i = 0; i < paths.size(); i++) {
            if (!test(row, paths.get(i), 0, values.get(i), atLeast.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(Object o, Field[] path, int step, Object value, boolean least) {
        Object v = Realm.read(path[step], o);
        if (step == path.length - 1) {
            return least ? v != null && Realm.compare(v, value) >= 0 : Realm.same(v, value);
        }
        if (v instanceof List) {
            for (Object child : (List<?>) v) {
                if (child != null && test(child, path, step + 1, value, least)) {
                    return true;
                }
            }
            return false;
        }
        return v != null && test(v, path, step + 1, value, least);
    }
}
