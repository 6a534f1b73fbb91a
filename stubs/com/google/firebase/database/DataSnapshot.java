/*
 * STAND-IN for Firebase's DataSnapshot: a node of the stand-in's JSON tree. getValue fills the
 * fields of a model class that match the node's keys.
 */
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * Only fields whose declared type already matches the stored JSON value are filled, so primitive
 * and converted-number fields stay default, unlike Firebase, which converts such values.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;
    private final List<DataSnapshot> children;

    DataSnapshot(DatabaseReference ref, Object node, List<DataSnapshot> children) {
        this.ref = ref;
        this.node = node;
        this.children = children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Iterable<DataSnapshot> getChildren() {
        return children == null ? Collections.emptyList() : children;
    }

    public <T> T getValue(Class<T> valueType) {
        if (!(node instanceof JSONObject)) {
            return valueType.isInstance(node) ? valueType.cast(node) : null;
        }
        try {
            T value = valueType.getDeclaredConstructor().newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                Object item = ((JSONObject) node).opt(field.getName());
                if (item != null && field.getType().isInstance(item)) {
                    field.setAccessible(true);
                    field.set(value, item);
                }
            }
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot fill " + valueType.getName(), e);
        }
    }
}
