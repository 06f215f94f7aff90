/*
 * Robolectric tests of the login screen against the AppHost test server. start builds
 * LoginActivity and waits until global.json has been applied. The tests then fill fields and click
 * buttons, and check toasts, stored preferences, the calls the server recorded and the activities
 * started. They cover the config, the SMS countdown, login and re-login by token, the update check
 * after the storage permission, and the seat-code scan through ScanKitActivity.
 */
package cn.ixvito.artlive.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvito.artlive.AppHost;
import cn.ixvito.artlive.R;
import cn.ixvito.artlive.live.LiveInitActivity;
import cn.ixvito.artlive.qrcode.QrcodeActivity;
import cn.ixvito.artlive.vo.LyGroupVideo;

import com.huawei.hms.hmsscankit.ScanKitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginActivityTest extends AppHost {
    private static final String LOGIN = "enrol/std/video/exam/login2.htm";

    private LoginActivity start() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = a.findViewById(R.id.username);
        // The hint changes from the layout's 请输入姓名 only once global.json has been applied. Typing
        // before then could race with the config.
        waitFor("global.json", () -> "请输入考生姓名".contentEquals(name.getHint()));
        return a;
    }

    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the scan-kit screen QrcodeActivity started, with the camera showing text, and hands its result back. */
    private void scan(QrcodeActivity q, Intent scanIntent, String text) throws Exception {
        // Sets the image that ScanKitActivity decodes when it is created.
        cameraShowsQr(text);
        // Building ScanKitActivity with the captured intent runs its onCreate, which decodes the
        // frame and finishes with a result code and intent.
        ShadowActivity s = shadowOf(Robolectric.buildActivity(ScanKitActivity.class, scanIntent).setup().get());
        // receiveResult matches scanIntent to the request QrcodeActivity made, so the result
        // reaches its onActivityResult as after a real scan.
        shadowOf(q).receiveResult(scanIntent, s.getResultCode(), s.getResultIntent());
    }

    /** Job 1: version label, global.json inputs and hints, last inputs filled in. */
    @Test
    public void startShowsVersionConfigAndLastInputs() throws Exception {
        // The values are stored before the activity is built, so they are there when it fills the
        // fields.
        pref.store("name", "张三");
        pref.store("certid", "110101200001010011");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.username);
        waitFor("global.json", () -> "请输入考生姓名".contentEquals(name.getHint()));
        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("张三", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendcode).getVisibility());
        assertEquals("请输入身份证号码", ((EditText) activity.findViewById(R.id.certi_no)).getHint().toString());
    }

    /** Job 1: a global.json without one of its flags leaves the layout's inputs and hints as they are. */
    @Test
    public void configWithoutAFlagKeepsTheLayout() throws Exception {
        // The flag is removed before the activity fetches global.json, so the reply lacks it.
        server.data().getJSONObject("config").remove("showLogin");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A call count of 1 only shows the request arrived. The sleep lets the reply come back,
        // and idling the main looper runs the UI updates it posted.
        waitFor("global.json", () -> calls("global.json") == 1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.login).getVisibility());
        assertEquals("请输入姓名", ((EditText) a.findViewById(R.id.username)).getHint().toString());
    }

    /** Job 2: SMS code asked for the phone, 90 s countdown on the button. */
    @Test
    public void smsCodeIsSentAndButtonCountsDown() throws Exception {
        LoginActivity a = start();
        Button send = a.findViewById(R.id.sendcode);
        send.performClick();
        // With the phone empty, the click only shows a toast.
        assertEquals("请填写手机号", toast());
        type(a, R.id.phone, "13800000001");
        send.performClick();
        waitFor("code sent", () -> "验证码发送成功".equals(toast()));
        assertNotNull(server.smsCode("13800000001"));
        assertTrue(send.getText().toString().matches("已发送（\\d+\\)"));
        // After 87 of the 90 seconds, between 1 and 3 remain; the range allows for how ticks line
        // up with advance.
        advance(87);
        assertTrue(send.getText().toString().matches("已发送（[1-3]\\)"));
        assertFalse(send.isEnabled());
        // At 90 seconds the label resets and the button can send again.
        advance(3);
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    /** Job 3: login stores the token and the rest, and opens the exam list. */
    @Test
    public void loginStoresTokenAndOpensExamList() throws Exception {
        LoginActivity a = start();
        a.findViewById(R.id.login).performClick();
        // On an empty form, the name is the first thing checked.
        assertEquals("请输入考生姓名", toast());
        type(a, R.id.username, "张三");
        type(a, R.id.certi_no, "110101200001010011");
        type(a, R.id.phone, "13800000001");
        a.findViewById(R.id.sendcode).performClick();
        waitFor("sms code", () -> "验证码发送成功".equals(toast()));
        a.findViewById(R.id.login).performClick();
        // Without the SMS code the server refuses. That is the first login2 call, so get(1) below
        // reads the successful second one.
        waitFor("refusal", () -> "登录信息错误".equals(toast()));
        type(a, R.id.code, server.smsCode("13800000001"));
        a.findViewById(R.id.login).performClick();
        waitFor("exam list", () -> started(a, ExamListActivity.class));
        Map<String, String> sent = server.calls(LOGIN).get(1);
        // The uuid sent must be the one stored, and it must not be null.
        assertEquals(pref.read("uuid"), sent.get("uuid"));
        assertNotNull(pref.read("uuid"));
        assertEquals("13800000001", pref.read("phone"));
        assertEquals("张三", pref.read("name"));
        assertEquals("110101200001010011", pref.read("certid"));
        assertEquals(32, pref.read("token").length());
        assertEquals("1001", pref.read("std_id"));
        assertEquals("photo.png", pref.read("std_image"));
        assertEquals(server.url() + "/files/", pref.read("EnrolMaterialWebPath"));
    }

    /** Job 4: a stored token logs in again through loginx.htm with the same uuid. */
    @Test
    public void storedTokenLogsInAgain() throws Exception {
        // Logs student 1002 in to get a stored token. Removing std_id then shows that relaunching
        // restores it through loginx.htm.
        String token = login("李四", "310101200102020022", "13800000002").getString("token");
        pref.remove("std_id");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("exam list", () -> started(a, ExamListActivity.class));
        Map<String, String> sent = server.calls("enrol/std/video/exam/loginx.htm").get(0);
        assertEquals(token, sent.get("token"));
        assertEquals("test-device", sent.get("uuid"));
        assertEquals("1002", pref.read("std_id"));
    }

    /** Job 5: the granted storage permission starts the version check, which offers 1.2.0. */
    @Test
    public void grantedPermissionOffersNewVersion() throws Exception {
        LoginActivity a = start();
        // The storage permission is requested on start with request code 100, and no dialog is
        // shown before it is answered.
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(perms[0], shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(app).grantPermissions(perms);
        // Robolectric does not deliver permission results by itself, so the test grants the
        // permission on the application and calls the callback directly.
        a.onRequestPermissionsResult(100, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The installed label is V1.0.0 and the server offers 1.2.0, so the update dialog must
        // name it.
        assertTrue(shadowOf(d).getMessage().toString().contains("1.2.0"));
    }

    /** Job 6: a scanned seat code opens LiveInitActivity for its school, value and seat; other codes are refused. */
    @Test
    public void scannedSeatCodeOpensLiveInit() throws Exception {
        LoginActivity a = start();
        a.findViewById(R.id.scan).performClick();
        QrcodeActivity q = next(a, QrcodeActivity.class);
        // QrcodeActivity opens the scan screen for a result; this intent is kept because
        // receiveResult needs it for every scan.
        Intent scanIntent = shadowOf(q).getNextStartedActivity();
        assertEquals(ScanKitActivity.class.getName(), scanIntent.getComponent().getClassName());
        scan(q, scanIntent, "https://app.example?s_school=BJ01&s_value=A5001&seat=2");
        waitFor("live init", () -> started(q, LiveInitActivity.class));
        Intent live = shadowOf(q).getNextStartedActivity();
        LyGroupVideo group = live.getParcelableExtra("group");
        assertEquals(Integer.valueOf(2), group.getSeat());
        // The video user id is built from these values joined by dashes, with seat 2 as its fourth
        // part.
        assertTrue(group.getVideo_user_id().startsWith("1001-5001-201-2-"));
        // A code without s_school and s_value is refused, and QrcodeActivity finishes with no
        // activity started.
        scan(q, scanIntent, "https://app.example?seat=2");
        assertEquals("无效的二维码", toast());
        assertTrue(q.isFinishing());
    }
}
