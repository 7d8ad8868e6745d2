package com.evnenor.prestan2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evnenor.prestan2.conexion.Bluetooth;
import com.evnenor.prestan2.conexion.Impresion;
import com.evnenor.prestan2.control.HandlerControl;
import com.evnenor.prestan2.control.ImagenesAimprimir;
import com.evnenor.prestan2.control.Parametros;
import com.evnenor.prestan2.db.DB;
import com.evnenor.prestan2.db.Dispositivo;
import com.evnenor.prestan2.permisos.PermissionManager;
import com.google.firebase.auth.FirebaseAuth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The WebView shell: loads the login page and answers the calls of its bridge, HandlerControl.
 */
public class MainActivity extends Activity implements TrackingController2.LocationUpdateListener {

    private static final String TAG = "MainActivity";
    /**
     * Request codes. onActivityResult acts only on FOTO and IMAGEN; PERMISOS results go through
     * onRequestPermissionsResult to PermissionManager.
     */
    private static final int FOTO = 1;
    private static final int IMAGEN = 2;
    private static final int PERMISOS = 3;
    private static final String[] PERMISOS_APP = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.SEND_SMS,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Holds the last activity to run onCreate, and stays null before that. getMain hands it out to
     * code that has no Context.
     */
    private static MainActivity main;
    private static String empresa;

    private WebView webView;
    private LinearLayout lyoutLogo;
    private ImageView imgLogo;
    private HandlerControl handlerControl;
    private TrackingController2 trackingController;
    private Bluetooth bluetooth;
    private PermissionManager permissionManager;
    private Position position;
    private Impresion impresion;
    private Thread hilo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main = this;
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        lyoutLogo = findViewById(R.id.lyoutLogo);
        imgLogo = findViewById(R.id.imgLogo);

        // JavaScript and the JsHandler bridge are set up before loadUrl, because an added
        // interface only shows up in pages loaded after it.
        webView.getSettings().setJavaScriptEnabled(true);
        handlerControl = new HandlerControl(this, webView);
        handlerControl.setImgLogo(imgLogo);
        webView.addJavascriptInterface(handlerControl, "JsHandler");
        webView.loadUrl(Parametros.getUrlLogin());

        trackingController = new TrackingController2(this);
        bluetooth = new Bluetooth(this);
        permissionManager = new PermissionManager(this);
        // Every permission is asked for at once. Both callbacks only log, so a denial blocks
        // nothing here.
        permissionManager.requestPermissions(PERMISOS_APP, PERMISOS, new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.i(TAG, "Permisos concedidos");
            }

            @Override
            public void onPermissionDenied() {
                Log.e(TAG, "Permisos denegados");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionManager.handlePermissionResult(requestCode, permissions, grantResults);
    }

    public static MainActivity getMain() {
        return main;
    }

    public static void setEmpresa(String empresa) {
        MainActivity.empresa = empresa;
    }

    /**
     * Stays null until TrackingController2 reports the first fix.
     */
    public Position getCoordenadas() {
        return position;
    }

    @Override
    public void onLocationUpdated(Position position) {
        // Each update replaces the previous fix, so only the latest one is kept.
        this.position = position;
    }

    @Override
    public void onLocationError(String errorMessage) {
        Log.e(TAG, errorMessage);
    }

    public String getAndroidID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void camara() {
        // With no EXTRA_OUTPUT, the camera returns only a small bitmap in the "data" extra. That
        // bitmap is what FOTO reads.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FOTO);
    }

