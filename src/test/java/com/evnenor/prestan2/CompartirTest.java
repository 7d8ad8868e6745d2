package com.evnenor.prestan2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.evnenor.prestan2.control.HandlerControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CompartirTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private HandlerControl js;

    @Before
    public void iniciar() {
        // Activities started during setup are cleared, so each test sees only its own.
        activity = Robolectric.setupActivity(MainActivity.class);
        js = MainActivityTest.puente(activity);
        shadowOf(app).clearNextStartedActivities();
    }

    /** The share runs on its own thread, as HandlerControl starts it. */
    private Intent esperarActividad() throws InterruptedException {
        // Polls up to 250 × 20 ms = 5 s, since the share starts on another thread.
        for (int i = 0; i < 250 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void comparteElPdfDescargadoOelTexto() throws Exception {
        byte[] pdf = "%PDF-1.4 recibo".getBytes();
        Map<String, byte[]> rutas = new HashMap<>();
        rutas.put("/recibo.pdf", pdf);
        String url = ServidorLocal.iniciar(rutas) + "/recibo.pdf";

        // "0" downloads and shares the file. "1" below shares the URL as text.
        js.compartir("Recibo 5", url, "0", "recibo5.pdf");
        Intent chooser = esperarActividad();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", envio.getType());
        assertEquals("Recibo 5", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // FileProvider gives a content URI. The bytes read through it must equal those served.
        assertEquals("content", uri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(pdf, in.readAllBytes());
        }

        js.compartir("Enlace", url, "1", "recibo5.pdf");
        envio = esperarActividad().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", envio.getType());
        assertEquals(url, envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsappAlNumeroOavisoSiNoEstaInstalado() throws Exception {
        // The bridge takes esTexto before the receipt name, and compartirPdfWs takes them the
        // other way round. "1" means the URL is never fetched.
        js.whatsappDirectoPdf("584121234567", "https://app.example/r.pdf", "1", "recibo");
        Intent envio = esperarActividad();
        assertEquals("com.whatsapp", envio.getPackage());
        assertEquals("584121234567@s.whatsapp.net", envio.getStringExtra("jid"));
        assertEquals("https://app.example/r.pdf", envio.getStringExtra(Intent.EXTRA_TEXT));

        // Makes startActivity throw for intents no app resolves, as when WhatsApp is missing.
        shadowOf(app).checkActivities(true);
        // Called directly on the test thread, so runOnUiThread shows the Toast at once.
        activity.compartirPdfWs("584121234567", "https://app.example/r.pdf", "recibo", "1");
        assertEquals("WhatsApp no instalado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsEnviadoOavisoSiFalla() {
        js.enviarSMS("04121234567", "Su pago fue recibido");
        assertEquals("04121234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Su pago fue recibido", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // An empty number makes sending fail, and the bridge answers with a Toast.
        js.enviarSMS("", "Su pago fue recibido");
        assertEquals("Verifique si el permiso de envio esta activo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navegacionConGoogleMapsOaviso() {
        js.gpsGoogle("10.5", "-66.9");
        Intent mapa = shadowOf(app).getNextStartedActivity();
        assertEquals("google.navigation:q=10.5,-66.9&mode=d", mapa.getDataString());
        assertEquals("com.google.android.apps.maps", mapa.getPackage());

        shadowOf(app).checkActivities(true);
        js.gpsGoogle("10.5", "-66.9");
        assertEquals("Mapa no instalado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void valoresDelPuente() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The channel is "AP" plus ANDROID_ID, so "a1b2c3" gives "APa1b2c3".
        assertEquals("APa1b2c3", js.getCanalSocket());
        js.salir();
        assertTrue(activity.isFinishing());
    }
}
