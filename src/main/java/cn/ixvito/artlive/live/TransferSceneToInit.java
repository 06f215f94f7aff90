/*
 * Fetches stream parameters for an exam video on a background thread, then opens LiveInitActivity
 * with them. Both constructors start the request right away. The worker thread writes the group
 * field, and the UI-thread callback reads it, so starLiveInit runs only after a group with a
 * non-null video signature has arrived. An exception, or a missing signature, shows a toast
 * instead of navigating.
 */
package cn.ixvito.artlive.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.ixvito.artlive.util.HttpUtil;
import cn.ixvito.artlive.vo.LyGroupVideo;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TransferSceneToInit {
    private static final String TAG = "hmsoftlog-ToInit";
    private final Context context;
    private final Activity activity;
    /**
     * Stays null with the first constructor, and then no enrol extra is sent.
     */
    private JSONObject enrol;
    private LyGroupVideo group;

    public TransferSceneToInit(Context context, Activity activity, String s_school, String s_value, String seat) {
        this.context = context;
        this.activity = activity;
        queryGroup(s_school, s_value, seat);
    }

    public TransferSceneToInit(Context context, Activity activity, String s_school, String s_value, JSONObject enrol, String seat) {
        this.context = context;
        this.activity = activity;
        this.enrol = enrol;
        queryGroup(s_school, s_value, seat);
    }

    private void starLiveInit() {
        Log.i(TAG, "onClick: " + group.getAspect_name());
        Intent intent = new Intent(context, LiveInitActivity.class);
        intent.putExtra("group", group);
        if (enrol != null) {
            // Enrol travels as a JSON string, so the receiving activity has to parse it back.
            intent.putExtra("enrol", JSONObject.toJSONString(enrol));
        }
        activity.startActivity(intent);
    }

    private void queryGroup(String s_school, String s_value, String seat) {
        Log.i(TAG, "requestGroup: 请求推流参数" + s_value);
        // The network call runs on AsyncTask's executor, off the main thread, and every UI effect
        // is posted back through runOnUiThread.
        AsyncTask.execute(() -> {
            try {
                Map<String, String> paras = new HashMap<>();
                paras.put("s_school", s_school);
                paras.put("s_value", s_value);
                // A null seat leaves the key out entirely rather than sending an empty value.
                if (seat != null) {
                    paras.put("seat", seat);
                }
                JSONObject video = HttpUtil.HttpRequestEntity("enrol/std/video/exam/init.htm", paras);
                group = video.toJavaObject(LyGroupVideo.class);
                // A response without a signature counts as a server error even when the request
                // itself succeeded.
                if (group.getVideo_sig() == null) {
                    activity.runOnUiThread(() -> Toast.makeText(context, "服务器响应错误！", Toast.LENGTH_LONG).show());
                } else {
                    activity.runOnUiThread(this::starLiveInit);
                }
            } catch (Exception e) {
                activity.runOnUiThread(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show());
                Log.i(TAG, "requestGroup:请求推流参数错误 " + e.getMessage());
                e.printStackTrace();
            }
        });
    }
}
