package cn.ixvito.artlive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.previewlibrary.loader.IZoomMediaLoader;

/**
 * Image loader of the preview: fetches the picture off the UI thread and sets it on the UI thread.
 */
public class TestImageLoader implements IZoomMediaLoader {
    private static final String TAG = "hmsoftlog-TestImageLoader";

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        AsyncTask.execute(() -> {
            try {
                Bitmap bitmap = HttpUtil.HttpRequestBitMap(path);
                new Handler(Looper.getMainLooper()).post(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                Log.e(TAG, "displayImage: " + e.getMessage());
            }
        });
    }
}
