/*
 * Starting the interval posts a runnable that logs and reposts itself, first after 3000 ms and
 * then every 3000 ms.
 */
package com.evnenor.prestan2.control;

import android.os.Handler;
import android.util.Log;

import com.evnenor.prestan2.MainActivity;

public class Intervalos{

    private int milisegundos = 0;
    MainActivity activity;

    public Intervalos(int milisegundos){
        this.milisegundos = milisegundos;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this needs a thread that has one;
     * passing false does nothing.
     */
    public void repetir_intervalo(boolean iniciar) {
        Handler h = new Handler();
        if (iniciar) {
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("test_interval", "probando...");
                    h.postDelayed(this, 3000);
                }
            }, 3000);
        }
    }




}
