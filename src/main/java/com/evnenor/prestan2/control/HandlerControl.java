/*
 * Bridges the WebView's JavaScript to the hosting MainActivity: each @JavascriptInterface method
 * can be called from page scripts, and most forward to an activity method, the local DB or a
 * system service. WebView runs these calls off the UI thread, so methods that touch views post
 * their work to it. Printing a logo follows a set order: the page sends the logo text in chunks
 * through llenar, then calls imprimir. imprimir loads that text as a URL, sets the shared
 * ImagenesAimprimir flag, stores the invoice and clears the buffer, while limpiar discards a
 * partial buffer.
 */
package com.evnenor.prestan2.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.evnenor.prestan2.MainActivity;
import com.evnenor.prestan2.TrackingController2;
import com.evnenor.prestan2.conexion.Impresion;
import com.evnenor.prestan2.db.DB;
import com.evnenor.prestan2.modelo.PerTipo;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class HandlerControl {
    String TAG = "JsHandler";
    MainActivity activity;
    WebView webView;
    private ImageView img;
    private byte[] imgByte;
    private Bitmap decodedByte;
    private ImageView imgLogo;
    private Impresion impresion;
    Base64 base64;
    /**
     * Logo text built up across llenar calls; null means nothing has been sent since the last
     * imprimir or limpiar.
     */
    String stringLogo;
    private TrackingController2 trackingController;
    private  PerTipo perTipo;
    private JSONObject jsonObject;
    private DB db;
    private Uri gmmIntentUri;
    private Intent mapIntent;
    private LocationManager managerGPS;


    public HandlerControl(MainActivity activity, WebView webView){
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public String getCoordenadas(){
        // Without a known location the page gets the fixed fallback; otherwise it gets a
        // latitude,longitude string such as -12.05,-77.04.
        if (activity.getCoordenadas() == null){
            return "0.00,0.00"; // fallback valor por defecto
        }
        Log.i("coordenadas", "Latitude: " + activity.getCoordenadas());
        return activity.getCoordenadas().getLatitude()+","+activity.getCoordenadas().getLongitude();

    }

    public interface LocationCallback {
        void onLocationReceived(String latitud, String longitud);
    }
    @JavascriptInterface
    public void testCoords(final LocationCallback callback){
        Log.i("testCoords", "entro: ");
    }

    @JavascriptInterface
    public void validar_geocerca(){
    }
    @JavascriptInterface
    public String getCanalSocket(){
        // The channel name is AP followed by the device's Android ID, e.g. ID abc123 gives
        // APabc123.
        return "AP" + activity.getAndroidID();
    }

    @JavascriptInterface
    public void hacerFoto(){
        // Exceptions from opening the camera are swallowed here, unlike in tomarFoto, where they
        // reach the bridge call.
        try{
            activity.camara();
        }catch (Exception ex){
        }
    }

    @JavascriptInterface
    public void tomarFoto(){
        activity.camara();
    }

    @JavascriptInterface
    public void selImg(){
        try {
            activity.tomarImagen();
        }catch (Exception ex){

        }
    }

    @JavascriptInterface
    public String validar_version_apk(){
        return "2.0.0";
    }



    @JavascriptInterface
    public void enviarImg64(String data){

        //Le el callback a la webview
        final String script = "convImg64(" + JSONObject.quote(data) + ")";
        // Skipped while the activity is finishing; evaluateJavascript must run on the UI thread,
        // hence runOnUiThread.
        if(!activity.isFinishing()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    /**
     * Loads the logo, records whether it can be printed, saves the invoice locally and then starts
     * printing through the activity. Logo and database failures are only logged and do not stop
     * the two activity calls at the end.
     */
    @JavascriptInterface
    public void imprimir(String urlQR, String factura) {

        Log.i("HANDLER_IMPRIMIR", "Factura: " + factura);
        Log.i("HANDLER_IMPRIMIR", "QR URL: " + urlQR);

        // Procesar logo (stringLogo)
        try {
            if (stringLogo != null) {
                try {
                    URL url = new URL(stringLogo);
                    InputStream entrada = url.openConnection().getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(entrada);
                    entrada.close();

                    if (bitmap != null) {
                        // The logo is scaled to exactly 40 by 30 pixels without filtering,
                        // whatever its aspect ratio; the view update is posted because this runs
                        // off the UI thread.
                        final Bitmap finalBitmap = Bitmap.createScaledBitmap(bitmap, 40, 30, false);
                        imgLogo.post(() -> {
                            imgLogo.setImageBitmap(finalBitmap);
                        });
                        // The flag is true only when a bitmap was decoded; a null decode, a bad
                        // URL or no logo text all leave it false for the print step.
                        ImagenesAimprimir.setPrintLogo(true);
                    } else {
                        ImagenesAimprimir.setPrintLogo(false);
                    }
                } catch (Exception e) {
                    Log.e("Imagen", "Error cargando logo: " + e.getMessage());
                    ImagenesAimprimir.setPrintLogo(false);
                }
            } else {
                ImagenesAimprimir.setPrintLogo(false);
            }
        } catch (Exception e) {
            Log.e("Factura", "Error general: " + e.getMessage());
        }

        // Guardar factura en BD
        try {
            db = new DB(activity);
            db.abrir();
            db.insertarFactura(urlQR, factura);
            db.cerrar();
        } catch (Exception e) {
            Log.e("DB", "Error guardando factura: " + e.getMessage());
        }

        // Limpiar y continuar
        stringLogo = null;
        activity.imprimirJS();
        activity.inicialHilo();

    }

    /**
     * Scales the bitmap to fit inside the requested box while keeping its ratio, centred. For
     * example, 200x100 into width 40 and height 30 uses scale min(0.2, 0.3) = 0.2, giving 40x20.
     * Note that height comes before width in the parameters.
     */
    public static Bitmap scaleBitmapAndKeepRatio(Bitmap targetBmp, int reqHeightInPixels, int reqWidthInPixels) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, targetBmp.getWidth(), targetBmp.getHeight()), new RectF(0, 0, reqWidthInPixels, reqHeightInPixels), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(targetBmp, 0, 0, targetBmp.getWidth(), targetBmp.getHeight(), matrix, true);
    }

    @JavascriptInterface
    public void llenar(String logo){
        // Appends each chunk to an empty string after a reset, so chunks must arrive in order
        // before imprimir.
        if(stringLogo == null){
            stringLogo = "";
        }
        stringLogo +=logo;
    }
    @JavascriptInterface
    public void limpiar(){
        stringLogo = null;
    }

    @JavascriptInterface
    public void dispositivos(){
        activity.settingDispositivos();
    }

    @JavascriptInterface
    public void setEmpresa(String empresa){
        // Stored statically on MainActivity, so the value is shared across instances.
        MainActivity.setEmpresa(empresa);
    }

    @JavascriptInterface
    public void salir(){
        activity.salir(); // Llamar al metodo salir del activity
    }

    @JavascriptInterface
    public void enviarSMS(String tel, String msj){
        try {
            activity.enviarSMS(tel, msj);
        }catch (Exception ex){
            Toast.makeText(activity, "Verifique si el permiso de envio esta activo",Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void loginFirebase(){
        activity.loginFirebase();
    }

    @JavascriptInterface
    public void logoutFirebase(){
        activity.logoutfirebase();
    }

    @JavascriptInterface
    public void gpsGoogle(String lat, String lng){

            /* Generar intent de mapa con destino usando la ruta.  */
        try {
            // Builds a driving navigation URI, e.g. lat 4.6 and lng -74.1 give
            // google.navigation:q=4.6,-74.1&mode=d.
            gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng +  "&mode=d");
            mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Restricted to the Maps package, so startActivity fails when Maps is absent, and the
            // inner catch reports that with a toast.
            mapIntent.setPackage("com.google.android.apps.maps"); //Aplicacion especifica
            Log.e("errorMaps", "entro");
            try {
                MainActivity.getMain().startActivity(mapIntent);
            }catch (Exception ex){
                Toast.makeText(activity.getApplicationContext(), "Mapa no instalado",Toast.LENGTH_LONG).show();
            }


        }catch (Exception ex){
            Log.e("errorMaps", ""+ex.getMessage() );
        }
    }

    /*crear hilos para enviar el archivo pdf*/
    @JavascriptInterface
    public void compartir(String asunto, String url, String esTexto, String nombre){
        // Sharing runs on a new thread so the bridge call returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.compartirPdf(asunto, url, esTexto, nombre);
            }
        }).start();
    }

    @JavascriptInterface
    public void whatsappDirectoPdf(String celular,   String url,  String esTexto, String recibo){

        new Thread(new Runnable() {
            @Override
            public void run() {
           // recibo is passed before esTexto, which is not the order of this method's parameters.
           activity.compartirPdfWs(celular,url,recibo,esTexto);
            }
        }).start();
    }

    @JavascriptInterface
    public void tomarImagen(String url){
        try{
            activity.tomarImagen(url);
        }catch (Exception ex){

        }
    }

    /**
     * Parses id, tipo and gps as integers and stores the profile in the local DB; a non-numeric
     * value stops before the insert and is only logged. The GPS step below runs either way and
     * checks the raw gps string.
     */
    @JavascriptInterface
    public void iuPer(String id, String nombre, String emp, String tipo, String gps){
        Log.e("Usuario",id +" >>>> "  + nombre + " >>> " + emp + " >> " + tipo + " > " + gps);
        try {
            perTipo = new PerTipo();
            perTipo.setIdRemote(Integer.parseInt(id));
            perTipo.setNombre(nombre);
            perTipo.setEmp(emp);
            perTipo.setTipo(Integer.parseInt(tipo));
            perTipo.setGps(Integer.parseInt(gps));

            //Insertar los datos a la base de datos local.
            try{
                db = new DB(activity);
                db.abrir();
                db.insertarPerTipo(perTipo);
            }catch (Exception ex){

            }
            finally {
                // Closing sits in its own try, so a failure there does not escape.
                try {
                    db.cerrar();
                }catch (Exception ex){

                }
            }



        } catch (Exception ex){
            Log.e("IUerr",""+ex.getMessage());
        }
        // Habilitar gps
        if (gps.equals("1")){
                // Runs only when gps is exactly "1": it prompts for GPS if it is off, then logs
                // into Firebase.
                habilitarGPS();
                activity.loginFirebase();
        }
    }

    @JavascriptInterface
    public int estadoDeGPS(){
        // Returns 1 when the GPS provider is enabled and 0 otherwise.
        int gps=0;
        managerGPS =  (LocationManager) activity.getSystemService( Context.LOCATION_SERVICE );
        if ( managerGPS.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            gps=1;
        }
        return gps;
    }

    @JavascriptInterface
    public void eliminarPer(){
        try{
            db=new DB(activity);
            db.abrir();
            db.eliminarPerTipo();
        }catch (Exception ex){

        }
        finally {
            try{
                db.cerrar();
            }catch (Exception ex){

            }
        }

    }

    @JavascriptInterface
    public void habilitarGPS(){
         managerGPS =  (LocationManager) activity.getSystemService( Context.LOCATION_SERVICE );
        // Asks the activity to enable GPS only when the provider is off; if it is already on,
        // nothing happens.
        if ( !managerGPS.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            activity.activarGPS();
        }
    }

    public void setImg(ImageView img){
        this.img = img;
    }
    /**
     * imprimir posts the loaded logo to this view, so it must be set before a logo is printed.
     */
    public void setImgLogo(ImageView imgLogo){
        this.imgLogo = imgLogo;
    }
    public void setImpresion(Impresion impresion){
        this.impresion = impresion;
    }

}
