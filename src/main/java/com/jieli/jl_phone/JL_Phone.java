/*
 * Top of the phone module's class chain: it keeps one more listener reference and passes the same
 * listener down through every superclass setter.
 */
package com.jieli.jl_phone;

import android.content.Context;

public class JL_Phone extends JL_PhoneAudio {
    public JL_PhoneListener listener4;

    public interface JL_PhoneListener extends JL_PhoneAudio.JL_PhoneAudioListener {
    }

    public JL_Phone(Context context) throws Exception {
        super(context);
    }

    public void setPhoneListener(JL_PhoneListener listener) {
        listener4 = listener;
        setPhoneAudioListener(listener);
    }
}
