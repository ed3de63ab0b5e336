/*
 * Builds QR code images as Bitmaps with ZXing. Both public methods encode text into a BitMatrix at
 * the target size, copy the set modules into an int pixel array row by row, and load that array
 * into an ARGB_8888 Bitmap. createQrBitmap leaves unset pixels at 0, which is fully transparent,
 * and lets WriterException escape. createQrBitmapWithLogo paints unset pixels white, uses the
 * highest error correction level and passes its result through overlayLogo. It returns null on
 * empty content or when encoding fails.
 */
package com.abc.google.zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 二维码生成
 *
 */

public final class QrCodeEncoder {

    /**
     * Opaque black in ARGB, with the alpha byte set to 0xff.
     */
    private static final int BLACK = 0xff000000;

    /**
     * 创建二维码图片
     *
     * @param str 二维码图片包含的文本信息
     * @param widthAndHeight 二维码图片默认宽高
     * @return 二维码图片
     */
    public static Bitmap createQrBitmap(String str, int widthAndHeight) throws WriterException {
        Hashtable<EncodeHintType, String> hst = new Hashtable<>();
        // Sets the character set ZXing uses to turn the content into bytes.
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 生成二维矩阵,编码时要指定大小，不要生成了图片以后再进行缩放，这样会模糊导致识别失败
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hst);
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if (matrix.get(col, row)) {
                    pixels[row * width + col] = BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 通过像素数组生成bitmap
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 生成二维码中间的小图标
     *
     * @param content 二维码内容
     * @param widthPix 二维码宽度
     * @param heightPix 二维码高度
     * @param logoBm logo图片
     * @return 添加logo后的二维码图片
     */
    public static Bitmap createQrBitmapWithLogo(String content, int widthPix,
            int heightPix, Bitmap logoBm) {
        try {
            if (content == null || "".equals(content)) {
                return null;
            }
            Map<EncodeHintType, Object> hst = new HashMap<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置字符编码
            // 容错率 L：7% M：15% Q：25% H：35%，设置可以最大限度地恢复图片转用于识别率
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixelArray = new int[widthPix * heightPix];
            for (int row = 0; row < heightPix; row++) {
                for (int col = 0; col < widthPix; col++) {
                    if (matrix.get(col, row)) {
                        pixelArray[row * widthPix + col] = 0xff000000;
                    } else {
                        pixelArray[row * widthPix + col] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixelArray, 0, widthPix, 0, 0, widthPix, heightPix);
            // 显示logo
            if (logoBm != null) {
                // overlayLogo returns a new Bitmap, or null if drawing fails, and this method
                // returns that result as is.
                bitmap = overlayLogo(bitmap, logoBm);
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加logo
     *
     * @return 蒙版后的bitmap
     */
    private static Bitmap overlayLogo(Bitmap bitmap, Bitmap logo) {
        if (null == bitmap) {
            return null;
        }
        if (null == logo) {
            return bitmap;
        }
        Bitmap bitmapCanvas;
        //获得图片的宽高
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // A zero-sized code gives null, while a zero-sized logo leaves the code unchanged.
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return bitmap;
        }
        // logo大小为二维码整体大小的1/5
        float scaleFactor = bitmapWidth * 1.0f / 5 / logoWidth;
        bitmapCanvas = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmapCanvas);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The code is drawn before the scale, so it stays full size. Scaling about the center
            // keeps the logo, drawn at centered unscaled coordinates, centered after it is
            // enlarged or shrunk.
            canvas.scale(scaleFactor, scaleFactor, bitmapWidth / 2, bitmapHeight / 2);
            canvas.drawBitmap(logo, (bitmapWidth - logoWidth) / 2, (bitmapHeight - logoHeight) / 2, null);
            // 保存画布
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmapCanvas = null;
            e.getStackTrace();
        }
        return bitmapCanvas;
    }

}
