/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in FirebaseDatabase's
 * in-memory tree; setValue keeps the value at that path and returns a completed Task.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String ruta;

    DatabaseReference(FirebaseDatabase database, String ruta) {
        this.database = database;
        this.ruta = ruta;
    }

    public DatabaseReference child(String hijo) {
        return new DatabaseReference(database, ruta + "/" + hijo);
    }

    /** A new child under a generated key; nothing is written. */
    public DatabaseReference push() {
        return child(UUID.randomUUID().toString());
    }

    public String getKey() {
        return ruta.substring(ruta.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object valor) {
        synchronized (database.valores) {
            // Kept only under this exact path, not split into children as Firebase does.
            database.valores.put(ruta, valor);
        }
        return Tasks.forResult(null);
    }

    /** The value last set at this path, or null. */
    public Object getValue() {
        synchronized (database.valores) {
            return database.valores.get(ruta);
        }
    }
}
