/*
 * STAND-IN for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
 * served here). The whole database is an in-memory JSON tree read, read-only, from the file that
 * the system property "firebase.database" names; an unset property gives an empty tree.
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseDatabase {

    private final JSONObject root;

    private FirebaseDatabase(JSONObject root) {
        this.root = root;
    }

    /** Reads the file again on each call, so a changed file is seen by the next screen. */
    public static FirebaseDatabase getInstance() {
        String file = System.getProperty("firebase.database");
        if (file == null) {
            return new FirebaseDatabase(new JSONObject());
        }
        try {
            return new FirebaseDatabase(new JSONObject(
                    new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read database file " + file, e);
        }
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(root, path);
    }
}
