package com.evnenor.prestan2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.ImageView;

import com.evnenor.prestan2.conexion.Bluetooth;
import com.evnenor.prestan2.conexion.Servidor;
import com.evnenor.prestan2.control.HandlerControl;
import com.evnenor.prestan2.db.DB;
import com.evnenor.prestan2.impresora.Impresora;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImpresionTest {

    private static final String DIRECCION = "00:11:22:33:44:55";
    private final Map<String, byte[]> rutas = new HashMap<>();
    private String base;
    private BluetoothDevice impresora;

    @Before
    public void preparar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        impresora = ShadowBluetoothDevice.newInstance(DIRECCION);
        shadowOf(impresora).setName("Termica");
        base = ServidorLocal.iniciar(rutas);
        rutas.put("/logo.png", ServidorLocal.png(60, 20));
        rutas.put("/qr.png", ServidorLocal.png(40, 40));
    }

    private void vincular() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impresora));
    }

    private BluetoothSocket socket() throws Exception {
        return impresora.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    private static String leerHastaCerrar(InputStream in) throws Exception {
        ByteArrayOutputStream leido = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            leido.write(b);
        }
        return new String(leido.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static String raster(File imagen) {
        return new String(new Impresora().printImage(imagen.getPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void laFacturaLlegaAlaImpresoraElegida() throws Exception {
        vincular();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        HandlerControl js = MainActivityTest.puente(activity);
        js.dispositivos();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        DB db = new DB(activity);
        db.abrir();
        assertEquals(DIRECCION, db.getDispositivo());
        db.cerrar();

        BluetoothSocket socket = socket();
        shadowOf(socket).blockConnect();
        js.llenar(base + "/lo");
        js.llenar("go.png");
        // As from the page: the bridge runs on its own thread, the logo is shown on the UI thread.
        Thread puente = new Thread(() -> js.imprimir(base + "/qr.png", "FACTURA 001"));
        puente.start();
        ImageView imgLogo = activity.findViewById(R.id.imgLogo);
        for (int i = 0; i < 100 && imgLogo.getWidth() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(socket).unblockConnect();
        String impreso = leerHastaCerrar(shadowOf(socket).getOutputStreamSink());
        puente.join();

        File imgs = new File(activity.getFilesDir(), "prestan2/imgs");
        String logo = raster(new File(imgs, "imgLogo.png"));
        String qr = raster(new File(imgs, "imgQR.png"));
        assertTrue(logo.length() > 8 && logo.substring(8).chars().anyMatch(c -> c != 0));
        assertTrue(qr.length() > 8 && qr.substring(8).chars().anyMatch(c -> c != 0));
        assertTrue(impreso.contains(logo));
        assertTrue(impreso.contains("FACTURA 001\n"));
        assertTrue(impreso.contains(qr));
        assertTrue(impreso.indexOf(logo) < impreso.indexOf("FACTURA 001") && impreso.indexOf("FACTURA 001") < impreso.indexOf(qr));
    }

    @Test
    public void sinImpresorasVinculadasNoHayDialogo() {
        Robolectric.setupActivity(MainActivity.class);
        MainActivityTest.puente(MainActivity.getMain()).dispositivos();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No hay impresoras vinculadas", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void servidorImprimeCadaFacturaDelJson() throws Exception {
        // The QR comes chunked, with no content length.
        rutas.put("/sin-largo/qr.png", rutas.get("/qr.png"));
        rutas.put("/facturas.json", ("[{\"logo\":\"" + base + "/logo.png\",\"qr\":\"" + base + "/sin-largo/qr.png\",\"factura\":\"FACTURA A\"},"
                + "{\"logo\":\"" + base + "/logo.png\",\"qr\":\"" + base + "/sin-largo/qr.png\",\"factura\":\"FACTURA B\"}]").getBytes());
        vincular();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Bluetooth bluetooth = new Bluetooth(activity);
        bluetooth.seleccionarDispositivo(DIRECCION);
        assertTrue(bluetooth.abrir());
        Servidor servidor = new Servidor(base + "/facturas.json", bluetooth);
        servidor.setUbicacion(activity.getCacheDir().getPath());
        servidor.execute();

        String impreso = leerHastaCerrar(shadowOf(socket()).getOutputStreamSink());
        File png = new File(activity.getFilesDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(rutas.get("/qr.png"));
        }
        String qr = raster(png);
        assertTrue(impreso.indexOf(qr + "FACTURA A") >= 0);
        assertTrue(impreso.indexOf(qr + "FACTURA A") < impreso.lastIndexOf(qr + "FACTURA B"));
    }

    @Test
    public void errores() throws Exception {
        // An answer that is not JSON: Servidor cancels and sends nothing.
        vincular();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Bluetooth bluetooth = new Bluetooth(activity);
        bluetooth.seleccionarDispositivo(DIRECCION);
        bluetooth.abrir();
        Servidor servidor = new Servidor(base + "/no-hay", bluetooth);
        servidor.executeOnExecutor(Runnable::run);
        assertTrue(servidor.isCancelled());
        assertEquals(0, shadowOf(socket()).getOutputStreamSink().available());

        // A file that does not decode prints a blank canvas.
        File texto = new File(activity.getCacheDir(), "no-es-imagen.png");
        try (FileOutputStream out = new FileOutputStream(texto)) {
            out.write("<html>".getBytes());
        }
        String blanco = raster(texto);
        assertTrue(blanco.startsWith("\u001dv0\u0000"));
        assertTrue(blanco.substring(8).chars().allMatch(c -> c == 0));
    }
}
