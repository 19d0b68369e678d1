package com.jieli.bluetooth.tool;

import com.jieli.bluetooth.bean.base.BasePacket;

/**
 * Voice sessions of the device: a successful start-speech answer (opcode 4) starts decoding,
 * stop-speech (5) and the VAD end (210) stop it; voice data (opcode 1, xmOpCode 4) is decoded in
 * between.
 */
public class VoiceManager {
    public static volatile VoiceManager instance;
    public final SpeexHandler speexHandler = new SpeexHandler();

    public static VoiceManager getInstance() {
        if (instance == null) {
            synchronized (VoiceManager.class) {
                if (instance == null) instance = new VoiceManager();
            }
        }
        return instance;
    }

    public void setOnSpeexHandlerListener(SpeexHandler.OnSpeexHandlerListener listener) {
        speexHandler.setOnSpeexHandlerListener(listener);
    }

    public void onSpeexDataReceive(byte[] data) {
        speexHandler.addData(data);
    }

    public void parseVoiceCmd(BasePacket packet) {
        if (packet == null || packet.getType() != 0) return;
        switch (packet.getOpCode()) {
            case 4:
                if (packet.getStatus() == 0) speexHandler.start();
                break;
            case 5:
            case 210:
                speexHandler.stop();
                break;
        }
    }
}
