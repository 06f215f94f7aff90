package cn.ixvito.artlive.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUitl {

    /**
     * A JPEG-compressed copy of at most kb kilobytes: the quality drops in steps of 10 down to 10,
     * then the picture is halved until it fits. The original is left for the caller to recycle.
     */
    public static Bitmap comppress(Bitmap image, int kb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bmp = image;
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > kb * 1024) {
            if (quality > 10) {
                quality -= 10;
            } else {
                bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() / 2), Math.max(1, bmp.getHeight() / 2), true);
            }
            out.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
    }
}
