// Stand-in for io.realm.Realm: an in-memory store per configuration name, kept for the life of the process.
// The objects in it are the app's own model instances, held by reference; JSON import, primary keys
// (@PrimaryKey), transactions with rollback and change listeners work as the app uses them.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> STORES = new HashMap<>();

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Realm.init also installs a default configuration; here init only records the application
     * context, and the default configuration stays unset until setDefaultConfiguration is called.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Realm instances are confined to the thread that opened them and throw when used from another
     * one; the instances returned here share the store with no such check, so any thread can use
     * them.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (Realm.class) {
            Store store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new Store(configuration.getSchemaVersion());
                STORES.put(configuration.getRealmFileName(), store);
            }
            return new Realm(store);
        }
    }

    /**
     * Runs the migration from the store's version up to the configuration's. A store that was never
     * opened has nothing to migrate, which the real Realm reports as a missing file.
     */
    public static void migrateRealm(RealmConfiguration configuration, RealmMigration migration) throws FileNotFoundException {
        Store store;
        synchronized (Realm.class) {
            store = STORES.get(configuration.getRealmFileName());
        }
        if (store == null) {
            throw new FileNotFoundException("Cannot migrate a Realm file which doesn't exist: " + configuration.getRealmFileName());
        }
        synchronized (store) {
            if (migration != null && store.schemaVersion < configuration.getSchemaVersion()) {
                migration.migrate(new DynamicRealm(), store.schemaVersion, configuration.getSchemaVersion());
            }
            store.schemaVersion = Math.max(store.schemaVersion, configuration.getSchemaVersion());
        }
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (store.inTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /**
     * Realm throws IllegalStateException when a closed instance is used again; here close only
     * sets the flag that isClosed reports, and where, transactions and writes on this instance
     * keep working.
     */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Every instance reads the same objects, so there is nothing to bring up to date.
     */
    public void refresh() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Adds a new object. On a class with a primary key it starts without one, and the caller's
     * setter then gives it the key that later lookups use.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz) {
        // Realm rejects this overload for a class with a @PrimaryKey field; no such check is made
        // here, so a keyed object can be created without its key.
        store.checkInTransaction();
        E object = newInstance(clazz);
        store.add(object);
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        store.checkInTransaction();
        Field key = primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' does not have a primary key defined");
        }
        Object value = coerce(key.getType(), primaryKeyValue);
        if (store.find(clazz, key, value) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + value);
        }
        E object = newInstance(clazz);
        write(key, object, value);
        store.add(object);
        return object;
    }

    /**
     * Copies the fields onto the stored object with the same primary key, or stores the given
     * object itself when there is none yet.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // Realm returns a managed copy and leaves the argument unmanaged; here, when no row has
        // the key, the argument itself becomes the stored object, so the caller's later setter
        // calls on it change the store, even outside a transaction.
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Field key = requirePrimaryKey(object.getClass());
        synchronized (store) {
            Object existing = store.find(object.getClass(), key, read(key, object));
            if (existing == null || existing == object) {
                store.add(object);
                return object;
            }
            for (Field f : fields(object.getClass())) {
                write(f, existing, read(f, object));
            }
            store.add(existing);
            @SuppressWarnings("unchecked")
            E updated = (E) existing;
            return updated;
        }
    }

    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, String json) {
        try {
            return createOrUpdateObjectFromJson(clazz, new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not create Json object from string", e);
        }
    }

    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        store.checkInTransaction();
        requirePrimaryKey(clazz);
        try {
            return clazz.cast(store.importJson(clazz, json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not map Json", e);
        }
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        store.checkInTransaction();
        requirePrimaryKey(clazz);
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                store.importJson(clazz, array.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not map Json", e);
        }
    }

    public <E extends RealmModel> void createOrUpdateAllFromJson(Class<E> clazz, InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        createOrUpdateAllFromJson(clazz, new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store.checkInTransaction();
        store.clear(clazz);
    }

    // ---- reflection over the models: field names are the schema ----

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    private static Field requirePrimaryKey(Class<?> clazz) {
        Field key = primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        return key;
    }

    /**
     * The model class a field leads to: the element type of a RealmList, else the field's type.
     */
    static Class<?> targetClass(Field f) {
        if (List.class.isAssignableFrom(f.getType()) && f.getGenericType() instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
        }
        return f.getType();
    }

    static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + clazz.getName(), e);
        }
    }

    static boolean isNumeric(Class<?> type) {
        return type == int.class || type == long.class || type == short.class || type == byte.class
                || type == float.class || type == double.class || Number.class.isAssignableFrom(type);
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    /**
     * Orders numbers by value and other values by their natural order; null comes first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static Object coerce(Class<?> type, Object value) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
        }
        if (type == String.class && value != null) {
            return value.toString();
        }
        return value;
    }

    /**
     * The tables of one configuration. Each table lists the stored objects of one model class.
     */
    static final class Store {
        long schemaVersion;
        long version;
        private final Map<Class<?>, List<Object>> tables = new HashMap<>();
        private final ThreadLocal<Map<Class<?>, List<Object>>> begun = new ThreadLocal<>();
        private final List<Watch> watches = new ArrayList<>();

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        boolean inTransaction() {
            return begun.get() != null;
        }

        void checkInTransaction() {
            if (!inTransaction()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
        }

        /**
         * Realm lets one write transaction run at a time and blocks beginTransaction on other
         * threads until it ends; here each thread keeps its own snapshot in a ThreadLocal, so
         * transactions on different threads run at once without waiting.
         */
        synchronized void begin() {
            if (inTransaction()) {
                throw new IllegalStateException("The Realm is already in a write transaction.");
            }
            Map<Class<?>, List<Object>> snapshot = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
                snapshot.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            begun.set(snapshot);
        }

        void commit() {
            synchronized (this) {
                checkInTransaction();
                begun.remove();
                version++;
            }
            notifyWatches();
        }

        /**
         * Puts back the rows each table had when the transaction began.
         */
        synchronized void cancel() {
            if (!inTransaction()) {
                throw new IllegalStateException("Can't cancel a non-existing write transaction");
            }
            Map<Class<?>, List<Object>> snapshot = begun.get();
            begun.remove();
            Set<Object> kept = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
            for (List<Object> rows : snapshot.values()) {
                kept.addAll(rows);
            }
            for (List<Object> rows : tables.values()) {
                for (Object o : rows) {
                    if (!kept.contains(o)) {
                        ((RealmObject) o).realmRemoved = true;
                    }
                }
            }
            tables.clear();
            tables.putAll(snapshot);
            for (Object o : kept) {
                ((RealmObject) o).realmStore = this;
                ((RealmObject) o).realmRemoved = false;
            }
            version++;
        }

        private List<Object> table(Class<?> clazz) {
            List<Object> rows = tables.get(clazz);
            if (rows == null) {
                rows = new ArrayList<>();
                tables.put(clazz, rows);
            }
            return rows;
        }

        synchronized List<Object> rows(Class<?> clazz) {
            return new ArrayList<>(table(clazz));
        }

        synchronized Object find(Class<?> clazz, Field key, Object value) {
            for (Object o : table(clazz)) {
                if (same(read(key, o), value)) {
                    return o;
                }
            }
            return null;
        }

        /**
         * Stores the object and, through its lists and links, the objects it holds. A list field
         * that is still null becomes an empty list, as on a stored object.
         */
        synchronized void add(Object object) {
            RealmObject managed = (RealmObject) object;
            if (managed.realmStore != this || managed.realmRemoved) {
                managed.realmStore = this;
                managed.realmRemoved = false;
                table(object.getClass()).add(object);
            }
            for (Field f : fields(object.getClass())) {
                Object value = read(f, object);
                if (RealmList.class.isAssignableFrom(f.getType())) {
                    if (value == null) {
                        write(f, object, new RealmList<>());
                    } else {
                        for (Object child : (List<?>) value) {
                            addChild(child);
                        }
                    }
                } else if (value instanceof RealmObject) {
                    addChild(value);
                }
            }
            version++;
        }

        private void addChild(Object child) {
            if (child instanceof RealmObject && (((RealmObject) child).realmStore != this || ((RealmObject) child).realmRemoved)) {
                add(child);
            }
        }

        synchronized void remove(Object object) {
            List<Object> rows = table(object.getClass());
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    break;
                }
            }
            ((RealmObject) object).realmRemoved = true;
            version++;
        }

        synchronized void clear(Class<?> clazz) {
            for (Object o : table(clazz)) {
                ((RealmObject) o).realmRemoved = true;
            }
            table(clazz).clear();
            version++;
        }

        /**
         * Maps the JSON keys onto the fields of the same name; other keys are ignored. An object
         * whose primary key is already stored is updated in place, any other is added.
         */
        synchronized Object importJson(Class<?> clazz, JSONObject json) throws JSONException {
            Field key = primaryKey(clazz);
            Object object = null;
            if (key != null) {
                if (!json.has(key.getName()) || json.isNull(key.getName())) {
                    throw new IllegalArgumentException("JSON object has no value for the primary key '"
                            + key.getName() + "' of " + clazz.getSimpleName());
                }
                object = find(clazz, key, jsonValue(key, json));
            }
            if (object == null) {
                object = newInstance(clazz);
            }
            for (Field f : fields(clazz)) {
                if (json.has(f.getName())) {
                    if (json.isNull(f.getName())) {
                        if (!f.getType().isPrimitive()) {
                            write(f, object, null);
                        }
                    } else {
                        write(f, object, jsonValue(f, json));
                    }
                }
            }
            add(object);
            return object;
        }

        /**
         * Only strings, the listed number types, booleans, lists and links are mapped; a Date or
         * byte[] field, which Realm's JSON import accepts, throws IllegalArgumentException here.
         */
        private Object jsonValue(Field f, JSONObject json) throws JSONException {
            String name = f.getName();
            Class<?> type = f.getType();
            if (type == String.class) return json.getString(name);
            if (type == int.class || type == Integer.class) return json.getInt(name);
            if (type == long.class || type == Long.class) return json.getLong(name);
            if (type == double.class || type == Double.class) return json.getDouble(name);
            if (type == float.class || type == Float.class) return (float) json.getDouble(name);
            if (type == boolean.class || type == Boolean.class) return json.getBoolean(name);
            if (RealmList.class.isAssignableFrom(type)) {
                JSONArray array = json.getJSONArray(name);
                RealmList<Object> list = new RealmList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(importJson(targetClass(f), array.getJSONObject(i)));
                }
                return list;
            }
            if (RealmObject.class.isAssignableFrom(type)) {
                return importJson(type, json.getJSONObject(name));
            }
            throw new IllegalArgumentException("Field '" + name + "' has a type the JSON import does not map: " + type);
        }

        /**
         * A listener is called on the looper of the thread that added it, after a commit that
         * changed what it watches (and once at the start for an asynchronous query).
         */
        void watch(Object target, Object listener, boolean callNow) {
            // Realm refuses to add a change listener on a thread without a Looper and throws
            // IllegalStateException; here such a listener is moved to the main thread's looper
            // instead.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            Watch w = new Watch(target, listener, new Handler(looper));
            w.seen = w.state();
            synchronized (this) {
                watches.add(w);
            }
            if (callNow) {
                w.post();
            }
        }

        private void notifyWatches() {
            List<Watch> all;
            synchronized (this) {
                all = new ArrayList<>(watches);
            }
            for (Watch w : all) {
                if (w.target instanceof RealmObject && ((RealmObject) w.target).realmRemoved) {
                    continue;
                }
                Object now = w.state();
                if (!Objects.equals(now, w.seen)) {
                    w.seen = now;
                    w.post();
                }
            }
        }
    }

    private static final class Watch {
        final Object target;
        final Object listener;
        final Handler handler;
        Object seen;

        Watch(Object target, Object listener, Handler handler) {
            this.target = target;
            this.listener = listener;
            this.handler = handler;
        }

        /**
         * The rows of a result, or the field values of an object (list fields by their elements).
         */
        Object state() {
            if (target instanceof RealmResults) {
                return new ArrayList<Object>((RealmResults<?>) target);
            }
            List<Object> values = new ArrayList<>();
            for (Field f : fields(target.getClass())) {
                Object v = read(f, target);
                values.add(v instanceof List ? new ArrayList<Object>((List<?>) v) : v);
            }
            return values;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void post() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The change set handed to an OrderedRealmCollectionChangeListener is always
                    // null here, whereas Realm describes the inserted, deleted and changed indexes
                    // after a change, so a listener that reads it gets null.
                    if (listener instanceof RealmChangeListener) {
                        ((RealmChangeListener) listener).onChange(target);
                    } else {
                        ((OrderedRealmCollectionChangeListener) listener).onChange(target, null);
                    }
                }
            });
        }
    }
}
