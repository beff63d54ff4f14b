// Stand-in for Cloud Firestore's DocumentReference, which no registry here serves.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * One document of the in-memory FirebaseFirestore.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    /**
     * Stores the object's fields as the document, replacing what was there.
     */
    public Task<Void> set(Object data) {
        firestore.write(collectionPath, id, FirebaseFirestore.GSON.toJsonTree(data).getAsJsonObject());
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.remove(collectionPath, id);
        return Tasks.forResult(null);
    }
}
