/*
 * Runs an exam check-in screen as a sequence of server-defined steps, each step choosing which
 * texts, buttons, QR code and checkboxes appear. After init fills in the exam window, the report
 * button either fetches the step list, resumes at a saved step, or asks the server clock whether
 * reporting is open. Most network calls run on plain threads, AsyncTask or the storage client, and
 * their results return through the Handler message codes or runOnUiThread. The state shared by
 * nearly every method is currEnrol, the enrolment JSON that also holds topic data, saved
 * confirmations, photo slots and the report mark. The current step number is stored per enrolment
 * under gStep plus enrol_id, and each move forward or back is reported to the server.
 */
package cn.ixvito.artlive.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvito.artlive.R;
import cn.ixvito.artlive.util.HttpUtil;
import cn.ixvito.artlive.util.LoadingDialog;
import cn.ixvito.artlive.util.OssService;
import cn.ixvito.artlive.util.SharedPref;
import cn.ixvito.artlive.util.SignDialog;
import cn.ixvito.artlive.util.UserViewInfo;
import cn.ixvito.artlive.vo.LyGroupVideo;
import cn.ixvito.artlive.vo.LyGroupVideoWechat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as its own click listener for every button and checkbox in the layout. Only the
 * two-argument constructor inflates the layout, finds the children and registers the listeners, so
 * an instance built through either other constructor has every widget field null and the context,
 * sharedPref and loading-dialog fields unset.
 */
