/*
 * STAND-IN for Firebase's Query: children of a node, ordered by key, optionally only those whose
 * child named by orderByChild equals the value given to equalTo. Listeners are called on the main
 * looper, as the real client does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Query {

    private final DatabaseReference ref;
    private final String orderBy;
    private final String value;

    Query(DatabaseReference ref, String orderBy, String value) {
        this.ref = ref;
        this.orderBy = orderBy;
        this.value = value;
    }

    private DatabaseReference ref() {
        return ref == null ? (DatabaseReference) this : ref;
    }

    /**
     * Children stay in key order here, whereas Firebase orders them by this child's value.
     */
    public Query orderByChild(String child) {
        return new Query(ref(), child, null);
    }

    public Query equalTo(String value) {
        return new Query(ref(), orderBy, value);
    }

    /**
     * The listener fires once and never again, whereas Firebase keeps calling it on every change.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        addListenerForSingleValueEvent(listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot()));
    }

    DataSnapshot snapshot() {
        DatabaseReference ref = ref();
        Object node = ref.node();
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof JSONObject) {
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) keys.add(it.next());
            Collections.sort(keys);
            for (String key : keys) {
                Object child = ((JSONObject) node).opt(key);
                if (value == null || (child instanceof JSONObject
                        && value.equals(((JSONObject) child).optString(orderBy, null)))) {
                    children.add(new DataSnapshot(new DatabaseReference(ref.root, ref.path + "/" + key), child, null));
                }
            }
        }
        return new DataSnapshot(ref, node, children);
    }
}
