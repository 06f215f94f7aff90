/*
 * Unit tests of the date line that ListExamView shows for one exam. Each item is built by hand and
 * no server is involved, so any combination of check-in offsets can be tried.
 */
package cn.ixvito.artlive.login;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.ixvito.artlive.R;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListExamViewTest {

    /** The date line of a row for an exam starting at start, with these lyGroupVideo offsets (key, value, ...). */
    private static String dateLine(String start, Object... offsets) {
        JSONObject lgv = new JSONObject();
        // Offsets alternate key and value, so an odd-length list throws when offsets[i + 1] is
        // read.
        for (int i = 0; i < offsets.length; i += 2) lgv.put((String) offsets[i], offsets[i + 1]);
        JSONObject topic = new JSONObject();
        topic.put("exam_start_date", start);
        JSONObject item = new JSONObject();
        item.put("video_start_date", "视频开始 " + start);
        item.put("aspectTopic", topic);
        item.put("lyGroupVideo", lgv);
        ListExamView row = new ListExamView(RuntimeEnvironment.getApplication(), item);
        return ((TextView) row.findViewById(R.id.tv_video_start_date)).getText().toString();
    }

    /** Job 9's rule: the check-in window from exam_start_date, baodao_first and baodao_last. */
    @Test
    public void checkInWindow() {
        String at = "2025-06-15 09:00:00";
        // Worked example: 09:00:00 minus 30 minutes gives 08:30:00; plus 15 minutes less one
        // second gives 09:14:59.
        assertEquals("报到时间：2025-06-15 08:30:00-09:14:59", dateLine(at, "baodao_first", 30, "baodao_last", 15));
        // The window can cross midnight: 00:10 minus 60 minutes is 23:10 on the day before, while
        // the end shows only its time, 00:39:59.
        assertEquals("报到时间：2025-06-14 23:10:00-00:39:59",
                dateLine("2025-06-15 00:10:00", "baodao_first", 60, "baodao_last", 30));
        // With both offsets zero, the end falls one second before the start.
        assertEquals("报到时间：2025-06-15 09:00:00-08:59:59", dateLine(at, "baodao_first", 0, "baodao_last", 0));
        // A missing, null or negative offset gives an empty line rather than a window.
        assertEquals("", dateLine(at, "baodao_first", 30));
        assertEquals("", dateLine(at, "baodao_first", null, "baodao_last", 15));
        assertEquals("", dateLine(at, "baodao_first", -1, "baodao_last", 15));
        assertEquals("", dateLine(at, "baodao_first", 30, "baodao_last", -1));
        // Without baodao_first but with start_btn set, the row falls back to video_start_date.
        assertEquals("视频开始 " + at, dateLine(at, "baodao_last", 15, "start_btn", "报到"));
    }
}
