/*
 * Converts an image file into the printer byte array that PrintPic produces, either centred on a
 * 385-pixel canvas or placed at given coordinates on a 600-pixel canvas.
 */
package com.evnenor.prestan2.impresora;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zj.usbsdk.PrintPic;

public class Impresora {
    public byte[] printImage(String sImg) {

        PrintPic pg = new PrintPic();
        pg.initCanvas(385);
        pg.initPaint();
        Bitmap bitmap = BitmapFactory.decodeFile(sImg);
        if (bitmap != null) {
            int canvasWidth = 385;
            int imageWidth = bitmap.getWidth();
            // For an image 200 pixels wide, left = (385 - 200) / 2 = 92 in integer division; an
            // image wider than 385 gives a negative offset. If decoding fails, the blank canvas is
            // printed.
            int left = (canvasWidth - imageWidth) / 2;
            pg.drawImage(left, 0, sImg);
        }
        return pg.printDraw();
    }

    public byte[] printImage(String sImg, int left, int top) {

        PrintPic pg = new PrintPic();
        pg.initCanvas(600);
        pg.initPaint();

        pg.drawImage(left, top, sImg);

        return pg.printDraw();
    }

}
