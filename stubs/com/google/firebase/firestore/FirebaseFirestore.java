// Stand-in for Cloud Firestore, a server no registry here serves: documents live in this process.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An in-memory document store. Each document is kept as a Gson field map under its collection's
 * path; reads hand out copies. The store may be written from any thread.
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    static final Gson GSON = new Gson();

    /** Collection path to its documents by id. */
    private final Map<String, Map<String, JsonObject>> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized void write(String collectionPath, String id, JsonObject fields) {
        Map<String, JsonObject> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collectionPath, documents);
        }
        documents.put(id, fields);
    }

    synchronized void remove(String collectionPath, String id) {
        Map<String, JsonObject> documents = collections.get(collectionPath);
        if (documents != null) {
            documents.remove(id);
        }
    }

    synchronized List<QueryDocumentSnapshot> read(String collectionPath) {
        List<QueryDocumentSnapshot> snapshots = new ArrayList<>();
        Map<String, JsonObject> documents = collections.get(collectionPath);
        if (documents != null) {
            for (JsonObject fields : documents.values()) {
                snapshots.add(new QueryDocumentSnapshot(fields.deepCopy()));
            }
        }
        return snapshots;
    }
}
