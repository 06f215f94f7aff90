/*
 * Tests ExamStepView's rules on a view built inside a bare activity: the baodao tip text, the
 * report window checked against a given server time, the paper confirmation boxes, the step a
 * resume returns to, and the photo slot count. Each helper builds a fresh view from a hand-made
 * enrol JSON and then reaches private fields and methods through ReflectionHelpers. Renaming
 * StepArray, currEnrol, step, currStep or any of the called methods therefore breaks these tests
 * without a compile error.
 */
package cn.ixvito.artlive.live;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.ixvito.artlive.AppHost;
import cn.ixvito.artlive.R;
import cn.ixvito.artlive.vo.LyGroupVideo;
import cn.ixvito.artlive.vo.LyGroupVideoWechat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ExamStepRulesTest extends AppHost {
    private static final String START = "2025-06-01 09:00:00";
    /**
     * The six problem boxes of the paper check; cfm_ok is kept out of this list because the tests
     * check it against all six.
     */
    private static final int[] PROBLEMS = {R.id.cfm_not_mine, R.id.cfm_envlop_no_err, R.id.cfm_no_envlop_bar,
            R.id.cfm_no_bag, R.id.cfm_broken, R.id.cfm_no_back_bill};

    /** A standalone step view on an exam starting at 09:00, with the given baodao offsets and extra fields. */
    private ExamStepView view(Integer first, Integer last, String end, String extra) {
        // extra is inserted as raw JSON members, so callers pass quoted key-value pairs such as
        // "photo_file":"a", separated by commas.
        JSONObject e = JSONObject.parseObject("{\"enrol_id\":5002,\"std_id\":1001," + extra + "}");
        JSONObject topic = new JSONObject();
        topic.put("exam_start_date", START);
        topic.put("exam_end_date", end);
        e.put("aspectTopic", topic);
        JSONObject lgv = new JSONObject();
        // A null offset is stored as given; the tip and the window both treat it like a missing
        // offset.
        lgv.put("baodao_first", first);
        lgv.put("baodao_last", last);
        e.put("lyGroupVideo", lgv);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ExamStepView v = new ExamStepView(a, null);
        v.init(e, new LyGroupVideo(), null, null);
        // Set after init so every test sees a known one-step list with photo_num 3.
        ReflectionHelpers.setField(v, "StepArray",
                JSONArray.parseArray("[{\"title\":\"t\",\"photo_num\":3}]").toJavaList(LyGroupVideoWechat.class));
        return v;
    }

    private String tip(Integer first, Integer last) {
        TextView tip = view(first, last, "2025-06-01 12:00:00", "").findViewById(R.id.tv_baodao_tip);
        // Null stands for a hidden tip, so the cases where no tip is shown can use assertNull.
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
    }

    /** "ok" when a report at start + ms is taken, else the toast. */
    private String report(Integer first, Integer last, String end, long ms) {
        ExamStepView v = view(first, last, end, "");
        JSONObject e = ReflectionHelpers.getField(v, "currEnrol");
        // The server time is the exam start in milliseconds plus ms, passed as a decimal string
        // because the handler takes a String.
        long at = e.getJSONObject("aspectTopic").getDate("exam_start_date").getTime() + ms;
        ShadowToast.reset();
        ReflectionHelpers.callInstanceMethod(v, "checkTimeFromServerHandler",
                ClassParameter.from(String.class, String.valueOf(at)));
        // A report counts as taken only when currEnrol has gained a baodao key and the view is on
        // step 1. Otherwise the latest toast gives the refusal, and the reset above keeps an older
        // toast from answering.
        return e.containsKey("baodao") && Integer.valueOf(1).equals(ReflectionHelpers.getField(v, "step"))
                ? "ok" : ShadowToast.getTextOfLatestToast();
    }

    private boolean checked(View v, int id) {
        return ((CheckBox) v.findViewById(id)).isChecked();
    }

    private int problemsChecked(View v) {
        int n = 0;
        for (int id : PROBLEMS) n += checked(v, id) ? 1 : 0;
        return n;
    }

    /** Restored boxes for a saved state: OK alone, else every set problem box. */
    private ExamStepView restored(String extra) {
        // setConfirmStep is called directly so the boxes are restored from the cfm_ fields given
        // in extra.
        ExamStepView v = view(30, 15, "2025-06-01 12:00:00", extra);
        ReflectionHelpers.callInstanceMethod(v, "setConfirmStep");
        return v;
    }

    private int resumed(String steps, String stored) {
        ExamStepView v = view(30, 15, "2025-06-01 12:00:00", "\"baodao\":\"1\"");
        ReflectionHelpers.setField(v, "StepArray", JSONArray.parseArray(steps).toJavaList(LyGroupVideoWechat.class));
        // The key is gStep plus enrol id 5002; a null stored value leaves nothing stored, which is
        // the fresh-start case.
        if (stored != null) pref.store("gStep5002", stored);
        ReflectionHelpers.callInstanceMethod(v, "baodao");
        return ReflectionHelpers.<Integer>getField(v, "step");
    }

    private String slots(int num, String extra) {
        ExamStepView v = view(30, 15, "2025-06-01 12:00:00", extra);
        LyGroupVideoWechat s = new LyGroupVideoWechat();
        s.setPhoto_num(num);
        // currStep carries only photo_num, so the label counts the filled photo_file, photo_file1
        // and photo_file2 fields from extra against that number.
        ReflectionHelpers.setField(v, "currStep", s);
        ReflectionHelpers.callInstanceMethod(v, "takePictureText");
        return v.valTakePicture() + " " + ((TextView) v.findViewById(R.id.bt_take_picture)).getText();
    }

    /** The report tip runs from start-first to start+last minus one second, hidden when missing or negative. */
    @Test
    public void reportTipWindow() {
        // A first offset of 30 gives 08:30, and a last offset of 10 gives 09:10 less one second,
        // 09:09:59.
        assertEquals("请在2025-06-01 08:30:00至2025-06-01 09:09:59报到，\n否则将无法参加考试", tip(30, 10));
        assertNull(tip(null, 10));
        assertNull(tip(30, null));
        assertNull(tip(-1, 10));
        assertNull(tip(30, -5));
    }

    /** The report is taken in [start-first, start+last] up to the end, else 时间未到!/时间已过!; without offsets from start to end. */
    @Test
    public void reportWindowAgainstServerTime() {
        String end = "2025-06-01 12:00:00";
        // Offsets are in minutes. A first offset of 10 is 600000 ms before the start and a last
        // offset of 5 is 300000 ms after it. Both ends are inclusive, and one millisecond past
        // either end is refused.
        assertEquals("ok", report(10, 5, end, -600000));
        assertEquals("时间未到!", report(10, 5, end, -600001));
        assertEquals("ok", report(10, 5, end, 300000));
        assertEquals("时间已过!", report(10, 5, end, 300001));
        // The end time cuts the window short: with the exam ending at 09:03, a report at 09:04 is
        // refused even though start plus 5 minutes would allow it.
        assertEquals("时间已过!", report(10, 5, "2025-06-01 09:03:00", 240000));
        // With a null or negative first offset the window runs from the start to the end. So null
        // refuses a report even 1 ms early, while -1 still accepts one exactly at the end, three
        // hours later.
        assertEquals("ok", report(null, 5, end, 0));
        assertEquals("时间未到!", report(null, 5, end, -1));
        assertEquals("ok", report(-1, 5, end, 3 * 3600000));
        assertEquals("时间已过!", report(-1, 5, end, 3 * 3600000 + 1));
    }

    /** OK clears the problem boxes, a problem box clears OK, none checked is refused, restore keeps all. */
    @Test
    public void confirmationBoxes() {
        ExamStepView v = view(30, 15, "2025-06-01 12:00:00", "");
        v.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请确认卷袋内物品是否完整！", ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.cfm_not_mine).performClick();
        v.findViewById(R.id.cfm_broken).performClick();
        v.findViewById(R.id.cfm_ok).performClick();
        assertTrue(checked(v, R.id.cfm_ok));
        assertEquals(0, problemsChecked(v));
        v.findViewById(R.id.cfm_no_bag).performClick();
        assertFalse(checked(v, R.id.cfm_ok));
        assertTrue(checked(v, R.id.cfm_no_bag));

        // A saved state holding both cfm_ok and a problem box restores OK alone and drops the
        // problem.
        v = restored("\"cfm_ok\":\"1\",\"cfm_broken\":\"1\"");
        assertTrue(checked(v, R.id.cfm_ok));
        assertEquals(0, problemsChecked(v));
        v = restored("\"cfm_not_mine\":\"1\",\"cfm_no_back_bill\":\"1\"");
        assertTrue(checked(v, R.id.cfm_not_mine) && checked(v, R.id.cfm_no_back_bill));
        assertEquals(2, problemsChecked(v));
        assertFalse(checked(v, R.id.cfm_ok));
    }

    /** A resume shows the stored step, at most the first commitment step; step 1 without one, or from the last. */
    @Test
    public void resumeStep() {
        // The second of the four steps is the first one with bt_chengnuo. A stored 3 is therefore
        // capped to 2, while a stored 4, the last step, goes back to 1, as does a list with no
        // commitment step.
        String four = "[{\"title\":\"a\"},{\"title\":\"b\",\"bt_chengnuo\":\"true\"},{\"title\":\"c\"},{\"title\":\"d\"}]";
        assertEquals(1, resumed(four, null));
        assertEquals(1, resumed(four, "1"));
        assertEquals(2, resumed(four, "3"));
        assertEquals(1, resumed(four, "4"));
        assertEquals(1, resumed("[{\"title\":\"a\"},{\"title\":\"b\"}]", "2"));
    }

    /** The slot count: all filled or not, and the label n/N, for photo_num 1 and 3. */
    @Test
    public void photoSlotCount() {
        // photo_file fills slot one, and photo_file1 and photo_file2 fill slots two and three.
        // valTakePicture is true only once the filled count reaches photo_num.
        assertEquals("false 拍摄作品照片(0/1)", slots(1, ""));
        assertEquals("true 拍摄作品照片(1/1)", slots(1, "\"photo_file\":\"a\""));
        assertEquals("false 拍摄作品照片(0/3)", slots(3, ""));
        assertEquals("false 拍摄作品照片(1/3)", slots(3, "\"photo_file\":\"a\""));
        assertEquals("false 拍摄作品照片(2/3)", slots(3, "\"photo_file\":\"a\",\"photo_file1\":\"b\""));
        assertEquals("true 拍摄作品照片(3/3)", slots(3, "\"photo_file\":\"a\",\"photo_file1\":\"b\",\"photo_file2\":\"c\""));
    }
}
