/*
 * A FrameLayout that inflates its own layout holding a TXCloudVideoView and two buttons. Button
 * clicks are forwarded, with the clicked button, to the LiveSubViewListener if one is set.
 * getVideoView hands the video view to code that starts remote rendering into it.
 */
package cn.ixvito.artlive.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.ixvito.artlive.R;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Small view showing one remote user's video, with buttons to mute that user's audio and video.
 */
public class LiveSubVideoView extends FrameLayout
{
    private final TXCloudVideoView mVideoView;
    private LiveSubViewListener mListener;

    public LiveSubVideoView(Context context)
    {
        this(context, null);
    }

    public LiveSubVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Attaching to this view makes the layout's children its own, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.live_sub_view_layout, this, true);
        mVideoView = findViewById(R.id.sub_video_view);
        findViewById(R.id.sub_btn_mute_audio).setOnClickListener(v ->
        {
            // Clicks made before setLiveSubViewListener are ignored.
            if (mListener != null)
                mListener.onMuteRemoteAudioClicked(v);
        });
        findViewById(R.id.sub_btn_mute_video).setOnClickListener(v ->
        {
            if (mListener != null)
                mListener.onMuteRemoteVideoClicked(v);
        });
    }

    public TXCloudVideoView getVideoView()
    {
        return mVideoView;
    }

    public void setLiveSubViewListener(LiveSubViewListener listener)
    {
        // Replaces any earlier listener; null stops the forwarding.
        mListener = listener;
    }

    public interface LiveSubViewListener
    {
        void onMuteRemoteAudioClicked(View v);

        void onMuteRemoteVideoClicked(View v);
    }
}
