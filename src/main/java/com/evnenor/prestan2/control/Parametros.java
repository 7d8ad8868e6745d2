/*
 * Holds fixed server endpoint URLs as constants; only the login URL is exposed through a getter.
 */
package com.evnenor.prestan2.control;

public class Parametros {

    private static final String urlLogin="https://app.example/movil/login.php";
    private static final String urlExpedientes="https://app.example/movil/xpedients.php";

    public static String getUrlLogin() {
        return urlLogin;
    }
}
