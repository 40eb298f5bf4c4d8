/*
 * Stand-in for Realm (io.realm.Realm), which needs its native library and cannot run on a plain JVM.
 * It keeps objects in memory, one store per configuration name, and one object per primary key.
 */
package io.realm;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {

    private static final Map<String, Map<Class<?>, Map<Object, Object>>> STORES = new HashMap<>();

    private final Map<Class<?>, Map<Object, Object>> store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(Map<Class<?>, Map<Object, Object>> store) {
        this.store = store;
    }

    /**
     * Does nothing in this stub; real Realm must get this call before any RealmConfiguration is
     * built, and throws IllegalStateException otherwise.
     */
    public static void init(Context context) {
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Map<Class<?>, Map<Object, Object>> store = STORES.get(configuration.name);
        if (store == null) {
            store = new HashMap<>();
            STORES.put(configuration.name, store);
        }
        // Each call gives a new Realm over the shared store, so closing one leaves the others
        // open; real Realm hands out one reference-counted instance per thread and configuration.
        return new Realm(store);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    /**
     * Fills the object of clazz whose primary key the JSON names (a new one if none is stored) from
     * the JSON keys that match its fields; other keys are ignored.
     */
    public <E extends RealmModel> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) throws JSONException {
        if (closed || !inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        Field key = null;
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
            }
        }
        if (key == null || !json.has(key.getName()) || json.isNull(key.getName())) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field for " + clazz.getSimpleName());
        }
        Object id = json.get(key.getName());
        id = key.getType() == String.class ? id.toString() : (Object) json.getLong(key.getName());
        synchronized (STORES) {
            Map<Object, Object> objects = store.get(clazz);
            if (objects == null) {
                objects = new HashMap<>();
                store.put(clazz, objects);
            }
            E object = clazz.cast(objects.get(id));
            try {
                if (object == null) {
                    // The caller gets the stored plain instance itself, so later changes to it
                    // show in the store; real Realm returns a managed object instead.
                    object = clazz.newInstance();
                    objects.put(id, object);
                }
                for (Field field : clazz.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    String name = field.getName();
                    Class<?> type = field.getType();
                    if (type == int.class) {
                        field.setInt(object, json.getInt(name));
                    } else if (type == long.class) {
                        field.setLong(object, json.getLong(name));
                    } else if (type == double.class) {
                        field.setDouble(object, json.getDouble(name));
                    } else if (type == boolean.class) {
                        field.setBoolean(object, json.getBoolean(name));
                    } else if (type == String.class) {
                        // Fields of other types, such as float, Date, nested objects or lists, are
                        // left untouched in this stub, while Realm fills them from the JSON too.
                        field.set(object, json.isNull(name) ? null : json.getString(name));
                    }
                }
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
            return object;
        }
    }
}
