package com.sunmi.externalprinterlibrary.c;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Byte helpers for building printer commands
 */
public class ByteHelper {
    private static final int QR_SIZE = 384;

    private ByteHelper() {
    }

    /**
     * Join byte arrays in order
     */
    public static byte[] join(byte[]... parts) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bos.write(part, 0, part.length);
        }
        return bos.toByteArray();
    }

    /**
     * The raster data of GS v 0: xL xH yL yH, then the rows, one bit a dot,
     * 1 for a dot darker than half luminance
     */
    public static byte[] rasterData(Bitmap bitmap) {
        return raster(bitmap, false);
    }

    /**
     * The whole GS v 0 command for a bitmap
     *
     * @param algorithm 0 threshold at half luminance, 1 Floyd-Steinberg dithering
     */
    public static byte[] bitmapCommand(Bitmap bitmap, int algorithm) {
        return join(new byte[]{0x1D, 0x76, 0x30, 0x00}, raster(bitmap, algorithm == 1));
    }

    /**
     * A QR code drawn at 384 x 384 dots, as a GS v 0 command
     *
     * @param typeNum the QR version, 0 for the smallest that fits
     */
    public static byte[] qrBitmapCommand(String data, int typeNum, ErrorCorrectionLevel level) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        if (typeNum > 0) {
            hints.put(EncodeHintType.QR_VERSION, typeNum);
        }
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        boolean[] dark = new boolean[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dark[y * width + x] = matrix.get(x, y);
            }
        }
        return join(new byte[]{0x1D, 0x76, 0x30, 0x00}, pack(width, height, dark));
    }

    /**
     * The data of a CODE128 barcode for GS k 73: code set B, with each '{' doubled
     *
     * @return null when a byte is outside 32-126
     */
    public static byte[] code128Data(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write('{');
        bos.write('B');
        for (byte b : data) {
            if (b < 32 || b > 126) {
                return null;
            }
            bos.write(b);
            if (b == '{') {
                bos.write(b);
            }
        }
        return bos.toByteArray();
    }

    private static byte[] raster(Bitmap bitmap, boolean dither) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float[] gray = new float[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                gray[y * width + x] = luminance(bitmap.getPixel(x, y));
            }
        }
        boolean[] dark = new boolean[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                dark[i] = gray[i] < 128;
                if (!dither) {
                    continue;
                }
                float error = gray[i] - (dark[i] ? 0 : 255);
                if (x + 1 < width) gray[i + 1] += error * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) gray[i + width - 1] += error * 3 / 16;
                    gray[i + width] += error * 5 / 16;
                    if (x + 1 < width) gray[i + width + 1] += error / 16;
                }
            }
        }
        return pack(width, height, dark);
    }

    /**
     * Luminance 0-255 of a colour laid over white, so that transparent is white
     */
    private static float luminance(int color) {
        float alpha = Color.alpha(color) / 255f;
        float luminance = 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color);
        return luminance * alpha + 255 * (1 - alpha);
    }

    private static byte[] pack(int width, int height, boolean[] dark) {
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[4 + rowBytes * height];
        data[0] = (byte) (rowBytes % 256);
        data[1] = (byte) (rowBytes / 256);
        data[2] = (byte) (height % 256);
        data[3] = (byte) (height / 256);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (dark[y * width + x]) {
                    data[4 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
