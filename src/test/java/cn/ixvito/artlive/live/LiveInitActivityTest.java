/*
 * Robolectric tests drive LiveInitActivity through its candidate card, its seat choice and its
 * start countdown. Each test builds the activity from an Intent with a LyGroupVideo under "group"
 * and the enrol JSON text under "enrol". The tests then check the views, the stored preferences,
 * the server's recorded calls and the activity started next. The choreographer is paused before
 * setup, so the countdown moves only as the tests advance the clock. That is what lets its text be
 * checked at exact seconds.
 */
package cn.ixvito.artlive.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ixvito.artlive.AppHost;
import cn.ixvito.artlive.R;
import cn.ixvito.artlive.util.OssService;
import cn.ixvito.artlive.vo.LyGroupVideo;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LiveInitActivityTest extends AppHost {

    /** Starts LiveInitActivity as the exam list does, with the ring's animation held to the looper clock. */
    private ActivityController<LiveInitActivity> controller(LyGroupVideo group, JSONObject enrol) {
        // Set before setup() so that frame callbacks queued while the activity starts wait for the
        // looper clock instead of running freely.
        ShadowChoreographer.setPaused(true);
        // The same two extra keys reach LivePushActivity later, as countdownPlaysSoundAndOpensPush
        // checks.
        Intent intent = new Intent(app, LiveInitActivity.class).putExtra("group", group)
                .putExtra("enrol", enrol.toJSONString());
        // setup() takes the activity through create, start and resume, so the card and the first
        // countdown value are in place when it returns.
        return Robolectric.buildActivity(LiveInitActivity.class, intent).setup();
    }

    private LiveInitActivity start(LyGroupVideo group, JSONObject enrol) {
        return controller(group, enrol).get();
    }

    private static String text(LiveInitActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int gender(LiveInitActivity a) {
        // Compares the drawable's source resource id rather than pixels, so a gender icon is
        // checked by which mipmap was set.
        return shadowOf(((ImageView) a.findViewById(R.id.im_std_gender)).getDrawable()).getCreatedFromResId();
    }

    /** Job 12: the candidate card, the stored ids and OSS for the candidate. */
    @Test
    public void cardShowsCandidateAndStoresIds() throws Exception {
        // Cleared first so the later assertNotNull proves that this start set up OssService, not
        // an earlier test.
        OssService.mOss = null;
        LyGroupVideo g = group(enrol(1001, 11, 5001), 1);
        LiveInitActivity a = start(g, enrol(1001, 11, 5001));
        assertEquals("声乐考场A", text(a, R.id.ly_group_name));
        assertEquals("张三", text(a, R.id.tv_std_name));
        assertEquals("声乐", text(a, R.id.tv_aspect));
        assertEquals("110101200001010011", text(a, R.id.tv_std_certino));
        assertEquals(R.mipmap.m, gender(a));
        assertEquals("1001", pref.read("std_id"));
        assertEquals(g.getVideo_user_id(), pref.read("user_id"));
        assertEquals(g.getVideo_id().toString(), pref.read("video_id"));
        assertNotNull(OssService.mOss);
        // A second start with candidate 1002 and enrol 5004 must show the other icon and overwrite
        // std_id, so the stored ids follow the latest candidate.
        assertEquals(R.mipmap.f, gender(start(group(enrol(1002, 11, 5004), 1), enrol(1002, 11, 5004))));
        assertEquals("1002", pref.read("std_id"));
    }

    /** Job 13: with two seats and none set, the chosen seat goes to seat.htm and the countdown starts. */
    @Test
    public void chosenSeatIsToldAndCountdownStarts() throws Exception {
        // A null seat leaves none set, which is what brings up the seat dialog checked below.
        LyGroupVideo g = group(enrol(1001, 11, 5001), null);
        LiveInitActivity a = start(g, enrol(1001, 11, 5001));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请选择本机放置机位", ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(2, d.getListView().getAdapter().getCount());
        assertEquals("第1机位", d.getListView().getAdapter().getItem(0));
        assertEquals("第2机位", d.getListView().getAdapter().getItem(1));
        // The countdown still reads 10 after two seconds with the dialog open, so it must not
        // start before a seat is chosen.
        advance(2);
        assertEquals("10", text(a, R.id.tv_start_countdown));
        // Position 1 is the second item, and it is sent as seat "2", so seats count from 1.
        d.getListView().performItemClick(null, 1, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The timer exists only once the choice has been handled, so the looper is idled 20 ms at
        // a time until the field is set.
        waitFor("countdown", () -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return a.timer != null;
        });
        Map<String, String> sent = server.calls("enrol/std/video/exam/seat.htm").get(0);
        assertEquals("2", sent.get("seat"));
        assertEquals(g.getVideo_user_id(), sent.get("user_id"));
        assertEquals(g.getVideo_id().toString(), sent.get("video_id"));
        // From the timer's start, 3 s take the text from 10 to 7, and 7 more end the countdown and
        // start the next screen.
        advance(3);
        assertEquals("7", text(a, R.id.tv_start_countdown));
        advance(7);
        // Without a dialog the offset is exactly 10. Here the 2 s advanced before the choice and
        // the idling while waiting add to it, so 12 or 13 is accepted.
        int offset = shadowOf(a).getNextStartedActivity().getIntExtra("time_offset", -1);
        assertTrue("time_offset " + offset, offset >= 12 && offset <= 13);
    }

    /** Job 14: the countdown falls, plays the start sound at 6, then opens LivePushActivity. */
    @Test
    public void countdownPlaysSoundAndOpensPush() throws Exception {
        LyGroupVideo g = group(enrol(1001, 11, 5001), 1);
        LiveInitActivity a = start(g, enrol(1001, 11, 5001));
        assertEquals("10", text(a, R.id.tv_start_countdown));
        advance(3);
        assertEquals("7", text(a, R.id.tv_start_countdown));
        // No player exists at 7, so the sound is created only when the count reaches 6.
        assertNull(a.mMediaPlayer);
        advance(1);
        assertEquals("6", text(a, R.id.tv_start_countdown));
        assertEquals(R.raw.start_count_down, shadowOf(a.mMediaPlayer).getSourceResId());
        assertTrue(a.mMediaPlayer.isPlaying());
        // Five more seconds reach 1 and start nothing. The sixth, 10 s in all, opens
        // LivePushActivity.
        advance(5);
        assertNull(shadowOf(a).peekNextStartedActivity());
        advance(1);
        Intent push = shadowOf(a).getNextStartedActivity();
        assertEquals(LivePushActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(g.getVideo_user_id(), ((LyGroupVideo) push.getParcelableExtra("group")).getVideo_user_id());
        // With no seat dialog the offset equals the full 10 s countdown.
        assertEquals(10, push.getIntExtra("time_offset", -1));
        assertEquals(5001, JSONObject.parseObject(push.getStringExtra("enrol")).getIntValue("enrol_id"));
    }

    /** Job 14: a countdown left for the home screen starts again from the full wait on return, and still opens the push page. */
    @Test
    public void countdownStartsAgainAfterLeaving() throws Exception {
        ActivityController<LiveInitActivity> c = controller(group(enrol(1001, 11, 5001), 1), enrol(1001, 11, 5001));
        advance(3);
        // While stopped, 10 s pass, more than the 7 that were left, and nothing starts, so the
        // countdown does not run in the background.
        c.pause().stop();
        advance(10);
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
        // After the return it runs a full 10 s rather than the 7 left: 9 s start nothing and the
        // tenth opens the push page.
        c.restart().resume();
        advance(9);
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
        advance(1);
        assertEquals(LivePushActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
