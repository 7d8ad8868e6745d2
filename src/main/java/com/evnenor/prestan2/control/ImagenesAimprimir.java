/*
 * Holds two process-wide flags that tell the printing step whether to print the logo and the QR;
 * both start false.
 */
package com.evnenor.prestan2.control;

public class ImagenesAimprimir {

    static private boolean printLogo;
    static private boolean printQR;

    public static boolean isPrintLogo() {
        return printLogo;
    }

    public static void setPrintLogo(boolean printLogo) {
        ImagenesAimprimir.printLogo = printLogo;
    }

    public static boolean isPrintQR() {
        return printQR;
    }

    public static void setPrintQR(boolean printQR) {
        ImagenesAimprimir.printQR = printQR;
    }
}
