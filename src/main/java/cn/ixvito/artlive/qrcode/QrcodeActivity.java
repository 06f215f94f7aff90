package cn.ixvito.artlive.qrcode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.ixvito.artlive.live.TransferSceneToInit;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * Scans a seat code (the one ExamStepView shows, "https://app.example?s_school=..&s_value=..&seat=..")
 * and joins that school, value and seat through TransferSceneToInit. A cancelled scan or a code
 * without s_school and s_value closes the screen with a toast.
 */
public class QrcodeActivity extends AppCompatActivity
{
    private static final String TAG = "hmsoftlog-Qrcode";
    private static final int REQUEST_CODE_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ScanUtil.startScan(this, REQUEST_CODE_SCAN, new HmsScanAnalyzerOptions.Creator()
                .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SCAN)
            return;
        String s_school = null, s_value = null, seat = null;
        HmsScan scan = resultCode == RESULT_OK && data != null ? data.getParcelableExtra(ScanUtil.RESULT) : null;
        if (scan != null && !TextUtils.isEmpty(scan.getOriginalValue()))
        {
            Log.i(TAG, "onActivityResult: 扫码结果 " + scan.getOriginalValue());
            Uri uri = Uri.parse(scan.getOriginalValue());
            // Opaque codes (such as "tel:..") have no query.
            if (uri.isHierarchical())
            {
                s_school = uri.getQueryParameter("s_school");
                s_value = uri.getQueryParameter("s_value");
                seat = uri.getQueryParameter("seat");
            }
        }
        if (TextUtils.isEmpty(s_school) || TextUtils.isEmpty(s_value))
        {
            Toast.makeText(this, "无效的二维码", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A missing seat stays null; TransferSceneToInit then leaves it out of the request.
        new TransferSceneToInit(this, this, s_school, s_value, seat);
    }
}
