/*
 * Runs one exam session as a TRTC anchor: it enters the room with settings taken from
 * lyGroupVideo, and a successful entry starts the background work. That work is a start report, an
 * overall exam clock, a heartbeat and, on seat 1 or with no seat, either scheduled voices plus a
 * chain of snapshot tasks or the step-by-step ExamStepView. Every timed job is a CountDownTimer
 * kept in the shared timers list, so leaving the room cancels them together. Captured frames are
 * JPEG-compressed and put to OSS with a server callback that carries std_id, video_id, a running
 * snapshot_seq and extra key:value pairs. The counters snapshot_index, snapshot_seq and photo_seq
 * tie the snapshot chain, the on-screen prompts and the uploads together. A call-state listener
 * stops the session when the phone goes off hook.
 */
package cn.ixvito.artlive.live;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvito.artlive.R;
import cn.ixvito.artlive.login.LoginActivity;
import cn.ixvito.artlive.util.HttpUtil;
import cn.ixvito.artlive.util.ImageUitl;
import cn.ixvito.artlive.util.OssService;
import cn.ixvito.artlive.util.PhotoDialog;
import cn.ixvito.artlive.util.SharedPref;
import cn.ixvito.artlive.util.TestImageLoader;
import cn.ixvito.artlive.util.UserViewInfo;
import cn.ixvito.artlive.vo.LyGroupVideoSnapshot;
import cn.ixvito.artlive.vo.LyGroupVideoVoice;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.ZoomMediaLoader;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.audio.TXAudioEffectManager.AudioMusicParam;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as its own click listener for the control buttons and as its own touch listener, which
 * gives tap-to-focus on the anchor preview and on the picture-taking view.
 */
public class LivePushActivity extends LiveBaseActivity implements View.OnClickListener, View.OnTouchListener
{
    private static final String TAG = "hmsoftlog-LivePush";
    private LinearLayout mMuteVideoLayout, mTakePhotoButtonLayout, helpButtonLayout;
    private Button mSelectResolution;
    private TextView tvCountDown;
    private TextView takePhotoTips;
    /**
     * Each repeating or delayed timer of the session is added here: the overall clock, the
     * heartbeat, the background voices and the snapshot tasks. onExitRoomListener cancels the
     * whole list in one loop. The 3-second face countdown in takeStdPhoto is started without being
     * added.
     */
    List<CountDownTimer> timers = new ArrayList<>();
    private LinearLayout lyExamView;
    /**
     * Taken from mTRTCCloud in enterRoom, so every voice path (voiceSnap, backGroundVoice,
     * playVoice, stopVoice) depends on enterRoom having run first.
     */
    TXAudioEffectManager audioEffectManager;
    /**
     * The step-by-step exam panel; setBackGroundTasks gives it examStepActionListener, and its
     * callbacks come back through that listener.
     */
    ExamStepView examStepView;
    // 抓拍标志位
    private int snapshot_seq = 0, photo_seq = 0;
    /**
     * Position in snapshotArray of the next task to run; only snapshot() reads and advances it,
     * and it is never reset.
     */
    private int snapshot_index = 0;
    private ImageView faceView;
    private RelativeLayout takePictureView;
    /**
     * Supplies std_id, which every request and upload path in this activity reads.
     */
    SharedPref sharedPref;
    /**
     * Kept so onDestroy can unregister the same listener instance.
     */
    private PhoneStateListener phoneListener;

