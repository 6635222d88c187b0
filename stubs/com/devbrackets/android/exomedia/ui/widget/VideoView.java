// Stand-in for ExoMedia 4's VideoView: an AudioPlayer stand-in drawing on a SurfaceView, with a preview image.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * The preview image shows until playback starts.
 */
public class VideoView extends FrameLayout {
    private AudioPlayer player;
    private SurfaceView surfaceView;
    private ImageView previewImageView;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            player.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            player.setDisplay(null);
        }
    };

    /**
     * The layout attributes go only to FrameLayout here and no controls are shown. ExoMedia's
     * VideoView also reads its own attributes, such as whether to use its default playback
     * controls.
     */
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        player = new AudioPlayer(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImageView.setVisibility(GONE);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        player.setOnBufferUpdateListener(listener);
    }

    public void setPreviewImage(int resId) {
        previewImageView.setImageResource(resId);
        previewImageView.setVisibility(VISIBLE);
    }

    /**
     * Replaces the current video (a URL or a file path) and prepares it in the background.
     */
    public void setVideoPath(String path) {
        player.setDataSource(Uri.parse(path));
    }

    public void reset() {
        player.reset();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void start() {
        player.start();
        previewImageView.setVisibility(GONE);
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(long ms) {
        player.seekTo(ms);
    }

    /**
     * Plays again from the start, e.g. after the video completed.
     */
    public void restart() {
        seekTo(0);
        start();
    }

    public void setPlaybackSpeed(float speed) {
        player.setPlaybackSpeed(speed);
    }

    public void release() {
        surfaceView.getHolder().removeCallback(surfaceCallback);
        player.release();
    }
}
