/*
 * Checks the backend for a newer app version off the UI thread and offers a download link. The
 * constructor either starts the check at once, when write storage permission is already held, or
 * asks for that permission. The hosting activity must pass its permission result on to
 * onRequestPermissionsResult, which starts the same check when the first result is a grant. The
 * check sends the installed versionName and compares the reply's version against it. Only when the
 * reply is newer does a dialog appear on the UI thread, and its positive button opens the reply's
 * url.
 */
package cn.ixvito.artlive.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Version check: once the storage permission is granted, the newest version on the backend is
 * offered when it is newer than the installed one.
 */
public class UpdateManager {
    private static final String TAG = "hmsoftlog-UpdateManager";
    public static final int REQUEST_CODE = 100;
    private final Context context;
    private final Activity activity;

    public UpdateManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            checkUpdate();
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
    }

    // The installed versionName
    public String getVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name splits into one empty part, so newer then throws on parsing;
            // checkUpdate catches that and logs it, and no dialog appears.
            return "";
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkUpdate();
        }
    }

    private void checkUpdate() {
        AsyncTask.execute(() -> {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("version", getVersion());
                JSONObject latest = HttpUtil.HttpRequestEntity("app/version/latest.htm", params);
                // A null reply, or a version equal to or older than the installed one, ends the
                // check without any message.
                if (latest == null || !newer(latest.getString("version"), getVersion())) {
                    return;
                }
                activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                        .setTitle("发现新版本")
                        .setMessage("最新版本：" + latest.getString("version") + "，是否下载更新？")
                        .setPositiveButton("下载", (di, i) -> activity.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(latest.getString("url")))))
                        .setNegativeButton("取消", null)
                        .show());
            } catch (Exception e) {
                Log.e(TAG, "checkUpdate: " + e.getMessage());
            }
        });
    }

    // Compares dotted numbers one by one, so 1.10.0 is newer than 1.9.2
    private static boolean newer(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        // Loops to the longer length and counts a missing part as 0, so 1.2 against 1.2.0 never
        // differs and gives false, while 1.3 against 1.2.9 returns at the second part, since 3 >
        // 2. A non-numeric part throws NumberFormatException.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
