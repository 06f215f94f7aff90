package cn.ixvito.artlive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import backend.StandInServer;
import cn.ixvito.artlive.util.HttpUtil;
import cn.ixvito.artlive.util.SharedPref;
import cn.ixvito.artlive.vo.LyGroupVideo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host of the job tests: a fresh stand-in server per test with the app pointed at it, the
 * permissions granted, media known to the player, and helpers that let the app's worker threads
 * and main looper run until a result shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public abstract class AppHost {
    protected StandInServer server;
    protected Application app;
    protected SharedPref pref;

    @Before
    public void startHost() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("artlive.backend", server.url() + "/bk/");
        System.setProperty("artlive.oss", server.url());
        System.clearProperty("artlive.camera");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        pref = new SharedPref(app);
    }

    @After
    public void stopHost() {
        TRTCCloud.destroySharedInstance();
        server.stop();
    }

    /** Runs the main looper, and gives the worker threads time, until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            Boolean ok = condition.call();
            if (ok != null && ok) return;
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Moves the main looper's clock on by the given seconds, a second at a time. */
    protected void advance(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
    }

    protected int calls(String path) {
        return server.calls(path).size();
    }

    /** Logs in on the backend as LoginActivity does, and keeps what it keeps. */
    protected JSONObject login(String name, String certid, String phone) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("phone", phone);
        HttpUtil.HttpRequestSilent("app/std/sms/get.htm", p);
        p.put("code", server.smsCode(phone));
        p.put("name", name);
        p.put("certid", certid);
        p.put("uuid", "test-device");
        JSONObject jo = HttpUtil.HttpRequestMap("enrol/std/video/exam/login2.htm", p);
        pref.store("name", name);
        pref.store("certid", certid);
        pref.store("uuid", "test-device");
        pref.store("token", jo.getString("token"));
        pref.store("std_id", jo.getString("std_id"));
        pref.store("std_image", jo.getString("std_image"));
        pref.store("EnrolMaterialWebPath", jo.getString("EnrolMaterialWebPath"));
        return jo;
    }

    /** The enrol item of one exam, as the exam list holds it. */
    protected JSONObject enrol(int stdId, int agentId, int enrolId) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("std_id", String.valueOf(stdId));
        p.put("agent_id", String.valueOf(agentId));
        JSONArray list = HttpUtil.HttpRequestArray("enrol/std/enrol/list.htm", p);
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue("enrol_id") == enrolId) return list.getJSONObject(i);
        }
        throw new AssertionError("no enrol " + enrolId);
    }

    /** The stream parameters of an exam, as TransferSceneToInit asks for them. */
    protected LyGroupVideo group(JSONObject enrol, Integer seat) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("s_school", enrol.getString("s_school"));
        p.put("s_value", enrol.getString("s_value"));
        if (seat != null) p.put("seat", seat.toString());
        return HttpUtil.HttpRequestEntity("enrol/std/video/exam/init.htm", p).toJavaObject(LyGroupVideo.class);
    }

    /** Whether the last activity that the given one started is of that type. */
    protected static boolean started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null
                && type.getName().equals(intent.getComponent().getClassName());
    }

    /** Starts the activity that the given one started last. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(type.getSimpleName() + " was not started: " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Points the camera at a picture of a QR code holding the text. */
    protected void cameraShowsQr(String text) throws Exception {
        Bitmap qr = ScanUtil.buildBitmap(text, HmsScan.QRCODE_SCAN_TYPE, 400, 400, null);
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("artlive.camera", file.getPath());
    }
}
