/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: one node of the JSON tree. Arrays are
 * nodes keyed "0", "1", ...; children come in Firebase's key order (integer keys first, by value,
 * then the others); getValue(Class) fills a model's fields by name.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value == JSONObject.NULL ? null : value;
    }

    DataSnapshot child(String childKey) {
        Object childValue = null;
        if (value instanceof JSONObject) {
            childValue = ((JSONObject) value).opt(childKey);
        } else if (value instanceof JSONArray && childKey.matches("\\d+")) {
            childValue = ((JSONArray) value).opt(Integer.parseInt(childKey));
        }
        return new DataSnapshot(childKey, childValue);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<String> keys = new ArrayList<>();
        if (value instanceof JSONObject) {
            Iterator<String> it = ((JSONObject) value).keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                keys.add(String.valueOf(i));
            }
        }
        keys.sort(DataSnapshot::compareKeys);
        List<DataSnapshot> children = new ArrayList<>();
        for (String childKey : keys) {
            DataSnapshot child = child(childKey);
            if (child.value != null) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * Unlike Firebase, which sets public fields and setters, including inherited ones, this sets
     * only the class's own declared fields, private ones too, and calls no setters.
     */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof JSONObject)) {
            // A non-object node is only cast, so asking for Long where the JSON parser gave an
            // Integer throws here, while Firebase converts between number types.
            return type.cast(value);
        }
        try {
            T model = type.getDeclaredConstructor().newInstance();
            JSONObject object = (JSONObject) value;
            for (Field field : type.getDeclaredFields()) {
                if (object.has(field.getName())) {
                    field.setAccessible(true);
                    field.set(model, convert(object.get(field.getName()), field.getType()));
                }
            }
            return model;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new IllegalArgumentException("Cannot map " + key + " to " + type.getName(), e);
        }
    }

    private static Object convert(Object json, Class<?> type) {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (type == Long.class || type == long.class) {
            return ((Number) json).longValue();
        }
        if (type == Integer.class || type == int.class) {
            return ((Number) json).intValue();
        }
        if (type == Double.class || type == double.class) {
            return ((Number) json).doubleValue();
        }
        return json;
    }

    private static int compareKeys(String a, String b) {
        boolean aNumber = a.matches("-?\\d{1,9}");
        boolean bNumber = b.matches("-?\\d{1,9}");
        if (aNumber && bNumber) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        if (aNumber != bNumber) {
            return aNumber ? -1 : 1;
        }
        return a.compareTo(b);
    }
}
