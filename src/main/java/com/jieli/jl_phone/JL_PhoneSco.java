/*
 * Routes an incoming call's audio to a Bluetooth hands-free headset. On notifyCallIncoming it
 * checks that a headset is connected, turns SCO on, asks the headset for audio through reflected
 * isAudioOn and connectAudio calls, then switches to in-communication mode at maximum voice-call
 * volume and reports through notifyScoConnection. The headset and A2DP proxies arrive
 * asynchronously through profileListener after the constructor requests them, so until then
 * headset is null and isHfpConnected reports false. audioModeChanged is set when a call rings and
 * cleared when it goes off-hook, so hangUp restores previousAudioMode after a call that rang but
 * was never answered.
 */
package com.jieli.jl_phone;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class JL_PhoneSco extends JL_PhoneBase {
    public final String logTag = JL_PhoneSco.class.getSimpleName();
    public BluetoothHeadset headset;
    public BluetoothA2dp a2dp;
    public BluetoothAdapter bluetoothAdapter;
    public AudioManager audioManager;
    /**
     * The mode hangUp restores; it starts as MODE_NORMAL.
     */
    public int previousAudioMode = AudioManager.MODE_NORMAL;
    public boolean audioModeChanged = false;

    public JL_PhoneScoListener scoListener;

    /**
     * Zero means success; each negative value names the step that failed.
     */
    public final static int STATUS_OK = 0;
    public final static int STATUS_UNKNOWN = -1;
    public final static int STATUS_HFP_DISCONNECTED = -2;
    public final static int STATUS_SCO_DISCONNECTED = -3;
    public final static int STATUS_AUDIO_DISCONNECTED = -4;

    public interface JL_PhoneScoListener extends JL_PhoneBaseListener {
        void onScoConnection(String number, int status);
    }

    /**
     * Fields are replaced when a proxy connects and nulled when it disconnects, so every reader
     * must allow for null.
     */
    public BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (BluetoothProfile.HEADSET == profile) {
                headset = (BluetoothHeadset) proxy;
            } else if (BluetoothProfile.A2DP == profile) {
                a2dp = (BluetoothA2dp) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (BluetoothProfile.HEADSET == profile) {
                headset = null;
            } else if (BluetoothProfile.A2DP == profile) {
                a2dp = null;
            }
        }
    };

    public JL_PhoneSco(Context context) throws Exception {
        super(context);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A true return only means the request was accepted; the proxy itself comes later through
        // profileListener.
        if (!bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET))
            throw new Exception("jieli phone module: no bluetooth headset service");
        if (!bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP))
            throw new Exception("jieli phone module: no bluetooth a2dp service");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Runs on the handler's thread and blocks it: connectSco and connectHfpAudio each wait up to
     * 10 × 50 ms, so about one second in the worst case.
     */
    public final int handleCallIn(String number) {
        // headset not connected
        if (!isHfpConnected()) {
            // Without a connected headset the audio mode and volume are left untouched.
            notifyScoConnection(number, STATUS_HFP_DISCONNECTED);
            return STATUS_HFP_DISCONNECTED;
        }

        // Both results are only logged; the listener is told STATUS_OK on this path whatever they
        // were, while the caller gets the HFP audio status.
        int scoStatus = connectSco();
        Log.e(logTag, "handleCallIn: " + scoStatus);
        int status = connectHfpAudio();
        Log.e(logTag, "connectHfpAudio: " + status);

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // Flag 0 sets the voice-call volume to its maximum without showing any volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
        notifyScoConnection(number, STATUS_OK);

        return status;
    }

    @SuppressWarnings("unchecked")
    public int connectHfpAudio() {
        int status = STATUS_UNKNOWN;
        try {
            Class hfpClass = headset.getClass();
            Method[] methods = hfpClass.getMethods();
            Method methodIsAudioOn = hfpClass.getMethod("isAudioOn");
            boolean hfpAudioOn = (boolean) methodIsAudioOn.invoke(headset);
            // Audio already on returns STATUS_OK without calling connectAudio.
            if (hfpAudioOn)   return STATUS_OK;
            Method methodConnectAudio = hfpClass.getMethod("connectAudio");
            // Each try waits 50 ms, requests audio, then checks again; ten misses return
            // STATUS_AUDIO_DISCONNECTED after about 500 ms.
            for(int i = 0; i < 10; i++) {
                sleep(50);
                status = STATUS_AUDIO_DISCONNECTED;

                boolean result = (boolean) methodConnectAudio.invoke(headset);
                Log.e(logTag, "connectAudio: " + result);

                hfpAudioOn = (boolean) methodIsAudioOn.invoke(headset);
                if (hfpAudioOn) {
                    status = STATUS_OK;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Checks before each request, so SCO found on at the third check returns STATUS_OK after two
     * 50 ms waits; after the tenth request there is no last check, and it returns
     * STATUS_SCO_DISCONNECTED.
     */
    public int connectSco() {
        int status = STATUS_UNKNOWN;
        for (int i = 0; i < 10; ++i) {
            if (audioManager.isBluetoothScoOn()) {
                // already sco is on
                status = STATUS_OK;
                break;
            } else {
                status = STATUS_SCO_DISCONNECTED;
                audioManager.setBluetoothScoOn(true);

                Log.e(logTag, "setBluetoothScoOn: true" );
                sleep(50);
            }
        }

        return status;
    }

    @Override
    public void hangUp() {
        // The listener is told first and the audio mode is restored afterwards; JL_PhoneAudio has
        // already stopped its player before this runs.
        super.hangUp();
        if (audioModeChanged) audioManager.setMode(previousAudioMode);
    }

    public boolean isHfpConnected() {
        if (headset == null)    return false;
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        // False while the proxy is not yet connected or no device is attached.
        return devices != null && !devices.isEmpty();
    }

    public void setPhoneScoListener(JL_PhoneScoListener listener) {
        scoListener = listener;
        // The same listener is also stored as the base listener, so the call-state callbacks reach
        // it.
        setPhoneBaseListener(listener);
    }

    @Override
    public void notifyCallIncoming(String incomeMsg /*caller name, or phone number if not in contacts*/) {
        // The listener sees the name or number first; the flag is set next, then the blocking SCO
        // setup runs.
        super.notifyCallIncoming(incomeMsg);
        audioModeChanged = true;
        handleCallIn(incomeMsg);
    }

    public void notifyScoConnection(String number, int status) {
        if (scoListener != null) scoListener.onScoConnection(number, status);
    }

    @Override
    public void notifyCalling() {
        super.notifyCalling();
        // An answered call clears the flag, so hangUp leaves the audio mode to the IDLE handling.
        audioModeChanged = false;
    }
}
