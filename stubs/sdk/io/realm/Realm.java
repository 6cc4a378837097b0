/*
 * Stands in for Realm Java's API (io.realm.Realm) on the JVM, where Realm's native core does not
 * load. One in-memory default Realm keeps detached copies of the objects written to it, in a table
 * per class: an object with a @PrimaryKey field replaces the stored one with the same key, linked
 * objects and lists of them are stored in their own tables too, and queries hand back copies.
 * Writes are accepted only inside a transaction, and a transaction that throws leaves the store as
 * it was. Asynchronous transactions run at once on the calling thread; their callback is posted to
 * the caller's looper when it has one, else called at once.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    /** Class -> (primary key, or a fresh key for a class without one) -> stored copy. */
    private static final Map<Class<?>, LinkedHashMap<Object, RealmModel>> TABLES = new HashMap<>();
    private static Context appContext;

    private boolean closed;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm() {}

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        // The store lives with the app: a new application (a fresh install, as in each
        // Robolectric test) starts with an empty one, as a Realm file in its files dir would.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != appContext) {
            synchronized (TABLES) {
                TABLES.clear();
            }
            appContext = app;
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (appContext == null) {
            throw new IllegalStateException("Call Realm.init(Context) first.");
        }
        return new Realm();
    }

    @Override
    public void close() {
        closed = true;
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        synchronized (TABLES) {
            Map<Class<?>, LinkedHashMap<Object, RealmModel>> before = new HashMap<>();
            TABLES.forEach((type, rows) -> before.put(type, new LinkedHashMap<>(rows)));
            inTransaction = true;
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                TABLES.clear();
                TABLES.putAll(before);
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        Runnable callback;
        try {
            executeTransaction(transaction);
            callback = onSuccess == null ? null : onSuccess::onSuccess;
        } catch (RuntimeException e) {
            if (onError == null) {
                throw e;
            }
            callback = () -> onError.onError(e);
        }
        if (callback == null) {
            return;
        }
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(callback);
        } else {
            callback.run();
        }
    }

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        copy(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        synchronized (TABLES) {
            TABLES.keySet().removeIf(clazz::isAssignableFrom);
        }
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (TABLES) {
            TABLES.clear();
        }
    }

    /** The stored rows of clazz and its subclasses, in insertion order. */
    List<RealmModel> rows(Class<?> clazz) {
        checkOpen();
        synchronized (TABLES) {
            List<RealmModel> rows = new ArrayList<>();
            TABLES.forEach((type, table) -> {
                if (clazz.isAssignableFrom(type)) {
                    rows.addAll(table.values());
                }
            });
            return rows;
        }
    }

    void deleteRows(List<RealmModel> rows) {
        checkInTransaction();
        synchronized (TABLES) {
            for (RealmModel row : rows) {
                LinkedHashMap<Object, RealmModel> table = TABLES.get(row.getClass());
                if (table != null) {
                    table.values().removeIf(stored -> stored == row);
                }
            }
        }
    }

    /**
     * Deep copy of a model, a RealmList or a plain value; with store, every model copied is also
     * put into its class's table under its primary key.
     */
    static Object copy(Object value, boolean store) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(copy(element, store));
            }
            return list;
        }
        if (!(value instanceof RealmModel)) {
            return value;
        }
        try {
            Constructor<?> constructor = value.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmModel copy = (RealmModel) constructor.newInstance();
            Object key = new Object();
            for (Field field : fields(value.getClass())) {
                Object fieldValue = copy(field.get(value), store);
                field.set(copy, fieldValue);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = fieldValue;
                }
            }
            if (store) {
                synchronized (TABLES) {
                    TABLES.computeIfAbsent(copy.getClass(), type -> new LinkedHashMap<>())
                            .put(key, copy);
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + value.getClass().getName(), e);
        }
    }

    /** The value of a persisted field, looked up by name. */
    static Object valueOf(Object object, String fieldName) {
        try {
            for (Field field : fields(object.getClass())) {
                if (field.getName().equals(fieldName)) {
                    return field.get(object);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(
                "Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !Modifier.isFinal(modifiers) && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot write to a Realm outside of a transaction.");
        }
    }
}
