// Stand-in for Realm Java's io.realm.Realm (io.realm:realm-android-library), which needs Realm's
// Gradle transformer and native library: an in-memory object store, one per configuration name,
// kept for the life of the process. Only the members the app calls.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * The context is ignored and may be null, unlike Realm, which throws on a null context.
     */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    /**
     * A null configuration is accepted here, unlike Realm, which rejects it with
     * IllegalArgumentException; `getDefaultInstance` then throws the not-initialized error.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** The store lives in memory: there is no file to compact. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        return true;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Store store = STORES.get(defaultConfiguration.getName());
        if (store == null) {
            store = new Store();
            STORES.put(defaultConfiguration.getName(), store);
        }
        return new Realm(store);
    }

    /**
     * Only this object's flag changes, and a closed instance keeps working here, whereas Realm
     * throws IllegalStateException when a closed instance is used.
     */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** One write transaction per store at a time, held by the thread that runs it. */
    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    public void commitTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        store.writeLock.unlock();
    }

    /** Writes made before a failure stay: the stand-in keeps no undo log. */
    public void executeTransaction(Transaction transaction) {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        try {
            transaction.execute(this);
        } finally {
            if (isInTransaction()) {
                store.writeLock.unlock();
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Stores a copy of the object and of the objects it links to; an object with a stored primary key is updated in place. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // A null object gives null here, while Realm throws IllegalArgumentException. A class
        // without @PrimaryKey is inserted as a new row each time, while Realm rejects it.
        store.checkInTransaction();
        return (E) copy(object, store, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        // Any object is copied here, managed or not, while Realm throws IllegalArgumentException
        // for an unmanaged object.
        return (E) copy(realmObject, null, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        Map<Object, Object> copied = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E realmObject : realmObjects) {
            copies.add((E) copy(realmObject, null, copied));
        }
        return copies;
    }

    /** Copies a value into the store {@code into}, or out of any store when it is null. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value, Store into, Map<Object, Object> copied) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            list.store = into;
            for (Object item : (RealmList<Object>) value) {
                list.add(copy(item, into, copied));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (!(value instanceof RealmObject)) {
            return value;
        }
        RealmObject source = (RealmObject) value;
        if (into != null && source.store == into) {
            return source;
        }
        Object done = copied.get(source);
        if (done != null) {
            return done;
        }
        Class<?> clazz = source.getClass();
        RealmObject target = null;
        Field key = primaryKey(clazz);
        if (into != null && key != null) {
            target = into.find(clazz, key, read(source, key));
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(clazz);
            target.store = into;
        }
        copied.put(source, target);
        for (Field field : fields(clazz)) {
            write(target, field, copy(read(source, field), into, copied));
        }
        if (isNew && into != null) {
            into.add(target);
        }
        return target;
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' not found in class " + clazz.getSimpleName() + ".");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            return (RealmObject) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A RealmObject needs a no-argument constructor: " + clazz.getName(), e);
        }
    }

    /** Numbers compare by value whatever their boxed type (an Integer id matches a Long field); nulls sort first. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    /** The objects of one configuration, a table per class. */
    static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

        void checkInTransaction() {
            if (!writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }

        synchronized void add(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new ArrayList<>();
                tables.put(object.getClass(), table);
            }
            table.add(object);
        }

        synchronized void remove(RealmObject object) {
            List<RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                table.removeIf(row -> row == object);
            }
        }

        @SuppressWarnings("unchecked")
        synchronized <E> List<E> rows(Class<E> clazz) {
            List<RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
        }

        synchronized RealmObject find(Class<?> clazz, Field key, Object value) {
            for (Object row : rows(clazz)) {
                if (sameValue(read(row, key), value)) {
                    return (RealmObject) row;
                }
            }
            return null;
        }
    }
}
