/*
 * Robolectric tests check LivePushActivity's rules against custom snapshot and voice lists: time
 * formatting, snapshot task order, voice start times and the face check. push() builds exam 5001
 * for candidate 1001 at a given seat and time_offset. It replaces the group's snapshotArray and
 * voiceArray with lists parsed from JSON text, starts the activity and runs two 70 ms frames.
 * close() destroys the activity and waits for endtime.htm. snapshotChain relies on that between
 * its pushes, since each push replaces ctl and cloud.
 */
package cn.ixvito.artlive.live;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.ixvito.artlive.AppHost;
import cn.ixvito.artlive.R;
import cn.ixvito.artlive.util.OssService;
import cn.ixvito.artlive.vo.LyGroupVideo;
import cn.ixvito.artlive.vo.LyGroupVideoSnapshot;
import cn.ixvito.artlive.vo.LyGroupVideoVoice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager.AudioMusicParam;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class LivePushRulesTest extends AppHost {
    private static final String SNAP = "enrol/std/video/exam/snapshot2.htm";
    private ActivityController<LivePushActivity> ctl;
    private TRTCCloud cloud;

    /** Starts exam 5001 at the seat and offset with the given snapshot and voice lists (JSON). */
    private LivePushActivity push(int seat, int offset, String snapshots, String voices) throws Exception {
        JSONObject e = enrol(1001, 11, 5001);
        LyGroupVideo g = group(e, seat);
        g.setSnapshotArray(JSON.parseArray(snapshots, LyGroupVideoSnapshot.class));
        g.setVoiceArray(JSON.parseArray(voices, LyGroupVideoVoice.class));
        pref.store("std_id", "1001");
        OssService.init(app, "1001");
        Intent i = new Intent(app, LivePushActivity.class).putExtra("group", g)
                .putExtra("enrol", e.toJSONString()).putExtra("time_offset", offset);
        ctl = Robolectric.buildActivity(LivePushActivity.class, i).setup();
        cloud = TRTCCloud.sharedInstance(app);
        // Two frames let the first snapshot frame reach the activity before a test looks.
        frames(2);
        return ctl.get();
    }

    private void frames(int n) {
        // Each step is 70 ms, just over one 66 ms snapshot frame.
        for (int i = 0; i < n; i++) ShadowLooper.idleMainLooper(70, TimeUnit.MILLISECONDS);
    }

    private void close() throws Exception {
        ctl.pause().stop().destroy();
        // Waits until the exam has reported its end before the next push starts a new activity.
        waitFor("exit", () -> calls("enrol/std/video/exam/endtime.htm") > 0);
    }

    /** secToTime: empty for 0, negative and 100 h or more; 00:MM:SS under an hour; HH:MM:SS from an hour. */
    @Test
    public void secToTime() {
        // 0 and below give empty text, and so does 360000, just past the last shown value,
        // 99:59:59. Example: 3725 = 3600 + 120 + 5 gives 01:02:05.
        assertEquals("", LivePushActivity.secToTime(0));
        assertEquals("", LivePushActivity.secToTime(-5));
        assertEquals("00:00:09", LivePushActivity.secToTime(9));
        assertEquals("00:01:15", LivePushActivity.secToTime(75));
        assertEquals("00:59:59", LivePushActivity.secToTime(3599));
        assertEquals("01:00:00", LivePushActivity.secToTime(3600));
        assertEquals("01:02:05", LivePushActivity.secToTime(3725));
        assertEquals("99:59:59", LivePushActivity.secToTime(359999));
        assertEquals("", LivePushActivity.secToTime(360000));
    }

    /** Snapshot chain: a button task holds it, interval captures at once then each period, a timed task and seat 2 do not hold it, a past appointment exits. */
    @Test
    public void snapshotChain() throws Exception {
        // A button task holds back the interval task, so nothing is captured until the click. Then
        // the button photo (photo_seq 1) and the first interval photo arrive together, 2 calls in
        // all.
        LivePushActivity a = push(1, 0, "[{snapshot_type:'button',photo_seq:1},{snapshot_type:'interval',snapshot_param:10}]", "[]");
        frames(5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bt_take_photo_ly).getVisibility());
        assertEquals(0, calls(SNAP));
        a.findViewById(R.id.bt_take_photo).performClick();
        waitFor("button and first interval capture", () -> {
            frames(1);
            return calls(SNAP) == 2;
        });
        assertEquals(1, server.calls(SNAP).stream().filter(m -> "1".equals(m.get("photo_seq"))).count());
        // With snapshot_param 10, 9 s bring no new capture and the tenth brings the third.
        advance(9);
        frames(2);
        assertEquals(2, calls(SNAP));
        advance(1);
        waitFor("next interval capture", () -> {
            frames(1);
            return calls(SNAP) == 3;
        });
        close();

        // Offset 10 is already at the appoint time of 10, so the activity does not stay in the
        // room, and the button task at 40 does not hold it there.
        push(1, 10, "[{snapshot_type:'button',snapshot_time:40},{snapshot_type:'appoint',snapshot_time:10}]", "[]");
        assertFalse(cloud.isInRoom());
        close();

        // At seat 2 neither the button nor the tip shows, and neither task's voice_url is played.
        a = push(2, 0, "[{snapshot_type:'button',voice_url:'b.mp3'},{snapshot_type:'qrcode',voice_url:'q.mp3'}]", "[]");
        assertEquals(View.GONE, a.findViewById(R.id.bt_take_photo_ly).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_take_photo_tips).getVisibility());
        assertEquals("", started());
    }

    /** Voices: time_type 1 counts from the offset, a late one plays at once skipped ahead, each has id 0 and publish. */
    @Test
    public void voiceTiming() throws Exception {
        // At offset 65, a.mp3 is due at 5 and so 60 s late, so it starts at once, skipped to 60000
        // ms. b.mp3 is due now and starts at 0.
        push(1, 65, "[]", "[{time_type:1,play_time:5,voice_url:'a.mp3'},{time_type:1,play_time:65,voice_url:'b.mp3'},"
                + "{time_type:1,play_time:100,voice_url:'c.mp3'},{time_type:0,play_time:40,voice_url:'d.mp3'}]");
        assertEquals("a.mp3@60000 b.mp3@0", started());
        // c.mp3 is due at 100, which is 100 - 65 = 35 s away: 34 s play nothing and the 35th
        // starts it.
        advance(34);
        assertEquals("a.mp3@60000 b.mp3@0", started());
        advance(1);
        assertEquals("a.mp3@60000 b.mp3@0 c.mp3@0", started());
        // d.mp3 has time_type 0, so its play_time of 40 counts from the activity's start, not the
        // offset. 35 + 5 = 40 s starts it.
        advance(5);
        assertEquals("a.mp3@60000 b.mp3@0 c.mp3@0 d.mp3@0", started());
        for (AudioMusicParam m : cloud.getAudioEffectManager().getStartedMusic()) {
            assertTrue(m.id == 0 && m.publish);
        }
    }

    /** Face check: a face found with confidence 0.5 or less (a skin patch of 4%) is refused. */
    @Test
    public void faceNeedsConfidenceAboveHalf() throws Exception {
        // detectionFace is reached through reflection on the activity's examStepActionListener
        // field.
        Object steps = ReflectionHelpers.getField(push(1, 0, "[]", "[]"), "examStepActionListener");
        // The 10x40 skin patch covers 400 of the frame's 10000 pixels, 4%, which must not count as
        // a face.
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        Paint skin = new Paint();
        skin.setColor(Color.rgb(240, 200, 160));
        new Canvas(frame).drawRect(0, 0, 10, 40, skin);
        assertFalse(ReflectionHelpers.<Boolean>callInstanceMethod(steps, "detectionFace",
                ClassParameter.from(Bitmap.class, frame)));
    }

    private String started() {
        List<AudioMusicParam> all = cloud.getAudioEffectManager().getStartedMusic();
        // Each music start becomes "file@startTimeMS", joined with spaces in the order started.
        return all.stream().map(m -> m.path.substring(m.path.lastIndexOf('/') + 1) + "@" + m.startTimeMS)
                .collect(Collectors.joining(" "));
    }
}
