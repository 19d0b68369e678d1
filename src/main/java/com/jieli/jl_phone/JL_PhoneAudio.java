/*
 * Plays a looping audio file on the voice-call stream while an incoming call rings, and stops it
 * when the call goes off-hook or ends. When the SCO step reports STATUS_OK, notifyScoConnection
 * asks the audio listener for a file path through makeAudioFile. playAudioFile then resets, loads
 * and prepares the single shared MediaPlayer, and playback is started from onPrepared.
 * notifyCalling and hangUp stop and reset that player before the superclass handling runs.
 */
package com.jieli.jl_phone;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

public class JL_PhoneAudio extends JL_PhoneSco implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public final static String TAG2 = "JL_PhoneAudio";

    /**
     * One player reused for every call; the constructor sets its stream and makes this object its
     * prepared, completion and error listener.
     */
    public MediaPlayer mediaPlayer;
    public JL_PhoneAudioListener audioListener;

    public interface JL_PhoneAudioListener extends JL_PhoneSco.JL_PhoneScoListener {
        String makeAudioFile(String number /*caller name, or phone number if not in contacts*/);
    }

    public JL_PhoneAudio(Context context) throws Exception {
        super(context);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public void notifyCallIncoming(String number) {
        super.notifyCallIncoming(number);
    }

    @Override
    public void hangUp() {
        mediaPlayer.stop();
        mediaPlayer.reset();
        super.hangUp();
    }

    @Override
    public void onCompletion(MediaPlayer player)
    {
        // Callbacks from any other player instance are ignored.
        if( !mediaPlayer.equals(player))  return;
        Log.e(TAG2, "onCompletion: " );
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        if( !mediaPlayer.equals(player))  return false;
        Log.e(TAG2, "onError: " );
        // Returning false reports the error as unhandled, which per MediaPlayer makes it call the
        // completion listener as well.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player)
    {
        if( !mediaPlayer.equals(player))  return;
        Log.e(TAG2, "onPrepared: " );
        try {
            // Retries start() every 50 ms until isPlaying reports true, blocking the callback's
            // thread meanwhile; an interrupt ends the loop through the catch.
            while (!mediaPlayer.isPlaying())
            {
                mediaPlayer.start();
                Thread.sleep(50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two calls cannot interleave the reset, setDataSource and prepare steps on
     * the shared player.
     */
    synchronized public void playAudioFile(String audioFile) {
        // A null, empty or missing path returns before the player is touched, so nothing new is
        // played for that call.
        if (audioFile == null || audioFile.isEmpty())   return;
        if (!new File(audioFile).exists())  return;

        try {
            // Resetting first returns the player to the idle state, where setDataSource is allowed
            // whatever state the previous call left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioFile);
            // Looping keeps the clip repeating until notifyCalling or hangUp stops the player.
            mediaPlayer.setLooping(true);
            // Synchronous prepare; a failure at any step is only printed, and the call then has no
            // audio.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPhoneAudioListener(JL_PhoneAudioListener listener) {
        audioListener = listener;
        // Passing the same object down lets the SCO and base callbacks reach it too.
        setPhoneScoListener(listener);
    }

    @Override
    public void notifyCalling() {
        mediaPlayer.stop();
        mediaPlayer.reset();
        super.notifyCalling();
    }

    @Override
    public void notifyScoConnection(String number, int status) {
        super.notifyScoConnection(number, status);
        // The superclass reports the status first, so the listener hears failures even though
        // audio plays only on STATUS_OK.
        if (status != JL_PhoneSco.STATUS_OK)    return;
        if (audioListener == null)  return;
        // The number here is whatever notifyCallIncoming received, which is the caller's contact
        // name when one was found.
        playAudioFile(audioListener.makeAudioFile(number));
    }
}
