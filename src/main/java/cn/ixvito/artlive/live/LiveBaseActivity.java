/*
 * Shared base for the push screen. onCreate reads the group, enrolment and time offset from the
 * intent and takes the shared TRTCCloud. checkPermission asks for any missing permissions; once
 * all are granted, onRequestPermissionsResult runs initView and then the subclass's enterRoom.
 * TRTCCloudImplListener forwards room events to the abstract hooks and puts remote users' video
 * into the three LiveSubVideoViews, using each view's tag as a seat marker.
 * LiveSubViewListenerImpl mutes whoever a given view shows. mTRTCCloud is the shared state:
 * exitRoom sets it to null, and the listener and mute handlers check it before they act.
 */
package cn.ixvito.artlive.live;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.ixvito.artlive.R;
import cn.ixvito.artlive.vo.LyGroupVideo;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the push screen: reads the session from the intent, holds the video cloud and the
 * screen's common views, asks for permissions and passes the room callbacks to the subclass.
 */
public abstract class LiveBaseActivity extends AppCompatActivity implements View.OnClickListener
{
    private static final String TAG = "hmsoftlog-LiveBase";
    /**
     * Lets onRequestPermissionsResult ignore results of requests this class did not make.
     */
    private static final int REQ_PERMISSION_CODE = 0x1000;

    protected LyGroupVideo lyGroupVideo;
    /**
     * Enrolment record passed on from the exam list; null after a seat scan.
     */
    protected JSONObject enrol;
    /**
     * Seconds already gone since the session's start time.
     */
    protected int time_offset;
    protected String mUserId;
    protected String mRoomId;
    /**
     * Set to null by exitRoom, so null means the room has been left.
     */
    protected TRTCCloud mTRTCCloud;
    protected TRTCCloudDef.TRTCParams mTRTCParams;
    protected boolean mIsFrontCamera = true;

