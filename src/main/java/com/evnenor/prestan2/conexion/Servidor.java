/*
 * Downloads a JSON list of invoices over HTTP on a background thread and prints each one to a
 * Bluetooth printer. doInBackground fetches the text through obtenerJson and wraps it in Factura.
 * For each entry it then sends a logo image, a QR image and the invoice text, in that order,
 * through Impresora and the Bluetooth link passed to the constructor. Images are downloaded by
 * downloadFile into subfolders of ubicacion and removed with eliminarImagen once sent.
 * setUbicacion must be called before execute for a different base folder to take effect.
 */
package com.evnenor.prestan2.conexion;

import android.os.AsyncTask;
import android.util.Log;

import com.evnenor.prestan2.impresora.Impresora;
import com.evnenor.prestan2.json.Factura;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Servidor extends AsyncTask<Void, Void, Void> {

    private String url; //url del servidor a donde se conectara
    /**
     * Base folder for downloaded images, a relative path by default; the logo and firma subfolders
     * are created inside it.
     */
    private String ubicacion="bancadom"; //almacenamiento temporal :D
    private String respuestaServidor;
    private URL urlConexion;
    private HttpURLConnection conexion;
    private int codigoRespuesta;
    private BufferedReader lector;
    private String linea;
    private StringBuffer respuesta;
    private Factura facturas;
    private Bluetooth bluetooth;
    private OutputStream salida;
    private Impresora impresora;


    public Servidor(String url, Bluetooth bluetooth) {
        this.url=url;
        this.bluetooth=bluetooth;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        impresora=new Impresora();
        try{
            facturas = new Factura(obtenerJson(url));
        }catch (Exception ex){
            // Any failure fetching or wrapping the list stops the task before anything is printed.
            cancel(true);
            return null;
        }

        int cont=0;
        JSONObject factura;
        //recorriendo la lista de facturas IMPRIMIENDO
        try {
            for (int i = 0; i < facturas.getCantidad(); i++) {

                // cont is incremented before the entry is read, so it stays equal to i + 1 even
                // when an entry is skipped; if entry 0 cannot be read, the logo is never
                // downloaded.
                cont++;
                try {
                    factura = facturas.getFacturas().getJSONObject(i);
                }catch (Exception ex){
                    continue;
                }
                //imprimiendo
                try {
                    //imprimiendo logo
                    if(cont == 1){ // Descargando logo
                        // Only the first entry downloads the logo; later entries reprint the same
                        // file still on disk.
                        downloadFile(factura.getString("logo"), new File(ubicacion + "/logo", "logo.png"), "logo");
                    }
                    bluetooth.enviarData(impresora.printImage(ubicacion+"/logo/logo.png"));
                    // The logo is deleted only on the last entry, e.g. with 3 entries when cont
                    // reaches 3, so every entry can reuse it.
                    if(cont == facturas.getCantidad()){eliminarImagen("logo/logo.png");}

                    //imprimiendo firma qr
                    downloadFile(factura.getString("qr"), new File(ubicacion + "/firma", "qr.png"), "firma");
                    bluetooth.enviarData(impresora.printImage(ubicacion+"/firma/qr.png"));
                    // Each invoice has its own QR, so it is downloaded and removed on every pass.
                    eliminarImagen("firma/qr.png");

                    //Mandar a imprimir factura
                    bluetooth.enviarData(factura.getString("factura").getBytes());
                }
                catch (Exception ex){
                    // A failure in any step skips the rest of that invoice, but the loop goes on
                    // with the next one.
                    Log.e("Jso", ""+ex.getMessage());
                }
                try {
                    System.gc();
                }
                catch (Exception ex){
                }
            }

            //cerrar conexion con el dispositivo bluetooth
            bluetooth.cerrar();

        } catch (Exception ex) {
        }
        // Cancelling even after a normal run makes AsyncTask call onCancelled instead of
        // onPostExecute.
        cancel(true);
        return null;
    }

    /**
     * Copies the resource at urlImg into ruta after making sure the subfolder carpeta exists under
     * ubicacion. mkdir creates only that last level, so ubicacion must already exist. Errors are
     * logged and swallowed, so the caller goes on to print whatever file is at ruta.
     */
    private void downloadFile(String urlImg, File ruta, String carpeta){

        //crear carpeta para guardar la imagen temporal
        File file = null;
        try {
            file = new File(ubicacion + "/" + carpeta);
            if (!file.exists()) {
                file.mkdir();
            }

            // limpiando el contenido antiguo

            if(file.list() != null){
                String[] childs = file.list();
                for(String child: childs){
                    File aux = new File(ubicacion + "/" + carpeta + "/" + child);
                    // deleteOnExit only schedules removal at JVM exit; the old image is actually
                    // replaced because the FileOutputStream below truncates ruta.
                    aux.deleteOnExit();
                }
            }

            URL url = new URL(urlImg);
            try (DataInputStream in = new DataInputStream(url.openStream());
                 DataOutputStream dOut = new DataOutputStream(new FileOutputStream(ruta))) {
                // Copies in 8 KiB chunks, writing only the leidos bytes each read returned, until
                // read returns -1 at end of stream.
                byte[] fileBytes = new byte[8192];
                int leidos;
                while ((leidos = in.read(fileBytes)) != -1) {
                    dOut.write(fileBytes, 0, leidos);
                }
                dOut.flush();
            }
        }
        catch (Exception ex){
            Log.e("ImagenError",""+ex.getMessage());
        }
    }

    private void eliminarImagen(String imagen){
        File file=new File(ubicacion + "/" + imagen);
        if(file.exists()){
            file.delete();
        }
    }



    /**
     * Returns the body of a GET request with its lines joined without separators. On a non-200
     * status or any exception it returns whatever respuestaServidor already held, which is null on
     * a first call.
     */
    private String obtenerJson(String url){

        try{
            urlConexion=new URL(url);
            conexion = (HttpURLConnection) urlConexion.openConnection();
            conexion.setRequestMethod("GET");
            codigoRespuesta=conexion.getResponseCode();
            if(codigoRespuesta==HttpURLConnection.HTTP_OK){
                lector = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                respuesta=new StringBuffer();
                while ((linea=lector.readLine())!=null){
                    respuesta.append(linea);
                }
                lector.close();
                respuestaServidor=respuesta.toString();
            }
        }

        catch (Exception ex){

        }

        return respuestaServidor;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }
}
