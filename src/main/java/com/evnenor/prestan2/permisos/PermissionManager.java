/*
 * Wraps runtime permission checks for one Activity and routes the outcome to a callback.
 * requestPermissions stores the callback under its request code, then answers at once when
 * everything is already granted or a rationale is due, and otherwise starts the system dialog. The
 * Activity must pass its permission result to handlePermissionResult, which looks up that
 * callback, removes it and reports whether all grants succeeded.
 */
package com.evnenor.prestan2.permisos;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionManager {
    private final Context context;
    private final Map<Integer, PermissionCallback> callbacks = new HashMap<>();

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public PermissionManager(Context context) {
        // The cast to Activity in the request methods depends on this check.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("El contexto debe ser una instancia de Activity");
        }
        this.context = context;
    }

    // Verifica si un permiso específico está concedido
    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Solicita un conjunto de permisos
    public void requestPermissions(String[] permissions, int requestCode, PermissionCallback callback) {
        // Stored even when the callback is answered right away; the entry is removed only by
        // handlePermissionResult, and reusing a request code replaces the earlier callback.
        callbacks.put(requestCode, callback);

        boolean shouldRequestPermission = false;
        boolean showRationale = false;

        for (String permission : permissions) {
            if (!checkPermission(permission)) {
                shouldRequestPermission = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    showRationale = true;
                }
            }
        }

        if (shouldRequestPermission) {
            // If any missing permission needs a rationale, no system dialog is shown for any of
            // them, including permissions that could still be asked for directly.
            if (showRationale) {
                // Si se debe mostrar una explicación, llama al callback
                callback.onPermissionDenied();
            } else {
                ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
            }
        } else {
            // Todos los permisos ya están concedidos
            callback.onPermissionGranted();
        }
    }

    // Maneja el resultado de la solicitud de permisos
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            callbacks.remove(requestCode);
            // An empty result array counts as denied, so a cancelled request reaches
            // onPermissionDenied.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied();
            }
        }
    }
}
