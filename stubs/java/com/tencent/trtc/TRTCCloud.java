// Stand-in for the video cloud SDK's TRTCCloud (room, camera and renderer). Nothing is sent or drawn:
// it keeps the settings the app makes and answers the room calls itself.
// - enterRoom posts listener.onEnterRoom(elapsed ms, at least 1) and exitRoom posts onExitRoom(0), on the main looper.
// - snapshotVideo posts, 66 ms (one frame) later on the main looper, a new mutable ARGB_8888 Bitmap of the camera
//   frame: the image file named by system property "artlive.camera" (read on every call), else grey 640x360.
// - A run reports remote users by calling the listener itself: getListener().onRemoteUserEnterRoom(id),
//   onRemoteUserLeaveRoom(id, reason), onUserVideoAvailable(id, available).
// Stand-in getters for runs: getListener(), getEnteredParams(), getScene(), isInRoom(), isFrontCamera(),
// isPreviewing(), getPreviewView(), isLocalAudioStarted(), getAudioQuality(), getAudioRoute(),
// getAudioCaptureVolume(), getGSensorMode() (these three are -1 until set), isAutoRecvAudio(), isAutoRecvVideo()
// (true until set), getVideoEncParam(), getRemoteViews() (userId -> view, any stream type),
// isRemoteAudioMuted(userId), isRemoteVideoMuted(userId); more on getDeviceManager(), getBeautyManager()
// and getAudioEffectManager().
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TRTCCloud
{
    private static final String TAG = "hmsoftlog-TRTCCloud";
    private static final int FRAME_INTERVAL_MS = 66;
    private static TRTCCloud instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Set<String> mutedRemoteAudio = new HashSet<>();
    private final Set<String> mutedRemoteVideo = new HashSet<>();

    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams enteredParams;
    private int scene = -1;
    private boolean inRoom;
    private boolean previewing;
    private TXCloudVideoView previewView;
    private boolean localAudio;
    private int audioQuality = -1;
    private int audioRoute = -1;
    private int audioCaptureVolume = -1;
    private int gSensorMode = -1;
    private boolean autoRecvAudio = true;
    private boolean autoRecvVideo = true;
    private TRTCCloudDef.TRTCVideoEncParam videoEncParam;

    public static synchronized TRTCCloud sharedInstance(Context context)
    {
        if (instance == null)
            instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance()
    {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener)
    {
        this.listener = listener;
    }

    public TRTCCloudListener getListener()
    {
        return listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene)
    {
        enteredParams = params;
        this.scene = scene;
        inRoom = true;
        final long start = SystemClock.elapsedRealtime();
        mainHandler.post(() ->
        {
            if (listener != null)
                listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
        });
    }

    public void exitRoom()
    {
        inRoom = false;
        mainHandler.post(() ->
        {
            if (listener != null)
                listener.onExitRoom(0);
        });
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view)
    {
        deviceManager.switchCamera(frontCamera);
        previewView = view;
        previewing = true;
    }

    public void stopLocalPreview()
    {
        previewing = false;
    }

    public void startLocalAudio(int quality)
    {
        audioQuality = quality;
        localAudio = true;
    }

    public void stopLocalAudio()
    {
        localAudio = false;
    }

    public void setAudioRoute(int route)
    {
        audioRoute = route;
    }

    public void setAudioCaptureVolume(int volume)
    {
        audioCaptureVolume = volume;
    }

    public void setGSensorMode(int mode)
    {
        gSensorMode = mode;
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo)
    {
        this.autoRecvAudio = autoRecvAudio;
        this.autoRecvVideo = autoRecvVideo;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param)
    {
        videoEncParam = param;
    }

    public TXBeautyManager getBeautyManager()
    {
        return beautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager()
    {
        return audioEffectManager;
    }

    public TXDeviceManager getDeviceManager()
    {
        return deviceManager;
    }

    /** Delivers the camera's current frame on the main thread one frame interval later (any userId). */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener l)
    {
        mainHandler.postDelayed(() -> l.onSnapshotComplete(cameraFrame()), FRAME_INTERVAL_MS);
    }

    public synchronized void startRemoteView(String userId, int streamType, TXCloudVideoView view)
    {
        remoteViews.put(userId, view);
    }

    public synchronized void stopRemoteView(String userId, int streamType)
    {
        remoteViews.remove(userId);
    }

    public synchronized void muteRemoteAudio(String userId, boolean mute)
    {
        if (mute)
            mutedRemoteAudio.add(userId);
        else
            mutedRemoteAudio.remove(userId);
    }

    public synchronized void muteRemoteVideoStream(String userId, int streamType, boolean mute)
    {
        if (mute)
            mutedRemoteVideo.add(userId);
        else
            mutedRemoteVideo.remove(userId);
    }

    /** The camera frame: the image named by "artlive.camera", else plain grey 640x360. */
    private static Bitmap cameraFrame()
    {
        String path = System.getProperty("artlive.camera");
        if (path != null)
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inMutable = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bmp = decode(path, opts);
            if (bmp != null)
            {
                if (bmp.getConfig() == Bitmap.Config.ARGB_8888 && bmp.isMutable())
                    return bmp;
                Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
                bmp.recycle();
                return copy;
            }
            Log.w(TAG, "cameraFrame: cannot read " + path);
        }
        Bitmap grey = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        return grey;
    }

    /** Reads the file with java.nio (BitmapFactory.decodeFile's stream closing fails under Robolectric on Java 17). */
    private static Bitmap decode(String path, BitmapFactory.Options opts)
    {
        try
        {
            byte[] data = Files.readAllBytes(Paths.get(path));
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (IOException e)
        {
            return null;
        }
    }

    // Stand-in state getters for runs.

    public TRTCCloudDef.TRTCParams getEnteredParams()
    {
        return enteredParams;
    }

    public int getScene()
    {
        return scene;
    }

    public boolean isInRoom()
    {
        return inRoom;
    }

    public boolean isFrontCamera()
    {
        return deviceManager.isFrontCamera();
    }

    public boolean isPreviewing()
    {
        return previewing;
    }

    public TXCloudVideoView getPreviewView()
    {
        return previewView;
    }

    public boolean isLocalAudioStarted()
    {
        return localAudio;
    }

    public int getAudioQuality()
    {
        return audioQuality;
    }

    public int getAudioRoute()
    {
        return audioRoute;
    }

    public int getAudioCaptureVolume()
    {
        return audioCaptureVolume;
    }

    public int getGSensorMode()
    {
        return gSensorMode;
    }

    public boolean isAutoRecvAudio()
    {
        return autoRecvAudio;
    }

    public boolean isAutoRecvVideo()
    {
        return autoRecvVideo;
    }

    public TRTCCloudDef.TRTCVideoEncParam getVideoEncParam()
    {
        return videoEncParam;
    }

    public synchronized Map<String, TXCloudVideoView> getRemoteViews()
    {
        return new HashMap<>(remoteViews);
    }

    public synchronized boolean isRemoteAudioMuted(String userId)
    {
        return mutedRemoteAudio.contains(userId);
    }

    public synchronized boolean isRemoteVideoMuted(String userId)
    {
        return mutedRemoteVideo.contains(userId);
    }
}
