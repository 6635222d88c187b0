// Stand-in for ExoMedia 4's VideoView: android.media.MediaPlayer drawing on a SurfaceView, with a preview image.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

/**
 * Like ExoMedia, a seek or start made before the video is prepared is applied once it is. The
 * preview image shows until playback starts.
 */
public class VideoView extends FrameLayout {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private SurfaceView surfaceView;
    private ImageView previewImageView;
    private SurfaceHolder surfaceHolder;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferUpdateListener onBufferUpdateListener;
    private boolean prepared;
    private boolean playWhenReady;
    // Like ExoMedia, the position reads as a seek's target until MediaPlayer has finished it.
    private boolean seeking;
    private long pendingSeek;
    private float speed = 1f;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            mediaPlayer.setDisplay(null);
        }
    };

    public VideoView(Context context) {
        super(context);
        setup(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImageView.setVisibility(GONE);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(surfaceCallback);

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
                Log.e("VideoView", "MediaPlayer error " + what + "/" + extra);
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

    public void setPreviewImage(int resId) {
        previewImageView.setImageResource(resId);
        previewImageView.setVisibility(VISIBLE);
    }

    /**
     * Replaces the current video (a URL or a file path) and prepares it in the background.
     */
    public void setVideoPath(String path) {
        reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("VideoView", "Cannot open " + path, e);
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
        previewImageView.setVisibility(GONE);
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

    /**
     * Plays again from the start, e.g. after the video completed.
     */
    public void restart() {
        seekTo(0);
        start();
    }

    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        // A speed set while paused would start playback, so it waits for start().
        if (isPlaying())
            applySpeed();
    }

    public void release() {
        prepared = false;
        surfaceView.getHolder().removeCallback(surfaceCallback);
        mediaPlayer.release();
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }
}
