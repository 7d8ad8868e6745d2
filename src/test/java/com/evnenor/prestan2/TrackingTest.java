package com.evnenor.prestan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.evnenor.prestan2.control.HandlerControl;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    private void fix(double lat, double lng) {
        // Moves the main-looper clock 3 s on before each fix, so successive fixes are spaced in
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // 2.9 m/s; the sent record must then show speed=10.0, so changing this changes what the
        // speed conversion is checked against.
        location.setSpeed(2.9f);
        location.setTime(System.currentTimeMillis());
        // Both clocks are set so the fix reads as current.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
        // Runs the listener callbacks posted to the main looper before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object registros(String emp, String id) {
        // The path the service writes to: coordenadas2/company/id/registros.
        return FirebaseDatabase.getInstance().getReference("coordenadas2").child(emp).child(id).child("registros").getValue();
    }

    @Test
    public void perfilConGpsEnviaCadaPosicionHastaBorrarloYSalir() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HandlerControl js = MainActivityTest.puente(Robolectric.setupActivity(MainActivity.class));
        // Before any fix the page is given zeros.
        assertEquals("0.00,0.00", js.getCoordenadas());

        js.iuPer("7", "Ana", "emp1", "2", "1");
        // Robolectric only records the start, so the service is built from that intent by hand.
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), servicio.getComponent().getClassName());
        TrackingService enMarcha = Robolectric.buildService(TrackingService.class, servicio).create().startCommand(0, 1).get();
        // The service must go foreground with this small icon.
        assertEquals(R.drawable.ic_notificacion, shadowOf(enMarcha).getLastForegroundNotification().getSmallIcon().getResId());
        fix(10.5, -66.25);
        String enviado = registros("emp1", "7").toString();
        // These checks match the stored object's toString, so they depend on field names and order
        // as well as values.
        assertTrue(enviado, enviado.contains("latitude=10.5, longitude=-66.25"));
        assertTrue(enviado, enviado.contains("speed=10.0"));
        assertTrue(enviado, enviado.contains("id=7, dispositivo=Ana"));
        assertEquals("10.5,-66.25", js.getCoordenadas());

        // Without a profile the fix still reaches the page, but nothing is written.
        js.eliminarPer();
        fix(11.5, -67.25);
        assertEquals("11.5,-67.25", js.getCoordenadas());
        // The record is unchanged, so nothing was written without a profile.
        assertEquals(enviado, registros("emp1", "7").toString());

        js.logoutFirebase();
        // Logout must remove the location listener; a later fix then leaves the page's coordinates
        // at the last value.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        fix(12.5, -68.25);
        assertEquals("11.5,-67.25", js.getCoordenadas());
    }

    @Test
    public void sinPermisoDeUbicacionNoSeRegistraNadaHastaConcederlo() {
        HandlerControl js = MainActivityTest.puente(Robolectric.setupActivity(MainActivity.class));
        js.iuPer("8", "Luis", "emp2", "2", "1");
        // Without the permission no listener is registered, so fixes are ignored.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        fix(10.5, -66.25);
        assertNull(registros("emp2", "8"));
        assertEquals("0.00,0.00", js.getCoordenadas());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting alone is not enough; loginFirebase is what registers the listener.
        js.loginFirebase();
        fix(11.5, -67.25);
        assertEquals("11.5,-67.25", js.getCoordenadas());
        assertNotNull(registros("emp2", "8"));
    }

    @Test
    public void gpsApagadoAbreLosAjustesDeUbicacion() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        HandlerControl js = MainActivityTest.puente(activity);
        // 1 means the GPS provider is enabled, 0 that it is off.
        assertEquals(1, js.estadoDeGPS());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(0, js.estadoDeGPS());
        js.habilitarGPS();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
