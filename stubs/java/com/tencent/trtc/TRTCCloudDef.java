// Stand-in for the video cloud SDK's TRTCCloudDef (room parameters, encoder parameters and constants).
// Only the members this app uses; the constant values are the stand-in's own.
package com.tencent.trtc;

public class TRTCCloudDef
{
    public static final int TRTCRoleAnchor = 1;
    public static final int TRTC_APP_SCENE_LIVE = 1;
    public static final int TRTC_AUDIO_QUALITY_SPEECH = 1;
    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_GSENSOR_MODE_DISABLE = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_SMALL = 1;
    public static final int TRTC_VIDEO_RESOLUTION_640_360 = 1;
    public static final int TRTC_VIDEO_RESOLUTION_960_540 = 2;
    public static final int TRTC_VIDEO_RESOLUTION_1280_720 = 3;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    /** Parameters for entering a room. */
    public static class TRTCParams
    {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String strRoomId;
        public int role;
        public String streamId;
        public String userDefineRecordId;
    }

    /** Video encoder parameters. */
    public static class TRTCVideoEncParam
    {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
    }
}
