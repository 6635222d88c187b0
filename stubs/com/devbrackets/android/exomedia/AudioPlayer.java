// Stand-in for ExoMedia 4's AudioPlayer: the calls the app makes, done on android.media.MediaPlayer.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

/**
 * Like ExoMedia, a seek or start made before the media is prepared is applied once it is. The
 * VideoView stand-in plays through one of these on its surface.
 */
public class AudioPlayer {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferUpdateListener onBufferUpdateListener;
    private SurfaceHolder display;
    private boolean prepared;
    private boolean playWhenReady;
    // Like ExoMedia, the position reads as a seek's target until MediaPlayer has finished it.
    private boolean seeking;
    private long pendingSeek;
    private float speed = 1f;

    public AudioPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeek > 0)
                    seekTo(pendingSeek);
                if (playWhenReady)
                    start();
                if (onPreparedListener != null)
                    onPreparedListener.onPrepared();
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                seeking = false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null)
                    onCompletionListener.onCompletion();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferUpdateListener != null)
                    onBufferUpdateListener.onBufferingUpdate(percent);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Handled here, so MediaPlayer does not report a completion after the error.
                Log.e("AudioPlayer", "MediaPlayer error " + what + "/" + extra);
                prepared = false;
                return true;
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }

    /**
     * The surface that video is drawn on (VideoView's), or null.
     */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        mediaPlayer.setDisplay(holder);
    }

    /**
     * Replaces the current media and prepares the new one in the background.
     */
    public void setDataSource(Uri uri) {
        reset();
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setDisplay(display);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("AudioPlayer", "Cannot open " + uri, e);
        }
    }

    public void reset() {
        prepared = false;
        playWhenReady = false;
        seeking = false;
        pendingSeek = 0;
        mediaPlayer.reset();
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared && !seeking ? mediaPlayer.getCurrentPosition() : pendingSeek;
    }

    public void start() {
        if (!prepared) {
            playWhenReady = true;
            return;
        }
        mediaPlayer.start();
        if (speed != 1f)
            applySpeed();
    }

    public void pause() {
        playWhenReady = false;
        // MediaPlayer only pauses from playback; elsewhere pause() would put it in its error state.
        if (isPlaying())
            mediaPlayer.pause();
    }

    public void seekTo(long ms) {
        ms = Math.max(0, ms);
        pendingSeek = ms;
        if (prepared) {
            seeking = true;
            mediaPlayer.seekTo((int) ms);
        }
    }

    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        // A speed set while paused would start playback, so it waits for start().
        if (isPlaying())
            applySpeed();
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }
}
