/*
 * Encodes text as a black-and-white QR bitmap of the requested size, optionally pastes a logo in
 * the middle, saves it as JPEG and returns it. Encoding failure returns null and writes nothing; a
 * failure to write the file is only logged and the bitmap is still returned.
 */
package com.melbelix.melbelix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCodeUtils {

    /**
     * 生成二维码并以JPEG保存到filePath
     *
     * @param content  二维码内容
     * @param widthPix 宽(px)
     * @param heightPix 高(px)
     * @param logo     中间的logo,可为null
     * @param filePath 保存路径
     * @return 二维码图片,生成失败时为null
     */
    public static Bitmap createQRImage(String content, int widthPix, int heightPix, Bitmap logo, String filePath) {
        Bitmap bitmap;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-ASCII content, such as Chinese text, encode as intended.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Asks for a quiet border of one module instead of the encoder's wider default.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Row-major layout: pixel (x, y) sits at y * width + x, the order setPixels
                    // expects with a stride of widthPix.
                    pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        if (logo != null) {
            // The logo takes a fifth of the shorter side, centred: for 500x500 that is 100 px at
            // (200, 200), and it is scaled into that square.
            int size = Math.min(widthPix, heightPix) / 5;
            int left = (widthPix - size) / 2;
            int top = (heightPix - size) / 2;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            // JPEG has no alpha, which is harmless here because every pixel and the logo area are
            // drawn onto an opaque image.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
