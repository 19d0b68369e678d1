/*
 * Checks that JL_Phone reports telephony call states to its listener, routes call audio to a
 * connected Bluetooth headset, and resolves numbers to contact names and names to numbers. setUp
 * prepares the phone host and installs a contacts provider with one contact whose number is stored
 * with a space and a dash. startPhone waits until contact loading reports done and then clears the
 * events, so each test sees only call events. call sets the shadow telephony call state and idles
 * the main looper so the phone's state listener runs.
 */
package com.jieli.jl_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import com.jieli.aimate.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PhoneContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class JL_PhoneTest {
    /**
     * Each listener callback appends one string here, and tests compare the whole list as text.
     */
    private final List<String> events = new ArrayList<>();
    private PhoneContactsProvider contacts;

    @Before
    public void setUp() {
        TestSupport.phoneHost();
        contacts = PhoneContactsProvider.install();
        // The number is stored formatted; the lookups below return it as digits only,
        // "13800138000".
        contacts.addContact("张三", "zhang san", "138 0013-8000");
    }

    private JL_Phone startPhone() throws Exception {
        JL_Phone phone = new JL_Phone(RuntimeEnvironment.getApplication());
        phone.setPhoneListener(new JL_Phone.JL_PhoneListener() {
            @Override
            public String makeAudioFile(String number) {
                return null;
            }

            @Override
            public void onScoConnection(String number, int status) {
                events.add("sco " + number + " " + status);
            }

            @Override
            public void contactInitStart() {
            }

            @Override
            public void contactInitDone() {
                events.add("contacts");
            }

            @Override
            public void calling() {
                events.add("calling");
            }

            @Override
            public void hangup() {
                events.add("hangup");
            }

            @Override
            public void callIncoming(String incomeMsg) {
                events.add("incoming " + incomeMsg);
            }
        });
        // Contact loading must finish first, because the name lookups and the name shown for an
        // incoming call depend on it.
        TestSupport.idleMainUntil(() -> events.contains("contacts"));
        // The "contacts" event is cleared so that call assertions start from an empty list.
        events.clear();
        return phone;
    }

    private void call(int state, String number) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(state, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingCallAnsweredAndHungUpReachesTheListener() throws Exception {
        startPhone();
        call(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        // OFFHOOK and IDLE carry no number, yet the listener still reports calling and hangup.
        call(TelephonyManager.CALL_STATE_OFFHOOK, null);
        call(TelephonyManager.CALL_STATE_IDLE, null);
        // With no headset connected, the SCO callback reports status -2 straight after the
        // incoming event.
        assertEquals("[incoming 13912345678, sco 13912345678 -2, calling, hangup]", events.toString());
    }

    @Test
    public void callWithAHeadsetConnectedIsRoutedToItUntilHangUp() throws Exception {
        JL_Phone phone = startPhone();
        // The headset field of the phone is used directly, so a connected device can be added
        // through its shadow.
        BluetoothHeadset headset = phone.headset;
        shadowOf(headset).addConnectedDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        call(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        // With a device connected, the SCO status is 0 and no answer or hang-up has happened yet.
        assertEquals("[incoming 13912345678, sco 13912345678 0]", events.toString());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isBluetoothScoOn());
        // The voice-call stream is raised to its maximum while the call is routed to the headset.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        call(TelephonyManager.CALL_STATE_IDLE, null);
        // Once the call state is idle again, the audio mode returns to normal.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void contactIsNamedOnCallAndFoundByNameOrPinyin() throws Exception {
        JL_Phone phone = startPhone();
        call(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        // A number that matches a stored contact is reported by name in both the incoming and the
        // SCO events.
        assertEquals("[incoming 张三, sco 张三 -2]", events.toString());
        assertEquals("13800138000", phone.getFirstNumberByName("张三"));
        // A name written with other characters still finds 张三's number, so lookup is not only an
        // exact character match.
        assertEquals("13800138000", phone.getFirstNumberByName("章山"));
        // A name with no matching contact comes back unchanged instead of as a number.
        assertEquals("李四", phone.getFirstNumberByName("李四"));
    }
}
