/*
 * Plays a video file from the break-time videos folder on the inherited TextureView, scaled to
 * keep its aspect ratio. getExercise stores the file path, registers this activity as the surface
 * listener, creates the player and calls bind to show the view. Once the surface is available, the
 * player is given the surface and the file, then prepared asynchronously. When it is prepared, the
 * view is rescaled to the video size and playback starts.
 */
package com.teltano.games.legacy.games.breaktime.activities;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import com.teltano.stimart.common.models.AppResourcesManager;

import java.io.File;
import java.io.IOException;

public class VideoExercisesActivity extends BreakTimeActivity implements TextureView.SurfaceTextureListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "AnimatedExercisesActi";

    String file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExercise() {
        File file = getRandomFileInFolder(AppResourcesManager.getAppResourcesManager().getPathBreakTimeVideos());
        // The path is kept in this field because onSurfaceTextureAvailable reads it later, when
        // the surface callback arrives.
        this.file = file.getPath();
        textureView.setSurfaceTextureListener(this);

        // The player must exist before the surface callback runs, since that callback calls it
        // directly.
        mediaPlayerVideo = new MediaPlayer();
        bind();
    }

    @Override
    protected boolean hasResources() {
        String data = AppResourcesManager.getAppResourcesManager().getPathBreakTimeVideos();
        File file = new File(data);
        // Resources count as present only when the path exists and is a directory.
        return (file.exists() && file.isDirectory());
    }

    @Override
    protected void bind() {
        textureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        Surface surface = new Surface(surfaceTexture);
        try {
            // Set the surface to the player
            mediaPlayerVideo.setSurface(surface);
            mediaPlayerVideo.setDataSource(file);
            mediaPlayerVideo.prepareAsync();

            // Add listener to check when the player is ready (prepared)
            mediaPlayerVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Video dimensions are known only after preparation, so scaling is done here,
                    // before start.
                    int videoWidth = mediaPlayerVideo.getVideoWidth();
                    int videoHeight = mediaPlayerVideo.getVideoHeight();
                    adjustAspectRatio(videoWidth, videoHeight);
                    mediaPlayerVideo.start();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Adjust the aspect ratio
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();

        // Example: a 1080x1920 view and a 1920x1080 video give a ratio of 0.5625 and a fitted
        // height of 607, which is under 1920. The width therefore fills the view, giving 1080x607.
        double aspectRatio = (double) videoHeight / videoWidth;
        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }

        // For that example the offsets are 0 and (1920-607)/2 = 656, which centres the video
        // vertically.
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        textureView.getTransform(txform);
        // The scale is relative to the view size, because a TextureView stretches its content to
        // fill the whole view.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        textureView.setTransform(txform);
    }

    @Override
    protected int getTimerDuration() {
        // 120000 ms is two minutes.
        return 120000;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

    }
}
