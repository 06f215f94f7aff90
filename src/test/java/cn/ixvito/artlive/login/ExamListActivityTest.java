/*
 * Robolectric tests of the exam-list screen, run against the test server that AppHost provides.
 * Each test logs in as one row of STUDENTS and builds ExamListActivity. It then polls with waitFor
 * until the header, the rows or a dialog have appeared, and only then asserts. The helpers rows,
 * dialog and text read the list adapter, the latest AppCompat dialog with a given title, and one
 * TextView of a freshly inflated row.
 */
package cn.ixvito.artlive.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.ixvito.artlive.AppHost;
import cn.ixvito.artlive.R;
import cn.ixvito.artlive.live.LiveInitActivity;
import cn.ixvito.artlive.vo.LyGroupVideo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ExamListActivityTest extends AppHost {
    /**
     * Each row is name, cert number and phone, in the order login takes them. The tests expect
     * index 0 to have two exams at one school, index 1 a choice of two schools, and index 2 no
     * exams at all.
     */
    private static final String[][] STUDENTS = {
            {"张三", "110101200001010011", "13800000001"},
            {"李四", "310101200102020022", "13800000002"},
            {"王五", "440101200203030033", "13800000003"}};

    /** Logs in as student 1001 + n and opens the exam list. */
    private ExamListActivity open(int n) throws Exception {
        login(STUDENTS[n][0], STUDENTS[n][1], STUDENTS[n][2]);
        // setup() runs create, start and resume, so loading has only begun when this returns;
        // callers wait for results instead of asserting at once.
        return Robolectric.buildActivity(ExamListActivity.class).setup().get();
    }

    private ListAdapter rows(ExamListActivity a, int count) throws Exception {
        ListView list = a.findViewById(R.id.exam_list);
        // Both checks are needed: the adapter stays null until exams have loaded, and calling
        // getCount on it before then would throw.
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list.getAdapter();
    }

    private AlertDialog dialog(String title) throws Exception {
        // Only the latest dialog counts, and its AppCompat title view must hold exactly this text,
        // so an earlier dialog with another title never satisfies the wait.
        waitFor(title, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && title.contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(ListAdapter rows, int i, int id) {
        // Passing no convertView and no parent makes the adapter inflate a new row each call, so
        // nothing is shared between reads.
        return ((TextView) rows.getView(i, null, null).findViewById(id)).getText().toString();
    }

    /** Job 7: name, cert number and photo of the logged-in candidate. */
    @Test
    public void headerShowsCandidate() throws Exception {
        ExamListActivity a = open(0);
        ImageView photo = a.findViewById(R.id.std_image);
        // The photo arrives after setup; until a BitmapDrawable is set, the size checks below
        // would fail or throw on the cast.
        waitFor("photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(120, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(160, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
        assertEquals("张三", ((TextView) a.findViewById(R.id.tv_std_name)).getText().toString());
        assertEquals("110101200001010011", ((TextView) a.findViewById(R.id.tv_std_certino)).getText().toString());
    }

    /** Job 8: no school, one school, and a choice among two. */
    @Test
    public void schoolsDecideWhichExamsLoad() throws Exception {
        // Student 2 has no school, so only the no-exam dialog is expected and no list is checked.
        open(2);
        dialog("没有可用报考信息");
        // Student 0 has a single school, so its two exams load with no chooser.
        assertEquals(2, rows(open(0), 2).getCount());
        ExamListActivity a = open(1);
        AlertDialog choose = dialog("请选择参考学校");
        assertEquals("上海艺术考点", choose.getListView().getAdapter().getItem(0));
        assertEquals("北京艺术考点", choose.getListView().getAdapter().getItem(1));
        // Until a school is picked no adapter is set, so nothing is loaded before the choice.
        assertNull(((ListView) a.findViewById(R.id.exam_list)).getAdapter());
        // Position 1 picks 北京艺术考点; after that its exams 5004 and 5005 must fill the list and the
        // chooser must be gone.
        choose.getListView().performItemClick(null, 1, 1);
        ListAdapter rows = rows(a, 2);
        assertEquals(5004, ((JSONObject) rows.getItem(0)).getIntValue("enrol_id"));
        assertEquals(5005, ((JSONObject) rows.getItem(1)).getIntValue("enrol_id"));
        assertFalse(choose.isShowing());
    }

    /** Job 9: each row shows aspect, school, and the start date or the check-in window. */
    @Test
    public void rowsShowAspectSchoolAndDate() throws Exception {
        ListAdapter rows = rows(open(0), 2);
        // Row 0 has no check-in window, so its date line must be video_start_date unchanged.
        JSONObject plain = (JSONObject) rows.getItem(0);
        assertEquals("声乐", text(rows, 0, R.id.tv_aspect_name));
        assertEquals("北京艺术考点", text(rows, 0, R.id.tv_agent_name));
        assertEquals(plain.getString("video_start_date"), text(rows, 0, R.id.tv_video_start_date));
        assertEquals("美术创作", text(rows, 1, R.id.tv_aspect_name));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long start = f.parse(((JSONObject) rows.getItem(1)).getJSONObject("aspectTopic").getString("exam_start_date")).getTime();
        // Assumes row 1 has offsets of 30 and 15 minutes. For example, a start of 09:00:00 gives
        // 08:30:00 for the first time and 09:14:59 for the second, which shows only the time.
        // Parse and format share the default time zone, so it cancels out.
        assertEquals("报到时间：" + f.format(new Date(start - 30 * 60000)) + "-"
                + new SimpleDateFormat("HH:mm:ss").format(new Date(start + 15 * 60000 - 1000)),
                text(rows, 1, R.id.tv_video_start_date));
    }

    /** Job 10: a row's button opens LiveInitActivity with the exam's stream parameters. */
    @Test
    public void rowButtonOpensLiveInit() throws Exception {
        ExamListActivity a = open(0);
        // The first row is enrol 5001 at school BJ01; its button asks init.htm before anything is
        // started.
        rows(a, 2).getView(0, null, null).findViewById(R.id.btn_pusher).performClick();
        waitFor("live init", () -> started(a, LiveInitActivity.class));
        Intent live = shadowOf(a).getNextStartedActivity();
        Map<String, String> sent = server.calls("enrol/std/video/exam/init.htm").get(0);
        assertEquals("BJ01", sent.get("s_school"));
        assertEquals("A5001", sent.get("s_value"));
        // Starting from the list sends no seat; a seat is sent only after a seat code has been
        // scanned.
        assertNull(sent.get("seat"));
        LyGroupVideo group = live.getParcelableExtra("group");
        assertEquals("声乐考场A", group.getLy_group_name());
        assertTrue(group.getVideo_sig().length() > 0);
        // The exam goes along twice: the group as a LyGroupVideo parcel and the enrol as a JSON
        // string.
        assertEquals(5001, JSON.parseObject(live.getStringExtra("enrol")).getIntValue("enrol_id"));

        // Student 1 picks school 0 and gets one exam, whose init the server refuses. The refusal
        // must show the error toast and start nothing.
        ExamListActivity b = open(1);
        dialog("请选择参考学校").getListView().performItemClick(null, 0, 0);
        rows(b, 1).getView(0, null, null).findViewById(R.id.btn_pusher).performClick();
        waitFor("refusal", () -> "服务器响应错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(started(b, LiveInitActivity.class));
    }

    /** Job 11: back asks to log out; 确定 clears the login, tells logout.htm and opens LoginActivity. */
    @Test
    public void backLogsOut() throws Exception {
        ExamListActivity a = open(0);
        a.onBackPressed();
        // This confirm is a framework android.app.AlertDialog, read through ShadowAlertDialog,
        // unlike the AppCompat dialogs found by dialog().
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出登录？", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exactly one logout call is expected; once it is made, token and std_id must be gone and
        // the login screen opened.
        waitFor("logout", () -> calls("enrol/std/video/exam/logout.htm") == 1);
        assertNull(pref.read("token"));
        assertNull(pref.read("std_id"));
        assertTrue(started(a, LoginActivity.class));
    }
}