public class ExamStepView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "hmsoftlog-examstepview";

    public ExamStepView(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the view is inflated from XML. It sets up the shared
     * preferences, the loading dialog and the layout before any widget is touched, because
     * hiddenAll below dereferences every widget field.
     */
    public ExamStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedPref = new SharedPref(context);
        ld = new LoadingDialog(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.exam_step_view_layout, this);
        this.examStartDate = findViewById(R.id.exam_start_date);
        this.examEndDate = findViewById(R.id.exam_end_date);
        this.btBaodao = findViewById(R.id.bt_baodao);

        this.lyInit = findViewById(R.id.exam_init);
        this.tvBaodaoTip = findViewById(R.id.tv_baodao_tip);
        this.imgTopic = findViewById(R.id.topic_path);
        this.tvTitle = findViewById(R.id.exam_title);
        this.tvContent = findViewById(R.id.exam_content);
        this.tvCertId = findViewById(R.id.cert_id);
        this.tvExamId = findViewById(R.id.exam_id);
        this.tvQrcodetip = findViewById(R.id.qrcodetip);
        this.tvTopic = findViewById(R.id.topic_content);
        this.btChengluo = findViewById(R.id.bt_chengluo);
        this.btGetTopic = findViewById(R.id.bt_get_topic);
        this.btNextStep = findViewById(R.id.bt_next_step);
        this.btConfirm= findViewById(R.id.bt_confirm);
        this.btTakeStdPhoto= findViewById(R.id.bt_take_std_photo);
        this.btTakePicture = findViewById(R.id.bt_take_picture);
        this.btShowPicture = findViewById(R.id.bt_show_picture);
        this.btBackStep = findViewById(R.id.bt_back_step);
        this.cbCfmOk = findViewById(R.id.cfm_ok);
        this.cbCfmNotMine= findViewById(R.id.cfm_not_mine);
        this.cbCfmEnvlopNoErr= findViewById(R.id.cfm_envlop_no_err);
        this.cbCfmNoEnvlopBar= findViewById(R.id.cfm_no_envlop_bar);
        this.cbCfmNoBag= findViewById(R.id.cfm_no_bag);
        this.cbCfmBroken= findViewById(R.id.cfm_broken);
        this.cbCfmNoBackBill= findViewById(R.id.cfm_no_back_bill);
        this.imgQrcode = findViewById(R.id.qrcode);
        this.btPlayVoice = findViewById(R.id.bt_play_voice);
        this.lyPaparCheck= findViewById(R.id.papar_check);
        this.examProgress = findViewById(R.id.exam_progress);
        this.examScroll = findViewById(R.id.exam_scroll);
        this.photo_start_time = findViewById(R.id.photo_start_time);
        this.photo_end_time = findViewById(R.id.photo_end_time);
        this.exam_end_tips = findViewById(R.id.exam_end_tips);
        // Runs before init, so mListener is still null here and the setFace and setTakePicture
        // calls inside hiddenAll are skipped on this first pass.
        hiddenAll();
        this.btBaodao.setOnClickListener(this);
        this.btChengluo.setOnClickListener(this);
        this.btGetTopic.setOnClickListener(this);
        this.btNextStep.setOnClickListener(this);
        this.btConfirm.setOnClickListener(this);
        this.btTakeStdPhoto.setOnClickListener(this);
        this.btTakePicture.setOnClickListener(this);
        this.btShowPicture.setOnClickListener(this);
        this.btBackStep.setOnClickListener(this);
        this.cbCfmOk.setOnClickListener(this);
        this.cbCfmNotMine.setOnClickListener(this);
        this.cbCfmEnvlopNoErr.setOnClickListener(this);
        this.cbCfmNoEnvlopBar.setOnClickListener(this);
        this.cbCfmNoBag.setOnClickListener(this);
        this.cbCfmBroken.setOnClickListener(this);
        this.cbCfmNoBackBill.setOnClickListener(this);
        this.btPlayVoice.setOnClickListener(this);
    }

    public ExamStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Callbacks into the hosting screen. showPickture receives a list of photo addresses to
     * display; takeStdPhoto is told whether the current step checks the face; setTakePicture(true)
     * is sent only after the server clock passes the upload window check; playVoice and stopVoice
     * are keyed by the current step number; ScanQrcode is fired when a step asks for a scan.
     */
    public interface  ExamStepActionListener {
        public void showPickture(List<UserViewInfo> userViewInfoList);
        public void takeStdPhoto(boolean valid);
        public void setFace(boolean valid);
        public void setTakePicture(boolean valid);
        public void playVoice(Integer step, String voiceurl);
        public void stopVoice(Integer step);
        public void ScanQrcode();
    }

    /**
     * Used to post work back to the UI thread from background callbacks and to upload the
     * signature bitmap in chengnuo.
     */
    private LivePushActivity activity;
    SharedPref sharedPref;
    /**
     * Step 0 means no step is shown yet; from 1 upward the value is a 1-based index into
     * StepArray, so processStep renders StepArray.get(step - 1).
     */
    private Integer step = 0;
    /**
     * Stays null until the step list arrives; baodao uses exactly this null check to choose
     * between fetching the list and starting or resuming the steps.
     */
    private List<LyGroupVideoWechat> StepArray;
    private LoadingDialog ld;
    private LyGroupVideoWechat currStep;
    private LyGroupVideo lyGroupVideo;
    /**
     * The enrolment JSON passed to init. Methods read ids and dates from it and write back the
     * report mark, confirmation boxes, photo slots and review result, so later renders see those
     * changes without reloading.
     */
    private JSONObject currEnrol;
    /**
     * Shared pattern for the exam start and end labels, the report window tip and the topic-time
     * dialog; processStep uses its own slash-separated format for photo times.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ExamStepActionListener mListener;
    Context context;
    /**
     * Seats marked open by setSeatOpen. A step with a QR code refuses to advance until its seat
     * number is a key here; removeSeatOpen deletes the key again.
     */
    private Map<Integer,Boolean> seatOpen = new HashMap<Integer,Boolean>();
    private TextView examStartDate;
    private TextView examEndDate;
    private Button btBaodao;
    private RelativeLayout lyInit;
    private TextView tvBaodaoTip;
    private ImageView imgTopic;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCertId;
    private TextView tvExamId;
    private TextView tvQrcodetip;
    private TextView tvTopic;
    private Button btChengluo;
    private Button btGetTopic;
    private Button btNextStep;
    private Button btConfirm;
    private Button btTakeStdPhoto;
    private Button btTakePicture;
    private Button btShowPicture;
    private Button btBackStep;
    private CheckBox cbCfmOk;
    private CheckBox cbCfmNotMine;
    private CheckBox cbCfmEnvlopNoErr;
    private CheckBox cbCfmNoEnvlopBar;
    private CheckBox cbCfmNoBag;
    private CheckBox cbCfmBroken;
    private CheckBox cbCfmNoBackBill;
    private ImageView imgQrcode;
    private Button btPlayVoice;
    private RelativeLayout lyPaparCheck;
    private ProgressBar examProgress;
    private ScrollView examScroll;
    private TextView photo_start_time;
    private TextView photo_end_time;
    private TextView exam_end_tips;

    /**
     * Must run before any click, because every click path reads currEnrol, mListener or activity.
     * It shows the start panel, hides the step scroll area and prints the exam start and end read
     * from the aspectTopic object.
     */
    public void init(JSONObject enrol, LyGroupVideo lyGroupVideo, ExamStepActionListener mListener, LivePushActivity activity) {
        this.currEnrol = enrol;
        this.lyGroupVideo = lyGroupVideo;
        this.mListener= mListener;
        this.activity = activity;
        lyInit.setVisibility(View.VISIBLE);
        examScroll.setVisibility(View.GONE);
        Date examStartDate = this.currEnrol.getJSONObject("aspectTopic").getDate("exam_start_date");
        Date examEndDate = this.currEnrol.getJSONObject("aspectTopic").getDate("exam_end_date");
        this.examStartDate.setText("考试开始时间:"+df.format(examStartDate));
        this.examEndDate.setText("考试结束时间:"+df.format(examEndDate));
        this.btBaodao.setText(this.currEnrol.getJSONObject("lyGroupVideo").getString("start_btn"));
        Integer baodao_first = this.currEnrol.getJSONObject("lyGroupVideo").getInteger("baodao_first");
        Integer baodao_last = this.currEnrol.getJSONObject("lyGroupVideo").getInteger("baodao_last");
        // The report window is shown only when both minute offsets are present and non-negative.
        // With a start of 09:00, baodao_first 30 and baodao_last 10, the tip reads 08:30:00 to
        // 09:09:59: the calendar goes back 30 minutes, is reset to the start, goes forward 10
        // minutes and then back one second.
        if(baodao_first != null && baodao_last != null && baodao_first>=0 &&baodao_last>=0) {
            Calendar c = Calendar.getInstance();
            c.setTime(examStartDate);
            c.add(Calendar.MINUTE, -baodao_first);
            Date from = c.getTime();
            c.setTime(examStartDate);
            c.add(Calendar.MINUTE, baodao_last);
            c.add(Calendar.SECOND, -1);
            Date to =c.getTime();
            this.tvBaodaoTip.setText("请在" + df.format(from) + "至" + df.format(to) + "报到，\n否则将无法参加考试");
            this.tvBaodaoTip.setVisibility(View.VISIBLE);
        }
        else
            this.tvBaodaoTip.setVisibility(View.GONE);
    }

    /**
     * Clears the screen before processStep shows the widgets of one step. Each step widget is set
     * GONE and each confirmation box is unchecked, so setConfirmStep must run afterwards to bring
     * saved answers back. Once a listener exists, face checking and picture taking are also
     * switched off.
     */
    private void hiddenAll(){
        this.imgTopic.setVisibility(View.GONE);
        this.tvTitle.setVisibility(View.GONE);
        this.tvContent.setVisibility(View.GONE);
        this.tvCertId.setVisibility(View.GONE);
        this.tvExamId.setVisibility(View.GONE);
        this.tvQrcodetip.setVisibility(View.GONE);
        this.tvTopic.setVisibility(View.GONE);
        this.btChengluo.setVisibility(View.GONE);
        this.btGetTopic.setVisibility(View.GONE);
        this.btNextStep.setVisibility(View.GONE);
        this.btConfirm.setVisibility(View.GONE);
        this.btTakeStdPhoto.setVisibility(View.GONE);
        this.btTakePicture.setVisibility(View.GONE);
        this.btShowPicture.setVisibility(View.GONE);
        this.btBackStep.setVisibility(View.GONE);
        this.btPlayVoice.setVisibility(View.GONE);
        this.cbCfmOk.setChecked(false);
        this.cbCfmNotMine.setChecked(false);
        this.cbCfmEnvlopNoErr.setChecked(false);
        this.cbCfmNoEnvlopBar.setChecked(false);
        this.cbCfmNoBag.setChecked(false);
        this.cbCfmBroken.setChecked(false);
        this.cbCfmNoBackBill.setChecked(false);
        this.imgQrcode.setVisibility(View.GONE);
        this.lyPaparCheck.setVisibility(View.GONE);
        this.photo_start_time.setVisibility(View.GONE);
        this.photo_end_time.setVisibility(View.GONE);
        this.exam_end_tips.setVisibility(View.GONE);
        if(mListener!=null){
            mListener.setFace(false);
            mListener.setTakePicture(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The seven confirmation boxes share this listener
        // with the buttons; the OK box and the six problem boxes go to different handlers.
        if (v.getId() == R.id.bt_baodao) {
            this.baodao();
        } else if (v.getId() == R.id.bt_chengluo) {
            this.chengnuo();
        } else if (v.getId() == R.id.bt_get_topic) {
            this.getTopic();
        } else if (v.getId() == R.id.bt_next_step) {
            this.nextStepAndLog();
        } else if (v.getId() == R.id.bt_confirm) {
            this.saveConfirm();
        } else if(v.getId() == R.id.bt_take_std_photo) {
            // Passes the current step's valid_face flag as a boolean; any value other than the
            // exact string "true" counts as false.
            this.mListener.takeStdPhoto("true".equals(currStep.getValid_face()));
        } else if(v.getId() == R.id.bt_take_picture) {
            // When every photo slot is already filled, this stops here with a toast and never asks
            // the server for the time.
            if(this.valTakePicture()){
                Toast.makeText(context,"所有照片已上传成功!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Asks the server for its clock before the camera is enabled, so the upload window is
            // judged by server time rather than device time.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("std_id", currEnrol.getInteger("std_id").toString());
                    try {
                        return HttpUtil.HttpRequestString("exam/now/time/get.htm", paramsMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String dateString) {
                    super.onPostExecute(dateString);
                    if (dateString != null) {
                        // The server answers with epoch milliseconds as text; a reply that is not
                        // a number throws from parseLong on the UI thread.
                        Timestamp ts = new Timestamp(Long.parseLong(dateString));
                        Timestamp st = currStep.getPhoto_start_time();
                        Timestamp et = currStep.getPhoto_end_time();
                        // A missing bound leaves that side of the window open. With a start of
                        // 10:00, an end of 10:30 and a server time of 10:45, et.before(ts) is true
                        // and the out-of-range toast appears; at 10:15 neither test holds and the
                        // camera is enabled.
                        if ((st != null && st.after(ts)) || (et != null && et.before(ts)))
                            Toast.makeText(context, "不在时间范围内!", Toast.LENGTH_SHORT).show();
                        else
                            mListener.setTakePicture(true);
                    } else
                        Toast.makeText(context, "请重试!", Toast.LENGTH_SHORT).show();
                }
            }.execute();

        } else if(v.getId() == R.id.bt_show_picture){
            this.showPickture();
        }  else if(v.getId() == R.id.bt_back_step) {
            this.goBackAndLog();
        } else if(v.getId() == R.id.cfm_ok) {
            // Checking the OK box clears all six problem boxes; the problem boxes, handled below,
            // clear the OK box, so a click never leaves OK checked together with a problem.
            this.setClickFunc();
        } else if(v.getId() == R.id.cfm_not_mine) {
            this.checkBox();
        } else if(v.getId() == R.id.cfm_envlop_no_err) {
            this.checkBox();
        } else if(v.getId() == R.id.cfm_no_envlop_bar) {
            this.checkBox();
        } else if(v.getId() == R.id.cfm_no_bag) {
            this.checkBox();
        } else if(v.getId() == R.id.cfm_broken) {
            this.checkBox();
        } else if(v.getId() == R.id.cfm_no_back_bill) {
            this.checkBox();
        } else if(v.getId() == R.id.bt_play_voice) {
            // Nothing happens when the step has no voice address. Otherwise the listener is told
            // to stop and then to play for the same step, so a repeated press arrives as a fresh
            // play request.
            if(currStep.getVoice_url()!=null) {
                this.mListener.stopVoice(step);
                this.mListener.playVoice(step,currStep.getVoice_url());
            }
        }
    }

    /**
     * If any problem box is checked, the OK box is unchecked. Unchecking the last problem box does
     * not check OK again; the user must do that.
     */
    private void checkBox() {
        if(this.cbCfmNotMine.isChecked()||
               this.cbCfmEnvlopNoErr.isChecked()||
              this.cbCfmNoEnvlopBar.isChecked()||
              this.cbCfmNoBag.isChecked()||
              this.cbCfmBroken.isChecked()||
              this.cbCfmNoBackBill.isChecked())
              this.cbCfmOk.setChecked(false);
    }

    /**
     * Called from outside this view to mark a seat as open; the map keeps only the key, and a
     * second call for the same seat changes nothing.
     */
    public void setSeatOpen(int seatId){
        this.seatOpen.put(seatId,true);
    }

    public void removeSeatOpen(int seatId){
        this.seatOpen.remove(Integer.valueOf(seatId));
    }

    /**
     * Moves back one step. Voice for the step being left is stopped first, the step is decremented
     * and rendered, the new value is stored for resume, and a trace such as "3-->2" is sent. When
     * the step drops to 0, processStep only hides the QR code.
     */
    private void goBackAndLog(){
        if(this.currStep.getVoice_url()!=null)
            this.mListener.stopVoice(step);
        step --;
        this.processStep();
        this.sharedPref.store("gStep"+currEnrol.getInteger("enrol_id"),step.toString());
        this.logTraceFunc((step+1)+"-->"+step);
    }

    /**
     * Sends a trace record in the background. The parameters are read from currEnrol on the
     * calling thread before the thread starts, and any failure of the request is swallowed without
     * a message.
     */
    public void logTraceFunc(String logType){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("enrol_id", this.currEnrol.getInteger("enrol_id").toString());
        paramsMap.put("std_id", this.currEnrol.getInteger("std_id").toString());
        paramsMap.put("log_type", logType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.HttpRequestSilent("exam/step/log/trace.htm", paramsMap);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Renders the step named by the step field. Step 0 and a step beyond the list end both return
     * early, so hiddenAll, the progress bar and currStep stay as they were in those cases.
     */
    private void processStep(){
        if(this.step == 0) {
            this.clearQrCode();
            return;
        }
        // For a step past the end only a toast is shown; doNextStepAndLog still stores and logs
        // the larger step value after this returns.
        if(this.step > this.StepArray.size()){
            Toast.makeText(context,"已经是最后一步了", Toast.LENGTH_SHORT).show();
            return;
        }
        // Starting from a blank screen means each flag below only has to switch its widgets on.
        hiddenAll();
        // The progress bar maximum is the step count, set in loadStepArray, so step 3 of 8 fills
        // three eighths of the bar.
        this.examProgress.setProgress(step);
        currStep = this.StepArray.get(step-1);
        if(currStep.getTitle() != null) {
            this.tvTitle.setText(currStep.getTitle());
            this.tvTitle.setVisibility(View.VISIBLE);
        }
        if(currStep.getContent() != null) {
            // The number passed here becomes the Handler message code for images inside the HTML;
            // 7 routes a loaded picture back to tvContent through contentHandler.
            this.tvContent.setText(getTextFromHtml(currStep.getContent(),7 ));
            this.tvContent.setVisibility(View.VISIBLE);
        }

        if("true".equals(currStep.getShow_cert_id())) {
            this.tvCertId.setText(String.format("证件号码：%s", lyGroupVideo.getCert_id()));
            this.tvCertId.setVisibility(View.VISIBLE);
        }
        if("true".equals(currStep.getShow_exam_id())) {
            // An enrolment without exam_id still shows the label, with an empty value after the
            // colon.
            this.tvExamId.setText(String.format("考试ID：%s", currEnrol.containsKey("exam_id") ? currEnrol.getString("exam_id") : ""));
            this.tvExamId.setVisibility(View.VISIBLE);
        }
        if("true".equals(currStep.getBt_chengnuo()))
            this.btChengluo.setVisibility(View.VISIBLE);
        if("true".equals(currStep.getGet_topic()))
            this.btGetTopic.setVisibility(View.VISIBLE);
        if("true".equals(currStep.getBt_next()))
            this.btNextStep.setVisibility(View.VISIBLE);
        // A snapshot step starts the standard photo as soon as the step is shown, with no extra
        // button press.
        if("true".equals(currStep.getBt_snapshot())) {
            this.mListener.takeStdPhoto("true".equals(currStep.getValid_face()));
        }
        if("true".equals(currStep.getBt_back()))
             this.btBackStep.setVisibility(View.VISIBLE);
        if("true".equals(currStep.getBt_play_voice())) {
            this.btPlayVoice.setVisibility(View.VISIBLE);
            if(currStep.getBt_play_voice_text() !=null)
                this.btPlayVoice.setText(currStep.getBt_play_voice_text());
        }
        // Code 6 routes images in the tip to tvQrcodetip. The QR bitmap is built synchronously
        // here from the enrolment's school values and the step's seat.
        if("true".equals(currStep.getQrcode())){
            this.tvQrcodetip.setText(getTextFromHtml(currStep.getQrcodetip(),6));
            this.tvQrcodetip.setVisibility(View.VISIBLE);
            queryQrCode();
            this.imgQrcode.setVisibility(View.VISIBLE);
        }
        if("true".equals(currStep.getBt_photo())){
            this.btTakePicture.setVisibility(View.VISIBLE);
            this.btShowPicture.setVisibility(View.VISIBLE);
            // Photo window times are shown with slashes in the PRC locale; each line appears only
            // when its time is set, so a window open on one side shows just one line.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.PRC);
            if(this.currStep.getPhoto_start_time() != null) {
                this.photo_start_time.setText("上传开始时间："+df.format(this.currStep.getPhoto_start_time()));
                this.photo_start_time.setVisibility(View.VISIBLE);
            }
            if(this.currStep.getPhoto_end_time() != null) {
                this.photo_end_time.setText("上传结束时间："+df.format(this.currStep.getPhoto_end_time()));
                this.photo_end_time.setVisibility(View.VISIBLE);
            }
            this.takePictureText();
        }
        // Because hiddenAll has just unchecked every box, the saved answers in currEnrol are
        // restored here whenever the paper-check panel is shown again.
        if("true".equals(currStep.getCheck_paper())) {
            this.lyPaparCheck.setVisibility(View.VISIBLE);
            this.btConfirm.setVisibility(View.VISIBLE);
            setConfirmStep();
        }
        if("true".equals(currStep.getScan_qrcode()))
            this.mListener.ScanQrcode();
        // Voice plays automatically on entering a step; the play button only replays it.
        if(currStep.getVoice_url()!=null)
            this.mListener.playVoice(step,currStep.getVoice_url());
        // Scrolls back to the top so a new step is not shown at the old scroll position.
        this.examScroll.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * cfm_ok = "1" restores OK alone. Otherwise every saved problem box is restored.
     */
    private void setConfirmStep(){
        if("1".equals(this.currEnrol.getString("cfm_ok"))){
            this.cbCfmOk.setChecked(true);
            this.cbCfmNotMine.setChecked(false);
            this.cbCfmEnvlopNoErr.setChecked(false);
            this.cbCfmNoEnvlopBar.setChecked(false);
            this.cbCfmNoBag.setChecked(false);
            this.cbCfmBroken.setChecked(false);
            this.cbCfmNoBackBill.setChecked(false);
        }else {
            // In this branch boxes are only ever set, never cleared, which relies on hiddenAll
            // having unchecked all of them just before.
            if ("1".equals(this.currEnrol.getString("cfm_not_mine"))) {
                this.cbCfmNotMine.setChecked(true);
            }
            if ("1".equals(this.currEnrol.getString("cfm_envlop_no_err"))) {
                this.cbCfmEnvlopNoErr.setChecked(true);
            }
            if ("1".equals(this.currEnrol.getString("cfm_no_envlop_bar"))) {
                this.cbCfmNoEnvlopBar.setChecked(true);
            }
            if ("1".equals(this.currEnrol.getString("cfm_no_bag"))) {
                this.cbCfmNoBag.setChecked(true);
            }
            if ("1".equals(this.currEnrol.getString("cfm_broken"))) {
                this.cbCfmBroken.setChecked(true);
            }
            if ("1".equals(this.currEnrol.getString("cfm_no_back_bill"))) {
                this.cbCfmNoBackBill.setChecked(true);
            }
        }
    }

    /**
     * Unchecking the OK box leaves the problem boxes as they are; only checking it clears them.
     */
    private void setClickFunc(){
        if(cbCfmOk.isChecked()){
            this.cbCfmNotMine.setChecked(false);
            this.cbCfmEnvlopNoErr.setChecked(false);
            this.cbCfmNoEnvlopBar.setChecked(false);
            this.cbCfmNoBag.setChecked(false);
            this.cbCfmBroken.setChecked(false);
            this.cbCfmNoBackBill.setChecked(false);
        }
    }

    /**
     * Writes the filled-slot count into the take-picture button label. Slot 0 is photo_file and
     * the rest are photo_file1 up to photo_file(n-1). With photo_num 3, photo_file and photo_file1
     * set and photo_file2 empty, the loop finds i = 2 empty and shows (2/3). An empty photo_file
     * always gives 0, whatever the other slots hold.
     */
    private void takePictureText() {
        if(this.currEnrol.get("photo_file") == null )
            btTakePicture.setText("拍摄作品照片(0/"+this.currStep.getPhoto_num()+")");
        else {
            for (int i = 1; i < this.currStep.getPhoto_num(); i++) {
                if (this.currEnrol.get("photo_file" + i) == null) {
                    btTakePicture.setText("拍摄作品照片(" + i + "/" + this.currStep.getPhoto_num() + ")");
                    return;
                }
            }
            btTakePicture.setText("拍摄作品照片("+this.currStep.getPhoto_num()+"/"+this.currStep.getPhoto_num()+")");
        }
    }

    /**
     * Decides whether no more photos are needed. With photo_num 1 the answer is false while
     * photo_file is empty and true once it is set, since the loop then never runs. With photo_num
     * 3 and photo_file2 empty, the loop returns false at i = 2.
     */
    public Boolean valTakePicture() {
        if(this.currEnrol.get("photo_file") == null && this.currStep.getPhoto_num()==1)
            return false;
        for (int i = 1; i < this.currStep.getPhoto_num(); i++) {
            if (this.currEnrol.get("photo_file" + i) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides only the QR image and its tip; the bitmap already in the ImageView is kept.
     */
    private void clearQrCode(){
        this.imgQrcode.setVisibility(View.GONE);
        this.tvQrcodetip.setVisibility(View.GONE);
    }

    /**
     * The encoded address carries the enrolment's s_school and s_value, plus the step's seat when
     * one is set, so each seat gets its own code.
     */
    private void queryQrCode() {
        String url = "https://app.example?s_school="+currEnrol.getString("s_school")+"&s_value="+currEnrol.getString("s_value");
        if(currStep.getSeat() != null)
            url = url+ "&seat="+currStep.getSeat();
        // Renders a 300 by 300 black-on-white code with a margin of 1. A WriterException is
        // swallowed, so the ImageView keeps whatever bitmap it had before.
        HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator().setBitmapMargin(1)
                .setBitmapColor(Color.BLACK)
                .setBitmapBackgroundColor(Color.WHITE)
                .create();
        try {
            Bitmap bitmap = ScanUtil.buildBitmap(url, HmsScan.QRCODE_SCAN_TYPE, 300, 300, options);
            imgQrcode.setImageBitmap(bitmap);
        } catch (WriterException ex) {

        }
    }

    /**
     * The public way to advance. Three checks run first, each only when currStep exists: a topic
     * step needs the per-enrolment topic flag in shared preferences, a QR step needs its seat
     * opened, and a photo step needs photo_file set. On the very first call from baodao currStep
     * is null, so every check is skipped.
     */
    public void nextStepAndLog(){
        if(currStep != null &&
                "true".equals(currStep.getGet_topic()) &&
                    this.sharedPref.read("alreadyGetTopic"+this.currEnrol.getInteger("enrol_id")) == null ){
            Toast.makeText(this.context,"请获取考题！", Toast.LENGTH_SHORT).show();
            return;
        }

        if(currStep != null &&
                "true".equals(currStep.getQrcode()) &&
                    !this.seatOpen.containsKey(currStep.getSeat())){
            Toast.makeText(this.context,"请扫码打开第"+currStep.getSeat()+"机位！", Toast.LENGTH_SHORT).show();
            return;
        }

        if(currStep != null &&
                "true".equals(currStep.getBt_photo()) && (!currEnrol.containsKey("photo_file") ||currEnrol.getString("photo_file") == null)){
            Toast.makeText(this.context,"请上传作品！", Toast.LENGTH_SHORT).show();
            return;
        }

        // When the step has a next_step_time, the advance depends on server time and is decided on
        // a background task. Either the "too early" dialog or doNextStepAndLog is posted to the UI
        // thread. A failed request or unparsable time shows the unstable-network toast.
        if(currStep != null && currStep.getNext_step_time() != null) {
            AsyncTask.execute(() -> {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("std_id", currEnrol.getInteger("std_id").toString());
                try {
                    String dateString = HttpUtil.HttpRequestString("exam/now/time/get.htm", paramsMap);
                    Timestamp ts = new Timestamp(Long.parseLong(dateString));
                    // If next_step_time is 10:30 and the server says 10:20, the step is still
                    // locked and the dialog shows the step's next_limit_text; at 10:30 or later
                    // the advance runs on the UI thread.
                    if (currStep.getNext_step_time().after(ts)) {
                        this.activity.runOnUiThread(() -> {
                            new AlertDialog.Builder(context)
                                    .setTitle("时间未到!")
                                    .setMessage(currStep.getNext_limit_text())
                                    .setPositiveButton("确定", (di, i) -> {
                                        di.dismiss();
                                    }).show();
                        });
                        return;
                    } else {
                        this.activity.runOnUiThread(() -> {
                            this.doNextStepAndLog();
                        });
                        return;
                    }
                } catch (Exception e) {
                    this.activity.runOnUiThread(() -> {
                        Toast.makeText(context, "你的网络不太稳定，请重试", Toast.LENGTH_SHORT).show();
                    });
                }
            });
            return;
        } else try{
            this.doNextStepAndLog();
        } catch (Exception e){
            this.activity.runOnUiThread(() -> {
                Toast.makeText(context, "你的网络不太稳定，请重试", Toast.LENGTH_SHORT).show();
            });
            return;
        }

    }

    /**
     * Does the actual advance. Voice for the step being left is stopped, the step is incremented
     * and rendered, the new value is stored for resume, the completed step is recorded and a trace
     * is sent. Going from 2 to 3 records step 2 and traces "2-->3"; the first advance from 0
     * records step 0.
     */
    private void doNextStepAndLog(){
        if(this.currStep != null && this.currStep.getVoice_url()!=null)
            this.mListener.stopVoice(step);
        step ++;
        this.processStep();
        this.sharedPref.store("gStep"+currEnrol.getInteger("enrol_id"),step.toString());
        this.logSaveFunc(step-1);
        this.logTraceFunc((step-1)+"-->"+step);
    }

    /**
     * The parameter hides the step field, so the number sent is whatever the caller passed, not
     * the current step.
     */
    private void logSaveFunc(Integer step){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("enrol_id", this.currEnrol.getInteger("enrol_id").toString());
        paramsMap.put("std_id", this.currEnrol.getInteger("std_id").toString());
        paramsMap.put("step", step.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.HttpRequestSilent("exam/step/log/record.htm", paramsMap);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * At least one of the seven boxes has to be checked; with none checked the method stops at a
     * toast and saves nothing.
     */
    private void saveConfirm() {
        if((!this.cbCfmOk.isChecked())&&
                (!this.cbCfmNotMine.isChecked())&&
                (!this.cbCfmEnvlopNoErr.isChecked())&&
                (!this.cbCfmNoEnvlopBar.isChecked())&&
                (!this.cbCfmNoBag.isChecked())&&
                (!this.cbCfmBroken.isChecked())&&
                (!this.cbCfmNoBackBill.isChecked())
        ){
            Toast.makeText(context,"请确认卷袋内物品是否完整！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Passes the current step minus one, so a confirmation made on step 4 is saved with step
        // 3.
        saveConfirmFunc(step-1);

        // The answers are saved before the advance is tried, so they stay recorded even when a
        // gate in nextStepAndLog blocks the move.
        this.nextStepAndLog();

        this.logTraceFunc("save confirm");
    }

    /**
     * Updates two copies of the answers. In currEnrol an unchecked box becomes null, which
     * setConfirmStep treats the same as unchecked because it compares with "1"; the server
     * receives "1" or "0" for every box. The request runs on its own thread and any failure is
     * swallowed.
     */
    private void saveConfirmFunc(Integer step){
        this.currEnrol.put("cfm_ok",this.cbCfmOk.isChecked()?"1":null);
        this.currEnrol.put("cfm_not_mine",this.cbCfmNotMine.isChecked()?"1":null);
        this.currEnrol.put("cfm_broken",this.cbCfmBroken.isChecked()?"1":null);
        this.currEnrol.put("cfm_no_envlop_bar",this.cbCfmNoEnvlopBar.isChecked()?"1":null);
        this.currEnrol.put("cfm_no_bag",this.cbCfmNoBag.isChecked()?"1":null);
        this.currEnrol.put("cfm_envlop_no_err",this.cbCfmEnvlopNoErr.isChecked()?"1":null);
        this.currEnrol.put("cfm_no_back_bill",this.cbCfmNoBackBill.isChecked()?"1":null);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("enrol_id", this.currEnrol.getInteger("enrol_id").toString());
        paramsMap.put("std_id", this.currEnrol.getInteger("std_id").toString());
        paramsMap.put("step", step.toString());
        paramsMap.put("cfm_ok", this.cbCfmOk.isChecked()?"1":"0");
        paramsMap.put("cfm_not_mine", this.cbCfmNotMine.isChecked()?"1":"0");
        paramsMap.put("cfm_broken", this.cbCfmBroken.isChecked()?"1":"0");
        paramsMap.put("cfm_no_envlop_bar", this.cbCfmNoEnvlopBar.isChecked()?"1":"0");
        paramsMap.put("cfm_no_bag", this.cbCfmNoBag.isChecked()?"1":"0");
        paramsMap.put("cfm_envlop_no_err", this.cbCfmEnvlopNoErr.isChecked()?"1":"0");
        paramsMap.put("cfm_no_back_bill", this.cbCfmNoBackBill.isChecked()?"1":"0");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.HttpRequestSilent("exam/saveconfirmchk.htm", paramsMap);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * The report button's handler, which has three paths. With no step list it fetches one, and
     * message code 1 leads through loadStepArray back into this method. With the step list and a
     * report mark in currEnrol it resumes. With the step list and no report mark it asks the
     * server clock, via message code 2, whether reporting is open.
     */
    private void baodao(){
        this.clearQrCode();
        if(this.StepArray != null) {

            // The report mark is written by savebaodao after a successful time check, so a second
            // press of the button after reporting skips the clock check and resumes.
            if(this.currEnrol.get("baodao") != null) {
                int maxStep = 0;
                for (int i = 0; i < this.StepArray.size(); i++) {
                    if ("true".equals(this.StepArray.get(i).getBt_chengnuo())) {
                        maxStep = i + 1;
                        break;
                    }
                }
                String strStep = this.sharedPref.read("gStep"+currEnrol.getInteger("enrol_id"));
                int stored = strStep == null ? 0 : Integer.parseInt(strStep);
                // Resume is at the stored step, capped at the first step with a commitment button.
                // If the stored gStep is "5" and that button sits at index 2 (maxStep 3), step
                // becomes 2, and the nextStepAndLog below shows step 3. With no commitment step,
                // maxStep stays 0 and every resume starts again at step 1.
                step = Math.max(Math.min(stored, maxStep) - 1, 0);
                // A stored value at or beyond the step count, for example 8 of 8, restarts from 0,
                // so the following advance shows step 1.
                if(stored >= this.StepArray.size())
                    step = 0;
                // The start panel is swapped for the step area before advancing, since the resume
                // path never goes through savebaodao.
                lyInit.setVisibility(View.GONE);
                examScroll.setVisibility(View.VISIBLE);
                this.nextStepAndLog();
            } else
                this.checkTimeFromServer();
        }else {
            // The dialog is shown and then dismissed by a runnable posted 200 ms later; this
            // timing does not depend on when the step-list request finishes.
            this.ld.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ld.dismiss();
                }
            }, 200);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("ly_group_id", currEnrol.getInteger("ly_group_id").toString());
            paramsMap.put("std_id", currEnrol.getInteger("std_id").toString());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray array = HttpUtil.HttpRequestArray("enrol/std/enrol/wechat/list.htm", paramsMap);
                        Message m = new Message();
                        m.what = 1;
                        m.obj = array;
                        handler.sendMessage(m);

                    } catch (Exception e) {
                        // The toast is shown on the UI thread, so this thread ends here.
                        activity.runOnUiThread(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                }
            }).start();
        }
    }

    /**
     * Reads the server clock for the report check; the reply string comes back as message code 2
     * and any failure becomes a toast with the exception message.
     */
    private void checkTimeFromServer() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("std_id", this.currEnrol.getInteger("std_id").toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String dateString = HttpUtil.HttpRequestString("exam/now/time/get.htm", paramsMap);
                    Message m = new Message();
                    m.what = 2;
                    m.obj = dateString;
                    handler.sendMessage(m);
                } catch (Exception e) {
                    activity.runOnUiThread(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show());
                }
            }
        }).start();
    }

    /**
     * Switches to the step area right away and puts the device's current time into currEnrol as
     * the report mark before telling the server, so the local state does not depend on that
     * request succeeding, and any failure of it is swallowed.
     */
    private void savebaodao(){
        lyInit.setVisibility(View.GONE);
        examScroll.setVisibility(View.VISIBLE);
        Map<String, String> paramsMap = new HashMap<String, String>();
        this.currEnrol.put("baodao",LocalDateTime.now());
        paramsMap.put("enrol_id", this.currEnrol.getInteger("enrol_id").toString());
        paramsMap.put("std_id", this.currEnrol.getInteger("std_id").toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtil.HttpRequestSilent("exam/savebaodao.htm", paramsMap);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Opens the signature dialog. Confirming with a drawn signature hands the bitmap and the tag
     * string to the activity for upload, then advances, traces and closes; confirming with an
     * empty pad only shows a toast. The negative button clears the pad and leaves the dialog open.
     */
    private void chengnuo(){

        SignDialog dialog = new SignDialog(context);
        dialog.setTitle("请在此手写签名")
                .setOnClickBottomListener(new SignDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        Bitmap panelBitmap = dialog.signview.getPanelBitmap();
                        if(panelBitmap != null){
                            activity.uploadFile(panelBitmap,"photo_seq:5");
                            nextStepAndLog();
                            logTraceFunc("chengnuo");
                            dialog.dismiss();
                        }else{
                            Toast.makeText(context, "请完成签名", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.signview.clearPanel();
                    }
                }).show();
    }

    /**
     * Uses the topic already in aspectTopic when both the topic text and the image path exist;
     * otherwise it fetches the topic first. Success and failure both send code 3, the failure with
     * a null object, so the time check always follows.
     */
    private void getTopic() {
        if (this.currEnrol.getJSONObject("aspectTopic").get("exam_topic") != null &&
                this.currEnrol.getJSONObject("aspectTopic").get("topic_path") != null)
            this.checkTopicTime();
        else {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("aspect_id", this.currEnrol.getInteger("aspect_id").toString());
            paramsMap.put("std_id", this.currEnrol.getInteger("std_id").toString());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject entity = HttpUtil.HttpRequestEntity("exam/topic/find.htm", paramsMap);
                        Message m = new Message();
                        m.what = 3;
                        m.obj = entity;
                        handler.sendMessage(m);
                    } catch (Exception e) {
                        Message m = new Message();
                        m.what = 3;
                        handler.sendMessage(m);
                    }

                }
            }).start();
        }
    }

    /**
     * Reads the server clock for the topic check and passes the reply string as message code 4; a
     * failure only shows a toast, so no topic flag is stored in that case.
     */
    private void checkTopicTime() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String dateString = HttpUtil.HttpRequestString("exam/now/time/get.htm", paramsMap);
                    Message m = new Message();
                    m.what = 4;
                    m.obj = dateString;
                    handler.sendMessage(m);
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Parses step HTML in compact mode. Each image tag gets the single shared mDrawable, sized 200
     * by 200 with the placeholder at level 0, and a new thread downloads the image and sends the
     * decoded bitmap under the given message code. A failed download is only printed, so the
     * placeholder stays.
     */
    private Spanned getTextFromHtml(String html, Integer type) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(final String source) {
                // Level 0 is added again on each call, so every image in every text parsed here
                // points at the same drawable object.
                mDrawable.addLevel(0, 0, getResources().getDrawable(R.mipmap.live_camera_back));
                mDrawable.setBounds(0, 0, 200, 200);

                new Thread(()-> {
                    try (InputStream in = new URL(source).openStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        Message msg = handler.obtainMessage();
                        msg.what = type;
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }).start();
                return mDrawable;
            }
        }, null);
    }

    /**
     * Stores an uploaded photo in the first empty of three fixed slots; with photo_file set and
     * photo_file1 empty it goes to photo_file1. When all three are taken nothing is stored, but
     * the label is still refreshed and the dialog dismissed.
     */
    private void uploadFileHamdler(String photoFile) {
        if(this.currEnrol.get("photo_file") == null )
            this.currEnrol.put("photo_file",photoFile);
        else if(this.currEnrol.get("photo_file1") == null )
            this.currEnrol.put("photo_file1",photoFile);
        else if(this.currEnrol.get("photo_file2") == null )
            this.currEnrol.put("photo_file2",photoFile);
        this.takePictureText();
        ld.dismiss();
    }

    private void contentHandler(Bitmap bitmap) {
        buildDrawable(bitmap, tvContent);
    }

    private void showTopicHandler(Bitmap bitmap) {
        buildDrawable(bitmap,tvTopic);
    }

    private void showQrcodeHandler(Bitmap bitmap){
        buildDrawable(bitmap,tvQrcodetip);
    }

    /**
     * Adds the loaded bitmap as level 1 of the shared drawable, switches to that level and sizes
     * the bounds to the bitmap's pixels, so each image in a text shows the most recently loaded
     * bitmap.
     */
    private void buildDrawable(Bitmap bitmap, TextView tv){
        BitmapDrawable bd = new BitmapDrawable(null, bitmap);

        mDrawable.addLevel(1, 1, bd);
        mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mDrawable.setLevel(1);
        // re-setting the text makes the view re-measure the loaded image
        CharSequence t = tv.getText();
        tv.setText(t);
        tv.invalidate();
    }

    /**
     * Does nothing when the time reply is null. Before topic_start_date it shows a dialog with
     * that time. If a topic text or image path exists it shows them here; otherwise it opens a web
     * page for the aspect_id in an external viewer. Both showing branches store the per-enrolment
     * topic flag that the next-step gate reads, but the too-early branch does not.
     */
    private void checkTopicTimeHandler(String dateString) {
        if (dateString != null) {

            Date topic_start_date = this.currEnrol.getJSONObject("aspectTopic").getDate("topic_start_date");
            long lt = Long.parseLong(dateString);
            if (lt < topic_start_date.getTime()) {
                new AlertDialog.Builder(context)
                        .setTitle("时间未到!")
                        .setMessage("获取考题时间未到[" + df.format(this.currEnrol.getJSONObject("aspectTopic").getDate("topic_start_date")) + "]")
                        .setPositiveButton("确定", (di, i) -> {
                            di.dismiss();
                        }).show();
            } else if (this.currEnrol.getJSONObject("aspectTopic").get("exam_topic") != null ||
                    this.currEnrol.getJSONObject("aspectTopic").get("topic_path") != null) {
                if(this.currEnrol.getJSONObject("aspectTopic").get("topic_path") != null) {
                    String topic_path = this.currEnrol.getJSONObject("aspectTopic").getString("topic_path");
                    // Tapping the topic image opens it through a signed address for the stored
                    // object, which has no resize applied.
                    this.imgTopic.setOnClickListener( v-> {
                        this.showPickture(topic_path);
                    });
                    // The preview request passes a resize process string to the storage service,
                    // so the bytes decoded below are those the service returns for that string.
                    GetObjectRequest get = new GetObjectRequest("qmhm", topic_path);
                    get.setxOssProcess("image/resize,l_600");
                    OssService.mOss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                        @Override
                        public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                            InputStream is = result.getObjectContent();
                            Bitmap bitmap = BitmapFactory.decodeStream(is);

                            // The bitmap is decoded on the callback thread, and only the view
                            // updates are posted to the UI thread; the width and height caps
                            // follow the decoded size.
                            activity.runOnUiThread(() -> {
                                imgTopic.setVisibility(View.VISIBLE);
                                imgTopic.setImageBitmap(bitmap);
                                imgTopic.setMaxWidth(bitmap.getWidth());
                                imgTopic.setMaxHeight(bitmap.getHeight());
                            });
                            // The stream is closed after decoding, since the bitmap no longer
                            // needs it.
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            // Only service-side errors are logged; a client error leaves the image
                            // hidden with no message.
                            if (serviceException != null) {
                                Log.d(TAG, serviceException.getErrorCode());
                                Log.d(TAG, serviceException.getRequestId());
                                Log.d(TAG, serviceException.getHostId());
                                Log.d(TAG, serviceException.getRawMessage());
                            }
                        }
                    });
                }
                if(this.currEnrol.getJSONObject("aspectTopic").get("exam_topic") != null) {
                    this.tvTopic.setText(getTextFromHtml(this.currEnrol.getJSONObject("aspectTopic").getString("exam_topic"), 5));
                    this.tvTopic.setVisibility(View.VISIBLE);
                }
                this.sharedPref.store("alreadyGetTopic"+this.currEnrol.getInteger("enrol_id"),"true");
                this.logTraceFunc("get topic");
            }else {
                Uri uri = Uri.parse("https://app.example/topic/" + this.currEnrol.getInteger("aspect_id") + ".html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                this.sharedPref.store("alreadyGetTopic"+this.currEnrol.getInteger("enrol_id"),"true");
            }
        }
    }

    /**
     * A fetched topic replaces aspectTopic in currEnrol. After a failed fetch the entity is null,
     * the old aspectTopic stays, and the time check runs on it anyway.
     */
    private void getTopicHandler(JSONObject entity) {
        if(entity != null)
            this.currEnrol.put("aspectTopic", entity);
        this.checkTopicTime();
    }

    /**
     * Decides reporting by server time. With a start of 09:00, baodao_first 30 and baodao_last 10,
     * the offsets become 1,800,000 and 600,000 ms. At 08:25, 08:25 + 30 min is before 09:00, so it
     * is too early. At 08:40 both tests pass and, since that is before the exam end, the report is
     * saved. At 09:15, 09:15 − 10 min is after 09:00, so it is too late.
     */
    private void checkTimeFromServerHandler(String dateString) {
        if (dateString != null) {
            Date exam_start_date = this.currEnrol.getJSONObject("aspectTopic").getDate("exam_start_date");
            long lt = Long.parseLong(dateString);
            Integer baodao_first = this.currEnrol.getJSONObject("lyGroupVideo").getInteger("baodao_first");
            Integer baodao_last = this.currEnrol.getJSONObject("lyGroupVideo").getInteger("baodao_last");
            Date exam_end_date = this.currEnrol.getJSONObject("aspectTopic").getDate("exam_end_date");
            if(baodao_first != null && baodao_last != null && baodao_first>=0 && baodao_last>=0 ) {
                // The minute offsets are multiplied in int, so values above 35,791 minutes wrap
                // around before the comparisons.
                baodao_first = baodao_first * 60 * 1000;
                baodao_last = baodao_last * 60 * 1000;
                if (lt + baodao_first.intValue() >= exam_start_date.getTime()) {
                    if (lt - baodao_last.intValue() <= exam_start_date.getTime()) {
                        if (lt <= exam_end_date.getTime()) {
                            this.savebaodao();
                            this.nextStepAndLog();
                        } else
                            Toast.makeText(context, "时间已过!", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(context, "时间已过!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(context, "时间未到!", Toast.LENGTH_SHORT).show();
            }else if ( lt >= exam_start_date.getTime()) {
                if (lt <= exam_end_date.getTime()) {
                    this.savebaodao();
                    this.nextStepAndLog();
                } else
                    Toast.makeText(context, "时间已过!", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, "时间未到!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts the fetched array into step objects, sets the progress bar maximum to the step
     * count, and runs baodao again, which now finds StepArray set and takes the resume or clock
     * path.
     */
    private void loadStepArray(JSONArray array) {
        this.StepArray = array.toJavaList(LyGroupVideoWechat.class);
        this.examProgress.setMax(this.StepArray.size());
        this.baodao();
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates
     * this view and each handleMessage call runs there. Codes 1 to 4 carry the step list, the
     * report clock, the topic and the topic clock; 5 to 7 carry images for the topic, the QR tip
     * and the step content; 20 dismisses the loading dialog.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadStepArray((JSONArray) msg.obj);
                    break;
                case 2:
                    checkTimeFromServerHandler((String) msg.obj);
                    break;
                case 3:
                    getTopicHandler((JSONObject) msg.obj);
                    break;
                case 4:
                    checkTopicTimeHandler((String) msg.obj);
                    break;
                case 5:
                    showTopicHandler((Bitmap) msg.obj);
                    break;
                case 6:
                    showQrcodeHandler((Bitmap) msg.obj);
                    break;
                case 7:
                    contentHandler((Bitmap) msg.obj);
                    break;
                case 20:
                    ld.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One drawable shared by every HTML image: level 0 holds the placeholder and level 1 holds the
     * most recently loaded bitmap.
     */
    private final LevelListDrawable mDrawable = new LevelListDrawable();

    /**
     * Public entry point for a captured photo. The server clock is read in the background; outside
     * the step's photo window the time is traced and a toast is shown, and inside it the upload
     * starts on the UI thread. A null reply asks for a retry, while an exception during the
     * request is only printed.
     */
    public void checkUploadTime(Bitmap compressedImage) {
        AsyncTask.execute(() -> {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("std_id", currEnrol.getInteger("std_id").toString());
            try {
                String dateString = HttpUtil.HttpRequestString("exam/now/time/get.htm", paramsMap);
                if (dateString != null) {

                    Timestamp ts = new Timestamp(Long.parseLong(dateString));
                    Timestamp st = currStep.getPhoto_start_time();
                    Timestamp et = currStep.getPhoto_end_time();

                    if ((st != null && st.after(ts)) || (et != null && et.before(ts))) {
                        this.logTraceFunc("notInUploadTime"+ts);
                        this.activity.runOnUiThread(() -> {
                            Toast.makeText(context, "不在上传时间范围内!", Toast.LENGTH_SHORT).show();
                        });
                    } else {
                        this.logTraceFunc("startUploadWork");
                        this.activity.runOnUiThread(() -> {
                            try {
                                this.uploadFile(compressedImage);
                            } catch (Exception e) {
                                this.activity.runOnUiThread(() -> {
                                    Toast.makeText(context, "请重试!", Toast.LENGTH_SHORT).show();
                                });
                            }

                        });
                    }
                } else
                    this.activity.runOnUiThread(() -> {
                        Toast.makeText(context, "请重试!", Toast.LENGTH_SHORT).show();
                    });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Uploads one photo to object storage. The slot name is photo_file while that is empty,
     * otherwise the first empty photo_fileN below photo_num; when every later slot is filled the
     * name stays photo_file.
     */
    private void uploadFile(Bitmap compressedImage) {
        ld.show();
        // Picture taking is switched off while the upload runs.
        mListener.setTakePicture(false);
        Log.i(TAG, "uploadFile: 上传图片");
        String photo_type = "photo_file";
        if(this.currEnrol.get("photo_file") != null )
            for(int i=1;i<this.currStep.getPhoto_num();i++){
                if(this.currEnrol.get("photo_file"+i) == null) {
                    photo_type = "photo_file" + i;
                    break;
                }
            }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("enrol_id", this.currEnrol.getInteger("enrol_id").toString());
        paramsMap.put("std_id", this.currEnrol.getInteger("std_id").toString());
        paramsMap.put("photo_type", photo_type);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The object key is built from the agent id, the device's current date, the student id,
        // the enrolment id and the current milliseconds, so repeated uploads of the same slot get
        // different keys.
        String path = "artlive/work/"+this.lyGroupVideo.getLy_agent_id().toString()+"/"+dateFormat.format(new Date())+"/"+ this.currEnrol.getInteger("std_id").toString() + "/"+this.currEnrol.getInteger("enrol_id").toString()+"/"+System.currentTimeMillis()+".jpg";

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoded as JPEG at quality 100 and then recycled, so the caller's bitmap can no longer
        // be drawn after this call.
        compressedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapByte = baos.toByteArray();
        compressedImage.recycle();
        PutObjectRequest req = new PutObjectRequest("qmhm", path, bitmapByte);
        req.setProgressCallback((request, currentSize, totalSize) -> Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize));
        // Asks the storage service to post a JSON body built from paramsMap to the app server
        // after the upload; that server's reply comes back in onSuccess as the callback return
        // body.
        Map<String, String> callbackParams = new HashMap<String, String>() {
            {
                put("callbackUrl", "https://app.example/bk/enrol/exam/works/upload2.htm");
                put("callbackHost", "app.example");
                put("callbackBodyType", "application/json");
                put("callbackBody", OssService.callbackBody(paramsMap));
            }
        };
        req.setCallbackParam(callbackParams);
        req.setCallbackVars(OssService.callbackVars(paramsMap));
        String finalPhoto_type = photo_type;
        OssService.mOss.asyncPutObject(req, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d(TAG, "UploadSuccess");
                Log.d(TAG, result.getETag());
                Log.d(TAG, result.getRequestId());
                String serverCallbackReturnBody = result.getServerCallbackReturnBody();
                Log.d(TAG, serverCallbackReturnBody);
                JSONObject jsonObject = JSONObject.parseObject(serverCallbackReturnBody);
                // The slot is filled with the entity field from the server's reply, written on the
                // callback thread before the UI work is posted.
                currEnrol.put(finalPhoto_type, jsonObject.getString("entity"));
                activity.runOnUiThread(() -> {
                    Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                    takePictureText();
                    ld.dismiss();
                    // Once every slot is filled, the works go to review or the exam ends.
                    if (valTakePicture())
                        photoValid();
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Client and service errors each get their own toast; the loading dialog is not
                // dismissed on this path.
                if (clientException != null) {
                    clientException.printStackTrace();
                    activity.runOnUiThread(() -> {
                        Toast.makeText(context, "照片上传错误" + clientException.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
                if (serviceException != null) {
                    Log.d(TAG, serviceException.getErrorCode());
                    Log.d(TAG, serviceException.getRequestId());
                    Log.d(TAG, serviceException.getHostId());
                    Log.d(TAG, serviceException.getRawMessage());
                    activity.runOnUiThread(() -> {
                        Toast.makeText(context, "照片上传错误" + serviceException.getRawMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

    /**
     * Runs once every slot is filled. If the step's photo_valid flag is the exact string "true",
     * the loading message changes and the server is polled for a review result; otherwise the back
     * button is hidden and the upload-done tip is shown.
     */
    private void photoValid() {
        if("true".equals(currStep.getPhoto_valid())) {
            ld.show();
            ld.setMassage("作品审核中，请耐心等待！");
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("enrol_id", currEnrol.getInteger("enrol_id").toString());
            paramsMap.put("std_id", currEnrol.getInteger("std_id").toString());
            // Every poll asks about photo_file, whatever slots were filled.
            paramsMap.put("photo_type", "photo_file");
            this.activity.runOnUiThread( () -> {

                // polls the verification result every 30 seconds until it is decided
                new CountDownTimer(Long.MAX_VALUE, 30 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        AsyncTask.execute(() ->{
                            String ret=null;
                            try {
                                ret = HttpUtil.HttpRequestString("enrol/exam/works/upload2/verify.htm", paramsMap);
                                String info=null;
                                // "true" ends the exam on screen by hiding the back button and
                                // showing the approved tip.
                                if("true".equals(ret)){
                                    info="作品审核通过，考试已结束,请自行退出APP。";
                                    activity.runOnUiThread(() ->{
                                        btBackStep.setVisibility(View.GONE);
                                        exam_end_tips.setText("作品审核通过");
                                        exam_end_tips.setVisibility(View.VISIBLE);
                                    });
                                } else if("false".equals(ret)){
                                    info="作品审核不通过，请重新上传！";
                                    activity.runOnUiThread(() ->{
                                        // The rejected works leave their slots, so the button
                                        // takes a new set and the photo gate holds until then.
                                        currEnrol.remove("photo_file");
                                        for (int i = 1; i < currStep.getPhoto_num(); i++)
                                            currEnrol.remove("photo_file" + i);
                                        takePictureText();
                                        btTakePicture.setVisibility(View.VISIBLE);
                                    });
                                }
                                // Any non-null reply, including one that is neither "true" nor
                                // "false", stores photo_file_val, dismisses the dialog, shows the
                                // message and stops polling; for other text the message is null. A
                                // null reply or an exception leaves the timer running for the next
                                // tick.
                                if(ret != null){
                                    currEnrol.put("photo_file_val",ret);
                                    ld.dismiss();
                                    String finalInfo = info;
                                    activity.runOnUiThread(() -> {

                                        new AlertDialog.Builder(context)
                                                .setTitle("提示")
                                                .setMessage(finalInfo)
                                                .setPositiveButton("确定", (di, i) -> {
                                                }).setCancelable(false)
                                                .show();
                                    });
                                    this.cancel();
                                }
                            } catch (Exception e) {
                                Log.i(TAG, "end: " + e.getMessage());
                                e.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
            });

        } else {
            this.ld.dismiss();
            this.activity.runOnUiThread(() ->{
                this.btBackStep.setVisibility(View.GONE);
                this.exam_end_tips.setText("照片已上传成功");
                this.exam_end_tips.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Collects the filled slots in order, photo_file first and then photo_file1 onward, skipping
     * empty ones, and hands the list to the listener.
     */
    private void showPickture() {
        List<UserViewInfo> userViewInfoList = new ArrayList<>();
        if(this.currEnrol.get("photo_file") != null )
            userViewInfoList.add(new UserViewInfo(currEnrol.getString("photo_file")));
        for(int i=1;i<this.currStep.getPhoto_num();i++) {
            if (this.currEnrol.get("photo_file" + i) != null)
                userViewInfoList.add(new UserViewInfo(currEnrol.getString("photo_file"+i)));
        }
        mListener.showPickture(userViewInfoList);
    }

    /**
     * Signs the stored path for 15 minutes in the background. If signing fails, the raw path is
     * passed on instead after a toast. The listener is called on the background thread.
     */
    private void showPickture(String photoPath) {
        AsyncTask.execute(()->{
            String url = photoPath;
            try {
                url = OssService.mOss.presignConstrainedObjectURL("qmhm", photoPath, 15 * 60);
            } catch (ClientException e) {
                Log.d(TAG, e.getMessage());
                e.printStackTrace();
                this.activity.runOnUiThread(() ->{
                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                });
            }
            List<UserViewInfo> userViewInfoList = new ArrayList<>();
            userViewInfoList.add(new UserViewInfo(url));
            mListener.showPickture(userViewInfoList);
        });
    }

}
