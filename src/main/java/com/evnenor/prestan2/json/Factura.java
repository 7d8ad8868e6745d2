package com.evnenor.prestan2.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The invoices a server sends to Servidor: a JSON array of {"logo", "qr", "factura"}.
 */
public class Factura {

    private JSONArray facturas;

    /**
     * Throws JSONException unless json is a JSON array, e.g. for an HTML error page.
     */
    public Factura(String json) throws JSONException {
        facturas = new JSONArray(json);
    }

    public int getCantidad() {
        return facturas.length();
    }

    public JSONArray getFacturas() {
        return facturas;
    }
}
