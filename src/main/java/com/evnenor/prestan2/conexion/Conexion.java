package com.evnenor.prestan2.conexion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Looks only at the first two entries of getAllNetworkInfo.
 */
public class Conexion {

    private ConnectivityManager verificar;
    private NetworkInfo info[];
    private Context context;

    public Conexion(Context mContext){
        context = mContext;
    }

    /**
     * True if either of those first two networks reports CONNECTED.
     */
    public boolean conectado(){
        boolean isConectado = false;

        verificar = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        info = verificar.getAllNetworkInfo();

        // Revisa como máximo las dos primeras redes
        for(int i=0;i<2 && i<info.length;i++){

            if(info[i].getState()==NetworkInfo.State.CONNECTED){
                isConectado = true;
            }

        }

        verificar = null;
        info = null;

        return isConectado;
    }
}
