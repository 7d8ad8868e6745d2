package com.evnenor.prestan2.conexion;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnenor.prestan2.MainActivity;
import com.evnenor.prestan2.control.ImagenesAimprimir;
import com.evnenor.prestan2.impresora.Impresora;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sends the print job in order: optional logo, invoice text, optional QR with its security data,
 * then blank lines to feed the paper.
 */
public class Impresion extends AsyncTask<Void, Void, Void> {

    /**
     * Static, so the last Impresion built sets the adapter for every instance.
     */
    private static Bluetooth bluetooth;
    private Impresora impresora;
    private String ubicacion;
    private ImageView imgLogo;
    private ImageView imgQR;
    private String codigoSeguridad;
    private String factura;
    private String fechaFirma;
    private LinearLayout lyoutLogo;
    private LinearLayout lyoutQR;
    private boolean printLogo;
    private boolean printQR;
    private MainActivity main;

    public Impresion(Bluetooth mbluetooth) {

        ubicacion = "/mnt/sdcard/prestan2";
        bluetooth = mbluetooth;
    }

    public Bitmap bm = null;
    @Override
    protected Void doInBackground(Void... params) {
        ubicacion = MainActivity.getMain().getFilesDir() + "/prestan2";
        impresora = new Impresora();

        // LOGO
        if(ImagenesAimprimir.isPrintLogo()){
            try{
                lyoutLogo.setDrawingCacheEnabled(true);
                lyoutLogo.buildDrawingCache();
                bm = lyoutLogo.getDrawingCache();

                // Forces 380x100 whatever the aspect ratio, which may distort the logo.
                bm = getResizedBitmap(bm,380,100);
                guardar(bm,"imgLogo");

                byte[] bytes = impresora.printImage(ubicacion + "/imgs/imgLogo.png");
                bluetooth.enviarData(bytes);
            }catch (Exception ex){
                Log.e("printErrorLOGO",""+ex.getMessage());
            }
        }
		
        // factura
        try{
            // A null factura prints the text "null".
            bluetooth.enviarData((factura+"\n").getBytes());
        }catch (Exception ex){
        }

        // SALTO DE LINEA
        try{
            bluetooth.enviarData("\n".getBytes());
        }catch (Exception ex){
        }

        //QR
        if(ImagenesAimprimir.isPrintQR()){
            try{
                File qr = new File(ubicacion + "/imgs/imgQR.png");
                if(qr.exists()){
                    Log.i("kelm-dev","QR encontrado" + qr.getAbsolutePath());
                    byte[] bytes = impresora.printImage(qr.getAbsolutePath());
                    bluetooth.enviarData(bytes);

                    String datoFirma = "Codigo de seguridad: "+codigoSeguridad+"\n";
                    bluetooth.enviarData(datoFirma.getBytes());

                    datoFirma ="Fecha de firma: "+fechaFirma+"\n\n";
                    bluetooth.enviarData(datoFirma.getBytes());
                }else {
                    Log.e("printQR","QR no encontrado");
                }
            }catch (Exception ex){
                Log.e("printQRerr",""+ex.getMessage());
            }
        }

        // SALTO DE LINEA
        try{
            bluetooth.enviarData("\n\n".getBytes());
        }catch (Exception ex){
        }
        ImagenesAimprimir.setPrintLogo(false);
        ImagenesAimprimir.setPrintQR(false);
        // Clearing the flags means a new job must set them again.
        System.gc();
        return null;
    }

    public void cerrar(){
        try{
            bluetooth.cerrar();
        }catch (Exception eX){

        }
        try{
            main.terminarHilo();
        }catch (Exception ex){

        }
        try{
            File path = main.getCacheDir();
            deleteDir(path);
        }catch (Exception ex){

        }
    }

    /**
     * Recursive delete; the result reflects only deleting dir itself.
     */
    public boolean deleteDir(File dir) {
        boolean borrado = false;
        try {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        borrado = false;
                    }
                }
                // The directory is now empty so delete it
                borrado = dir.delete();
            } else if (dir != null && dir.isFile()) {
                borrado = dir.delete();
            }else{
                borrado = false;
            }

        }catch (Exception ex){

        }
            return borrado;
    }


    public Bitmap getResizedBitmapProportional(Bitmap bm, int maxSize)
    {
        int originalWidth = bm.getWidth();
        int originalHeight = bm.getHeight();
        int newWidth = maxSize;
        int newHeight = maxSize;

        // A 400x200 image with maxSize 100 gives ratio 2.0 and a 100x50 output.
        float bitmapRatio = (float) originalWidth / originalHeight;
        if (bitmapRatio > 1) {
            newHeight = (int) (maxSize / bitmapRatio);
        } else {
            newWidth = (int) (maxSize * bitmapRatio);
        }

        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    public Bitmap getResizedBitmap(Bitmap bmm, int newWidth, int newHeight) {
        int width = bmm.getWidth();
        int height = bmm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bmm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    private void guardar(Bitmap bm, String nombre){
        try{
            File directorio = new File(ubicacion+"/imgs/");
            if (!directorio.exists()) {
                directorio.mkdirs();
                Log.e("directorio","Creado");
            }else{
                Log.e("directorio","Existe");
            }

            FileOutputStream out = null;

            try {
                // Writes into getFilesDir()/prestan2/imgs, the same directory ubicacion names
                // after doInBackground sets it.
                out = new FileOutputStream(MainActivity.getMain().getFilesDir()+"/prestan2/imgs/"+nombre+".png");
                bm.compress(Bitmap.CompressFormat.PNG, 85, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e("ErrorPrint",""+e.getMessage());
            } finally {
                try{
                    if (out != null) {
                        out.close();
                        out = null;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }catch (Exception ex){
            Log.e("ImagenError",""+ex.getMessage());
        }

    }

    public void setImgLogo(ImageView imgLogo) {
        this.imgLogo = imgLogo;
    }

    public void setImgQR(ImageView imgQR) {
        this.imgQR = imgQR;
    }

    public void setCodigoSeguridad(String codigoSeguridad) {
        this.codigoSeguridad = codigoSeguridad;
    }

    public void setFechaFirma(String fechaFirma) {
        this.fechaFirma = fechaFirma;
    }

    public void setFactura(String factura) {
        this.factura = factura;
    }

    public void setLyoutLogo(LinearLayout lyoutLogo) {
        this.lyoutLogo = lyoutLogo;
    }

    public void setLyoutQR(LinearLayout lyoutQR) {
        this.lyoutQR = lyoutQR;
    }

    public void setPrintLogo(boolean printLogo) {
        this.printLogo = printLogo;
    }

    public void setPrintQR(boolean printQR) {
        this.printQR = printQR;
    }

    public void setMain(MainActivity main) {
        this.main = main;
    }
}