    /**
     * The views and the room are set up only when checkPermission passes; the call listener is
     * registered either way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate:加载推流页面 ");
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
        // displays for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        sharedPref = new SharedPref(this);

        // initView must come before enterRoom, because the callbacks that follow room entry
        // (setBackGroundTasks, the timers) use the views it looks up, such as examStepView and
        // tvCountDown.
        if (checkPermission())
        {
            initView();
            enterRoom();
        }

        // Watches call state so a phone call during the exam ends the session.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        if (tm != null)
        {
            // Any exception from registering the listener is swallowed, so the exam continues
            // without call detection.
            try
            {
                // The assignment inside the call keeps a reference to the listener for onDestroy.
                tm.listen(phoneListener = new PhoneStateListener()
                {

                    @Override
                    public void onCallStateChanged(int state, String incomingNumber)
                    {
                        switch (state)
                        {
                            case TelephonyManager.CALL_STATE_IDLE:
                                Log.i(TAG, "电话挂断...");
                                break;
                            case TelephonyManager.CALL_STATE_RINGING:
                                Log.i(TAG, "电话响铃");
                                break;
                            // Off hook means a call is active. Calling onStop directly ends the
                            // room if the preview is live (see onStop). It then hides the step
                            // panel and its toggle and shows a dialog that cannot be cancelled.
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                Log.i(TAG, "正在通话...");
                                onStop();
                                examStepView.setVisibility(View.GONE);
                                examViewBt.setVisibility(View.GONE);
                                runOnUiThread(() ->
                                {
                                    new AlertDialog.Builder(LivePushActivity.this)
                                            .setTitle("提示")
                                            .setMessage("考试过程中不得接打电话")
                                            .setPositiveButton("确定", null)
                                            .setCancelable(false)
                                            .show();
                                });
                                break;
                        }
                        // Ringing and idle only log; only the off-hook case affects the session.
                        super.onCallStateChanged(state, incomingNumber);
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);
            }catch (Exception ignored) {}

        }
    }

    /**
     * A positive result is taken as successful entry. Zero or a negative value only logs and
     * toasts, so no timers, heartbeat or snapshot tasks are started.
     */
    @Override
    protected void onEnterRoomListener(long result)
    {
        Log.i(TAG, "onEnterRoomListener:进入推流房间回调 ");
        if (result > 0)
        {
            // The start report goes out before any timer is scheduled; both happen only after the
            // room is entered.
            start();
            setBackGroundTasks();
        } else
        {
            Log.i(TAG, "onEnterRoomListener: " + result);
            Toast.makeText(this, "连接失败，请重新进入！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached when the room is left, whether through conFirmExit, a timed exit, the end of the
     * exam or onStop.
     */
    @Override
    protected void onExitRoomListener(long reason)
    {
        // 初始化页面
        Log.i(TAG, "onExitRoomListener:退出推流房间 回调");
        // Reports the end time on its own thread; it is sent once for each exit callback.
        end();

        // Cancelling stops only future ticks and finishes. Uploads and HTTP requests that have
        // already started still complete.
        for (CountDownTimer timer : timers)
        {
            timer.cancel();
        }
        mAnchorPreviewView.setVisibility(View.GONE);
        mMuteVideoLayout.setVisibility(View.GONE);
        mTakePhotoButtonLayout.setVisibility(View.GONE);
        takePhotoTips.setVisibility(View.GONE);
        tvCountDown.setVisibility(View.GONE);
        helpButtonLayout.setVisibility(View.GONE);
        examStepView.setVisibility(View.GONE);
        examViewBt.setVisibility(View.GONE);
        lyExamView.setVisibility(View.GONE);
        faceView.setVisibility(View.GONE);
        takePictureView.setVisibility(View.GONE);
        mBigPreviewMuteVideoDefault.setVisibility(View.VISIBLE);
        // After the exit, bt_back goes through onBackPressed. That opens LoginActivity only when
        // mTRTCCloud is null; otherwise it asks for confirmation again.
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * super.onBackPressed is not called, so Back never simply closes the activity. It either opens
     * LoginActivity or shows the end-of-exam confirmation.
     */
    @Override
    public void onBackPressed()
    {
        Log.i(TAG, "onBackPressed: ");
        if (mTRTCCloud == null)
        {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else
        {
            conFirmExit();
        }
    }

    /**
     * 初始化其他task任务
     */
    private void setBackGroundTasks()
    {
        // Order matters: the time check comes first, so nothing is scheduled for an exam that is
        // already over; then the overall clock and the heartbeat, which run on every seat. Voices
        // and either the snapshot chain or the step panel start only with no seat or seat 1, so
        // any other seat gets just the clock and the heartbeat.
        Log.i(TAG, "setBackGroundTasks:开始推流后台任务 ");
        //  推流退出时间小于当前时间 直接退出房间
        if (lyGroupVideo.getExam_seconds() <= time_offset)
        {
            // exam_seconds and time_offset are both in seconds. For example, exam_seconds 3600
            // with time_offset 3600 exits here, while time_offset 600 gives the overall clock 3000
            // seconds.
            exitRoom();
            return;
        }
        //  设置后台总计时
        checkExamSeconds(lyGroupVideo.getExam_seconds() - time_offset);

        //  设置心跳
        heartbeatThread();

        //  没有机位或者机位在1号机位，设置任务
        if (null == lyGroupVideo.getSeat() || lyGroupVideo.getSeat() == 1)
        {
            // 语音
            backGroundVoice();
            // 不按考试步骤时直接进入拍摄步骤
            if (!"true".equals(lyGroupVideo.getExam_step()))
            {
                //  抓拍
                snapshot();
                // Without exam steps the snapshot chain starts at snapshot_index, which is 0 on
                // first entry, and the step panel stays hidden because the task array drives the
                // session.
                examStepView.setVisibility(View.GONE);
                lyExamView.setVisibility(View.GONE);
            } else if ("true".equals(lyGroupVideo.getExam_step()))
            {
                // With exam steps the panel starts visible, so the toggle is labelled "hide". From
                // here on the examViewBt click handler in initView switches the label and icon.
                examStepView.setVisibility(View.VISIBLE);
                lyExamView.setVisibility(View.VISIBLE);
                Drawable hide_drawable = getResources().getDrawable(R.mipmap.hidden, getTheme());
                hide_drawable.setBounds(5, 1, 45, 45);
                examViewBt.setCompoundDrawables(hide_drawable, null, null, null);
                examViewBt.setText("隐藏文字");
                // Passing examStepActionListener routes the panel's voice, QR, face, picture and
                // seat callbacks back into this activity. The snapshot chain is not started in
                // this mode.
                examStepView.init(enrol, lyGroupVideo, examStepActionListener, this);
            }
        }
    }

    /**
     * 考试拍摄步骤
     */
    private void snapshot()
    {
        // Each call hides the current prompt and runs the next task. Tasks that do not wait for
        // the user call snapshot() again at once: timed button and QR tasks, random, interval,
        // appoint, and any task on seat 2 or above. An untimed button or QR task stops the chain
        // until bt_take_photo or a successful scan calls snapshot() again.
        Log.i(TAG, "开始解析截图" + snapshot_index);
        List<LyGroupVideoSnapshot> snapshotArray = lyGroupVideo.getSnapshotArray();

        // snapshot() is also reached from scanQrcode's snapshot callback, so the view changes are
        // posted to the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                takePhotoTips.setVisibility(View.GONE);
                mTakePhotoButtonLayout.setVisibility(View.GONE);
            }
        });

        // 判断有无拍摄步骤 判断是否到达拍摄数据最后
        // 遍历抓拍拍摄任务
        if ((snapshot_index + 1) > snapshotArray.size())
        {
            // Ends the chain once every task has run; for example, with 3 tasks and snapshot_index
            // 3 the check is 4 > 3. An empty array ends it on the first call.
            return;
        }
        LyGroupVideoSnapshot snap = snapshotArray.get(snapshot_index);
        // The index moves on before the task runs, so from here on snapshot_index is the 1-based
        // position of the current task. When a task has no photo_seq, buttonSnap and qrcodeSnap
        // fall back to the task's own 1-based position. For example, the third task in the array
        // uploads with photo_seq 3.
        snapshot_index++;
        doSnapshot(snap);
    }


    /**
     * 抓拍处理方式
     */
    private void doSnapshot(LyGroupVideoSnapshot snap)
    {
        // A type that matches none of the cases does nothing and does not call snapshot(), so the
        // chain stops at that task.
        switch (snap.getSnapshot_type())
        {
            case "button":
                //  如果有机位并且机位不在1号机位，抓拍任务顺延，直接下一个任务
                if (null != lyGroupVideo.getSeat() && lyGroupVideo.getSeat() >= 2)
                {
                    // Seat 2 or above skips button prompts; only seat 1 or no seat takes them.
                    snapshot();
                } else
                {
                    //  按钮
                    //  判断抓拍是否有时间，如有时间，到达时间再操作，无时间直接拍摄
                    if (null != snap.getSnapshot_time() && snap.getSnapshot_time() > time_offset)
                    {
                        // A task timed in the future is delayed by the seconds still to go, for
                        // example snapshot_time 600 with time_offset 120 fires after 480 s. onTick
                        // is empty, so the second argument has no effect; only onFinish, which
                        // shows the prompt, matters.
                        timers.add(new CountDownTimer(
                                (snap.getSnapshot_time() - time_offset) * 1000L,
                                (snap.getSnapshot_time()) * 1000
                        )
                        {

                            @Override
                            public void onTick(long millisUntilFinished)
                            {

                            }

                            @Override
                            public void onFinish()
                            {
                                buttonSnap(snap);
                            }
                        }.start());
                        // The chain moves on right away, so later tasks are scheduled while this
                        // one waits. When it fires, its prompt replaces whatever prompt is showing
                        // and sets photo_seq to its own value.
                        snapshot();
                    } else
                    {
                        // An untimed task, or one whose time has already passed, prompts
                        // immediately, and the chain waits for the bt_take_photo click handler to
                        // call snapshot().
                        buttonSnap(snap);
                    }
                }
                break;
            case "qrcode":
                //  如果有机位并且机位不在1号机位，抓拍任务顺延，直接下一个任务
                if (null != lyGroupVideo.getSeat() && lyGroupVideo.getSeat() >= 2)
                {
                    // Seat 2 or above skips QR tasks, as it does button tasks.
                    snapshot();
                } else
                {
                    //  二维码
                    //  判断抓拍是否有时间，如有时间，到达时间再操作，无时间直接拍摄
                    if (null != snap.getSnapshot_time() && snap.getSnapshot_time() > time_offset)
                    {
                        // The same delay rule as the button case, for example snapshot_time 900
                        // with time_offset 300 starts scanning after 600 s; only onFinish does
                        // anything.
                        timers.add(new CountDownTimer(
                                (snap.getSnapshot_time() - time_offset) * 1000L,
                                (snap.getSnapshot_time()) * 1000
                        )
                        {

                            @Override
                            public void onTick(long millisUntilFinished)
                            {

                            }

                            @Override
                            public void onFinish()
                            {
                                qrcodeSnap(snap);
                            }
                        }.start());
                        // The chain continues at once, so the scan loop of this task runs on its
                        // own when the timer fires.
                        snapshot();
                    } else
                    {
                        // An untimed scan starts now; scanQrcode calls snapshot() only after it
                        // reads a code, so the chain waits until then.
                        qrcodeSnap(snap);
                    }
                }
                break;
            // Schedules snapshot_param silent captures at random points in the remaining exam
            // time. Each capture runs snapshotVideo with no arguments, so it uploads without a
            // photo_seq and without a toast.
            case "random":
                //  随机抓拍
                //  将抓拍时间在（考试时间-时间偏差量）范围内随机抓拍
                for (int i = 0; i < snap.getSnapshot_param(); i++)
                {
                    // The remaining range would be empty when the exam is already over, so the
                    // room is left and the chain ends instead. With snapshot_param 0 the loop body
                    // and this check are skipped.
                    if (lyGroupVideo.getExam_seconds() <= time_offset)
                    {
                        exitRoom();
                        return;
                    }
                    // A whole number of seconds in [0, remaining); for example, with exam_seconds
                    // 3600 and time_offset 600 each draw falls in 0..2999.
                    double v = Math.floor(Math.random() * (lyGroupVideo.getExam_seconds() - time_offset));
                    // Draws of 5 seconds or less are dropped rather than redrawn, so fewer than
                    // snapshot_param captures can be scheduled.
                    if (v > 5)
                    {
                        //  随机数大于五秒才生成定时任务
                        timers.add(new CountDownTimer((int) v * 1000L, (int) v * 1000L)
                        {

                            @Override
                            public void onTick(long millisUntilFinished)
                            {

                            }

                            @Override
                            public void onFinish()
                            {
                                // The total and the interval are both v seconds, so only this
                                // onFinish matters.
                                snapshotVideo();
                            }
                        }.start());
                    }
                }
                // Random tasks never wait for the user, so the chain continues after scheduling.
                snapshot();
                break;
            // A Long.MAX_VALUE timer works as a repeating ticker that stops only when
            // onExitRoomListener cancels it; each tick is one silent capture, every snapshot_param
            // seconds.
            case "interval":
                //  按时间间隔抓拍
                timers.add(new CountDownTimer(Long.MAX_VALUE, (snap.getSnapshot_param() * 1000))
                {

                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        // snapshotVideo starts its own thread, so the capture and upload stay off
                        // the timer's thread.
                        snapshotVideo();
                    }

                    @Override
                    public void onFinish()
                    {

                    }
                }.start());
                // The interval ticker runs in parallel, and the chain moves on at once.
                snapshot();
                break;
            // snapshot_time is compared with time_offset, so it is a position in the exam clock
            // rather than a delay from now.
            case "appoint":
                //  指定时间抓拍
                if (null != snap.getSnapshot_time() && snap.getSnapshot_time() > 0)
                {
                    // A time that has already been reached exits the whole room, not just this
                    // task; for example, snapshot_time 300 with time_offset 300 exits.
                    if (snap.getSnapshot_time() <= time_offset)
                    {
                        // Returns without calling snapshot(), so later tasks are not scheduled.
                        exitRoom();
                        return;
                    }
                    // For example, snapshot_time 900 with time_offset 300 captures 600 s from now;
                    // the interval argument has no effect because onTick is empty.
                    timers.add(new CountDownTimer((snap.getSnapshot_time() - time_offset) * 1000L,
                            snap.getSnapshot_time() * 1000)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {

                        }

                        @Override
                        public void onFinish()
                        {
                            snapshotVideo();
                        }
                    }.start());
                }
                // A null or zero snapshot_time schedules nothing, and the chain still moves on.
                snapshot();
                break;
        }
    }