    public void tomarImagen() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGEN);
    }

    public void tomarImagen(String url) {
        // Network reads are not allowed on the UI thread, so the download runs on its own thread.
        // A failure is only logged, and the page gets nothing.
        new Thread(() -> {
            try {
                ByteArrayOutputStream imagen = new ByteArrayOutputStream();
                copiar(new URL(url).openStream(), imagen);
                enviarImagen(imagen);
            } catch (Exception ex) {
                Log.e(TAG, "Imagen no leida: " + ex.getMessage());
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a missing result or a foreign request code sends nothing to the page.
        if (resultCode != RESULT_OK || data == null || (requestCode != FOTO && requestCode != IMAGEN)) {
            return;
        }
        try {
            ByteArrayOutputStream imagen = new ByteArrayOutputStream();
            if (requestCode == FOTO) {
                Bitmap foto = (Bitmap) data.getExtras().get("data");
                // PNG is lossless, so the quality value 100 has no effect.
                foto.compress(Bitmap.CompressFormat.PNG, 100, imagen);
            } else {
                copiar(getContentResolver().openInputStream(data.getData()), imagen);
            }
            enviarImagen(imagen);
        } catch (Exception ex) {
            Log.e(TAG, "Imagen no leida: " + ex.getMessage());
        }
    }

    private void enviarImagen(ByteArrayOutputStream imagen) {
        // NO_WRAP keeps the Base64 on one line, so it fits inside the single JavaScript string
        // passed to the page.
        handlerControl.enviarImg64(Base64.encodeToString(imagen.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * Prepares the last queued invoice: its QR downloaded for Impresion, the stored printer
     * selected. The queue is emptied, inicialHilo prints.
     */
    public void imprimirJS() {
        try {
            // The queue is emptied before printing, so a failed print is not retried from it.
            // cola[0] is the QR URL and cola[1] is the invoice text. A queue shorter than two
            // throws and is only logged.
            DB db = new DB(this);
            db.abrir();
            String[] cola = db.getColas();
            db.eliminarColas();
            String direccion = db.getDispositivo();
            db.cerrar();

            File qr = new File(getFilesDir() + "/prestan2/imgs/imgQR.png");
            // Creates prestan2/imgs on first use. Without it, the FileOutputStream below would
            // fail.
            qr.getParentFile().mkdirs();
            try {
                copiar(new URL(cola[0]).openStream(), new FileOutputStream(qr));
                ImagenesAimprimir.setPrintQR(true);
            } catch (Exception ex) {
                Log.e(TAG, "QR no descargado: " + ex.getMessage());
                ImagenesAimprimir.setPrintQR(false);
            }

            bluetooth.seleccionarDispositivo(direccion);
            impresion = new Impresion(bluetooth);
            impresion.setFactura(cola[1]);
            impresion.setLyoutLogo(lyoutLogo);
            impresion.setMain(this);
        } catch (Exception ex) {
            Log.e(TAG, "Factura no preparada: " + ex.getMessage());
        }
    }

    /** Opens the printer off the UI thread, prints the prepared invoice and closes. */
    public void inicialHilo() {
        // The thread takes the job prepared now, even if imprimirJS replaces impresion while it
        // runs.
        Impresion trabajo = impresion;
        hilo = new Thread(() -> {
            try {
                if (bluetooth.abrir()) {
                    // get() blocks until the job ends, so cerrar below runs only after printing.
                    trabajo.execute().get();
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error imprimiendo: " + ex.getMessage());
            }
            // Runs whether opening failed, printing threw or all went well.
            trabajo.cerrar();
        });
        hilo.start();
    }

    public void terminarHilo() {
        if (hilo != null) {
            // interrupt only flags the thread. It stops only where a blocking call reacts to the
            // flag.
            hilo.interrupt();
            hilo = null;
        }
    }

    public void settingDispositivos() {
        // Called from the bridge thread. The Toast and the dialog need the UI thread.
        runOnUiThread(() -> {
            bluetooth.isDisponible();
            ArrayList<Dispositivo> dispositivos = bluetooth.buscarDispositivo();
            if (dispositivos.isEmpty()) {
                Toast.makeText(this, "No hay impresoras vinculadas", Toast.LENGTH_LONG).show();
                return;
            }
            String[] nombres = new String[dispositivos.size()];
            for (int i = 0; i < nombres.length; i++) {
                nombres[i] = dispositivos.get(i).getNombre();
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.impresoras)
                    .setItems(nombres, (dialog, i) -> {
                        DB db = new DB(this);
                        db.abrir();
                        // Stores the chosen printer. imprimirJS later reads its address back with
                        // getDispositivo.
                        db.insertar(dispositivos.get(i));
                        db.cerrar();
                    })
                    .show();
        });
    }

    public void salir() {
        finish();
    }

    public void enviarSMS(String tel, String msj) {
        // No sent or delivery intents are passed, so no status comes back. Exceptions, such as the
        // one for an empty number, reach the caller.
        SmsManager.getDefault().sendTextMessage(tel, null, msj, null, null);
    }

    /** Location updates need a looper, so tracking starts on the UI thread. */
    public void loginFirebase() {
        runOnUiThread(() -> {
            FirebaseAuth.getInstance().signInAnonymously();
            trackingController.addLocationListener(this);
            trackingController.startTracking();
        });
    }

    public void logoutfirebase() {
        runOnUiThread(() -> {
            FirebaseAuth.getInstance().signOut();
            trackingController.stopTracking();
        });
    }

    public void activarGPS() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public void compartirPdf(String asunto, String url, String esTexto, String nombre) {
        try {
            // intentCompartir downloads over the network, so callers must stay off the UI thread,
            // as HandlerControl does.
            startActivity(Intent.createChooser(intentCompartir(asunto, url, esTexto, nombre), asunto));
        } catch (Exception ex) {
            Log.e(TAG, "No compartido: " + ex.getMessage());
        }
    }

    public void compartirPdfWs(String celular, String url, String recibo, String esTexto) {
        try {
            Intent intent = intentCompartir(recibo, url, esTexto, recibo);
            intent.setPackage("com.whatsapp");
            intent.putExtra("jid", celular + "@s.whatsapp.net");
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            runOnUiThread(() -> Toast.makeText(this, "WhatsApp no instalado", Toast.LENGTH_LONG).show());
        } catch (Exception ex) {
            Log.e(TAG, "No compartido: " + ex.getMessage());
        }
    }

    /** esTexto "1" shares url as text; otherwise the PDF at url, downloaded into the cache dir. */
    private Intent intentCompartir(String asunto, String url, String esTexto, String nombre) throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, asunto);
        // Any value other than "1" downloads the PDF. The same nombre overwrites the earlier file
        // in the cache dir.
        if (esTexto.equals("1")) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
        } else {
            File pdf = new File(getCacheDir(), nombre);
            copiar(new URL(url).openStream(), new FileOutputStream(pdf));
            // The authority must match the FileProvider declared for the app, package name plus
            // ".fileprovider".
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pdf);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this grant, the receiving app cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Closes both streams even on failure, so callers hand over fresh streams and never reuse
     * them.
     */
    private static void copiar(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, leidos);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
