/*
 * Plays short raw sound resources through a MediaPlayer on the music stream, using one shared
 * instance that init creates and getInstance returns. Each playSound call builds and prepares a
 * fresh player for the given resource. If the music volume is nearly muted it raises it, then
 * starts playback. The completion and error callbacks release the player and clear the mediaPlayer
 * field, and close stops and releases whichever player is current. playSound, both callbacks and
 * close are synchronized on the instance, so they never interleave over the shared field.
 */
package com.android.zxing.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

/**
 * 语音播放
 *
 */
public class SoundManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** The tag. */
    private static final String TAG = SoundManager.class.getSimpleName();
    
    /** The beep volume. */
    private static final float BEEP_VOLUME = 1.0f;
    
    /** The media player. */
    private MediaPlayer mediaPlayer;
    
    /** The context. */
    private Context context;

    /** The res id. */
    private int resId;

    /** The one shared by the app, made at start. */
    private static SoundManager instance;

    public static void init(Context context) {
        // Keeping the application context instead of the caller's context stops the shared
        // instance from holding on to an activity. getInstance returns null until this has run.
        instance = new SoundManager(context.getApplicationContext());
    }

    public static SoundManager getInstance() {
        return instance;
    }

    /**
     * Constructor.
     *
     * @param context
     *            A context
     */
    public SoundManager(Context context) {
        this.context = context;
    }
    
    public SoundManager(Context context,int resId) {
        this.context = context;
        this.resId = resId;
    }

    public synchronized void playSound(int resId){
        // The id is stored in the field first because buildMediaPlayer reads resId from the field,
        // not from a parameter.
        this.resId = resId;
        mediaPlayer = buildMediaPlayer(context);
        if (null != mediaPlayer) {
            // setVoice and start run only when preparation succeeded; a null player means the
            // failure was already logged.
            setVoice();
            mediaPlayer.start();
        }
    }
    
    private void setVoice() {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A music-stream volume of 0 or 1 is treated as too quiet and is set to the stream
        // maximum, with FLAG_SHOW_UI showing the system volume panel. Any higher level is left as
        // the user set it.
        if (audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) <= 1) {
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
            audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
        }
    }
    
    /**
     * Build a MediaPlayer for the current sound resource.
     *
     * @return the prepared media player, or null if it could not be prepared.
     */
    private MediaPlayer buildMediaPlayer(Context activity) {
        // The method assigns the field as well as returning it, so the field already holds this
        // player, or null after a failed prepare, before playSound assigns it again.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setWakeMode(activity, PowerManager.PARTIAL_WAKE_LOCK);
        // we are responsible for our errors, thank you
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(resId);
            try {
                // A raw resource is a slice of the package file, so the descriptor's start offset
                // and length must be passed rather than the whole file.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // prepare() is synchronous and blocks the calling thread until the player is ready
                // to start.
                mediaPlayer.prepare();
                
            } catch (Exception ioe) {
                // Any exception from setDataSource through prepare lands here. The half-built
                // player is released and null is returned, which playSound checks before starting.
                Log.w(TAG, ioe);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        
        return mediaPlayer;
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public synchronized void onCompletion(MediaPlayer player) {
        // The player that finished is always released. The field is cleared only if it still
        // refers to that player, so a newer player set by a later playSound is kept.
        player.release();
        if (mediaPlayer == player) {
            mediaPlayer = null;
        }
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
     */
    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int arg2) {
        // For any error other than server-died, the player is reset, released and the field
        // cleared. Server-died errors release nothing here.
        if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            mp.reset();
            mp.release();
            mediaPlayer = null;
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }

    public synchronized void close() {
        // When no player is current, close does nothing. Otherwise it stops, resets and releases
        // the player in that order and then drops the reference.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
