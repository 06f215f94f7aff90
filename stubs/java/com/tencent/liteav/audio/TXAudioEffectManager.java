// Stand-in for the video cloud SDK's TXAudioEffectManager (background music). Nothing is played;
// the calls are only recorded. Stand-in getters for runs: getStartedMusic() (every param passed to
// startPlayMusic, in order), getStoppedMusic() (every id passed to stopPlayMusic, in order) and
// isMusicPlaying(id) (started and not stopped since).
package com.tencent.liteav.audio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TXAudioEffectManager
{
    private final List<AudioMusicParam> started = new ArrayList<>();
    private final List<Integer> stopped = new ArrayList<>();
    private final Set<Integer> playing = new HashSet<>();

    public synchronized void startPlayMusic(AudioMusicParam param)
    {
        started.add(param);
        playing.add(param.id);
    }

    public synchronized void stopPlayMusic(int id)
    {
        stopped.add(id);
        playing.remove(id);
    }

    public synchronized List<AudioMusicParam> getStartedMusic()
    {
        return new ArrayList<>(started);
    }

    public synchronized List<Integer> getStoppedMusic()
    {
        return new ArrayList<>(stopped);
    }

    public synchronized boolean isMusicPlaying(int id)
    {
        return playing.contains(id);
    }

    /** One piece of music to play. */
    public static class AudioMusicParam
    {
        public int id;
        public String path;
        public boolean publish;
        public long startTimeMS;

        public AudioMusicParam(int id, String path)
        {
            this.id = id;
            this.path = path;
        }
    }
}
