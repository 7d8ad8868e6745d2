/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), whose client and server
 * cannot be had here: one in-memory tree per process, written through DatabaseReference.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instancia;
    /**
     * Memory only; Firebase would sync this.
     */
    final Map<String, Object> valores = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instancia == null) {
            instancia = new FirebaseDatabase();
        }
        return instancia;
    }

    public DatabaseReference getReference(String ruta) {
        return new DatabaseReference(this, ruta);
    }
}
