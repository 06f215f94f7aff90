/*
 * Shows the exam preparation screen for the video group passed in the intent and then opens
 * LivePushActivity once the countdown ends. onCreate styles the window and calls initView, which
 * stores the group's ids in SharedPref and fills in the student's details. If this device's camera
 * seat is still unknown, initView first asks for it through chooseSeat and reports the choice to
 * the server; otherwise it goes straight to startCountDown. The countdown drives a text label, a
 * progress ring and a sound at six seconds, and the lifecycle methods cancel and restart it.
 * time_offset gathers the seconds spent before the push page opens and is handed on to it.
 */
package cn.ixvito.artlive.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.ixvito.artlive.R;
import cn.ixvito.artlive.util.HttpUtil;
import cn.ixvito.artlive.util.OssService;
import cn.ixvito.artlive.util.SharedPref;
import cn.ixvito.artlive.vo.LyGroupVideo;

import java.util.HashMap;
import java.util.Map;

public class LiveInitActivity extends AppCompatActivity {
    private static final String TAG = "hmsoftlog-LiveInitAc";

    private TextView startCountDown;
    private CircleProgressView circle_progress;
    /**
     * Parcelable group from the "group" extra; chooseSeat writes the chosen seat into it before it
     * is forwarded to the push page.
     */
    private LyGroupVideo group;

    /**
     * Null until startCountDown runs, which is why every lifecycle method checks it first.
     */
    CountDownTimer timer;
    /**
     * Counts seconds while the seat dialog is open; startCountDown cancels it.
     */
    CountDownTimer time_offset_timer;
    /**
     * Created at the six-second tick; onPause, onStop and onDestroy release it.
     */
    MediaPlayer mMediaPlayer;
    SharedPref sharedPref;
    /**
     * Index 0 is used for a "男" sex value and index 1 for "女".
     */
    private final int[] genders = {R.mipmap.m, R.mipmap.f};
    ActionBar actionBar;

    /**
     * Seconds before the push page opens: one per seat-dialog tick plus the full wait, e.g. 7
     * ticks and a 10 s wait give 17.
     */
    private int time_offset =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: 加载推流初始化页面");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_init);

