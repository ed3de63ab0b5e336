/*
 * Turns an Android Bitmap into the 8-bit luminance grid that ZXing decoders read. The constructor
 * reads every ARGB pixel once, converts each to one gray byte and keeps the result in mMatrix,
 * stored row by row with width bytes per row. getMatrix and getRow then only read that array. The
 * path constructor decodes a file first and hands the Bitmap to the main constructor.
 */
package com.abc.google.zxing.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.LuminanceSource;

import java.io.FileNotFoundException;

/**
 * 利用Bitmap实现的LuminanceSource
 *
 */

public final class BitmapLuminanceSource extends LuminanceSource {

    /**
     * Row-major luminance with one byte per pixel; values above 127 are stored as negative bytes,
     * so readers must mask with 0xff.
     */
    private final byte[] mMatrix;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int area = width * height;
        int[] pixelBuffer = new int[area];
        bitmap.getPixels(pixelBuffer, 0, width, 0, 0, width, height);
        mMatrix = new byte[area];
        for (int row = 0; row < height; row++) {
            int offset = row * width;
            for (int col = 0; col < width; col++) {
                int pixel = pixelBuffer[offset + col];
                int red = (pixel >> 16) & 0xff;
                int green = (pixel >> 8) & 0xff;
                int blue = pixel & 0xff;
                if (red == green && green == blue) {
                    mMatrix[offset + col] = (byte) red;
                } else {
                    // Weighted average that counts green twice and divides by 4 with a shift: red
                    // 100, green 200, blue 40 gives 540 >> 2 = 135. Gray pixels take the branch
                    // above, which yields the same value without the arithmetic.
                    mMatrix[offset + col] = (byte) ((red + green + green + blue) >> 2);
                }
            }
        }
    }

    public BitmapLuminanceSource(String path) throws FileNotFoundException {
        this(loadBitmap(path));
    }

    // Load bitmap
    private static Bitmap loadBitmap(String path) throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            return bitmap;
        } else {
            throw new FileNotFoundException("Couldn't open " + path);
        }
    }

    @Override
    public byte[] getMatrix() {
        // Returns the internal array itself, not a copy.
        return mMatrix;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller-supplied buffer is reused when it is long enough. For y 2 and width 10, the
        // copy starts at index 20 of mMatrix.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(mMatrix, y * width, row, 0, width);
        return row;
    }

}
