/*
 * Renders text as a black-and-white QR bitmap with ZXing, optionally stamps a small logo in the
 * centre, and writes a JPEG copy. All of this happens in createQRImage in one pass, from encoding
 * to pixels to file.
 */
package com.evtator.smartcampus.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.evtator.inforelease.util.LogHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes QR code images.
 */
public class QRCodeUtil {
    /**
     * The QR code of content, width by height, with the logo (if any) in its middle; it is also
     * saved as a JPEG at filePath when that is given. Null for empty content or on failure.
     */
    public static Bitmap createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // the high level keeps the code readable under a logo
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A one-module quiet zone, instead of ZXing's wider default, leaves more of the
            // requested size for the code itself.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Only the requested width-by-height region is read from the matrix. The index
            // y*width+x lays rows end to end, so pixel (3,2) of a 100-wide image is slot 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // The logo side is a fifth of the shorter edge. A 500 by 400 code gets an 80-pixel
                // logo drawn at (210, 160).
                int size = Math.min(width, height) / 5;
                Bitmap scaled = Bitmap.createScaledBitmap(logo, size, size, true);
                new Canvas(bitmap).drawBitmap(scaled, (width - size) / 2f, (height - size) / 2f, null);
            }
            if (filePath != null) {
                // The stream is closed in finally so a failed compress still releases the file. An
                // IOException from opening or writing makes the method return null instead of the
                // bitmap.
                FileOutputStream out = new FileOutputStream(filePath);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    out.close();
                }
            }
            return bitmap;
        } catch (WriterException | IOException e) {
            LogHelper.d("createQRImage: " + e);
            return null;
        }
    }
}
