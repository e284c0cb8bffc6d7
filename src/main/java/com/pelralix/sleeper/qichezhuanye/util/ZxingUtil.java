/*
 * Turns a string into a square QR code bitmap whose side is given in dp. ZXing's MultiFormatWriter
 * builds the bit matrix and BarcodeEncoder paints it. The method returns null when encoding fails.
 */
package com.pelralix.sleeper.qichezhuanye.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.pelralix.sleeper.mts.utils.DensityUtil;

import java.util.Hashtable;

public class ZxingUtil {
    public static Bitmap encodeAsBitmap(Context context, String content, int wh_dp) {
        // The size is converted from dp to pixels once and used as both width and height.
        int wh = DensityUtil.dip2px(context, wh_dp);
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // Error correction level L adds the least redundancy, so the most content fits in a
            // given size.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            //设置默认字符集
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            //设置白边
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix encode = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, wh, wh, hints);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(encode);
        } catch (WriterException e) {
            // After the trace is printed, bitmap is still null, so a WriterException also yields
            // null. This matches the IllegalArgumentException path, which ZXing raises for example
            // on empty content.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return bitmap;
    }
}
