/*
 * Keeps one process-wide MediaPlayer that holds at most one sound. Each initializeMediaPlayer call
 * releases the previous player before it loads a raw resource or a file path. The play, pause,
 * stop, volume and listener calls then act on that loaded sound. Every method checks for a null
 * player, so all calls work when nothing is loaded, including after a failed load.
 * getDurationAudio uses a separate short-lived player and never touches the shared one.
 */
package com.brimevel.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Single shared MediaPlayer for instructions, exercises and other sounds: one sound is loaded at a
 * time, from a raw resource or from a file path, then played, paused, stopped or released.
 * Every call is safe when nothing is loaded.
 */
public class MediaPlayerManager {

    private static final String TAG = "MediaPlayerManager";
    /**
     * Created lazily by getInstance; every caller shares this one instance and therefore the one
     * loaded sound.
     */
    private static MediaPlayerManager instance;

    private MediaPlayer mediaPlayer;

    private MediaPlayerManager() {
    }

    /**
     * The method is synchronized so that two threads calling it at once cannot each create an
     * instance.
     */
    public static synchronized MediaPlayerManager getInstance() {
        if (instance == null) {
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    /**
     * Releases the current sound and loads the raw resource; playback starts with
     * {@link #playCurrentAudio()}.
     */
    public void initializeMediaPlayer(Context context, int rawResourceId) {
        // Releasing first frees the previous player's native resources and drops its completion
        // listener before the new sound is loaded.
        releaseMediaPlayer();
        try {
            // MediaPlayer.create returns an already prepared player, or null when the resource
            // cannot be loaded; a null result leaves nothing loaded.
            mediaPlayer = MediaPlayer.create(context, rawResourceId);
        } catch (Exception e) {
            Log.e(TAG, "Cannot load raw sound " + rawResourceId, e);
            mediaPlayer = null;
        }
    }

    /**
     * Releases the current sound and loads the file at the given path; playback starts with
     * {@link #playCurrentAudio()}. A missing or unreadable file leaves no sound loaded.
     */
    public void initializeMediaPlayer(String path) {
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() is synchronous, so it blocks the calling thread until the file is ready to
            // play.
            player.prepare();
            // The field is set only after prepare succeeds, so a failed load never leaves a
            // half-set-up player in it.
            mediaPlayer = player;
        } catch (Exception e) {
            Log.e(TAG, "Cannot load sound " + path, e);
            // The local player was never stored, so it must be released here or its native
            // resources would stay held.
            player.release();
            mediaPlayer = null;
        }
    }

    /**
     * The listener is set on the sound loaded now; loading another sound drops it.
     */
    public void onCompletedListener(MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void playCurrentAudio() {
        // After a pause, start resumes from the paused position. After stopCurrentAudio, it
        // resumes from the beginning.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pauseCurrentAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops playback and goes back to the start of the sound, which stays loaded so that
     * {@link #playCurrentAudio()} plays it again from the beginning.
     */
    public void stopCurrentAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Pausing and seeking to 0, rather than calling stop(), keeps the player prepared so
            // it can be started again without another prepare.
            mediaPlayer.seekTo(0);
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // isPlaying can throw IllegalStateException when the player is in an error state.
                // Catching it ensures release still runs.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop on release", e);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isAudioPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Duration of an audio file in milliseconds, read without touching the shared player; 0 if the
     * file cannot be read.
     */
    public int getDurationAudio(Context context, File file) {
        MediaPlayer player = null;
        try {
            // A separate player is created for the file, so the shared sound keeps its state. The
            // finally block releases this player even when getDuration throws.
            player = MediaPlayer.create(context, Uri.fromFile(file));
            return player != null ? player.getDuration() : 0;
        } catch (Exception e) {
            Log.e(TAG, "Cannot read duration of " + file, e);
            return 0;
        } finally {
            if (player != null) {
                player.release();
            }
        }
    }
}
