// Stand-in for Cloud Firestore's QueryDocumentSnapshot, which no registry here serves.
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

/**
 * One document read from the in-memory FirebaseFirestore.
 */
public class QueryDocumentSnapshot {

    private final JsonObject fields;

    QueryDocumentSnapshot(JsonObject fields) {
        this.fields = fields;
    }

    /**
     * A new object of the given class filled from the document's fields.
     */
    public <T> T toObject(Class<T> valueType) {
        return FirebaseFirestore.GSON.fromJson(fields, valueType);
    }
}
