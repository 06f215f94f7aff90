/*
 * Shows the logged-in student's name, certificate number and photo, then fetches the schools
 * (agents) the student applied to and, once one is picked, that school's exams, which fill the
 * ListView with one row each. Every network call runs on AsyncTask's background executor and
 * returns to the main thread through runOnUiThread before touching views, dialogs or the list. The
 * std_id held in SharedPref drives both list requests; when it is empty neither request is sent.
 * Back, from either the hardware key or the action bar button, asks to log out, clears the saved
 * credentials and returns to LoginActivity. A row's button hands that exam's JSON object to
 * TransferSceneToInit.
 */
package cn.ixvito.artlive.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.ixvito.artlive.R;
import cn.ixvito.artlive.live.TransferSceneToInit;
import cn.ixvito.artlive.util.HttpUtil;
import cn.ixvito.artlive.util.LoadingDialog;
import cn.ixvito.artlive.util.SharedPref;
import cn.ixvito.artlive.util.UpdateManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamListActivity extends AppCompatActivity {
    private static final String TAG = "hmsoftlog-ExamListActivity";
    private TextView std_certino;
    private TextView std_name;
    private ImageView imageView;

    private ListView listView;
    private LoadingDialog ld;
    SharedPref sharedPref;
    UpdateManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Replaces the default action bar with a custom layout whose button calls onBackPressed,
        // so it leads to the same logout prompt as the back key.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_layout);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#cfffffff")));
            actionBar.setSplitBackgroundDrawable(new ColorDrawable(Color.parseColor("#cfffffff")));
            TextView textView = actionBar.getCustomView().findViewById(R.id.bar_text);
            Button btn = actionBar.getCustomView().findViewById(R.id.bar_btn);
            textView.setText("考试科目");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            Log.e("actionbar", "is null");
        }

        // Makes the status bar transparent and lays the content out behind it; the
        // light-status-bar flag asks for dark icons so they stay visible on the light background.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // ld must exist before loadStudent runs, because getEnrolArray and the row buttons call
        // it.
        ld = new LoadingDialog(this);
        sharedPref = new SharedPref(this);
        setContentView(R.layout.activity_exam_list);
        imageView = findViewById(R.id.std_image);
        std_name = findViewById(R.id.tv_std_name);
        std_certino = findViewById(R.id.tv_std_certino);
        listView = findViewById(R.id.exam_list);
        // UpdateManager receives this activity as both its context and its activity; permission
        // answers reach it through onRequestPermissionsResult below.
        manager = new UpdateManager(this, this);
        loadStudent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands every permission result to manager, so permission requests made by UpdateManager
        // get their answers.
        manager.onRequestPermissionsResult( requestCode,  permissions,  grantResults);
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be cancelled, so only its two buttons close it; the negative button
        // does nothing and the user stays on this screen.
        new AlertDialog.Builder(this).setTitle("退出登录").setMessage("是否退出登录？")
                .setPositiveButton("确定", (di,i)-> {
                    Log.i(TAG, "onBackPressed: ");
                    // Removing std_id first means any later getAgent or getEnrolArray call returns
                    // early without sending a request.
                    sharedPref.remove("std_id");
                    sharedPref.remove("token");
                    // The logout request runs on its own thread because Android forbids network
                    // calls on the main thread; its parameter map is empty and any exception is
                    // swallowed, so a failed logout never blocks going back to login.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> parameter= new HashMap<>();
                            try {
                                HttpUtil.HttpRequestSilent( "enrol/std/video/exam/logout.htm", parameter);
                            } catch (Exception ignored) {
                            }
                        }
                    }).start();
                    // LoginActivity starts right away, without waiting for the logout request to
                    // finish, and this screen closes so that back cannot return to it.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }).setNegativeButton( "取消",(di,i)-> {
                }).setCancelable(false).show();
    }
    /**
     * Ends in one of three ways, chosen by how many agents come back: none shows a dialog whose OK
     * button does nothing, so the list stays empty; exactly one loads its exams directly; two or
     * more let the user pick one first.
     */
    private void getAgent() {
        //获取报考学校:
        AsyncTask.execute(() -> {
            try {
                Map<String, String> parameter= new HashMap<>();
                String std_id = sharedPref.read("std_id");
                if(TextUtils.isEmpty(std_id)) {
                    return;
                }
                parameter.put("std_id", std_id);
                JSONArray agents =  HttpUtil.HttpRequestArray( "enrol/std/agent/list.htm", parameter);
                runOnUiThread(()->{
                    // A null result and an empty array are treated the same.
                    if(agents == null || agents.size() == 0) {
                        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("没有可用报考信息").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
                    } else if(agents.size() == 1) {
                        getEnrolArray(agents.getJSONObject(0).getInteger("agent_id"));
                    } else {
                        // Agent names, in the same order as agents.
                        final CharSequence[] agentNames = new CharSequence[agents.size()];
                        for (int m = 0; m < agents.size(); m++) {
                            agentNames[m] = agents.getJSONObject(m).getString("agent_name");
                        }
                        // Item 0 is only preselected; getEnrolArray runs when the user taps an
                        // item, and tapping the preselected one counts too. With agents [A, B],
                        // tapping B sends B's agent_id and closes the dialog.
                        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle("请选择参考学校").setCancelable(false).setSingleChoiceItems(agentNames, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int index) {
                                getEnrolArray(agents.getJSONObject(index).getInteger("agent_id"));
                                Log.i(TAG, "SingleChoiceonClick: " + index+"1");
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });
            } catch ( Exception e) {
                // Catches failures of the request or of reading the JSON and shows the exception
                // message in a toast on the main thread.
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(this, "获取报考学校失败" + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }
    /**
     * Sends std_id and the chosen agent_id and, on success, puts a new adapter over the returned
     * exams into the list.
     */
    private void getEnrolArray(Integer agent_id) {
        AsyncTask.execute(()-> {
            Map<String, String> parameter= new HashMap<>();
            String std_id = sharedPref.read("std_id");
            if(TextUtils.isEmpty(std_id)) { return;}
            parameter.put("std_id", std_id);
            parameter.put("agent_id", agent_id.toString());

            try {
                JSONArray enrolArray =  HttpUtil.HttpRequestArray( "enrol/std/enrol/list.htm", parameter);
                // A new adapter is set on each call, so the list shows only the most recent
                // result.
                runOnUiThread(()-> {
                    ld.dismiss();
                    ExamListAdapter examListAdapter = new ExamListAdapter(this, this, enrolArray);
                    listView.setAdapter(examListAdapter);
                });
            } catch (Exception e) {
                Log.i(TAG, "run: " + e.getMessage());
                runOnUiThread(()-> {
                    ld.dismiss();
                    Toast.makeText(this, "获取考试科目失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
                Log.e(TAG, "getEnrolArray: " + e.getMessage());
                e.printStackTrace();
            }

        });
    }
    /**
     * Shows the student's name, cert number and photo from SharedPref, and fetches the agents.
     */
    private void loadStudent() {
        // Name and certificate number are shown straight from SharedPref with no network call.
        std_name.setText(sharedPref.read("name"));
        std_certino.setText(sharedPref.read("certid"));
        String std_image_url = sharedPref.read("std_image");

        // The agent request and the photo download below run independently, so either may finish
        // first.
        getAgent();

        AsyncTask.execute(()-> {
            try {
                // The photo URL is the EnrolMaterialWebPath prefix followed by std_image, e.g.
                // prefix "P/" and "x.jpg" give "P/x.jpg". A failed download is only logged and the
                // image view keeps what the layout gives it.
                Bitmap bitmap = HttpUtil.HttpRequestBitMap( sharedPref.read("EnrolMaterialWebPath") + std_image_url);
                runOnUiThread(()->imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        Log.i(TAG, "run: 加载图像成功");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Inner class so each row's button can use the activity's loading dialog ld.
     */
    class ExamListAdapter extends BaseAdapter {
        private final Context mContext;
        private final Activity mactivity;
        private final List<JSONObject> list;

        public ExamListAdapter(Context mContext, Activity mactivity, JSONArray list) {
            this.mContext = mContext;
            this.mactivity = mactivity;
            // Copies the JSONArray into a fixed-size list; toArray with a JSONObject[] throws
            // ArrayStoreException if any element is not a JSONObject.
            this.list = Arrays.asList(list.toArray(new JSONObject[0]));
        }
        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public JSONObject getItem(int i) {
            return list == null ? null : list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the row position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            JSONObject item = getItem(i);

            // A new row view is built on every call; the recycled view passed in is not reused.
            ListExamView listExamView = new ListExamView(mContext, item);

            listExamView.pusher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loading dialog shows for a fixed 200 ms, dismissed through a Handler on
                    // the main thread, whether or not TransferSceneToInit has finished.
                    ld.show();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ld.dismiss();
                        }
                    }, 200);

                    // Passes the exam's s_school and s_value, the whole exam object, and null as
                    // the last argument.
                    new TransferSceneToInit(mContext, mactivity, item.getString("s_school"), item.getString("s_value"), item, null);
                }
            });

            return listExamView;
        }


    }
}