        // The custom bar's button calls onBackPressed, but the bar is hidden right after setup.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_layout);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cfffffff")));
            actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#cfffffff")));
            TextView text = actionBar.getCustomView().findViewById(R.id.bar_text);
            Button btn = actionBar.getCustomView().findViewById(R.id.bar_btn);
            text.setText("考试准备");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "onBackPressed: ");
                    onBackPressed();
                }
            });
        }else {
            Log.e("actionbar", "is null");
        }
        actionBar.hide();

        Window window = this.getWindow();
        // Lets the layout draw under a transparent status bar with dark status icons.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // 初始化变量
        sharedPref = new SharedPref(this);
        // initView dereferences this extra; if it is missing, the resulting exception is caught
        // there and shown as a toast.
        group = getIntent().getParcelableExtra("group");
        circle_progress = findViewById(R.id.count_down_progressBar);
        initView();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Raises media volume to its maximum so the countdown sound can be heard.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0); //调节到最大音量
    }

    private void initView() {
        Log.i(TAG, "initView:初始化页面 ");
        try {
            // std_id is the integer before the first "-" of the video user id, e.g. "007-2" gives
            // "7"; a non-numeric prefix throws, so no countdown starts and only the error toast
            // appears.
            sharedPref.store("std_id", String.valueOf(Integer.parseInt(group.getVideo_user_id().split("-")[0])));
            sharedPref.store("user_id", group.getVideo_user_id());
            sharedPref.store("video_id", group.getVideo_id().toString());
            // Reads back the std_id stored just above.
            OssService.init(getApplicationContext(), sharedPref.read("std_id"));

            startCountDown = findViewById(R.id.tv_start_countdown);
            startCountDown.setText(group.getWait_seconds().toString());
            TextView lyName = findViewById(R.id.ly_group_name);
            lyName.setText(group.getLy_group_name());
            TextView stdName = findViewById(R.id.tv_std_name);
            stdName.setText(group.getStd_name());
            TextView stdAspect = findViewById(R.id.tv_aspect);
            stdAspect.setText(group.getAspect_name());
            TextView stdID = findViewById(R.id.tv_exam_no);
            TextView stdCertiNo = findViewById(R.id.tv_std_certino);
            stdCertiNo.setText(group.getCert_id());
            ImageView stdGender = findViewById(R.id.im_std_gender);
            // Any other sex value clears the icon with resource 0.
            if ("男".equals(group.getStd_sex())) {
                stdGender.setImageResource(genders[0]);
            } else if ("女".equals(group.getStd_sex())) {
                stdGender.setImageResource(genders[1]);
            } else {
                stdGender.setImageResource(0);
            }

            // The dialog is shown only when no seat is set and there are at least two seats, e.g.
            // seats 3 with seat null; with one seat the countdown starts and seat stays null.
            if (group.getSeat() == null && group.getSeats() != null && group.getSeats() > 1) {
                chooseSeat();
            } else {
                startCountDown();
            }
        } catch (Exception e) {
            Toast.makeText(this, "初始化页面错误" + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.i(TAG, "initView: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void chooseSeat() {
        time_offset_timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            @Override
            public void onTick(long l) {
                time_offset++;
            }

            @Override
            public void onFinish() {
            }
        }.start();

        Log.i(TAG, "chooseSeat:选择机位 ");
        // Builds one label per seat, "第1机位" through "第N机位", for the N seats.
        CharSequence[] str_seats = new CharSequence[group.getSeats()];
        for (int i = 1; i <= group.getSeats(); i++) {
            str_seats[i-1] = "第"+i+"机位";
        }
        new AlertDialog.Builder(this)
                .setTitle("请选择本机放置机位")
                .setCancelable(false)
                .setSingleChoiceItems(str_seats, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is zero-based, so the third row sets seat 3.
                        group.setSeat(which + 1);
                        Log.i(TAG, "SingleChoiceonClick: "+which+"1");
                    }
                }).setPositiveButton("确定", (dialogInterface, i) -> {
                    Log.i(TAG, "PositiveButtononClick: ");
                    // The request runs off the main thread, and startCountDown is posted back to
                    // the UI thread because it touches views and timers. If the request throws, a
                    // toast is shown, the dialog has already closed and no countdown begins.
                    AsyncTask.execute(() -> {
                        if(group.getSeat() == null) group.setSeat(1);
                        Map<String, String> map = new HashMap<>();
                        map.put("std_id", sharedPref.read("std_id"));
                        map.put("user_id", group.getVideo_user_id());
                        map.put("video_id", group.getVideo_id().toString());
                        map.put("seat", group.getSeat().toString());
                        try {
                            HttpUtil.HttpRequestSilent("enrol/std/video/exam/seat.htm", map);
                            runOnUiThread(this::startCountDown);
                        } catch (Exception e) {
                            runOnUiThread(() -> {
                                Toast.makeText(this, "选择机位错误" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            });
                            Log.i(TAG, "chooseSeat: " + e.getMessage());
                            e.printStackTrace();
                        }

                    });
                }).show();
    }

    private void startCountDown() {
        // The ring takes wait×10 and the wait in milliseconds; a 10 s wait passes 100 and 10000.
        circle_progress.startAnimProgress(group.getWait_seconds() * 100 / 10, group.getWait_seconds() * 1000);

        if (time_offset_timer != null) {
            time_offset_timer.cancel();
        }
        Log.i(TAG, "startCountDown: 开始推流倒计时");
        time_offset+=group.getWait_seconds();

        // Ticks every second. f is the remaining time floored to whole seconds, and that number is
        // shown on the label.
        timer = new CountDownTimer(group.getWait_seconds() * 1000, 1000) {
            @Override
            public void onTick(long l) {
                long f = l / 1000;
                startCountDown.setText(Long.toString(f));
                // The start sound plays on the tick whose floored value is 6.
                if (f == 6) {
                    mMediaPlayer = MediaPlayer.create(LiveInitActivity.this, R.raw.start_count_down);
                    mMediaPlayer.start();
                }
            }

            @Override
            public void onFinish() {
                // Only a finished countdown opens the push page; a countdown cancelled by the
                // lifecycle methods never reaches this.
                onCreateRoomSuccess();
            }
        }.start();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();
        // A countdown cancelled by onPause or onStop starts again from the full wait, the ring
        // with it, so the push page still opens after a call or a trip to the home screen.
        if (timer != null) {
            timer.cancel();
            timer.start();
            // Resets the ring so it matches the restarted countdown.
            circle_progress.destroy();
            circle_progress.startAnimProgress(group.getWait_seconds() * 100 / 10, group.getWait_seconds() * 1000);
        }
    }

    /**
     * 倒计时结束后打开推流页面
     */
    public void onCreateRoomSuccess() {
        Log.i(TAG, "onCreateRoomSuccess: 打开推流页面");
        Intent intent = new Intent();
        // Clearing the task removes this screen, so going back from the push page cannot return to
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, LivePushActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("time_offset", time_offset);
        // The "enrol" extra is passed on unchanged from this activity's own intent.
        intent.putExtra("enrol", getIntent().getStringExtra("enrol"));
        startActivity(intent);
    }


    @Override
    protected void onStart() {
        Log.i(TAG, "onStart: ");
        super.onStart();
    }



    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ");
        super.onPause();
        // onResume starts a countdown cancelled here again from the full wait.
        if (timer != null)
            timer.cancel();
        // Releases the player each time the activity pauses.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
        // Also frees the ring, which onPause and onStop leave in place.
        if (timer != null)
            timer.cancel();
        if (mMediaPlayer != null)
            mMediaPlayer.release();

        circle_progress.destroy();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop: ");
        super.onStop();
        // onStop repeats onPause's cleanup; onResume restarts the countdown afterwards.
        if (timer != null)
            timer.cancel();
        if (mMediaPlayer != null)
            mMediaPlayer.release();
    }

}
