/*
 * Builds one exam row: it inflates list_exam_layout and fills the subject (aspect_name) and school
 * (agent_name) from the exam's JSON object. The date line is either a check-in window worked out
 * from aspectTopic.exam_start_date and the lyGroupVideo minute offsets, or the raw
 * video_start_date text. The button is public so that ExamListActivity's adapter can attach the
 * click handler.
 */
package cn.ixvito.artlive.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ixvito.artlive.R;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ListExamView extends FrameLayout {
    private static final String TAG = "hmsoftlog-ListExamView";
    private final TextView aspect_name;
    private final TextView video_start_date;
    private final TextView agent_name;

    public Button pusher;
    /**
     * Full date-time format for the window start; the end uses the time-only HMS format.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ListExamView(Context context, JSONObject item) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.list_exam_layout, this);
        aspect_name = findViewById(R.id.tv_aspect_name);
        video_start_date = findViewById(R.id.tv_video_start_date);
        agent_name = findViewById(R.id.tv_agent_name);

        aspect_name.setText(item.getString("aspect_name"));
        // The presence of the baodao_first key, not its value, decides between the computed window
        // and the raw video_start_date.
        if(item.getJSONObject("lyGroupVideo").containsKey("baodao_first")) {
            SimpleDateFormat HMS = new SimpleDateFormat("HH:mm:ss");
            Date exam_start_date = item.getJSONObject("aspectTopic").getDate("exam_start_date");
            Integer baodao_first = item.getJSONObject("lyGroupVideo").getInteger("baodao_first");
            Integer baodao_last = item.getJSONObject("lyGroupVideo").getInteger("baodao_last");
            // If either offset is missing or negative, the date text is left as the layout sets
            // it.
            if(baodao_first == null || baodao_last == null || baodao_first< 0 || baodao_last < 0) { }
            else {
                // With exam start 09:00:00, baodao_first 30 and baodao_last 15, the window runs
                // from 08:30:00 to 09:14:59; the minus one second makes the end the last second
                // still inside the window.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(exam_start_date);
                calendar.add(Calendar.MINUTE, -baodao_first);
                Date start_date = calendar.getTime();
                calendar.setTime(exam_start_date);
                calendar.add(Calendar.MINUTE, baodao_last);
                calendar.add(Calendar.SECOND, -1);
                Date last_date = calendar.getTime();
                video_start_date.setText("报到时间："+df.format(start_date)+"-"+HMS.format(last_date));
            }
        } else {
            video_start_date.setText(item.getString("video_start_date"));
        }

        agent_name.setText(item.getString("agent_name"));

        pusher = findViewById(R.id.btn_pusher);
    }
}
