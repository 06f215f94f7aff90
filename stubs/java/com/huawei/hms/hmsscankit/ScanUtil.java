// Stand-in for the scan kit's ScanUtil. Decoding and QR generation are done with ZXing;
// startScan opens the stand-in scan screen ScanKitActivity.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.HashMap;
import java.util.Map;

public class ScanUtil
{
    public static final String RESULT = "SCAN_RESULT";
    /** Extra of the scan screen's intent: the scan types (int[]). Stand-in only. */
    static final String EXTRA_SCAN_TYPES = "scan_types";

    /** Decodes the code in the bitmap; an empty array when there is none. */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options)
    {
        if (bitmap == null)
            return new HmsScan[0];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Decoding is narrowed only when every requested type is QR. Any other list falls back to
        // all ZXing formats, whereas the scan kit keeps to the types asked for.
        Reader reader = qrOnly(options) ? new QRCodeReader() : new MultiFormatReader();
        try
        {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return new HmsScan[]{new HmsScan(result.getText())};
        } catch (ReaderException e)
        {
            return new HmsScan[0];
        }
    }

    /** Generates a QR code of the given size (any type asked for gives a QR code). */
    public static Bitmap buildBitmap(String content, int type, int width, int height, HmsBuildBitmapOption option)
            throws WriterException
    {
        if (option == null)
            option = new HmsBuildBitmapOption.Creator().create();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, option.getBitmapMargin());
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try
        {
            // The type argument never reaches the writer, so a barcode type still yields a QR
            // code; the scan kit builds the format the type names.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e)
        {
            throw new WriterException(e.getMessage(), e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                pixels[y * w + x] = matrix.get(x, y) ? option.getBitmapColor() : option.getBitmapBackgroundColor();
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Opens the scan screen; its result comes back to the activity's onActivityResult. */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options)
    {
        Intent intent = new Intent(activity, ScanKitActivity.class);
        if (options != null)
            intent.putExtra(EXTRA_SCAN_TYPES, options.getHmsScanTypes());
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }

    private static boolean qrOnly(HmsScanAnalyzerOptions options)
    {
        if (options == null)
            return false;
        for (int type : options.getHmsScanTypes())
        {
            if (type != HmsScan.QRCODE_SCAN_TYPE)
                return false;
        }
        return true;
    }
}
