package net.bravivan.yilive.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import net.bravivan.library.utils.QrCodeUtil;

/**
 * QR code bitmaps (optionally with a logo in the middle) and saving views as images.
 */
public class QRCode {

    private static final int DEFAULT_SIZE = 500;

    public static Bitmap createQRCode(String text) {
        return createQRCode(text, DEFAULT_SIZE);
    }

    /**
     * A size x size QR code, or null when the text cannot be encoded.
     */
    public static Bitmap createQRCode(String text, int size) {
        return QrCodeUtil.create2DCode(text, size, size);
    }

    /**
     * The QR code with the logo scaled to a fifth of its width, on a white border, in the centre.
     */
    public static Bitmap createQRCodeWithLogo(String text, int size, Bitmap logo) {
        Bitmap code = createQRCode(text, size);
        if (code == null || logo == null) {
            return code;
        }
        Bitmap result = code.copy(Bitmap.Config.ARGB_8888, true);
        int logoSize = size / 5;
        int border = Math.max(2, logoSize / 10);
        int left = (size - logoSize) / 2;
        Canvas canvas = new Canvas(result);
        Bitmap back = Bitmap.createBitmap(logoSize + border * 2, logoSize + border * 2, Bitmap.Config.ARGB_8888);
        back.eraseColor(Color.WHITE);
        canvas.drawBitmap(back, left - border, left - border, null);
        canvas.drawBitmap(Bitmap.createScaledBitmap(logo, logoSize, logoSize, true), left, left, null);
        return result;
    }

    /**
     * Writes the bitmap as a JPEG to path; false when it cannot be written.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * What the view currently shows, drawn into a bitmap of its size on white.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
