package com.evnenor.prestan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evnenor.prestan2.conexion.Conexion;
import com.evnenor.prestan2.control.Archivos;
import com.evnenor.prestan2.control.Intervalos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AyudantesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void conexionEnLineaYsinRed() {
        assertTrue(new Conexion(app).conectado());
        ShadowConnectivityManager redes = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both Wi-Fi and mobile are switched off before the check expects no connection.
        for (int tipo : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            redes.setNetworkInfo(tipo, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    tipo, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(new Conexion(app).conectado());
    }

    @Test
    public void intervaloCadaTresSegundos() {
        // A 3000 ms repeat over 6100 ms of looper time runs twice, at 3000 and 6000. The extra 100
        // ms keeps the second run off the edge.
        new Intervalos(3000).repetir_intervalo(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(2, ShadowLog.getLogsForTag("test_interval").size());
    }

    @Test
    public void archivoEnSuCarpeta() {
        File archivo = new Archivos(app).getFile("foto.png");
        // getFile must create the parent directory as well as return the path.
        assertTrue(archivo.getParentFile().isDirectory());
        assertEquals("foto.png", archivo.getName());
    }
}