    protected TextView mTitleText;
    protected TXCloudVideoView mAnchorPreviewView;
    protected ImageView mBigPreviewMuteVideoDefault;
    protected Button mMuteVideoButton, mMuteAudioButton, mSwitchCameraButton;
    protected List<LiveSubVideoView> mRemoteViewList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_push);
        Intent intent = getIntent();
        // The intent must carry "group", because the next lines read the user and room ids from it
        // straight away.
        lyGroupVideo = intent.getParcelableExtra("group");
        enrol = JSONObject.parseObject(intent.getStringExtra("enrol"));
        // 0 when the extra is absent.
        time_offset = intent.getIntExtra("time_offset", 0);
        mUserId = lyGroupVideo.getVideo_user_id();
        mRoomId = lyGroupVideo.getVideo_room_id();
        // The process-wide instance; onDestroy releases it with destroySharedInstance.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
    }

    /**
     * Asks for the camera, microphone and phone-state permissions not yet granted.
     *
     * @return true when all are granted already
     */
    protected boolean checkPermission()
    {
        // Only the permissions not granted yet are collected, so the dialog asks for nothing that
        // is already held.
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE})
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return true;
        // The answer arrives later in onRequestPermissionsResult under REQ_PERMISSION_CODE; false
        // tells the caller to wait for it.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQ_PERMISSION_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_PERMISSION_CODE)
            return;
        // A single denial returns before initView and enterRoom, so the room is never entered.
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                Log.i(TAG, "onRequestPermissionsResult: 权限未授予");
                return;
            }
        }
        initView();
        enterRoom();
    }

    /**
     * Finds the common views; the back icon's clicks come to onClick.
     */
    protected void initView()
    {
        mTitleText = findViewById(R.id.live_title);
        mAnchorPreviewView = findViewById(R.id.live_preview);
        mBigPreviewMuteVideoDefault = findViewById(R.id.live_mute_cover);
        mMuteVideoButton = findViewById(R.id.live_btn_mute_video);
        mMuteAudioButton = findViewById(R.id.live_btn_mute_audio);
        mSwitchCameraButton = findViewById(R.id.live_btn_switch_camera);
        // The list is fixed-size and its order sets the indexes that LiveSubViewListenerImpl uses,
        // 0 to 2.
        mRemoteViewList = Arrays.asList((LiveSubVideoView) findViewById(R.id.live_remote_1),
                (LiveSubVideoView) findViewById(R.id.live_remote_2),
                (LiveSubVideoView) findViewById(R.id.live_remote_3));
        // The click goes to onClick, which a subclass overrides.
        findViewById(R.id.ic_back).setOnClickListener(this);
    }

    protected abstract void enterRoom();

    /**
     * Stops the local audio and preview and leaves the room. The listener stays set so that
     * onExitRoomListener still arrives; mTRTCCloud becomes null.
     */
    protected void exitRoom()
    {
        Log.i(TAG, "exitRoom: 退出房间");
        // A second call, such as exitRoom followed by onDestroy, ends here, so the SDK is stopped
        // only once.
        if (mTRTCCloud == null)
            return;
        mTRTCCloud.stopLocalAudio();
        mTRTCCloud.stopLocalPreview();
        mTRTCCloud.exitRoom();
        // From here on, onUserVideoAvailable and the mute handlers see null and do nothing.
        mTRTCCloud = null;
    }

    protected void switchCamera()
    {
        // The flag flips first and the new value goes to the SDK: true selects the front camera.
        mIsFrontCamera = !mIsFrontCamera;
        mTRTCCloud.getDeviceManager().switchCamera(mIsFrontCamera);
    }

    @Override
    public void onClick(View v)
    {
        // The subclass handles every button, including ic_back.
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The room is left while the shared instance still exists, then the instance is released.
        exitRoom();
        TRTCCloud.destroySharedInstance();
    }

    protected abstract void onEnterRoomListener(long result);

    protected abstract void onExitRoomListener(long reason);

    protected abstract void onRemoteUserEnterRoomListener(String userId);

    protected abstract void onRemoteUserLeaveRoomListener(String userId);

    protected abstract void onRecvCustomCmdMsgListener(String userId, int cmdID, int seq, byte[] message);

    /**
     * Hands the room callbacks to the activity and shows other users' video in free remote views.
     * A remote view's tag holds the user id shown in it; null means free.
     */
    protected static class TRTCCloudImplListener extends TRTCCloudListener
    {
        /**
         * Held weakly so the listener registered with the SDK does not keep a finished activity
         * reachable; once it is collected, get() returns null and callbacks are dropped.
         */
        private final WeakReference<LiveBaseActivity> mContext;

        public TRTCCloudImplListener(LiveBaseActivity activity)
        {
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onEnterRoom(long result)
        {
            LiveBaseActivity activity = mContext.get();
            if (activity != null)
                activity.onEnterRoomListener(result);
        }

        @Override
        public void onExitRoom(int reason)
        {
            // The SDK's int reason widens to the hook's long parameter.
            LiveBaseActivity activity = mContext.get();
            if (activity != null)
                activity.onExitRoomListener(reason);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId)
        {
            LiveBaseActivity activity = mContext.get();
            if (activity != null)
                activity.onRemoteUserEnterRoomListener(userId);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason)
        {
            // The leave reason is not passed on.
            LiveBaseActivity activity = mContext.get();
            if (activity != null)
                activity.onRemoteUserLeaveRoomListener(userId);
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message)
        {
            LiveBaseActivity activity = mContext.get();
            if (activity != null)
                activity.onRecvCustomCmdMsgListener(userId, cmdID, seq, message);
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available)
        {
            Log.i(TAG, "onUserVideoAvailable: " + userId + " " + available);
            LiveBaseActivity activity = mContext.get();
            if (activity == null || activity.mTRTCCloud == null)
                return;
            // The views are checked in list order and the loop stops at the first match. An
            // arriving user takes the first view with a null tag. A departing user frees the view
            // tagged with their id. Example: views 1 and 2 show A and B, C arrives and gets view
            // 3; when A's video goes, view 1 is freed and the next arrival takes it. With all
            // three views taken, a new user is not shown.
            for (LiveSubVideoView view : activity.mRemoteViewList)
            {
                // A tag set here is read back by LiveSubViewListenerImpl to find whom to mute.
                if (available && view.getTag() == null)
                {
                    view.setTag(userId);
                    view.setVisibility(View.VISIBLE);
                    activity.mTRTCCloud.startRemoteView(userId,
                            TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view.getVideoView());
                    return;
                } else if (!available && userId.equals(view.getTag()))
                {
                    activity.mTRTCCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                    view.setTag(null);
                    view.setVisibility(View.GONE);
                    return;
                }
            }
        }
    }

    /**
     * Mutes the audio or video of the user shown in remote view `index`; each click toggles, and
     * the button's selected state and icon show the muted state.
     */
    protected class LiveSubViewListenerImpl implements LiveSubVideoView.LiveSubViewListener
    {
        private final int mIndex;

        public LiveSubViewListenerImpl(int index)
        {
            mIndex = index;
        }

        @Override
        public void onMuteRemoteAudioClicked(View v)
        {
            // The tag is read at click time, so the button acts on whoever the view shows now; a
            // free view does nothing.
            String userId = (String) mRemoteViewList.get(mIndex).getTag();
            if (userId == null || mTRTCCloud == null)
                return;
            // The button's selected state holds the current mute, e.g. the first click on an
            // unselected button mutes and selects it, and the next click unmutes.
            boolean mute = !v.isSelected();
            mTRTCCloud.muteRemoteAudio(userId, mute);
            v.setSelected(mute);
            v.setBackgroundResource(mute ? R.mipmap.live_mute_audio : R.mipmap.live_unmute_audio);
        }

        @Override
        public void onMuteRemoteVideoClicked(View v)
        {
            String userId = (String) mRemoteViewList.get(mIndex).getTag();
            if (userId == null || mTRTCCloud == null)
                return;
            boolean mute = !v.isSelected();
            mTRTCCloud.muteRemoteVideoStream(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, mute);
            v.setSelected(mute);
            v.setBackgroundResource(mute ? R.mipmap.live_mute_video : R.mipmap.live_unmute_video);
        }
    }
}
