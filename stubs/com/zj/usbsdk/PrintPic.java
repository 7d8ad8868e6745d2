/*
 * Stand-in for the printer SDK's PrintPic (com.zj.usbsdk), which no registry serves: a white canvas
 * of the given width on which image files are drawn, given back as ESC/POS raster bytes.
 */
package com.zj.usbsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class PrintPic {

    private int width;
    private int length;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;

    /** A canvas of width dots; it grows downwards as images are drawn. */
    public void initCanvas(int width) {
        this.width = width;
        length = 0;
        bitmap = null;
    }

    public void initPaint() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
    }

    /** Draws the image file at left, top; a file that does not decode draws nothing. */
    public void drawImage(float left, float top, String path) {
        Bitmap imagen = BitmapFactory.decodeFile(path);
        if (imagen == null) {
            return;
        }
        int alto = (int) top + imagen.getHeight();
        if (bitmap == null || alto > bitmap.getHeight()) {
            Bitmap mayor = Bitmap.createBitmap(width, alto, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(mayor);
            canvas.drawColor(Color.WHITE);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
            bitmap = mayor;
        }
        canvas.drawBitmap(imagen, left, top, paint);
        length = Math.max(length, alto);
    }

    /** GS v 0: one bit a dot, set for dark dots, row by row down to the last drawn row. */
    public byte[] printDraw() {
        int ancho = (width + 7) / 8;
        byte[] datos = new byte[8 + ancho * length];
        datos[0] = 0x1D;
        datos[1] = 0x76;
        datos[2] = 0x30;
        datos[3] = 0;
        datos[4] = (byte) (ancho % 256);
        datos[5] = (byte) (ancho / 256);
        datos[6] = (byte) (length % 256);
        datos[7] = (byte) (length / 256);
        for (int y = 0; y < length; y++) {
            for (int x = 0; x < width; x++) {
                int color = bitmap.getPixel(x, y);
                int gris = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
                if (Color.alpha(color) > 127 && gris < 128) {
                    datos[8 + y * ancho + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return datos;
    }
}
