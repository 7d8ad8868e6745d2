package com.evnenor.prestan2;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * A loopback HTTP server for the tests: each path answers its bytes, any other path 404. Paths under
 * /sin-largo/ answer chunked, with no content length.
 */
class ServidorLocal {

    static String iniciar(Map<String, byte[]> rutas) throws IOException {
        // Port 0 takes any free loopback port, so parallel runs do not clash; the real port is
        // read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String ruta = exchange.getRequestURI().getPath();
            byte[] cuerpo = rutas.get(ruta);
            // Length -1 sends no body for a 404; length 0 makes the server answer chunked, with no
            // content length.
            exchange.sendResponseHeaders(cuerpo == null ? 404 : 200, cuerpo == null ? -1 : ruta.startsWith("/sin-largo/") ? 0 : cuerpo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (cuerpo != null) {
                    out.write(cuerpo);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A black w x h PNG. */
    static byte[] png(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
