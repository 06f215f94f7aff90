/*
 * Runs the exam steps end to end on a full LivePushActivity against the server that AppHost starts
 * for each test. A test logs in, opens the push screen for enrol 5002 and reports, then moves the
 * private step forward through nextStepAndLog or button clicks. To open each time window or gate
 * it shifts the server clock or the camera property. Results are read from views, toasts, alert
 * dialogs, the server's recorded calls and the LivePush log tag. The helpers share the act and
 * view fields, so start must run before any view helper, and a second start replaces both.
 */
package cn.ixvito.artlive.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvito.artlive.AppHost;
import cn.ixvito.artlive.R;
import cn.ixvito.artlive.util.OssService;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.previewlibrary.GPreviewActivity;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExamStepViewTest extends AppHost {
    /**
     * Snapshot uploads; each call's parameters carry photo_seq, plus qrcode when a paper code is
     * sent.
     */
    private static final String SNAP = "enrol/std/video/exam/snapshot2.htm";
    /**
     * Works uploads; each call names its slot in photo_type and the stored file in object.
     */
    private static final String WORKS = "enrol/exam/works/upload2.htm";
    private LivePushActivity act;
    private ExamStepView view;

    private void start(JSONObject e) throws Exception {
        // OSS is set up first, with student id 1001, the same id the enrol uses.
        OssService.init(app, "1001");
        // group(e, 1) fetches the stream parameters for seat 1 from the init endpoint before the
        // activity is built.
        Intent i = new Intent(app, LivePushActivity.class).putExtra("group", group(e, 1))
                .putExtra("enrol", e.toJSONString()).putExtra("time_offset", 0);
        act = Robolectric.buildActivity(LivePushActivity.class, i).setup().get();
        view = act.findViewById(R.id.exam_step_view);
        // setup returns before the step view is visible, so the test waits while the looper runs
        // the start-up replies.
        waitFor("step view", () -> view.getVisibility() == View.VISIBLE);
    }

    private void report() throws Exception {
        login("张三", "110101200001010011", "13800000001");
        start(enrol(1001, 11, 5002));
        click(R.id.bt_baodao);
        // The click starts a server time check, and step 1 is reached only after its reply is
        // handled on the main looper.
        waitFor("step 1", () -> step() == 1);
    }

    private void gates() {
        // Opens the gates that block the way past steps 4 and 5: the topic is marked as taken,
        // seat 2 is open, and the server clock is 26 minutes ahead.
        pref.store("alreadyGetTopic5002", "true");
        view.setSeatOpen(2);
        server.setClockOffset(26 * 60000L);
    }

    private void go(int to) throws Exception {
        while (step() < to) {
            // Copied to an effectively final local so the lambda can capture it. Each hop waits
            // for exactly that step, so a refused move fails through waitFor's timeout instead of
            // looping for ever.
            int s = step() + 1;
            view.nextStepAndLog();
            waitFor("step " + s, () -> step() == s);
        }
    }

    private int step() {
        return ReflectionHelpers.<Integer>getField(view, "step");
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean checked(int id) {
        return ((CheckBox) view.findViewById(id)).isChecked();
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    private boolean alert(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
    }

    private boolean frame() {
        // Moves the main looper on by 70 ms so timed camera frame work runs; returning true lets
        // it sit in a waitFor condition joined with &&.
        ShadowLooper.idleMainLooper(70, TimeUnit.MILLISECONDS);
        return true;
    }

    /** Waits until n uploads of the push screen have their OSS reply. */
    private void uploaded(int n) throws Exception {
        // Counts every UploadSuccess line under the LivePush tag, so n is a total for the whole
        // test, not the uploads since this call.
        waitFor("upload", () -> ShadowLog.getLogsForTag("hmsoftlog-LivePush").stream()
                .filter(l -> "UploadSuccess".equals(l.msg)).count() == n);
    }

    private TXAudioEffectManager audio() {
        return TRTCCloud.sharedInstance(app).getAudioEffectManager();
    }

    /** Job 22: report window shown, 报到 loads and saves, step 1; a later start resumes. */
    @Test
    public void reportShowsStepOneAndLaterStartResumes() throws Exception {
        login("张三", "110101200001010011", "13800000001");
        JSONObject topic = enrol(1001, 11, 5002).getJSONObject("aspectTopic");
        start(enrol(1001, 11, 5002));
        assertEquals("考试开始时间:" + topic.getString("exam_start_date"), text(R.id.exam_start_date));
        assertEquals("考试结束时间:" + topic.getString("exam_end_date"), text(R.id.exam_end_date));
        assertTrue(text(R.id.tv_baodao_tip).startsWith("请在20"));
        assertEquals("报到", text(R.id.bt_baodao));
        // An hour behind puts the server time before the report window. The refused click has
        // still fetched the step list once, and the step stays at 0.
        server.setClockOffset(-3600000L);
        click(R.id.bt_baodao);
        waitFor("too early", () -> ShadowToast.showedToast("时间未到!"));
        assertEquals(1, calls("enrol/std/enrol/wechat/list.htm"));
        assertEquals(0, step());
        server.setClockOffset(0);
        click(R.id.bt_baodao);
        // A first report both saves on the backend and stores 1 under gStep5002.
        waitFor("step 1", () -> step() == 1 && calls("exam/savebaodao.htm") == 1);
        assertEquals("考前须知", text(R.id.exam_title));
        assertFalse(shown(R.id.exam_init));
        assertEquals("1", pref.read("gStep5002"));
        view.nextStepAndLog();
        waitFor("step 2", () -> step() == 2);

        // A second start on the same enrol resumes at the stored step 2. The save count stays at
        // 1, so the report is not saved again.
        start(enrol(1001, 11, 5002));
        click(R.id.bt_baodao);
        waitFor("resume", () -> step() == 2);
        assertEquals("诚信承诺", text(R.id.exam_title));
        assertEquals(1, calls("exam/savebaodao.htm"));
    }

    /** Job 23: next and back are logged, a step shows only its flags, and four gates hold. */
    @Test
    public void stepsMoveWithLogsAndGates() throws Exception {
        report();
        assertEquals("考试ID：KS2025000102", text(R.id.exam_id));
        assertTrue(shown(R.id.cert_id) && shown(R.id.bt_next_step) && shown(R.id.bt_play_voice));
        assertFalse(shown(R.id.bt_back_step) || shown(R.id.bt_chengluo));
        // A button click moves the step at once: step is 2 right after, with no wait.
        click(R.id.bt_next_step);
        assertEquals(2, step());
        assertTrue(shown(R.id.bt_chengluo) && shown(R.id.bt_back_step));
        assertFalse(shown(R.id.cert_id) || shown(R.id.bt_next_step) || shown(R.id.bt_play_voice));
        click(R.id.bt_back_step);
        assertEquals(1, step());
        // The exam log gets a record line for each step reached and a trace line from-->to for
        // each move, including moves back.
        waitFor("logs", () -> server.examLog(5002).containsAll(
                Arrays.asList("record 0", "trace 0-->1", "record 1", "trace 1-->2", "trace 2-->1")));

        go(4);
        click(R.id.bt_next_step);
        // Step 4 refuses to move on until seat 2 is open. Step 5 then refuses with a toast while
        // no topic is taken, and with an alert until the server clock is 26 minutes ahead.
        assertTrue(ShadowToast.showedToast("请扫码打开第2机位！"));
        view.setSeatOpen(2);
        click(R.id.bt_next_step);
        assertEquals(5, step());
        click(R.id.bt_next_step);
        assertTrue(ShadowToast.showedToast("请获取考题！"));
        pref.store("alreadyGetTopic5002", "true");
        click(R.id.bt_next_step);
        waitFor("too early", () -> alert("时间未到!"));
        assertEquals(5, step());
        server.setClockOffset(26 * 60000L);
        click(R.id.bt_next_step);
        waitFor("step 6", () -> step() == 6);
        go(8);
        click(R.id.bt_next_step);
        // Step 8 stays put until works have been uploaded.
        assertTrue(ShadowToast.showedToast("请上传作品！"));
        assertEquals(8, step());
    }

    /** Job 24: an empty pad is refused; a drawn signature uploads as photo_seq 5 and moves on. */
    @Test
    public void commitmentUploadsSignature() throws Exception {
        report();
        go(2);
        click(R.id.bt_chengluo);
        // Lets the posted sign dialog show before the test looks it up.
        frame();
        Dialog d = ShadowDialog.getLatestDialog();
        // Confirm on an untouched pad is refused because getPanelBitmap returns null until a move
        // has drawn a line.
        d.findViewById(R.id.sign_positive).performClick();
        assertTrue(ShadowToast.showedToast("请完成签名"));
        assertEquals(2, step());
        View pad = d.findViewById(R.id.sign_view);
        // A down, a move and an up draw one line from (20,20) to (150,90); the move is what sets
        // the pad's drawn flag.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 150, 90, 0));
        d.findViewById(R.id.sign_positive).performClick();
        assertEquals(3, step());
        assertFalse(d.isShowing());
        uploaded(1);
        // The signature is sent as a snapshot with photo_seq 5.
        assertEquals("5", server.calls(SNAP).get(0).get("photo_seq"));
    }

    /** Job 25: the topic is refused before topic_start_date, then its text and OSS image show. */
    @Test
    public void topicShowsFromItsStartTime() throws Exception {
        report();
        view.setSeatOpen(2);
        go(5);
        click(R.id.bt_get_topic);
        waitFor("too early", () -> alert("时间未到!"));
        assertFalse(shown(R.id.topic_content));
        assertNull(pref.read("alreadyGetTopic5002"));
        // Twenty-one minutes ahead on the server clock lets the topic through here, where the
        // report time was refused.
        server.setClockOffset(21 * 60000L);
        CountDownLatch gate = new CountDownLatch(1);
        // The held reads stay blocked until the latch opens. The scheduled countDown after 5 s
        // opens it even if the test stops before its own countDown.
        server.holdReads(gate);
        ScheduledExecutorService release = Executors.newSingleThreadScheduledExecutor();
        release.schedule(gate::countDown, 5, TimeUnit.SECONDS);
        release.shutdown(); // runs the release, then ends its thread
        click(R.id.bt_get_topic);
        waitFor("topic text", () -> shown(R.id.topic_content));
        // A count still at 1 shows that the text was shown while the image read was held.
        assertEquals("the text shows while the image is still on its way", 1, gate.getCount());
        gate.countDown();
        waitFor("topic", () -> shown(R.id.topic_path));
        assertTrue(text(R.id.topic_content).contains("静物写生"));
        Bitmap img = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.topic_path)).getDrawable()).getBitmap();
        assertEquals(600, img.getWidth());
        assertEquals("true", pref.read("alreadyGetTopic5002"));
    }

    /** Job 26: the seat step's QR names school, value and seat 2, and holds until seat 2 enters. */
    @Test
    public void seatCodeHoldsUntilSeatOpens() throws Exception {
        report();
        go(4);
        assertTrue(shown(R.id.qrcodetip));
        Bitmap qr = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // The QR image is decoded back to text so its school, value and seat 2 parameters can be
        // checked.
        assertEquals("https://app.example?s_school=BJ01&s_value=A5002&seat=2",
                ScanUtil.decodeWithBitmap(app, qr, null)[0].getOriginalValue());
        // An enter event with 3 in the fourth dash-separated field leaves step 4 held; the later
        // one with 2 opens it.
        TRTCCloud.sharedInstance(app).getListener().onRemoteUserEnterRoom("1001-5002-202-3-9100");
        click(R.id.bt_next_step);
        assertTrue(ShadowToast.showedToast("请扫码打开第2机位！"));
        assertEquals(4, step());
        TRTCCloud.sharedInstance(app).getListener().onRemoteUserEnterRoom("1001-5002-202-2-9101");
        click(R.id.bt_next_step);
        assertEquals(5, step());
    }

    /** Job 27: a 3-second countdown; a plain frame has no face, then a face uploads with face_valid and moves on. */
    @Test
    public void standardPhotoUploadsFaceAndMovesOn() throws Exception {
        report();
        go(3);
        // Step 3 counts down from 3. After one second no snapshot has gone out, and after three
        // the plain frame finds no face.
        assertEquals("3", text(R.id.tv_countdown));
        assertTrue(shown(R.id.face));
        advance(1);
        assertEquals(0, calls(SNAP));
        advance(2);
        waitFor("no face", () -> frame() && ShadowToast.showedToast("未识别到人脸，请正对摄像头！"));
        assertEquals(3, step());
        assertEquals(0, calls(SNAP));
        // Pointing the camera at an image with a face lets the next frames pass detection; the
        // upload is photo_seq 2 with face_valid true.
        System.setProperty("artlive.camera", "stubs/server/photo.png");
        waitFor("step 4", () -> frame() && step() == 4);
        Map<String, String> p = server.calls(SNAP).get(0);
        assertEquals("true", p.get("face_valid"));
        assertEquals("2", p.get("photo_seq"));
        assertFalse(shown(R.id.face));
    }

    /** Job 28: window, picture view, PhotoDialog and confirmation, slots n/3, a rejected set taken again, preview and review. */
    @Test
    public void worksUploadIntoSlotsThenReview() throws Exception {
        report();
        gates();
        go(8);
        assertEquals("拍摄作品照片(0/3)", text(R.id.bt_take_picture));
        assertTrue(shown(R.id.photo_start_time) && shown(R.id.photo_end_time));
        click(R.id.bt_take_picture);
        // Before the works window opens, the picture view stays closed; 31 minutes ahead on the
        // server clock opens it.
        waitFor("window", () -> ShadowToast.showedToast("不在时间范围内!"));
        assertFalse(shown(R.id.take_picture_view));
        server.setClockOffset(31 * 60000L);
        // Six rounds: the first three fill slots 1 to 3, and after the third the review rejects
        // the set and empties them, so n == 3 expects 0/3. The label then restarts, so n = 5 gives
        // (4 % 3) + 1 = 2/3.
        for (int n = 1; n <= 6; n++) {
            click(R.id.bt_take_picture);
            waitFor("picture view", () -> shown(R.id.take_picture_view));
            click(R.id.bt_take_picture2);
            waitFor("photo dialog", () -> frame() && ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.photo_positive) != null);
            Dialog photo = ShadowDialog.getLatestDialog();
            assertNotNull(((ImageView) photo.findViewById(R.id.photo_image)).getDrawable());
            photo.findViewById(R.id.photo_positive).performClick();
            assertTrue(alert("上传作品?"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (n == 3) { // the review rejects the first set, and its slots empty
                waitFor("rejected", () -> alert("提示") && "拍摄作品照片(0/3)".equals(text(R.id.bt_take_picture)));
                assertEquals("作品审核不通过，请重新上传！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
                continue;
            }
            String label = "拍摄作品照片(" + ((n - 1) % 3 + 1) + "/3)";
            waitFor(label, () -> label.equals(text(R.id.bt_take_picture)));
            if (n == 1) // the first set's first work is no picture
                OssService.mOss.putObject(new PutObjectRequest("qmhm", server.calls(WORKS).get(0).get("object"), new byte[]{1}));
        }
        List<String> slots = new ArrayList<>();
        for (Map<String, String> c : server.calls(WORKS)) slots.add(c.get("photo_type"));
        // Each slot name appears twice in order, so after the rejection the numbering started
        // again at photo_file.
        assertEquals(Arrays.asList("photo_file", "photo_file1", "photo_file2", "photo_file", "photo_file1", "photo_file2"), slots);
        waitFor("review", () -> shown(R.id.exam_end_tips) && alert("提示"));
        assertEquals("作品审核通过", text(R.id.exam_end_tips));
        assertEquals("作品审核通过，考试已结束,请自行退出APP。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // At least one verify call, which allows the review to be checked more than once before it
        // passes.
        assertTrue(calls("enrol/exam/works/upload2/verify.htm") >= 1);
        assertTrue(shown(R.id.bt_show_picture));
        click(R.id.bt_show_picture);
        // next starts the activity the push screen launched last, so the preview must be its
        // latest start.
        GPreviewActivity preview = next(act, GPreviewActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("work shown", () -> ((ImageView) root.getChildAt(0)).getDrawable() != null);
        // The second child shows the position, 1 of the 3 works in the passing set.
        assertEquals("1/3", ((TextView) root.getChildAt(1)).getText().toString());
    }

    /** Job 29: OK and problem boxes clear each other, the save reaches the backend, every saved box restores later. */
    @Test
    public void paperCheckSavesAndRestores() throws Exception {
        report();
        gates();
        go(7);
        assertTrue(shown(R.id.papar_check) && shown(R.id.bt_confirm));
        click(R.id.bt_confirm);
        assertTrue(ShadowToast.showedToast("请确认卷袋内物品是否完整！"));
        click(R.id.cfm_ok);
        click(R.id.cfm_envlop_no_err);
        click(R.id.cfm_no_back_bill);
        // Checking problem boxes after OK cleared OK, so the save sends cfm_ok as 0.
        assertFalse(checked(R.id.cfm_ok));
        click(R.id.bt_confirm);
        waitFor("saved", () -> step() == 8 && calls("exam/saveconfirmchk.htm") == 1);
        Map<String, String> p = server.calls("exam/saveconfirmchk.htm").get(0);
        assertEquals("1", p.get("cfm_envlop_no_err"));
        assertEquals("1", p.get("cfm_no_back_bill"));
        assertEquals("0", p.get("cfm_ok"));
        // Going back to step 7 shows the boxes as they were saved.
        click(R.id.bt_back_step);
        assertTrue(step() == 7 && checked(R.id.cfm_envlop_no_err) && checked(R.id.cfm_no_back_bill));

        // The restart caps the stored step 8 to step 2, the first commitment step. Once past step
        // 7 again, the boxes come back from the saved state.
        start(enrol(1001, 11, 5002));
        click(R.id.bt_baodao);
        waitFor("resume", () -> step() == 2);
        // The new screen needs the gates again to get past steps 4 and 5.
        gates();
        go(7);
        assertTrue(checked(R.id.cfm_envlop_no_err) && checked(R.id.cfm_no_back_bill));
        assertFalse(checked(R.id.cfm_ok) || checked(R.id.cfm_not_mine));
    }

    /** Job 30: a step's voice plays and replays; the paper code step uploads the code and moves on. */
    @Test
    public void voicesPlayAndPaperCodeUploads() throws Exception {
        report();
        // Step 1's voice starts as music id 1; replaying it stops id 1 and starts it again, which
        // adds a second started entry.
        assertEquals(1, audio().getStartedMusic().get(0).id);
        assertTrue(audio().getStartedMusic().get(0).path.endsWith("voice/step1.mp3"));
        click(R.id.bt_play_voice);
        assertEquals(Arrays.asList(1), audio().getStoppedMusic());
        assertEquals(2, audio().getStartedMusic().size());
        gates();
        go(6);
        // Reaching step 6 starts the scan voice as the third started entry.
        assertTrue(audio().getStartedMusic().get(2).path.endsWith("voice/scan.mp3"));
        int[] frames = {0};
        // Ten frames of the plain camera image find no code, so step 6 holds.
        waitFor("grey frames", () -> frame() && ++frames[0] >= 10);
        assertEquals(6, step());
        // Points the camera property at a generated QR image of the paper code, which the next
        // frames read.
        cameraShowsQr("PAPER-5002-0001");
        waitFor("paper code", () -> frame() && step() == 7);
        uploaded(1);
        assertEquals("PAPER-5002-0001", server.calls(SNAP).get(0).get("qrcode"));
        assertEquals("1", server.calls(SNAP).get(0).get("photo_seq"));
        // Leaving step 6 stops its voice, id 6.
        assertTrue(audio().getStoppedMusic().contains(6));
    }
}
