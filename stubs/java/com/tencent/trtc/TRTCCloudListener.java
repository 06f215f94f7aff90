// Stand-in for the video cloud SDK's TRTCCloudListener: room callbacks, all empty by default.
package com.tencent.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;

public abstract class TRTCCloudListener
{
    public void onEnterRoom(long result)
    {
    }

    public void onExitRoom(int reason)
    {
    }

    public void onRemoteUserEnterRoom(String userId)
    {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason)
    {
    }

    public void onUserVideoAvailable(String userId, boolean available)
    {
    }

    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message)
    {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo)
    {
    }

    /** Receives the frame asked for with TRTCCloud.snapshotVideo. */
    public interface TRTCSnapshotListener
    {
        void onSnapshotComplete(Bitmap bmp);
    }
}
