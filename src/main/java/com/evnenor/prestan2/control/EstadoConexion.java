/*
 * Holds one process-wide connection flag in a static field that starts as true.
 */
package com.evnenor.prestan2.control;

public class EstadoConexion {
    private static boolean CONECTADO=true;


    public static boolean isCONECTADO() {
        return CONECTADO;
    }

    public static void setCONECTADO(boolean CONECTADO) {
        EstadoConexion.CONECTADO = CONECTADO;
    }
}
