// Stand-in for the scan kit's scan screen. It reads the camera frame once (the image file named by
// system property "artlive.camera", else a plain grey 640x360 frame), decodes it, and finishes with
// RESULT_OK and extra ScanUtil.RESULT (an HmsScan) when a code is found, else RESULT_CANCELED.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ScanKitActivity extends Activity
{
    private static final String TAG = "hmsoftlog-ScanKit";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int[] types = getIntent().getIntArrayExtra(ScanUtil.EXTRA_SCAN_TYPES);
        HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();
        if (types != null && types.length > 0)
        {
            int[] more = new int[types.length - 1];
            System.arraycopy(types, 1, more, 0, more.length);
            creator.setHmsScanTypes(types[0], more);
        }
        HmsScan[] scans = ScanUtil.decodeWithBitmap(this, cameraFrame(), creator.create());
        if (scans.length > 0)
        {
            Log.i(TAG, "onCreate: code found " + scans[0].getOriginalValue());
            setResult(RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, scans[0]));
        } else
        {
            Log.i(TAG, "onCreate: no code");
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static Bitmap cameraFrame()
    {
        String path = System.getProperty("artlive.camera");
        if (path != null)
        {
            try
            {
                // Read with java.nio: BitmapFactory.decodeFile's stream closing fails under Robolectric on Java 17.
                byte[] data = Files.readAllBytes(Paths.get(path));
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp != null)
                    return bmp;
            } catch (IOException e)
            {
                // falls through to the grey frame
            }
            Log.w(TAG, "cameraFrame: cannot read " + path);
        }
        Bitmap grey = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        return grey;
    }
}
