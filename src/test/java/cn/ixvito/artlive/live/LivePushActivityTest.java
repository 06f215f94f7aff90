/*
 * Robolectric tests run LivePushActivity against the shared TRTCCloud instance and the server
 * endpoints under enrol/std/video/exam/. push() stores the candidate's std_id and sets up
 * OssService for it. It then starts the activity with the group, enrol and time_offset extras and
 * idles the main looper once. Tests read back what the activity set on the cloud: entered params,
 * camera, encoder, beauty, music, device manager and listener. They drive views and listener
 * callbacks, and they wait on server call counts while the looper clock moves. ctl and cloud are
 * overwritten by each push, so tests that push more than once shut the previous activity down
 * through ctl first.
 */
package cn.ixvito.artlive.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvito.artlive.AppHost;
import cn.ixvito.artlive.R;
import cn.ixvito.artlive.util.OssService;
import cn.ixvito.artlive.vo.LyGroupVideo;

import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager.AudioMusicParam;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudDef.TRTCParams;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class LivePushActivityTest extends AppHost {
    /**
     * Prefix shared by every exam endpoint these tests count; SNAP and END are built on it.
     */
    private static final String BK = "enrol/std/video/exam/";
    private static final String SNAP = BK + "snapshot2.htm";
    private static final String END = BK + "endtime.htm";
    /**
     * Controller of the latest push, kept so tests can pause, stop and destroy it later.
     */
    private ActivityController<LivePushActivity> ctl;
    /**
     * Fetched after setup so that assertions read the same shared instance the activity
     * configured.
     */
    private TRTCCloud cloud;

    private LivePushActivity push(JSONObject e, LyGroupVideo g, int offset) {
        // std_id and OSS are prepared before the activity starts, as LiveInitActivity does for the
        // candidate, because the capture uploads below need them.
        pref.store("std_id", e.getString("std_id"));
        OssService.init(app, e.getString("std_id"));
        Intent i = new Intent(app, LivePushActivity.class).putExtra("group", g)
                .putExtra("enrol", e.toJSONString()).putExtra("time_offset", offset);
        ctl = Robolectric.buildActivity(LivePushActivity.class, i).setup();
        cloud = TRTCCloud.sharedInstance(app);
        // Runs work the activity posted during setup, so the first assertions see its effects.
        ShadowLooper.idleMainLooper();
        return ctl.get();
    }

    private LivePushActivity push() throws Exception {
        JSONObject e = enrol(1001, 11, 5001);
        // Seat 1 and offset 0 give an exam that has just begun.
        return push(e, group(e, 1), 0);
    }

    /** Waits while the looper clock moves on a frame at a time (snapshots arrive 66 ms after asked). */
    private void waitFrames(String what, Callable<Boolean> c) throws Exception {
        // 70 ms per step is just over the 66 ms a snapshot needs, so each step can deliver a
        // frame.
        waitFor(what, () -> {
            ShadowLooper.idleMainLooper(70, TimeUnit.MILLISECONDS);
            return c.call();
        });
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private AlertDialog confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the latest alert is the end-of-exam confirmation before its buttons are
        // pressed.
        assertEquals("确定已经完成考试流程？", shadowOf(d).getMessage().toString());
        return d;
    }

    /** Job 15: the room is entered with the group's parameters, start.htm is told; an ended exam exits at once. */
    @Test
    public void entersRoomAndExpiredExamExits() throws Exception {
        LivePushActivity a = push();
        TRTCParams p = cloud.getEnteredParams();
        assertEquals(a.lyGroupVideo.getVideo_user_id(), p.userId);
        // The room id is built from enrol id 5001.
        assertEquals("exam_5001", p.strRoomId);
        assertEquals(a.lyGroupVideo.getVideo_sig(), p.userSig);
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, p.role);
        // The record id is a fixed prefix, an underscore and the user id. The second push below
        // shows it left null when recording is off.
        assertEquals("1400000001_" + p.userId, p.userDefineRecordId);
        assertTrue(cloud.isFrontCamera());
        // These encoder defaults are what the resolution dialog in controls() later replaces.
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540, cloud.getVideoEncParam().videoResolution);
        assertEquals(1200, cloud.getVideoEncParam().videoBitrate);
        assertEquals(5f, cloud.getBeautyManager().getBeautyLevel(), 0);
        assertEquals(3f, cloud.getBeautyManager().getWhitenessLevel(), 0);
        // start.htm is reported on its own schedule, so the test waits for exactly one call before
        // checking its video_id.
        waitFor("start.htm", () -> calls(BK + "start.htm") == 1);
        assertEquals(a.lyGroupVideo.getVideo_id().toString(), server.calls(BK + "start.htm").get(0).get("video_id"));
        assertTrue(cloud.isInRoom());
        // Destroying the first activity ends its exam, which shows as one endtime.htm call.
        ctl.pause().stop().destroy();
        waitFor("endtime.htm", () -> calls(END) == 1);

        // Enrol 5005 is an exam that has already ended. With the back camera and recording off,
        // the room is entered without a record id, left at once, and a second endtime.htm is sent.
        JSONObject e = enrol(1002, 11, 5005);
        LyGroupVideo g = group(e, 1);
        g.setVideo_device_position("back");
        g.setRecord("false");
        push(e, g, 0);
        assertFalse(cloud.isFrontCamera());
        assertNull(cloud.getEnteredParams().userDefineRecordId);
        waitFor("exit and endtime.htm", () -> !cloud.isInRoom() && calls(END) == 2);
    }

    /** Job 16: the clock shows HH:MM:SS within countdown_seconds, heartbeat.htm beats, endtime.htm ends the exam. */
    @Test
    public void examClockHeartbeatAndEnd() throws Exception {
        JSONObject e = enrol(1001, 11, 5001);
        LyGroupVideo g = group(e, 1);
        // The offset is 302 s short of exam_seconds, so about five minutes remain. The clock then
        // shows 00:04:xx or 00:05:xx, depending on which side of a minute it lands.
        LivePushActivity a = push(e, g, g.getExam_seconds() - 302);
        View clock = a.findViewById(R.id.tv_countdown);
        waitFor("first heartbeat", () -> calls(BK + "heartbeat.htm") == 1);
        // The clock is hidden at the first heartbeat and visible two seconds later.
        assertEquals(View.GONE, clock.getVisibility());
        advance(2);
        assertEquals(View.VISIBLE, clock.getVisibility());
        assertTrue(text(clock), text(clock).matches("00:0[45]:\\d\\d"));
        // 2 + 28 = 30 s after the first heartbeat, a second one is expected.
        advance(28);
        waitFor("second heartbeat", () -> calls(BK + "heartbeat.htm") == 2);
        // The server clock is moved three hours ahead. Then 2 + 28 + 272 = 302 s have passed, the
        // time that was left, so the exam ends with a toast and a room exit.
        server.setClockOffset(3 * 3600_000L);
        advance(272);
        waitFor("exam over", () -> "考试结束！".equals(ShadowToast.getTextOfLatestToast()) && !cloud.isInRoom());
        assertTrue(calls(END) >= 1);
        assertTrue(text(a.findViewById(R.id.live_title)).endsWith("考试结束"));
    }

    /** Job 17: the group's voices start at their play_time. */
    @Test
    public void voicesPlayAtTheirTime() throws Exception {
        push();
        // 4 s play nothing and the fifth starts start.mp3. Then 114 s more play no remind.mp3, and
        // the 120th second overall starts it.
        advance(4);
        assertEquals(0, played("voice/start.mp3"));
        advance(1);
        assertEquals(1, played("voice/start.mp3"));
        advance(114);
        assertEquals(0, played("voice/remind.mp3"));
        advance(1);
        assertEquals(1, played("voice/remind.mp3"));
    }

    private long played(String path) {
        List<AudioMusicParam> started = cloud.getAudioEffectManager().getStartedMusic();
        // Counts only starts with music id 0 and publish set, so the voice goes out in the
        // published stream rather than only on the device.
        return started.stream().filter(m -> m.path.endsWith(path) && m.id == 0 && m.publish).count();
    }

    /** Job 18: the button task uploads photo_seq 1 through snapshot2.htm; the qrcode task uploads once a code is read. */
    @Test
    public void buttonAndQrcodeCaptures() throws Exception {
        LivePushActivity a = push();
        View tips = a.findViewById(R.id.tv_take_photo_tips);
        // With a button task first, the tip and the take-photo button are shown before any
        // capture.
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("请手持准考证正对镜头，然后点击拍照", text(tips));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bt_take_photo_ly).getVisibility());
        a.findViewById(R.id.bt_take_photo).performClick();
        waitFrames("button capture", () -> calls(SNAP) == 1);
        Map<String, String> c = server.calls(SNAP).get(0);
        assertEquals("1", c.get("photo_seq"));
        assertEquals("1001", c.get("std_id"));
        assertEquals(a.lyGroupVideo.getVideo_id().toString(), c.get("video_id"));
        // The object key sent with the request must name an object the server holds, so the photo
        // was uploaded under that key.
        assertNotNull(server.object(c.get("object")));
        // After the button shot the qrcode task takes over: the tip changes and the button hides.
        // Ten more frames (700 ms) bring no capture while no code is in view.
        assertEquals("请将试卷上的二维码对准镜头", text(tips));
        assertEquals(View.GONE, a.findViewById(R.id.bt_take_photo_ly).getVisibility());
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(70, TimeUnit.MILLISECONDS);
        assertEquals(1, calls(SNAP));

        // Once the camera shows a code, the qrcode task sends it URL-encoded as UTF-8 with
        // photo_seq 2, the one after the button's 1.
        cameraShowsQr("KS2025000101:卷 1");
        waitFrames("qrcode capture", () -> server.calls(SNAP).stream().anyMatch(m -> m.containsKey("qrcode")));
        c = server.calls(SNAP).stream().filter(m -> m.containsKey("qrcode")).findFirst().get();
        assertEquals(URLEncoder.encode("KS2025000101:卷 1", "UTF-8"), c.get("qrcode"));
        assertEquals("2", c.get("photo_seq"));
    }

    /** Job 19: mute video and audio, switch camera, torch, tap to focus, resolution choice and help. */
    @Test
    public void controls() throws Exception {
        LivePushActivity a = push();
        View muteVideo = a.findViewById(R.id.live_btn_mute_video);
        // Muting video stops the preview, shows the cover and swaps the button's icon. A second
        // click restores the preview and hides the cover.
        muteVideo.performClick();
        assertFalse(cloud.isPreviewing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_mute_cover).getVisibility());
        assertEquals(R.mipmap.live_mute_video, shadowOf(muteVideo.getBackground()).getCreatedFromResId());
        muteVideo.performClick();
        assertTrue(cloud.isPreviewing());
        assertEquals(View.GONE, a.findViewById(R.id.live_mute_cover).getVisibility());
        a.findViewById(R.id.live_btn_mute_audio).performClick();
        assertFalse(cloud.isLocalAudioStarted());

        View camera = a.findViewById(R.id.live_btn_switch_camera);
        assertEquals(View.VISIBLE, camera.getVisibility());
        // Switching from the front camera leaves the back one in use, so the torch can be turned
        // on and off and the button's activated state follows it.
        camera.performClick();
        assertFalse(cloud.isFrontCamera());
        TXDeviceManager dev = cloud.getDeviceManager();
        View torch = a.findViewById(R.id.flush_btn_2);
        torch.performClick();
        assertTrue(dev.isTorchOn() && torch.isActivated());
        torch.performClick();
        assertFalse(dev.isTorchOn() || torch.isActivated());

        View preview = a.findViewById(R.id.live_preview);
        // While auto focus is on, a tap leaves focus x at -1. Once it is off, the tap point
        // 120,340 becomes the focus point.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 340, 0));
        assertEquals(-1, dev.getFocusX());
        dev.enableCameraAutoFocus(false);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 340, 0));
        assertEquals(120, dev.getFocusX());
        assertEquals(340, dev.getFocusY());

        // The third row (index 2) of the resolution dialog sets 1280x720 at 1500 and puts that
        // row's short label on the button.
        a.findViewById(R.id.live_btn_select_resolution).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_items)).getChildAt(2).performClick();
        assertEquals(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720, cloud.getVideoEncParam().videoResolution);
        assertEquals(1500, cloud.getVideoEncParam().videoBitrate);
        assertEquals("超", text(a.findViewById(R.id.live_btn_select_resolution)));

        a.findViewById(R.id.bt_help).performClick();
        // The help reply shows as a toast, so the test waits until the first-request text appears.
        waitFor("help reply", () -> "已通知监考老师（第1次求助），请留在镜头前等待".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 20: back (confirmed), leaving the screen and a phone call each end the push and tell endtime.htm. */
    @Test
    public void backLeaveAndPhoneCallEndThePush() throws Exception {
        LivePushActivity a = push();
        a.findViewById(R.id.ic_back).performClick();
        // Cancelling the confirmation keeps the push going and the room entered.
        confirm().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(cloud.isInRoom());
        // The system back key shows the same confirmation, and accepting it leaves the room and
        // sends endtime.htm once.
        a.onBackPressed();
        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("exit after back", () -> !cloud.isInRoom() && calls(END) == 1);
        // 61 s cover more than two 30 s heartbeat periods, so an unchanged count shows the
        // heartbeat stopped.
        int beats = calls(BK + "heartbeat.htm");
        advance(61);
        assertEquals("the heartbeat stops with the push", beats, calls(BK + "heartbeat.htm"));
        ctl.pause().stop().destroy();

        a = push();
        // Stopping the screen alone, with no confirmation, ends the push, sends the second
        // endtime.htm and marks the title.
        ctl.pause().stop();
        waitFor("exit after stop", () -> !cloud.isInRoom() && calls(END) == 2);
        assertTrue(text(a.findViewById(R.id.live_title)).endsWith("本机位终止录制"));
        ctl.destroy();

        a = push();
        // Going off-hook on a call ends the push, sends the third endtime.htm and shows a dialog
        // about calls.
        shadowOf(a.getSystemService(TelephonyManager.class)).getListener()
                .onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        waitFor("exit after call", () -> !cloud.isInRoom() && calls(END) == 3);
        assertEquals("考试过程中不得接打电话", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Job 21: a seat of the candidate leaving asks offline.htm and "false" plays the offline sound; remote video shows. */
    @Test
    public void otherSeatsAndRemoteVideo() throws Exception {
        // Records each MediaPlayer shadow as it is made, so the offline sound can be found by its
        // resource id whichever player plays it.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        LivePushActivity a = push();
        TRTCCloudListener l = cloud.getListener();
        // The user id starting 1001-5001 matches this candidate and enrol. One from 1002-5004 also
        // leaves, yet offline.htm is called exactly once.
        l.onRemoteUserEnterRoom("1001-5001-201-2-9100");
        l.onRemoteUserLeaveRoom("1002-5004-201-2-9101", 0);
        l.onRemoteUserLeaveRoom("1001-5001-201-2-9100", 0);
        waitFor("offline sound", () -> players.stream().anyMatch(p -> p.getSourceResId() == R.raw.offline));
        assertEquals(1, calls(BK + "offline.htm"));

        // A remote user's video goes to the first remote view, whose video view is the one handed
        // to the cloud for that user.
        l.onUserVideoAvailable("teacher-1", true);
        LiveSubVideoView remote = a.findViewById(R.id.live_remote_1);
        assertSame(remote.getVideoView(), cloud.getRemoteViews().get("teacher-1"));
        assertEquals(View.VISIBLE, remote.getVisibility());
    }
}