    /**
     * Shows the prompt text and the take-photo button, then plays the task's voice. When called on
     * the main thread, runOnUiThread runs the block at once, so photo_seq is already set when
     * voiceSnap uses it as the music id.
     */
    private void buttonSnap(LyGroupVideoSnapshot snap)
    {
        //  按钮抓拍时，拍摄序列使用任务数组下标
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Fixed here so the bt_take_photo click uploads with this task's sequence.
                photo_seq = photoSeq(snap);
                takePhotoTips.setVisibility(View.VISIBLE);
                takePhotoTips.setText(snap.getSnapshot_text());
                mTakePhotoButtonLayout.setVisibility(View.VISIBLE);
            }
        });
        // Playback starts together with the prompt, not on a later click.
        voiceSnap(snap);
    }

    /**
     * Without its own photo_seq a task uploads with its 1-based position in the array, even when it
     * is timed and fires after the chain has moved on.
     */
    private int photoSeq(LyGroupVideoSnapshot snap)
    {
        // List.indexOf uses equals, so if two entries compare equal the position of the first is
        // used; a task with photo_seq 5 uploads as 5 whatever its position.
        return snap.getPhoto_seq() == null ? lyGroupVideo.getSnapshotArray().indexOf(snap) + 1 : snap.getPhoto_seq();
    }

    /**
     * Like buttonSnap, but the take-photo button stays hidden, because a successful scan uploads
     * and advances the chain by itself.
     */
    private void qrcodeSnap(LyGroupVideoSnapshot snap)
    {
        //  二维码抓拍时，拍摄序列使用任务数组下标
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                photo_seq = photoSeq(snap);
                takePhotoTips.setVisibility(View.VISIBLE);
                takePhotoTips.setText(snap.getSnapshot_text());
                // The button is hidden because the scan, not a click, advances the chain.
                mTakePhotoButtonLayout.setVisibility(View.GONE);
                // The scan runs on a new thread to keep the UI thread free; scanQrcode keeps
                // taking fresh frames until it reads a code.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.i(TAG, "scanQrcode:开始识别试卷二维码 ");
                        scanQrcode();
                    }
                }).start();

            }
        });
        // As in buttonSnap, the voice starts as soon as the prompt is posted.
        voiceSnap(snap);
    }

    /**
     * 语音
     *
     * @param snapshot 语音
     */
    private void voiceSnap(LyGroupVideoSnapshot snapshot)
    {
        // A task without a voice_url plays nothing.
        String voice_url = snapshot.getVoice_url();
        if (voice_url == null)
        {
            return;
        }
        // A relative path is prefixed with the service base, for example "voice/a.mp3" becomes
        // base + "voice/a.mp3"; a path that already starts with "http" is used as is.
        if (!voice_url.startsWith("http"))
            voice_url = "https://portal.example/bk/" + voice_url;
        Log.i(TAG, "播放语音文件" + voice_url);
        // photo_seq doubles as the music id, so stopPlayMusic with the same number can stop this
        // clip.
        AudioMusicParam param = new AudioMusicParam(photo_seq, voice_url);
        // publish mixes the clip into the pushed stream, so viewers hear the prompt as well as the
        // candidate.
        param.publish = true;
        audioEffectManager.startPlayMusic(param);
    }

    /**
     * 截屏上传图片
     */
    private void snapshotVideo(String... args)
    {
        // Captures the local big stream and uploads it. args are "key:value" pairs added to the
        // upload; for example, the bt_take_photo click passes "photo_seq:3". The success toast
        // appears only when args are given, so timed and random captures stay silent.
        Log.i(TAG, "snapshotVideo: 截屏并上传");
        new Thread(() ->
        {
            // A null user id targets the local camera stream; the snapshot is taken from a fresh
            // thread so the caller's thread is not held up.
            mTRTCCloud.snapshotVideo(null, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                    new TRTCCloudListener.TRTCSnapshotListener()
                    {
                        @Override
                        public void onSnapshotComplete(Bitmap bmp)
                        {
                            // The toast follows the upload call, but uploadFile only queues the
                            // upload, so the toast can appear before the object is stored.
                            uploadFile(bmp, args);
                            if (args.length != 0)
                                runOnUiThread(() ->
                                        Toast.makeText(LivePushActivity.this, "照片上传成功！", Toast.LENGTH_SHORT).show()
                                );
                        }
                    });
        }).start();
    }

    /**
     * 后台上传图片
     *
     * @param bmp  图片
     * @param args 自定义上传参数
     */
    protected void uploadFile(Bitmap bmp, String... args)
    {
        // Builds the callback fields on an AsyncTask and then queues an asynchronous OSS put; the
        // method returns before any network work is done.
        Log.i(TAG, "uploadFile: 上传图片");
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // These fields are sent to the server by way of the OSS callback, not in the
                // object itself.
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("std_id", sharedPref.read("std_id"));
                paramsMap.put("user_id", lyGroupVideo.getVideo_user_id());
                paramsMap.put("video_id", lyGroupVideo.getVideo_id().toString());
                // snapshot_seq is shared with face(), so every upload path draws from one
                // increasing counter.
                paramsMap.put("snapshot_seq", String.valueOf(snapshot_seq++));
                // Each argument is split on ':' and only the first two parts are used, for example
                // "photo_seq:3" becomes photo_seq=3. This is why QR text is URL-encoded before it
                // gets here, so that colons in it do not split the value.
                for (String arg : args)
                {
                    String[] _arg = arg.split(":");
                    paramsMap.put(_arg[0], _arg[1]);
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // The key groups images by agent, date, std_id and video_id, and ends in a
                // millisecond timestamp, for example
                // artlive/image/<agent>/<yyyy-MM-dd>/<std_id>/<video_id>/<millis>.jpg.
                String filename = "artlive/image/"
                        + lyGroupVideo.getLy_agent_id().toString() + "/"
                        + dateFormat.format(new Date()) + "/"
                        + sharedPref.read("std_id") + "/"
                        + lyGroupVideo.getVideo_id().toString() + "/"
                        + System.currentTimeMillis() + ".jpg";
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // ImageUitl.comppress runs first with 100, then the result is written as a JPEG at
                // quality 100 into memory.
                ImageUitl.comppress(bmp, 100).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                byte[] bytes = outputStream.toByteArray();
                // The source bitmap is recycled here, so callers must not use it after uploadFile
                // has run.
                bmp.recycle();
                PutObjectRequest put = new PutObjectRequest("qmhm", filename, bytes);
                // 异步上传时可以设置进度回调
                put.setProgressCallback((request, currentSize, totalSize) ->
                        Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize)
                );
                // OSS calls callbackUrl after storing the object, with a JSON body built from
                // paramsMap; the server's reply comes back as getServerCallbackReturnBody in
                // onSuccess.
                put.setCallbackParam(new HashMap<String, String>()
                {
                    {
                        put("callbackUrl", "https://portal.example/bk/enrol/std/video/exam/snapshot2.htm");
                        put("callbackHost", "portal.example");
                        put("callbackBodyType", "application/json");
                        put("callbackBody", OssService.callbackBody(paramsMap));
                    }
                });
                // Callback variables come from the same paramsMap as the body, so the two stay
                // consistent.
                put.setCallbackVars(OssService.callbackVars(paramsMap));

                // Success is only logged. Failure shows a toast and is not retried here, unlike
                // the face upload.
                OssService.mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
                {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result)
                    {
                        Log.d(TAG, "UploadSuccess");
                        Log.d(TAG, result.getETag());
                        Log.d(TAG, result.getRequestId());
                        Log.d(TAG, result.getServerCallbackReturnBody());
                    }

                    // Either exception can be null; each one that is present produces its own
                    // toast.
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
                    {
                        // 请求异常
                        if (clientExcepion != null)
                        {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                            runOnUiThread(() ->
                                    Toast.makeText(LivePushActivity.this, "照片上传错误" + clientExcepion.getMessage(), Toast.LENGTH_SHORT).show()
                            );
                        }
                        if (serviceException != null)
                        {
                            // 服务异常
                            Log.d(TAG, serviceException.getErrorCode());
                            Log.d(TAG, serviceException.getRequestId());
                            Log.d(TAG, serviceException.getHostId());
                            Log.d(TAG, serviceException.getRawMessage());
                            runOnUiThread(() ->
                                    Toast.makeText(LivePushActivity.this, "照片上传错误" + serviceException.getRawMessage(), Toast.LENGTH_SHORT).show()
                            );
                        }
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Takes a frame, decodes QR codes in it and, on the first code that has non-empty text,
     * uploads that frame with photo_seq and the code, plays a ding and resumes the chain.
     * Otherwise it takes a fresh frame and tries again, repeating until a code is read or
     * mTRTCCloud is null.
     */
    private void scanQrcode()
    {
        if (null == mTRTCCloud)
        {
            return;
        }
        mTRTCCloud.snapshotVideo(null, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                new TRTCCloudListener.TRTCSnapshotListener()
                {
                    @Override
                    public void onSnapshotComplete(Bitmap bmp)
                    {
                        // options limits decoding to QR codes in photo mode, which suits single
                        // captured frames.
                        HmsScan[] scans = ScanUtil.decodeWithBitmap(LivePushActivity.this, bmp, options);
                        // Only the first result counts, and it must have non-empty text.
                        if (scans != null && scans.length > 0 && scans[0] != null && !TextUtils.isEmpty(scans[0].getOriginalValue()))
                        {
                            // URL-encoding keeps ':' out of the value, so uploadFile's split
                            // leaves the code intact.
                            uploadFile(bmp, "photo_seq:" + photo_seq, "qrcode:" + URLEncoder.encode(scans[0].getOriginalValue()));
                            Log.i(TAG, "scanQrcode:二维码识别成功 " + scans[0].getOriginalValue());
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(LivePushActivity.this, "二维码识别成功！", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The ding plays when the upload is queued, not when it completes.
                            playOnce(R.raw.ding);
                            // This call is what moves the chain past an untimed QR task.
                            snapshot();
                        } else
                        {
                            // Retries with a new capture straight away from inside the snapshot
                            // callback.
                            scanQrcode();
                        }
                    }
                });
    }

    /**
     * Built once when the activity is constructed, so it is ready before any scan; shared by
     * scanQrcode and scanStepQrcode.
     */
    HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
            .setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE)
            .setPhotoMode(true)
            .create();

    /**
     * 后台语言，用audioMusicParam处理
     */
    private void backGroundVoice()
    {
        // Schedules every entry of voiceArray. An entry still in the future gets a timer; an entry
        // already due starts at once, part-way into the clip.
        Log.i(TAG, "backGroundVoice:设置定时语音 ");
        for (LyGroupVideoVoice voice : lyGroupVideo.getVoiceArray())
        {
            // play_time is in seconds. With time_type 1 it is reduced by time_offset; any other
            // time_type uses it unchanged.
            Integer play_time = voice.getPlay_time();
            // The prefix is written back into the voice object, so the later timer reads the full
            // URL; an entry that already starts with "http" is left alone.
            if (!voice.getVoice_url().startsWith("http"))
                voice.setVoice_url("https://portal.example/bk/" + voice.getVoice_url());
            if (voice.getTime_type() == 1)
            {
                play_time = play_time - time_offset;
            }
            // For example, play_time 300 with time_offset 120 and time_type 1 leaves 180, so the
            // clip plays in 180 s.
            if (play_time > 0)
            {
                // Only onFinish acts; the interval argument has no effect because onTick is empty.
                timers.add(new CountDownTimer(play_time * 1000, voice.getPlay_time() * 1000)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                    }

                    @Override
                    public void onFinish()
                    {
                        Log.i(TAG, "播放语音文件" + voice.getVoice_url());
                        // Every background voice uses music id 0, unlike task voices, which use
                        // photo_seq.
                        AudioMusicParam param = new AudioMusicParam(0, voice.getVoice_url());
                        param.publish = true;
                        audioEffectManager.startPlayMusic(param);
                    }
                }.start());
            } else
            {
                // A voice whose time has already passed plays now, skipping the part already
                // missed.
                Log.i(TAG, "播放语音文件" + voice.getVoice_url());
                AudioMusicParam param = new AudioMusicParam(0, voice.getVoice_url());
                param.publish = true;
                // The clip is skipped forward by the overdue time; for example, play_time 300 with
                // time_offset 420 gives -120, so playback starts 120000 ms into the file.
                param.startTimeMS = -play_time * 1000L;
                audioEffectManager.startPlayMusic(param);
            }
        }
    }

    /**
     * Receives the step panel's requests and carries them out with this activity's TRTC, upload,
     * view and audio state.
     */
    ExamStepView.ExamStepActionListener examStepActionListener = new ExamStepView.ExamStepActionListener()
    {
        /**
         * 播放语言
         * @param seq 语音索引
         * @param path 语音地址
         */
        @Override
        public void playVoice(Integer seq, String path)
        {
            // A step without a voice path plays nothing.
            if (path == null)
            {
                return;
            }
            // The same base-prefix rule as voiceSnap.
            if (!path.startsWith("http"))
                path = "https://portal.example/bk/" + path;
            Log.i(TAG, "播放语音文件" + path);
            // seq is the music id, so stopVoice(seq) stops this clip.
            AudioMusicParam param = new AudioMusicParam(seq, path);
            param.publish = true;
            audioEffectManager.startPlayMusic(param);
        }

        /**
         * 识别二维码
         */
        @Override
        public void ScanQrcode()
        {
            // The paper scan in step mode always uploads with photo_seq 1, set before the scan
            // thread starts.
            photo_seq = 1;
            // The scan runs off the calling thread; scanStepQrcode retries until it reads a code.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i(TAG, "ScanQrcode:开始识别试卷二维码 ");
                    scanStepQrcode();
                }
            }).start();
        }

        @Override
        public void takeStdPhoto(boolean face_valid)
        {
            Log.i(TAG, "onClick:点击拍照按钮 ");
            // Shows the face overlay first, so the candidate can line up during the countdown.
            setFace(true);
            runOnUiThread(() ->
                    Toast.makeText(LivePushActivity.this, "请正对摄像头！", Toast.LENGTH_LONG).show()
            );
            // A 3-second countdown before the capture; it is not added to timers, so leaving the
            // room does not cancel it.
            new CountDownTimer(3000, 1000)
            {

                @Override
                public void onTick(long millisUntilFinished)
                {
                    runOnUiThread(() ->
                    {
                        // Shows whole seconds left, using integer division of the remaining
                        // milliseconds.
                        tvCountDown.setText(String.valueOf(millisUntilFinished / 1000));
                        tvCountDown.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onFinish()
                {
                    // The face capture and check start when the countdown ends.
                    face(face_valid);
                    runOnUiThread(() -> tvCountDown.setVisibility(View.GONE));
                }
            }.start();
        }

        /**
         * 标准相拍照
         */
        private void face(boolean val)
        {
            // Takes a frame and checks it for one face with detectionFace; without a face it
            // recaptures at once. With a face it uploads with photo_seq 2 and face_valid. When val
            // is true, the step advances only if the server's callback reply has success and
            // entity both true; otherwise it recaptures. When val is false, any successful upload
            // advances the step. An upload failure shows a toast and recaptures.
            if (mTRTCCloud == null) return;

            // 截屏
            mTRTCCloud.snapshotVideo(null, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                    new TRTCCloudListener.TRTCSnapshotListener()
                    {
                        @Override
                        public void onSnapshotComplete(Bitmap bmp)
                        {
                            // Local detection only filters frames; the server's reply decides when
                            // val is true.
                            if (detectionFace(bmp))
                            {
                                Map<String, String> paramsMap = new HashMap<>();
                                paramsMap.put("std_id", sharedPref.read("std_id"));
                                paramsMap.put("user_id", lyGroupVideo.getVideo_user_id());
                                paramsMap.put("video_id", lyGroupVideo.getVideo_id().toString());
                                // face_valid tells the server whether to check the face, and the
                                // same flag decides below whether its reply is checked.
                                paramsMap.put("face_valid", String.valueOf(val));
                                paramsMap.put("snapshot_seq", String.valueOf(snapshot_seq++));
                                // The standard photo always uploads as photo_seq 2.
                                paramsMap.put("photo_seq", "2");
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                String filename = "artlive/image/"
                                        + lyGroupVideo.getLy_agent_id().toString() + "/"
                                        + dateFormat.format(new Date()) + "/"
                                        + sharedPref.read("std_id") + "/"
                                        + lyGroupVideo.getVideo_id().toString() + "/"
                                        + System.currentTimeMillis() + ".jpg";
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                ImageUitl.comppress(bmp, 100).compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                byte[] bytes = outputStream.toByteArray();
                                bmp.recycle();
                                PutObjectRequest put = new PutObjectRequest("qmhm", filename, bytes);
                                // 异步上传时可以设置进度回调
                                put.setProgressCallback((request, currentSize, totalSize) ->
                                        Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize)
                                );
                                // 上传回调
                                put.setCallbackParam(new HashMap<String, String>()
                                {
                                    {
                                        put("callbackUrl", "https://portal.example/bk/enrol/std/video/exam/snapshot2.htm");
                                        put("callbackHost", "portal.example");
                                        put("callbackBodyType", "application/json");
                                        put("callbackBody", OssService.callbackBody(paramsMap));
                                    }
                                });
                                put.setCallbackVars(OssService.callbackVars(paramsMap));

                                OssService.mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
                                {
                                    @Override
                                    public void onSuccess(PutObjectRequest request, PutObjectResult result)
                                    {
                                        Log.d(TAG, "UploadSuccess");
                                        Log.d(TAG, result.getETag());
                                        Log.d(TAG, result.getRequestId());
                                        String serverCallbackReturnBody = result.getServerCallbackReturnBody();
                                        Log.d(TAG, serverCallbackReturnBody);
                                        // When val is true the server's verdict gates the step;
                                        // when it is false any successful upload is enough.
                                        if (val)
                                        {
                                            // The callback reply is expected to be a JSON object
                                            // with boolean success and entity fields.
                                            JSONObject return_body = JSONObject.parseObject(serverCallbackReturnBody);
                                            // A negative verdict goes straight back to face(val)
                                            // for a new frame, with no limit on retries.
                                            if (return_body.getBoolean("success") && return_body.getBoolean("entity"))
                                            {
                                                Log.i(TAG, "face:人脸识别成功 ");
                                                playOnce(R.raw.ding);
                                                runOnUiThread(() ->
                                                {
                                                    setFace(false);
                                                    examStepView.nextStepAndLog();
                                                    Toast.makeText(LivePushActivity.this, "人脸识别成功！", Toast.LENGTH_LONG).show();
                                                });
                                            } else
                                            {
                                                // 重新拍摄
                                                face(val);
                                            }
                                        } else
                                        {
                                            // The step advances without checking the reply, since
                                            // no face check was asked for.
                                            playOnce(R.raw.ding);
                                            runOnUiThread(() ->
                                            {
                                                setFace(false);
                                                examStepView.nextStepAndLog();
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
                                    {
                                        // 请求异常
                                        if (clientExcepion != null)
                                        {
                                            // 本地异常如网络异常等
                                            clientExcepion.printStackTrace();
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    Toast.makeText(LivePushActivity.this, "照片上传错误" + clientExcepion.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                        if (serviceException != null)
                                        {
                                            // 服务异常
                                            Log.d(TAG, serviceException.getErrorCode());
                                            Log.d(TAG, serviceException.getRequestId());
                                            Log.d(TAG, serviceException.getHostId());
                                            Log.d(TAG, serviceException.getRawMessage());
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    Toast.makeText(LivePushActivity.this, "照片上传错误" + serviceException.getRawMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                        // 如果上传过程中遇到异常 重新上传
                                        face(val);
                                    }
                                });
                            } else
                            {
                                // No face in the frame, so a new frame is taken.
                                face(val);
                            }
                        }
                    });
        }

        /**
         * 人脸识别
         *
         * @param bitmapOrigin 图片
         * @return true 识别成功
         */
        private boolean detectionFace(Bitmap bitmapOrigin)
        {
            // Returns true only when exactly one face is found with confidence above 0.5. On
            // failure it also shows a "face the camera" toast.
            boolean faceDete = false;
            // android.media.FaceDetector works on RGB_565 bitmaps, so a copy in that format is
            // made; the original stays intact for the upload.
            Bitmap bitmap = bitmapOrigin.copy(Bitmap.Config.RGB_565, true);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            //创建人脸识别类型
            FaceDetector fd = new FaceDetector(width, height, 1);
            //存储人脸识别结果
            FaceDetector.Face[] faces = new FaceDetector.Face[1];
            //识别人脸个数
            int numberOfFaceDetected = fd.findFaces(bitmap, faces);
            // maxFaces is 1, so at most one face is reported; zero faces fails.
            if (numberOfFaceDetected == 1)
            {
                FaceDetector.Face face = faces[0];
                // A face counts only above 0.5 confidence.
                if (face.confidence() > 0.5)
                {
                    faceDete = true;
                }
            }
            if (!faceDete)
            {
                runOnUiThread(() ->
                        Toast.makeText(LivePushActivity.this, "未识别到人脸，请正对摄像头！", Toast.LENGTH_SHORT).show()
                );
            }
            // Only the copy is recycled; the caller's bitmap is still needed for the upload.
            bitmap.recycle();
            return faceDete;
        }

        @Override
        public void setTakePicture(boolean display)
        {
            // Acts only on a change of state, so repeated calls with the same value do not switch
            // the camera twice. Showing the view hides the step panel, switches camera and turns
            // autofocus off so that onTouch's tap-to-focus applies; hiding reverses each step.
            if (takePictureView.getVisibility() == View.GONE && display)
            {
                takePictureView.setVisibility(View.VISIBLE);
                // Clicking examViewBt instead of hiding the panel directly keeps the toggle's icon
                // and text in step with the panel.
                if (examStepView.getVisibility() == View.VISIBLE) examViewBt.callOnClick();
                // switchCamera is called on both show and hide, so the camera returns to the one
                // in use before.
                switchCamera();
                // onTouch focuses only while autofocus is off, so this is what enables
                // tap-to-focus on the picture view.
                mTRTCCloud.getDeviceManager().enableCameraAutoFocus(false);
            } else if (takePictureView.getVisibility() == View.VISIBLE && !display)
            {
                // The panel is shown again only if it is currently hidden, again through the
                // toggle.
                takePictureView.setVisibility(View.GONE);
                if (examStepView.getVisibility() == View.GONE) examViewBt.callOnClick();
                switchCamera();
                mTRTCCloud.getDeviceManager().enableCameraAutoFocus(true);
            }
        }

        @Override
        public void showPickture(List<UserViewInfo> urls)
        {
            // Opens the image preview at the first item.
            previewPictures(urls);
        }

        @Override
        public void setFace(boolean display)
        {
            // The same state-change guard and panel toggling as setTakePicture, with no camera or
            // focus change.
            if (faceView.getVisibility() == View.GONE && display)
            {
                faceView.setVisibility(View.VISIBLE);
                if (examStepView.getVisibility() == View.VISIBLE) examViewBt.callOnClick();
            } else if (faceView.getVisibility() == View.VISIBLE && !display)
            {
                faceView.setVisibility(View.GONE);
                if (examStepView.getVisibility() == View.GONE) examViewBt.callOnClick();
            }
        }

        @Override
        public void stopVoice(Integer index)
        {
            // Any exception from stopping, for example for an unknown id, is swallowed.
            try
            {
                audioEffectManager.stopPlayMusic(index);
            } catch (Exception e)
            {
            }
        }
    };


    /**
     * 考试总计时
     *
     * @param seconds 剩余秒数
     */
    private void checkExamSeconds(Integer seconds)
    {
        // seconds is the remaining exam time. Each call adds a new clock to timers; endtime calls
        // this again after the previous clock has finished.
        Log.i(TAG, "checkExamSeconds:开始考试总计时 ");
        // seconds * 1000 is int arithmetic. A negative product, from a negative argument or from
        // overflow above about 2147483 seconds, makes the clock run until it is cancelled.
        timers.add(new CountDownTimer(seconds * 1000 < 0 ? Long.MAX_VALUE : seconds * 1000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                long value = millisUntilFinished / 1000;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The countdown text appears only in the last countdown_seconds; for
                        // example, with 300 it shows from 00:05:00 downward.
                        if (value <= lyGroupVideo.getCountdown_seconds())
                        {
                            tvCountDown.setText(secToTime((int) value));
                            tvCountDown.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }

            @Override
            public void onFinish()
            {
                // At zero the server is asked for the real end instead of exiting directly, so the
                // exam can be extended.
                endtime();
            }
        }.start());
    }

    /**
     * 转换为时间为正常时间格式显示
     */
    public static String secToTime(int time)
    {
        // Formats seconds as HH:MM:SS. For example, 125 gives minute 2 and "00:02:05", and 3725
        // gives minute 62, then hour 1, minute 2, second 5, that is "01:02:05". Zero, negative
        // values and 100 hours or more give "".
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0) return "";
        else
        {
            // Under 60 minutes the hour field is a fixed "00".
            minute = time / 60;
            if (minute < 60)
            {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else
            {
                hour = minute / 60;
                // Two-digit hours only: 360000 seconds (100 hours) or more give "".
                if (hour > 99) return "";
                minute = minute % 60;
                // The seconds left after whole hours and minutes; for example, 3725 - 3600 - 120 =
                // 5.
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0..9 to two digits, for example 7 becomes "07"; 10 and above and negative values are
     * used as they are.
     */
    private static String unitFormat(int i)
    {
        String retStr = null;
        if (i >= 0 && i < 10) retStr = "0" + Integer.toString(i);
        else retStr = "" + i;
        return retStr;
    }

    /**
     * Custom command messages from the room are ignored by this activity.
     */
    @Override
    protected void onRecvCustomCmdMsgListener(String user_id, int cmdID, int seq, byte[] message)
    {

    }

    /**
     * Looked up in initView, but also used by the call handler and by setTakePicture and setFace
     * to toggle the step panel.
     */
    private Button examViewBt;
    // 重写 初始化页面，绑定其他事件
    @Override
    protected void initView()
    {
        // Extends the base view setup: sets the TRTC listener, gives each remote view a listener
        // with its index, binds the buttons and shows the title, the camera switch and help
        // according to lyGroupVideo.
        Log.i(TAG, "initView:初始化推流页面 ");
        // super.initView runs first because the views and mTRTCCloud used below come from the base
        // class.
        super.initView();
        examStepView = findViewById(R.id.exam_step_view);
        // Set before enterRoom runs, so the room's events are handled from the start.
        mTRTCCloud.setListener(new TRTCCloudImplListener(this));

        // Each remote view's listener gets its index in mRemoteViewList.
        for (int i = 0; i < mRemoteViewList.size(); i++)
        {
            mRemoteViewList.get(i).setLiveSubViewListener(new LiveSubViewListenerImpl(i));
        }

        mMuteVideoButton.setOnClickListener(this);
        mMuteAudioButton.setOnClickListener(this);
        mSwitchCameraButton.setOnClickListener(this);

        mSelectResolution = findViewById(R.id.live_btn_select_resolution);
        LinearLayout resolutionLinearLayout = findViewById(R.id.live_ll_select_resolution);
        mSelectResolution.setOnClickListener(this);
        Button takePhoto = findViewById(R.id.bt_take_photo);
        mMuteVideoLayout = findViewById(R.id.live_btn_mute_video_ly);
        mTakePhotoButtonLayout = findViewById(R.id.bt_take_photo_ly);
        takePhoto.setOnClickListener(this);
        tvCountDown = findViewById(R.id.tv_countdown);
        takePhotoTips = findViewById(R.id.tv_take_photo_tips);
        lyExamView = findViewById(R.id.ly_exam_view);
        helpButtonLayout = findViewById(R.id.ly_bt_help);
        faceView = findViewById(R.id.face);
        takePictureView = findViewById(R.id.take_picture_view);
        // The work-picture button: takes a frame, shows it for review, asks a second time because
        // the upload cannot be changed, then hands the bitmap to examStepView.checkUploadTime.
        findViewById(R.id.bt_take_picture2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The snapshot arrives in a callback, so the dialogs are built inside
                    // runOnUiThread.
                    mTRTCCloud.snapshotVideo(null, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                            bitmap ->
                            {
                                // The trace is logged when the frame is taken, before the user
                                // confirms.
                                examStepView.logTraceFunc("takeWorkPicture");
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        PhotoDialog dialog = new PhotoDialog(LivePushActivity.this);
                                        dialog.setBitmap(bitmap)
                                                .setTitle("确认上传？")
                                                .setOnClickBottomListener(new PhotoDialog.OnClickBottomListener()
                                                {
                                                    @Override
                                                    public void onPositiveClick()
                                                    {
                                                        // The second dialog guards an upload that cannot be
                                                        // undone; cancelling it leaves the review dialog
                                                        // open.
                                                        new AlertDialog.Builder(LivePushActivity.this)
                                                                .setTitle("上传作品?")
                                                                .setMessage("上传作品后，无法更改，是否确认上传？")
                                                                .setPositiveButton("确定", (di, which) ->
                                                                {
                                                                    dialog.dismiss();
                                                                    di.dismiss();
                                                                    // Both dialogs are closed before the upload check
                                                                    // starts.
                                                                    examStepView.checkUploadTime(bitmap);
                                                                })
                                                                .setNegativeButton("取消", (di, which) ->
                                                                {

                                                                })
                                                                .show();
                                                    }

                                                    @Override
                                                    public void onNegtiveClick()
                                                    {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                });
                            });
                } catch (Exception e)
                {
                    // Only exceptions thrown while starting the snapshot are caught; errors inside
                    // the callback are not.
                    Toast.makeText(LivePushActivity.this, "请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button help = findViewById(R.id.bt_help);
        Drawable drawable = getResources().getDrawable(R.mipmap.help, getTheme());
        drawable.setBounds(5, 1, 40, 40);
        help.setCompoundDrawablesRelative(drawable, null, null, null);
        help.setCompoundDrawablePadding(5);
        help.setText("HELP");
        help.setOnClickListener(this);
        // The title shows the student and subject, with the seat number added when there is one.
        mTitleText.setText(String.format("%s %s 考试中", lyGroupVideo.getStd_name(), lyGroupVideo.getAspect_name()));
        if (lyGroupVideo.getSeat() != null)
            mTitleText.setText(mTitleText.getText() + "," + String.format("请放置在第 %d 机位", lyGroupVideo.getSeat()));
        // The camera switch is shown only when modify_camera_flag is "true".
        if (lyGroupVideo.getModify_camera_flag().equals("true"))
            mSwitchCameraButton.setVisibility(View.VISIBLE);
        // The resolution selector is hidden, so the encoder settings chosen in enterRoom stay in
        // use.
        resolutionLinearLayout.setVisibility(View.GONE);
        if ("true".equals(lyGroupVideo.getShow_help_bt()))
        {
            helpButtonLayout.setVisibility(View.VISIBLE);
        }
        // The toggle switches the step panel between shown and hidden and swaps the icon and text
        // to match.
        examViewBt = findViewById(R.id.exam_view_id);
        examViewBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (examStepView.getVisibility() == View.GONE)
                {
                    examStepView.setVisibility(View.VISIBLE);
                    Drawable hide_drawable = getResources().getDrawable(R.mipmap.hidden, getTheme());
                    hide_drawable.setBounds(5, 1, 40, 40);
                    examViewBt.setCompoundDrawablePadding(5);
                    examViewBt.setCompoundDrawablesRelative(hide_drawable, null, null, null);
                    examViewBt.setText("隐藏文字");
                } else
                {
                    examStepView.setVisibility(View.GONE);
                    Drawable show_drawable = getResources().getDrawable(R.mipmap.show, getTheme());
                    show_drawable.setBounds(5, 1, 40, 40);
                    examViewBt.setCompoundDrawablePadding(5);
                    examViewBt.setCompoundDrawablesRelative(show_drawable, null, null, null);
                    examViewBt.setText("显示文字");
                }
            }
        });
        // The torch state is held in the button's activated flag, so each click flips both the
        // torch and the icon.
        final ImageView flushBtn = findViewById(R.id.flush_btn_2);
        flushBtn.setOnClickListener(v ->
        {
            if (!flushBtn.isActivated())
            {
                flushBtn.setActivated(true);
                mTRTCCloud.getDeviceManager().enableCameraTorch(true);
                flushBtn.setImageResource(R.mipmap.flashlight_on);
            } else
            {
                flushBtn.setActivated(false);
                mTRTCCloud.getDeviceManager().enableCameraTorch(false);
                flushBtn.setImageResource(R.mipmap.flashlight_off);
            }
        });
        // Both views use onTouch for tap-to-focus.
        mAnchorPreviewView.setOnTouchListener(this);
        takePictureView.setOnTouchListener(this);
    }

    @Override
    protected void enterRoom()
    {
        // Builds the anchor parameters, starts local audio and preview, applies route, focus,
        // volume, beauty and encoder settings, and enters the room last, so all local setup is in
        // place before the room sees the stream.
        Log.i(TAG, "enterRoom:进入推流房间 ");
        mTRTCParams = new TRTCCloudDef.TRTCParams();
        mTRTCParams.sdkAppId = lyGroupVideo.getSdk_app_id();
        mTRTCParams.userId = mUserId;
        // The stream id is "<sdkAppId>_<userId>", and it is reused below as the record id when
        // recording is on.
        mTRTCParams.streamId = lyGroupVideo.getSdk_app_id() + "_" + mUserId;
        // The room is identified by the string strRoomId, so the numeric roomId is left at 0.
        mTRTCParams.roomId = 0;
        mTRTCParams.strRoomId = mRoomId;
        mTRTCParams.role = TRTCCloudDef.TRTCRoleAnchor;

        // The user signature comes from the server, inside lyGroupVideo.
        mTRTCParams.userSig = lyGroupVideo.getVideo_sig();

        // Speech quality is used for the candidate's microphone; muteAudio restarts it with the
        // same setting.
        mTRTCCloud.startLocalAudio(TRTCCloudDef
                .TRTC_AUDIO_QUALITY_SPEECH);

        // Any value other than "back" keeps mIsFrontCamera as it is.
        if (lyGroupVideo.getVideo_device_position().equals("back"))
            mIsFrontCamera = false;
        mTRTCCloud.startLocalPreview(mIsFrontCamera, mAnchorPreviewView);

        // Recording is asked for only when record is "true", by giving the stream id as the record
        // id.
        if (lyGroupVideo.getRecord().equals("true"))
            mTRTCParams.userDefineRecordId = mTRTCParams.streamId;

        // The speaker route makes voice prompts audible from the device.
        mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        mTRTCCloud.getDeviceManager().enableCameraAutoFocus(true);
        mTRTCCloud.setAudioCaptureVolume(100);
        // Turning off the G-sensor keeps the encoded orientation fixed, to match the portrait
        // resolution mode in setVideoConfig.
        mTRTCCloud.setGSensorMode(TRTCCloudDef.TRTC_GSENSOR_MODE_DISABLE);
        // Remote audio and video are not received automatically; this device only pushes.
        mTRTCCloud.setDefaultStreamRecvMode(false, false);
        TXBeautyManager beautyManager = mTRTCCloud.getBeautyManager();
        beautyManager.setBeautyStyle(1);
        beautyManager.setBeautyLevel(lyGroupVideo.getVideo_beauty());
        beautyManager.setWhitenessLevel(lyGroupVideo.getVideo_whiteness());
        // Taken here, so voice playback works only after enterRoom.
        audioEffectManager = mTRTCCloud.getAudioEffectManager();

        // "HD" gives 960x540 at 1200 kbps, "FHD" 1280x720 at 1500 kbps, and anything else 640x360
        // at 900 kbps.
        switch (lyGroupVideo.getVideo_config())
        {
            case "HD":
                setVideoConfig(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540, 1200);
                break;
            case "FHD":
                setVideoConfig(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720, 1500);
                break;
            default:
                setVideoConfig(TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, 900);
                break;
        }
        // Entered in the live scene as anchor; the result arrives in onEnterRoomListener.
        mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
    }

    @Override
    protected void onRemoteUserEnterRoomListener(String user_id)
    {
        // Another seat of the same candidate is recognised by a five-part "-" separated id whose
        // first part matches this user's. Part 3 is the seat number, so "a-b-c-2-e" opens seat 2
        // when this user's id also starts with "a".
        if (user_id.split("-").length == 5)
            if (Objects.equals(user_id.split("-")[0], mUserId.split("-")[0]))
                examStepView.setSeatOpen(Integer.parseInt(user_id.split("-")[3]));
    }

    @Override
    protected void onRemoteUserLeaveRoomListener(String user_id)
    {
        // Only the first part is compared here, so any matching id triggers the offline check; the
        // seat is removed only when the id has five parts.
        if (Objects.equals(user_id.split("-")[0], mUserId.split("-")[0]))
            AsyncTask.execute(() ->
            {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", lyGroupVideo.getVideo_user_id());
                param.put("std_id", sharedPref.read("std_id"));
                param.put("video_id", lyGroupVideo.getVideo_id().toString());
                try
                {
                    // Runs on AsyncTask's executor because it is a blocking HTTP call.
                    String response = HttpUtil.HttpRequestString("enrol/std/video/exam/offline.htm",
                            param);
                    // A response of "false" plays the offline sound and closes the seat; any other
                    // response does nothing.
                    if ("false".equals(response))
                    {
                        playOnce(R.raw.offline);
                        if (user_id.split("-").length == 5)
                            examStepView.removeSeatOpen(Integer.parseInt(user_id.split("-")[3]));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
    }

    /**
     * Passes every touch to the default dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    // 点击聚焦
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Focuses at the raw screen coordinates of the touch, and only while autofocus is off,
        // which is the state setTakePicture sets.
        if (null != mTRTCCloud && !mTRTCCloud.getDeviceManager().isAutoFocusEnabled())
        {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            int result = mTRTCCloud.getDeviceManager().setCameraFocusPosition(x, y);
            Log.d(TAG, "setCameraFocusPosition: " + result);
        }
        // Returning true consumes the touch, so these views get no further touch handling.
        return true;
    }

    // 页面功能按钮点击
    @Override
    public void onClick(View v)
    {
        // super.onClick runs first, so the base class handles its own buttons before the ids below
        // are checked.
        super.onClick(v);
        // 判断是功能按钮点击
        int id = v.getId();
        if (id == R.id.live_btn_mute_video)
        {
            muteVideo();
        } else if (id == R.id.ic_back)
        {
            Log.i(TAG, "onClick: 点击回退按钮");
            if (mTRTCCloud == null)
            {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else
            {
                conFirmExit();
            }
        } else if (id == R.id.live_btn_mute_audio)
        {
            muteAudio();
        } else if (id == R.id.live_btn_switch_camera)
        {
            switchCamera();
        } else if (id == R.id.live_btn_select_resolution)
        {
            selectResolution();
        } else if (id == R.id.bt_take_photo)
        {
            Log.i(TAG, "onClick:点击拍照按钮 ");
            // Uploads with the photo_seq that the last button prompt set.
            snapshotVideo("photo_seq:" + photo_seq);
            // Advances the chain, which hides the prompt and runs the next task.
            snapshot();
        } else if (id == R.id.bt_help)
        {
            getHelp();
        }
    }

    /**
     * 确认是否结束监考提示框
     */
    private void conFirmExit()
    {
        // Only the confirm button ends the session; cancel does nothing.
        new AlertDialog.Builder(this)
                .setTitle("结束监考")
                .setMessage("确定已经完成考试流程？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // exitRoom is called before the views are changed; the remaining cleanup
                        // happens in onExitRoomListener.
                        exitRoom();
                        mTitleText.setText(String.format("%s  %s 考试结束", lyGroupVideo.getStd_name(), lyGroupVideo.getAspect_name()));
                        mMuteVideoLayout.setVisibility(View.GONE);
                        mTakePhotoButtonLayout.setVisibility(View.GONE);
                        tvCountDown.setVisibility(View.GONE);
                        mMuteAudioButton.setVisibility(View.GONE);
                        takePhotoTips.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                })
                .show();
    }

    /**
     * 获取帮助
     */
    private void getHelp()
    {
        Log.i(TAG, "getHelp: 请求帮助");
        // Sends the help request off the main thread and shows the server's reply text as a toast.
        AsyncTask.execute(() ->
        {
            Map<String, String> param = new HashMap<>();
            param.put("user_id", lyGroupVideo.getVideo_user_id());
            param.put("std_id", sharedPref.read("std_id"));
            param.put("video_id", lyGroupVideo.getVideo_id().toString());
            try
            {
                String response = HttpUtil.HttpRequestString("enrol/std/video/exam/help.htm",
                        param);
                // The raw response is shown as it is.
                runOnUiThread(() ->
                        Toast.makeText(this, response, Toast.LENGTH_LONG).show()
                );
            } catch (Exception e)
            {
                runOnUiThread(() ->
                        Toast.makeText(this, "请求帮助错误" + e.getMessage(), Toast.LENGTH_SHORT).show()
                );
                Log.i(TAG, "getHelp: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    /**
     * 推流开始时间
     */
    private void start()
    {
        // Reports the session start once room entry has succeeded; failures are only logged.
        Log.i(TAG, "start: 推送考试开始时间");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", lyGroupVideo.getVideo_user_id());
                param.put("std_id", sharedPref.read("std_id"));
                param.put("video_id", lyGroupVideo.getVideo_id().toString());
                try
                {
                    // The Silent variant returns nothing, so the call is fire-and-forget.
                    HttpUtil.HttpRequestSilent("enrol/std/video/exam/start.htm", param);
                } catch (Exception e)
                {
                    Log.i(TAG, "start: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 推流结束时间
     */
    private void end()
    {
        // Reports the end time; it uses the same endpoint that endtime queries for the remaining
        // seconds.
        Log.i(TAG, "end: 推送考试结束时间");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", lyGroupVideo.getVideo_user_id());
                param.put("std_id", sharedPref.read("std_id"));
                param.put("video_id", lyGroupVideo.getVideo_id().toString());
                try
                {
                    // Failures are only logged; the exit goes ahead either way.
                    HttpUtil.HttpRequestSilent("enrol/std/video/exam/endtime.htm", param);
                } catch (Exception e)
                {
                    Log.i(TAG, "end: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 校正总计时时间
     */
    private void endtime()
    {
        // Asks the server how many seconds remain once the overall clock runs out. Null or zero or
        // less ends the exam; a positive value starts a new clock for that many seconds.
        AsyncTask.execute(() ->
        {
            try
            {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", lyGroupVideo.getVideo_user_id());
                param.put("std_id", sharedPref.read("std_id"));
                param.put("video_id", lyGroupVideo.getVideo_id().toString());
                // This local time_offset hides the field of the same name; here it means the
                // remaining seconds returned by the server.
                Integer time_offset = HttpUtil.HttpRequestInteger(
                        "enrol/std/video/exam/endtime.htm", param);
                Log.i(TAG, "endTimeHandler: 考试结束时间校正 ");
                // For example, a reply of 120 restarts the clock for 120 s, while null or 0 ends
                // the exam.
                if (time_offset == null || time_offset <= 0)
                {
                    runOnUiThread(() ->
                    {
                        mTitleText.setText(String.format("%s  %s 考试结束",
                                lyGroupVideo.getStd_name(), lyGroupVideo.getAspect_name()));
                        Toast.makeText(this, "考试结束！", Toast.LENGTH_LONG).show();
                        exitRoom();
                    });
                } else
                {
                    // 总计时校正，计时器需在主线程创建
                    runOnUiThread(() -> checkExamSeconds(time_offset));
                }
            } catch (Exception e)
            {
                Log.i(TAG, "endtime: " + e.getMessage());
                e.printStackTrace();
            }
        });

        // This line runs as soon as the request is queued, before the server has answered.
        Log.i(TAG, "endtime: 校正考试结束时间");
    }

    /**
     * 心跳线程
     */
    private void heartbeatThread()
    {
        // The heartbeat interval is heartbeat_seconds, for example 30 gives a request every 30 s;
        // each request runs on AsyncTask's executor.
        Log.i(TAG, "heartbeatThread: 开始推送心跳");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", lyGroupVideo.getVideo_user_id());
        paramsMap.put("std_id", sharedPref.read("std_id"));
        paramsMap.put("video_id", lyGroupVideo.getVideo_id().toString());
        // Long.MAX_VALUE makes this a repeating ticker where only onTick matters. paramsMap is
        // built once and reused for every beat. It is kept in timers so leaving the room stops it.
        timers.add(new CountDownTimer(Long.MAX_VALUE,
                lyGroupVideo.getHeartbeat_seconds() * 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                AsyncTask.execute(() ->
                {
                    try
                    {
                        HttpUtil.HttpRequestSilent(
                                "enrol/std/video/exam/heartbeat.htm", paramsMap);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.e(TAG, "heartbeatThread: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onFinish()
            {

            }
        }.start());
    }

    /**
     * The selected state of the button means video is muted. Muting stops the preview and shows
     * the default cover, and onStop uses that cover's visibility to decide whether to end the
     * session.
     */
    private void muteVideo()
    {
        Log.i(TAG, "muteVideo: ");
        // Selected means currently muted, so this branch turns video back on.
        if (mMuteVideoButton.isSelected())
        {
            mTRTCCloud.startLocalPreview(mIsFrontCamera, mAnchorPreviewView);
            mMuteVideoButton.setBackgroundResource(R.mipmap.live_unmute_video);
            mBigPreviewMuteVideoDefault.setVisibility(View.GONE);
        } else
        {
            mTRTCCloud.stopLocalPreview();
            mMuteVideoButton.setBackgroundResource(R.mipmap.live_mute_video);
            mBigPreviewMuteVideoDefault.setVisibility(View.VISIBLE);
        }
        // The selected flag is flipped last, after the branch has read the old state.
        mMuteVideoButton.setSelected(!mMuteVideoButton.isSelected());
    }

    /**
     * The same toggle pattern as muteVideo, for the microphone.
     */
    private void muteAudio()
    {
        Log.i(TAG, "muteAudio: ");
        if (mMuteAudioButton.isSelected())
        {
            mTRTCCloud.startLocalAudio(TRTCCloudDef
                    .TRTC_AUDIO_QUALITY_SPEECH);
            mMuteAudioButton.setBackgroundResource(R.mipmap.live_unmute_audio);
        } else
        {
            mTRTCCloud.stopLocalAudio();
            mMuteAudioButton.setBackgroundResource(R.mipmap.live_mute_audio);
        }
        mMuteAudioButton.setSelected(!mMuteAudioButton.isSelected());
    }

    /**
     * All presets use 15 fps in portrait mode; only the resolution and bitrate change.
     */
    private void setVideoConfig(int resolution, int bitrate)
    {
        Log.i(TAG, "setVideoConfig: ");
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = resolution;
        // A fixed frame rate of 15 for every resolution.
        encParam.videoFps = 15;
        encParam.videoBitrate = bitrate;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(encParam);
    }

    /**
     * Maps a dialog position to a resolution constant: 0, 1 and 2 give 360p, 540p and 720p.
     */
    private int parseResolution(int pos)
    {
        Log.i(TAG, "parseResolution: ");
        switch (pos)
        {
            case 0:
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
            case 1:
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
            case 2:
                return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
            default:
                break;
        }
        // Any other position falls back to 960x540.
        return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540;
    }

    /**
     * Each item sets the button label and calls setVideoConfig with a fixed bitrate that matches
     * the presets in enterRoom.
     */
    private void selectResolution()
    {
        Log.i(TAG, "selectResolution: ");
        LiveBottomDialog mLiveDialog = new LiveBottomDialog(this);
        mLiveDialog.builder()
                .setTitle("分辨率")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addDialogItem("标清：360*640", LiveBottomDialog.DialogItemColor.Blue,
                        new LiveBottomDialog.OnDialogItemClickListener()
                        {
                            @Override
                            public void onClick(int which)
                            {
                                mSelectResolution.setText("标");
                                setVideoConfig(parseResolution(0), 900);
                            }
                        })
                .addDialogItem("高清：540*960", LiveBottomDialog.DialogItemColor.Blue,
                        new LiveBottomDialog.OnDialogItemClickListener()
                        {
                            @Override
                            public void onClick(int which)
                            {
                                mSelectResolution.setText("高");
                                setVideoConfig(parseResolution(1), 1200);
                            }
                        })
                .addDialogItem("超清：720*1280", LiveBottomDialog.DialogItemColor.Blue,
                        new LiveBottomDialog.OnDialogItemClickListener()
                        {
                            @Override
                            public void onClick(int which)
                            {
                                mSelectResolution.setText("超");
                                setVideoConfig(parseResolution(2), 1500);
                            }
                        })
                .show();
    }

    /**
     * Pausing does nothing extra; the session ends in onStop.
     */
    @Override
    protected void onPause()
    {
        Log.i(TAG, "onPause: ");
        super.onPause();
    }

    /**
     * Leaving the foreground while the camera preview is live ends the session. Also called
     * directly by the call listener.
     */
    @Override
    protected void onStop()
    {
        Log.i(TAG, "onStop: ");
        // The default cover is visible when video is muted or after an exit, and in those cases
        // stopping does not exit again.
        if (mBigPreviewMuteVideoDefault.getVisibility() != View.VISIBLE)
        {
            exitRoom();
            playOnce(R.raw.stoped);
            mTitleText.setText(String.format("%s  %s 本机位终止录制", lyGroupVideo.getStd_name(), lyGroupVideo.getAspect_name()));
        }
        super.onStop();
    }

    /**
     * Unregisters the call listener before the activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        Log.i(TAG, "onDestroy: ");
        // A call after this must not reach onStop of a destroyed activity.
        if (phoneListener != null)
            ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /** Plays a short sound once and releases its player when it ends. */
    private void playOnce(int resId)
    {
        // Each call creates its own player, so overlapping sounds do not share one.
        MediaPlayer player = MediaPlayer.create(this, resId);
        // The player is released after it finishes, so callers need not keep a reference.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Opens a full-screen preview of the given images at index 0, with zoom on and drag off.
     */
    private void previewPictures(List<UserViewInfo> users)
    {
        // The image loader is set again on every call before the preview starts.
        ZoomMediaLoader.getInstance().init(new TestImageLoader());
        GPreviewBuilder.from(LivePushActivity.this)
                .setData(users)
                .setCurrentIndex(0)
                .setSingleFling(true)
                .isDisableDrag(true)
                .setIsScale(true)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .start();
    }

    /**
     * 考试步骤中识别试卷二维码，未识别到时重新截屏识别
     */
    private void scanStepQrcode()
    {
        // Works like scanQrcode, but a successful read advances the exam step panel instead of the
        // snapshot chain, and the upload uses photo_seq 1 as set by ScanQrcode.
        if (null == mTRTCCloud)
        {
            return;
        }
        mTRTCCloud.snapshotVideo(null, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,
                new TRTCCloudListener.TRTCSnapshotListener()
                {
                    @Override
                    public void onSnapshotComplete(Bitmap bmp)
                    {
                        // Uses the same QR-only, photo-mode options as scanQrcode.
                        HmsScan[] scans = ScanUtil.decodeWithBitmap(LivePushActivity.this, bmp, options);
                        if (scans != null && scans.length > 0 && scans[0] != null && !TextUtils.isEmpty(scans[0].getOriginalValue()))
                        {
                            uploadFile(bmp, "photo_seq:" + photo_seq, "qrcode:" + URLEncoder.encode(scans[0].getOriginalValue()));
                            Log.i(TAG, "scanQrcode:二维码识别成功 " + scans[0].getOriginalValue());
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(LivePushActivity.this, "二维码识别成功！", Toast.LENGTH_SHORT).show();
                                }
                            });
                            playOnce(R.raw.ding);
                            // The step moves on once the upload is queued, not after it completes.
                            examStepView.nextStepAndLog();
                        } else
                        {
                            // The failed frame is recycled before the retry, since it will not be
                            // uploaded.
                            bmp.recycle();
                            // Takes a new frame and tries again at once, until a code is read or
                            // mTRTCCloud is null.
                            scanStepQrcode();
                        }
                    }
                });
    }
}
