/*
 * Sends a user's position to the Firebase Realtime Database under the "coordenadas2" root. The
 * database instance and root reference are created lazily on first use and kept in static fields,
 * so every call shares them. Coordinates are written only when a profile is given; its company and
 * remote id choose the path.
 */
package com.evnenor.prestan2.servidor;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.evnenor.prestan2.Position;
import com.evnenor.prestan2.modelo.PerTipo;

import java.util.HashMap;
import java.util.Map;

public class FirebaseServices {

    //Firebase
    private static FirebaseDatabase databaseFirebase;
    private static DatabaseReference referenciaFirebase;
    private static FirebaseAuth mAuth;

    /**
     * Writes coorUser to coordenadas2/emp/idRemote/registros with setValue, which replaces
     * whatever is stored there instead of adding an entry. A null perTipo skips the write without
     * any log.
     */
    public static void enviarCoordenadas(Position coorUser, PerTipo perTipo) {

        if (databaseFirebase == null) {
            databaseFirebase = FirebaseDatabase.getInstance();
        }
        if (referenciaFirebase == null) {
            referenciaFirebase = databaseFirebase.getReference("coordenadas2");
        }

        if (databaseFirebase != null && referenciaFirebase != null) {
            if (perTipo != null) {
                Map<String, Position> coordenadaUser = new HashMap<>();
                Log.i("FIREBASE_SERVICE", "se envio");
                coordenadaUser.put("coordenada", coorUser);

                try {
                    referenciaFirebase.child("" + perTipo.getIdRemote()).child("registros").push().getKey();
                    referenciaFirebase.child(perTipo.getEmp()).child("" + perTipo.getIdRemote()).child("registros").setValue(coorUser);
                    // The listener only logs whether the write succeeded; a failure is not retried
                    // or reported to the caller.
                    referenciaFirebase.child(perTipo.getEmp()).child("" + perTipo.getIdRemote()).child("registros").setValue(coorUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                            boolean flag = task.isSuccessful();
                            Log.i("FIREBASE_SEND", "Se envio : " + task.isSuccessful());
                            Log.i("FIREBASE_SEND", "Se envio emp : " + perTipo.getEmp());
                            if (!flag) {
                                Log.i("FIREBASE_SEND", "No se  envio : " + task.isSuccessful());
                            }
                        }
                    });

                } catch (Exception e) {
                    Log.i("TRACKING_CONTROLLER", "NO ENTRO: ");
                }

            }
        }

    }

    public static void verificarConexion() {
    }

    public static FirebaseDatabase getDatabaseFirebase() {
        return databaseFirebase;
    }

    public static DatabaseReference getReferenciaFirebase() {
        return referenciaFirebase;
    }

}
