/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not
 * rebuilt here: the anonymous sign-in always succeeds and signOut ends it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instancia;
    private boolean conectado;

    public static synchronized FirebaseAuth getInstance() {
        if (instancia == null) {
            instancia = new FirebaseAuth();
        }
        return instancia;
    }

    public Task<Void> signInAnonymously() {
        conectado = true;
        // Done at once; Firebase's real call is asynchronous.
        return Tasks.forResult(null);
    }

    public void signOut() {
        conectado = false;
    }
}
