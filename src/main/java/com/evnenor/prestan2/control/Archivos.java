/*
 * Resolves files inside a fixed storage folder and creates that folder on demand; getFile builds a
 * file in it, while getFileSRC wraps any path as given.
 */
package com.evnenor.prestan2.control;

import android.content.Context;

import java.io.File;

public class Archivos {

    private Context context;
    private String path;
    private File file;
    private String nombreDeArchivo;


    public Archivos(Context context) {
        this.context=context;
        this.path = "sdcard/picture_demo";
    }

    /**
     * Creates the folder and its parents if they are missing, and returns the path even when
     * creation fails.
     */
    public String getPath(){
        try{
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }catch (Exception ex){

        }

        return this.path;
    }

    public File getFile(String nombre){
        file=new File(getPath(),nombre);
        return file;
    }

    public File getFileSRC(String ruta){
        file=new File(ruta);
        return file;
    }
}
