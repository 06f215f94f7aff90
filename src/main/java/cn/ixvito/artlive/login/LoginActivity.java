/*
 * Shows a login form whose visible fields come from a server config, tries a silent token login on
 * every start, and otherwise logs in with name, certificate number, phone and SMS code. Both login
 * paths store the same reply fields (std_image, token, std_id, EnrolMaterialWebPath) in SharedPref
 * and then open ExamListActivity through login(). The SMS button sends a request and then locks
 * itself for a 90 second countdown. Network calls run on AsyncTask.execute or a new Thread. View
 * changes from those calls go through runOnUiThread. A uuid is created once, persisted, and sent
 * by both the form login and the token refresh.
 */
package cn.ixvito.artlive.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.ixvito.artlive.R;
import cn.ixvito.artlive.qrcode.QrcodeActivity;
import cn.ixvito.artlive.util.HttpUtil;
import cn.ixvito.artlive.util.LoadingDialog;
import cn.ixvito.artlive.util.SharedPref;
import cn.ixvito.artlive.util.UpdateManager;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends AppCompatActivity {


    private static final String TAG = "hmsoftlog-LoginActivity" ;


    /**
     * loginPassEditText is never sent with a request; it is only found in initView and cleared in
     * onResume, onStart and onRestart.
     */
    private EditText
            usernameEditText, // 姓名
            certinoEditText,  // 证件
            loginPassEditText,    // 登录密码
            phoneEditText,   // 手机号码
            codeEditText; // 手机验证码
    private Button loginButton, scanButton,sendSmsButton; // 按钮变量


    /**
     * Persistent store shared by every path here: token, uuid, std_image, std_id,
     * EnrolMaterialWebPath and the last typed name, phone and certid; it is created in onCreate
     * before initView reads from it.
     */
    SharedPref sharedPref;
    /**
     * Created in onCreate; it supplies the version label and also receives the permission results
     * forwarded by onRequestPermissionsResult.
     */
    UpdateManager manager;
    /**
     * Created in initView; it is shown before each network call and dismissed on both the success
     * and the error path of that call.
     */
    private LoadingDialog ld;  // 加载对话框


    // 验证码发送成功后提示并开始倒计时
    private void smsCode() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the dialog that the send button showed before its request.
                        ld.dismiss();
                        Toast.makeText(LoginActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();

                    }
                });


                // 发送短信验证码回显
                CountDownTimer timer = new CountDownTimer(90000L, 1000L) {
                    @Override
                    public void onTick(long l) {
                        // l is the remaining time in milliseconds, and integer division truncates
                        // it; for example, 89600 ms left gives a label of 89.
                        long value = l/1000;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Setting this on every tick keeps the button locked until
                                // onFinish, so another send cannot start a second timer during the
                                // countdown.
                                sendSmsButton.setEnabled(false);
                                sendSmsButton.setText("已发送（"+value+")");
                            }
                        });

                    }

                    @Override
                    public void onFinish() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After the full 90000 ms the button becomes usable again and gets
                                // back its original label.
                                sendSmsButton.setEnabled(true);
                                sendSmsButton.setText("发送验证码");
                            }
                        });

                    }
                };
                timer.start();

                Log.i(TAG, "run: 验证码发送成功");

    }


    // 隐藏软键盘
    public void hideKeyboard()
    {
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus() is null when no view has focus; then there is no window token to pass,
        // so nothing is hidden.
        if (inputMethodManager != null && getCurrentFocus()!=null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    // 启动下次活动
    private void login(JSONObject jo) {
        // This is called from the worker threads of freshLogin and doLogin, after the reply has
        // been written to sharedPref; the three extras are copied straight from that reply.
        ld.dismiss();
        final Intent intent = new Intent(this, ExamListActivity.class);
        hideKeyboard();
        intent.putExtra("certino", jo.getString("certino"));
        intent.putExtra("name", jo.getString("name"));
        intent.putExtra("std_image", jo.getString("std_image"));
        startActivity(intent);
    }


    // 创建活动
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate:加载登录页面 ");
        setContentView(R.layout.activity_login); // 加载页面
        this.getSupportActionBar().hide(); // 隐藏标题
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // With the stable full-screen layout flags and the transparent status bar set below, the
        // content draws behind the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT); // 设置全屏，与活动和控件有关
        // This must come before initView, which pre-fills the inputs from this store.
        sharedPref = new SharedPref(this); // 创建SharedPerferences，缓存数据
        initView(); // 初始化页面
        TextView textView = findViewById(R.id.tv_version); // 加载文本视图
        manager = new UpdateManager(this, this);
        // The manager must exist before this line because it provides the version string, for
        // example "V" followed by the version name.
        textView.setText("V" + manager.getVersion()); // 设置版本
        // The call returns at once, so the fields stay at their layout defaults until the server
        // replies.
        getGlobleConfig(); // 加载全局变量
    }


    // 更新页面的全局可见性数据变量
    private void getGlobleConfig(){
        // Network call on a background thread. Views are only touched inside runOnUiThread. Any
        // exception from the request, or a reply without all six flags, leaves the layout
        // defaults as they are.
        AsyncTask.execute(() -> {
            HashMap<String,String> p = new HashMap<>();
            try {
                Log.i(TAG, "run: 加载全局参数");
                // The request is sent with an empty parameter map.
                JSONObject look = HttpUtil.HttpRequestObject("global.json",p);
                for (String flag : new String[]{"showScanCode", "showLogin", "showNameInput", "showCertInput", "showMobileInput", "showSmsCodeInput"}) {
                    // The UI block below unboxes each Boolean in an if condition, so a missing
                    // flag would throw on the UI thread; checking here sends that case into the
                    // catch instead.
                    if (look.getBoolean(flag) == null) throw new Exception("global.json: no " + flag);
                }
                runOnUiThread(() -> {
                    if(look.getBoolean("showScanCode")){
                        scanButton.setVisibility(View.VISIBLE);
                    }else{
                        scanButton.setVisibility(View.GONE);
                    }

                    if(look.getBoolean("showLogin")){
                        loginButton.setVisibility(View.VISIBLE);
                    }else{
                        loginButton.setVisibility(View.GONE);
                    }

                    if(look.getBoolean("showNameInput")){
                        usernameEditText.setVisibility(View.VISIBLE);
                    }else{
                        usernameEditText.setVisibility(View.GONE);
                    }

                    if(look.getBoolean("showCertInput")){
                        certinoEditText.setVisibility(View.VISIBLE);
                    }else{
                        certinoEditText.setVisibility(View.GONE);
                    }

                    if(look.getBoolean("showMobileInput")){
                        phoneEditText.setVisibility(View.VISIBLE);
                    }else{
                        phoneEditText.setVisibility(View.GONE);
                    }

                    // One flag controls both the code input and its send button.
                    if(look.getBoolean("showSmsCodeInput")){
                        codeEditText.setVisibility(View.VISIBLE);
                        sendSmsButton.setVisibility(View.VISIBLE);
                    }else{
                        codeEditText.setVisibility(View.GONE);
                        sendSmsButton.setVisibility(View.GONE);
                    }

                    // The hints are optional; they are also the toast text shown when the login
                    // button finds that field empty.
                    if(look.containsKey("nameHints")){
                        usernameEditText.setHint(look.getString("nameHints"));
                    }
                    if(look.containsKey("certHints")){
                        certinoEditText.setHint(look.getString("certHints"));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    // 刷新登录
    private void freshLogin() {
        // This runs on every onStart, so the dialog shows even when no token is stored; in that
        // case the finally block closes it straight away.
        ld.show(); // 显示加载对话框
        // 异步执行多线程
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a stored token nothing is sent and the form stays as it is.
                    if (sharedPref.read("token") != null) { // 如果Token不为空
                        Map<String, String> parp = new HashMap<>();
                        parp.put("token",sharedPref.read("token"));
                        // The login button stores uuid before doLogin can store a token, so uuid
                        // is already set whenever this branch runs.
                        parp.put("uuid",sharedPref.read("uuid"));
                        JSONObject jo = HttpUtil.HttpRequestMap("enrol/std/video/exam/loginx.htm", parp);
                        // A null reply leaves the user on the form with no message.
                        if(jo!=null){
                            // The reply's token replaces the stored one, so the next onStart sends
                            // the newest token.
                            sharedPref.store("std_image", jo.getString("std_image"));
                            sharedPref.store("token", jo.getString("token"));
                            // If std_id is missing, getInteger returns null and toString throws;
                            // the catch below then closes the dialog and no activity is opened.
                            sharedPref.store("std_id", jo.getInteger("std_id").toString());
                            sharedPref.store("EnrolMaterialWebPath", jo.getString("EnrolMaterialWebPath"));
                            // 启动登录
                            login(jo);
                            Log.i(TAG, "run: 登录成功");
                        }
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ld.dismiss();
                        }
                    });
                    Log.e(TAG, "freshLogin: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    ld.dismiss();
                }

            }
        });
    }


    // 执行登录
    private void doLogin(Map<String, String> parp) throws Exception {

        // parp holds certid, name, code, phone and uuid, filled by the login button.
        JSONObject jo = HttpUtil.HttpRequestMap("enrol/std/video/exam/login2.htm", parp);

        if (jo == null) {
            // The caller shows this message in a toast.
            throw new Exception("登录信息错误");
        }

        // These are the same four keys freshLogin writes, so a later onStart can log in again with
        // the stored token.
        sharedPref.store("std_image", jo.getString("std_image"));
        sharedPref.store("token", jo.getString("token"));
        sharedPref.store("std_id", jo.getInteger("std_id").toString());
        sharedPref.store("EnrolMaterialWebPath", jo.getString("EnrolMaterialWebPath"));

        login(jo);
        Log.i(TAG, "run: 登录成功");
    }


    // 请求权限执行相应处理，用于版本检测
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        // Permission results are passed on to UpdateManager.
        manager.onRequestPermissionsResult(requestCode,permission,grantResult);
    }


    // 初始化输入框  > 发送短信 > 开始登录
    private void initView() {
        // The dialog must exist before any listener below can show it.
        ld = new LoadingDialog(this);
        usernameEditText = findViewById(R.id.username);
        certinoEditText = findViewById(R.id.certi_no);
        phoneEditText = findViewById(R.id.phone);
        codeEditText = findViewById(R.id.code);
        loginPassEditText = findViewById(R.id.login_pass);

        // These values come from the last login attempt, which the login button stores before it
        // sends its request.
        certinoEditText.setText(sharedPref.read("certid"));
        usernameEditText.setText(sharedPref.read("name"));
        phoneEditText.setText(sharedPref.read("phone"));

        scanButton = findViewById(R.id.scan);
        // Scanning is a separate entry point and does not read any of the form inputs.
        scanButton.setOnClickListener((v) -> {
                startActivity(new Intent(this, QrcodeActivity.class));
        });

        sendSmsButton = findViewById(R.id.sendcode);
        sendSmsButton.setOnClickListener((v) -> {

            // The only check is that the phone field is not empty; its format is not checked here.
            if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
                Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.i(TAG, "onClick: 输入信息后点击发送验证码");
            ld.show();
            AsyncTask.execute(() -> {
                String true_token = "YOUR_REQUEST_KEY";
                Map<String, String> parp = new HashMap<>();
                parp.put("request_key", true_token);
                parp.put("phone", phoneEditText.getText().toString());
                try {
                    // The reply is ignored; any exception goes to the catch, which closes the
                    // dialog and shows the message in a toast.
                    HttpUtil.HttpRequestSilent("app/std/sms/get.htm", parp); // 发送短信
                    // smsCode runs only after the request returned without throwing.
                    runOnUiThread(this::smsCode);
                } catch (Exception e) {
                    Log.i(TAG, "run: "+e.getMessage());
                    runOnUiThread(() -> {
                        ld.dismiss();
                        Toast.makeText(this, "发送验证码错误"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                    Log.e(TAG, "sendSmsCode: " + e.getMessage());
                    e.printStackTrace();
                }
            });
        });

        loginButton = findViewById(R.id.login);
        loginButton.setOnClickListener((v) -> {

            // 输入框校验，非空校验
            if (TextUtils.isEmpty(usernameEditText.getText().toString())) {
                Toast.makeText(this, usernameEditText.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(certinoEditText.getText().toString())) {
                Toast.makeText(this, certinoEditText.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }

            Log.i(TAG, "onClick: 输入信息后点击登录");
            // These are stored before the request, so the form is pre-filled next time even if
            // this login fails.
            sharedPref.store("name", usernameEditText.getText().toString());
            sharedPref.store("phone", phoneEditText.getText().toString());
            sharedPref.store("certid", certinoEditText.getText().toString());

            ld.show(); // 显示加载对话框

            new Thread(() -> {
                Map<String, String> parp = new HashMap<>();
                parp.put("certid", certinoEditText.getText().toString());
                parp.put("name", usernameEditText.getText().toString());
                parp.put("code", codeEditText.getText().toString());
                parp.put("phone", phoneEditText.getText().toString());

                // The uuid is generated on the first login attempt and reused after that, and
                // freshLogin sends the same value with the token.
                String uid = sharedPref.read("uuid");
                if(uid==null){
                    uid = UUID.randomUUID().toString();
                    sharedPref.store("uuid",uid);
                }
                parp.put("uuid",uid);

                try {
                    doLogin(parp);
                } catch (Exception e) {
                    // This covers a null reply (the message from doLogin) as well as network and
                    // parsing errors.
                    Log.i(TAG, "run: "+e.getMessage());
                    runOnUiThread(() -> {
                        ld.dismiss();
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                    Log.e(TAG, "clickLogin: " + e.getMessage());
                    e.printStackTrace();
                }
            }).start();


        });
    }

    /**
     * 手机号校验（当前仅检查是否非空，正则结果未使用）
     */
    public static boolean isMobileNO(String tel) {
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(tel);
        return tel.length() > 0;
    }


    // 清空密码
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();
        // The password field is cleared each time the activity returns to the foreground; onStart
        // and onRestart clear it as well.
        if (loginPassEditText != null) {
            loginPassEditText.setText(null);
        }
    }


    // 启动活动时，同时刷新登录
    @Override
    protected void onStart() {
        Log.i(TAG,"onStart: ");
        super.onStart();
        // This runs on every start, including a return from ExamListActivity; if the stored token
        // is still accepted, that screen is opened again.
        freshLogin();
        if (loginPassEditText != null) {
            loginPassEditText.setText(null);
        }
    }


    // 重新启动时，清空密码
    @Override
    protected void onRestart() {
        Log.i(TAG,"onRestart: ");
        super.onRestart();
        if (loginPassEditText != null) {
            loginPassEditText.setText(null);
        }
    }

    /**
     * The pause, stop and destroy overrides only log and then call the superclass.
     */
    @Override
    protected void onPause() {
        Log.i(TAG,"onPause: ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG,"onStop: ");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG,"onDestroy:");
        super.onDestroy();
    }

    // 禁用返回键
    @Override
    public void onBackPressed() {
    }

}
