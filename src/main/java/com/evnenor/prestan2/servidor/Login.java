/*
 * Declares private state for an HTTP exchange with JSON: a URL, a connection, its output stream
 * and reader, the response code, a response buffer and several strings. The class has no methods,
 * so none of these fields is set or read here.
 */
package com.evnenor.prestan2.servidor;

import java.io.BufferedReader;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Login {

    private String msj;
    private boolean entrar;

    private URL obj;
    private OutputStream os;
    private BufferedReader in;
    private HttpURLConnection con;
    private JSONObject respuesta;

    private int responseCode;
    private File file;
    private String ext;
    private String extCar;
    private Login login;
    private String idUsuarioCliente;
    private String parametros;
    private int tipoActivity;
    private StringBuffer response;
    private String inputLine;
    private String data;
}
