/*
 * STAND-IN for Firebase's DatabaseReference: a path in the stand-in's JSON tree.
 */
package com.google.firebase.database;

import org.json.JSONObject;

public class DatabaseReference extends Query {

    final JSONObject root;
    final String path;

    DatabaseReference(JSONObject root, String path) {
        super(null, null, null);
        this.root = root;
        this.path = path;
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The node at this path, or null when there is none. */
    Object node() {
        Object node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }
}
