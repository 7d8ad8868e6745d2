package com.evnenor.prestan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.evnenor.prestan2.control.HandlerControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * NATIVE graphics make PNG encoding and decoding real, so sizes survive the round trip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotosTest {

    private MainActivity activity;
    private HandlerControl js;
    private ShadowWebView web;

    @Before
    public void iniciar() {
        activity = Robolectric.setupActivity(MainActivity.class);
        js = MainActivityTest.puente(activity);
        web = shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    /** The image the page received through convImg64("<base64>"). */
    private Bitmap imagenEnviada() {
        String script = web.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("convImg64(\"") && script.endsWith("\")"));
        // Skips 11 characters for convImg64(" and 2 for the closing ").
        byte[] bytes = Base64.decode(script.substring(11, script.length() - 2), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void fotoDeLaCamara() {
        js.tomarFoto();
        Intent captura = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captura.getAction());
        // Width 32 must come back as 32 after the PNG and Base64 round trip.
        Bitmap foto = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(captura, Activity.RESULT_OK, new Intent().putExtra("data", foto));
        assertEquals(32, imagenEnviada().getWidth());
    }

    @Test
    public void imagenElegidaOcancelada() throws Exception {
        js.selImg();
        Intent eleccion = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, eleccion.getAction());
        // A cancelled pick must not call the page at all.
        shadowOf(activity).receiveResult(eleccion, Activity.RESULT_CANCELED, null);
        assertNull(web.getLastEvaluatedJavascript());

        File archivo = new File(activity.getCacheDir(), "elegida.png");
        try (FileOutputStream out = new FileOutputStream(archivo)) {
            out.write(ServidorLocal.png(20, 10));
        }
        // A file URI is read through the content resolver like a picked image.
        shadowOf(activity).receiveResult(eleccion, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archivo)));
        assertEquals(10, imagenEnviada().getHeight());
    }

    @Test
    public void imagenDeUnaUrl() throws Exception {
        String base = ServidorLocal.iniciar(Collections.singletonMap("/foto.png", ServidorLocal.png(16, 8)));
        js.tomarImagen(base + "/foto.png");
        // The download runs on its own thread and the script runs on the main looper, so the
        // looper is idled on each of up to 250 polls.
        for (int i = 0; i < 250 && web.getLastEvaluatedJavascript() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(16, imagenEnviada().getWidth());
    }
}
