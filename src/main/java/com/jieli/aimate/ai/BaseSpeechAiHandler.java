/*
 * Connects a speech-AI engine to device playback, Bluetooth volume and call control, and the
 * conversation record list. Each ISpeechAiFunc call is forwarded to the wrapped aiFunc, and the
 * listener callbacks run one cycle. pauseAudioPlay notes whether music was playing.
 * onSpeechAiResult stores the result under the current speakSeq and speaks its message. When
 * onSpeechStatus reports status 8234 for that speak id, handlerAiResult runs the stored result, or
 * resumePlay restores playback. Spoken replies go through speakWithRecord, which adds a
 * SpeechRecord and posts the TTS call 500 ms later on the main handler.
 */
package com.jieli.aimate.ai;

import android.os.Bundle;
import android.text.TextUtils;

import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.receivers.AlarmBroadcastReceiver;
import com.jieli.aimate.utils.ContextUtil;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.aimate.utils.RecordUtil;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.Logcat;
import com.jieli.component.audio.ShortAudioPlayer;
import com.jieli.component.utils.HandlerManager;
import com.jieli.component.utils.SystemUtil;
import com.jieli.jlAI.bean.AISpeechError;
import com.jieli.jlAI.bean.AsrResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.NluResult;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.ISpeechAiFunc;
import com.jieli.jlAI.interfaces.SpeechAiListener;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;
import com.jieli.jlAI.util.IStatus;
import com.jieli.jl_phone.JL_Phone;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public abstract class BaseSpeechAiHandler implements SpeechAiListener, ISpeechAiFunc, IStatus {
    /**
     * Reserved speak ids at the top of the int range, apart from the speakSeq values counted up
     * from 0. When either finishes speaking, onSpeechStatus resumes playback directly instead of
     * looking up a stored result.
     */
    public static final int ALARM_SPEAK_ID = Integer.MAX_VALUE;
    public static final int ERROR_NOTIFY_ID = ALARM_SPEAK_ID - 1;
    public final ISpeechAiFunc aiFunc;
    public final String robotName, TAG = getClass().getSimpleName();
    /**
     * Results keyed by the decimal string of the speakSeq they were spoken under. onSpeechStatus
     * looks them up by the id string the engine reports back. Nothing in this class removes
     * entries.
     */
    public final HashMap<String, SpeechAiResult> speechResults;
    /**
     * Set by pauseAudioPlay when music was playing so that resumePlay knows whether to restart it.
     * It is cleared by resumePlay and by the pause instructions.
     */
    public boolean wasPlaying = false;
    /**
     * Speak-id counter for AI replies. Each use in onSpeechAiResult and in instructions 73 and 74
     * takes the current value and then increments it.
     */
    public int speakSeq = 0;
    public AlarmBroadcastReceiver alarmReceiver;
    public JL_Phone jlPhone = null;

    public BaseSpeechAiHandler(ISpeechAiFunc func, String robotName) {
        this.aiFunc = func;
        this.robotName = robotName;
        this.speechResults = new HashMap<>();
        // Construction registers the alarm receiver with the app context and tries to build the
        // phone helper, so release is needed to unregister the receiver.
        registerAlarmReceiver();
        createJlPhone();
    }

    /**
     * The one pending delayed speak. Each speakWithRecord replaces it, and stopTts and release
     * remove it, so only the latest text is spoken.
     */
    public SpeakTask speakTask;

    private class SpeakTask implements Runnable {
        public final String text, speakId;

        public SpeakTask(String text, String speakId) {
            this.text = text;
            this.speakId = speakId;
        }

        @Override
        public void run() {
            speak(text, speakId);
        }
    }

    /**
     * Records the text at once but speaks it only after 500 ms, and a new call inside that window
     * cancels the earlier pending text. seq 0 records type 1 and any other seq records type 0, so
     * alarm and error notices (seq 0) get type 1. The int id becomes the string speak id that
     * onSpeechStatus parses back.
     */
    public void speakWithRecord(String text, int id, int seq) {
        SpeechRecord sr = new SpeechRecord();
        sr.setType(seq == 0 ? 1 : 0);
        sr.setUserName(robotName);
        sr.setText(text);
        sr.setId(Calendar.getInstance().getTimeInMillis());
        sr.setTime(Calendar.getInstance().getTimeInMillis());
        RecordUtil.getInstance().addRecord(sr);
        if (null != speakTask) {
            HandlerManager.getInstance().getMainHandler().removeCallbacks(speakTask);
        }
        speakTask = new SpeakTask(text, String.valueOf(id));
        HandlerManager.getInstance().getMainHandler().postDelayed(speakTask, 500);
    }

    @Override
    public boolean registerSpeechAiListener(SpeechAiListener listener) {
        return aiFunc.registerSpeechAiListener(listener);
    }

    @Override
    public boolean unregisterSpeechAiListener(SpeechAiListener listener) {
        return aiFunc.unregisterSpeechAiListener(listener);
    }

    @Override
    public void startWakeup() {
        if (aiFunc != null) {
            aiFunc.startWakeup();
        }
    }

    @Override
    public void stopWakeup() {
        if (aiFunc != null) {
            aiFunc.stopWakeup();
        }
    }

    @Override
    public void startAsr(String remark) {
        if (aiFunc != null) {
            aiFunc.startAsr(remark);
        }
    }

    @Override
    public void stopAsr() {
        if (aiFunc != null) {
            aiFunc.stopAsr();
        }
    }

    @Override
    public void cancelAsr() {
        if (aiFunc != null) {
            aiFunc.cancelAsr();
        }
    }

    @Override
    public void writeData(byte[] data) {
        if (aiFunc != null) {
            aiFunc.writeData(data);
        }
    }

    @Override
    public void speak(String text, String speakId) {
        if (aiFunc != null) {
            aiFunc.speak(text, speakId);
        }
    }

    @Override
    public void synthesize(String text, String speakId) {
        if (aiFunc != null) {
            aiFunc.synthesize(text, speakId);
        }
    }

    @Override
    public void stopTts() {
        // Also cancels a speak still waiting out the 500 ms delay; otherwise that speak would
        // start after the stop.
        if (null != speakTask) {
            HandlerManager.getInstance().getMainHandler().removeCallbacks(speakTask);
        }
        if (aiFunc != null) {
            aiFunc.stopTts();
        }
    }

    @Override
    public void pauseTts() {
        if (aiFunc != null) {
            aiFunc.pauseTts();
        }
    }

    @Override
    public void resumeTts() {
        if (aiFunc != null) {
            aiFunc.resumeTts();
        }
    }

    public final void volumeUp() {
        Logcat.i(TAG, "-----------onSetVolumeUp------");
        BluetoothClient.getInstance().adjustVolmeUp();
    }

    public final void volumeDown() {
        Logcat.i(TAG, "-----------onSetVolumeDown------");
        BluetoothClient.getInstance().adjustVolmeDown();
    }

    @Override
    public void release() {
        if (null != aiFunc) {
            aiFunc.release();
        }
        if (null != alarmReceiver) {
            unregisterAlarmReceiver();
        }
        if (null != jlPhone) {
            jlPhone = null;
        }
        if (null != speakTask) {
            HandlerManager.getInstance().getMainHandler().removeCallbacks(speakTask);
        }
    }

    @Override
    public void changeAsrStatus(int status) {
        JL_Log.w(TAG, "-changeAsrStatus- status : " + status);
        // Status 1 or 3 pauses audio before listening, status 6 stops the speech session, and any
        // other value is only logged.
        switch (status) {
            case 1:
            case 3:
                handlerAsrStart();
                break;
            case 6:
                handlerAsrStop();
                break;
        }
    }

    public void registerAlarmReceiver() {
        // When an alarm fires with a non-empty action, audio is paused and a reminder made of the
        // robot name plus the action is spoken. An action not ending in 了 gets 了 appended, and the
        // action 未知日程 is spoken with a time-is-up ending instead.
        alarmReceiver = new AlarmBroadcastReceiver(new AlarmBroadcastReceiver.OnAlarmEventChange() {
            @Override
            public void onAlarmChange(String action, Bundle bundle) {
                if (!TextUtils.isEmpty(action)) {
                    pauseAudioPlay();
                    String robot2UserPre = robotName + "提醒你,";
                    String robotCall = "";
                    if ((!TextUtils.isEmpty(action))) {
                        if (action.equals("未知日程")) {
                            robotCall = robot2UserPre + action;
                            robotCall += "的时间到了";
                        } else {
                            robotCall = robot2UserPre + "该";
                            if (!action.endsWith("了")) {
                                action += "了";
                            }
                            robotCall += action;
                        }
                    } else {
                        robotCall = robot2UserPre + "时间到了";
                    }
                    // ALARM_SPEAK_ID makes onSpeechStatus resume playback once the reminder has
                    // been spoken.
                    speakWithRecord(robotCall, ALARM_SPEAK_ID, 0);
                }
            }
        });
        alarmReceiver.register(ContextUtil.getContext());
    }

    public void unregisterAlarmReceiver() {
        if (alarmReceiver != null) {
            alarmReceiver.unregister(ContextUtil.getContext());
            alarmReceiver = null;
        }
    }

    public final void resetAsrState() {
    }

    public void handlerAsrStart() {
        pauseAudioPlay();
    }

    public void handlerAsrStop() {
        AiManager.getInstance().tryToStopSpeech(null);
        resetAsrState();
    }

    /**
     * Runs the instruction of a result whose getResult() is 1. Failed results are only logged and
     * results without an instruction are ignored; neither case resumes playback. The play-control
     * mode picks the target: mode 0 drives PlayControlImpl directly, and other modes go through
     * AiManager's restore methods.
     */
    public void handlerAiResult(SpeechAiResult result) {
        if (result.getResult() != 1) {
            String log = "onSpeechAiResult 错误码：" + result.getCode() + ", 原因：" + result.getMessage();
            Debug.w(TAG, log);
            return;
        }
        if (result.getInstruction() == null) {
            return;
        }
        Logcat.e("SpeechAiManager", result.getInstruction().toString());
        byte mode = PlayControlImpl.getInstance().getMode();
        switch (result.getInstruction().getCode()) {
            case 0:
                // Play: non-zero modes resume through AiManager, and mode 0 plays through
                // PlayControlImpl.
                if (mode != 0)
                    AiManager.getInstance().restorePlay();
                else
                    PlayControlImpl.getInstance().play();
                break;
            case 3:
            case 7:
            // These codes change nothing and leave playback as it is.
            case 12:
                break;
            case 4:
            case 8:
                if (mode != 0)
                    AiManager.getInstance().restorPause();
                else
                    PlayControlImpl.getInstance().pause();
                // Cleared so that a later resumePlay does not restart music the user asked to
                // pause.
                wasPlaying = false;
                break;
            case 26:
            case 28:
            case 29:
            case 31:
            case 32:
            case 33:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                // A subclass can claim these music results by returning true. Otherwise the result
                // object, either a JL_Album or a List of JL_Music, is converted and played from
                // index 0. Any other object type or an empty list falls back to resumePlay, and a
                // null object does nothing.
                if (!handlerMusicResult(result)) {
                    Logcat.e(TAG, "musics play 1-- >");
                    if (null != result.getObject()) {
                        List<Music> musics;
                        if (result.getObject() instanceof JL_Album) {
                            JL_Album album = (JL_Album) result.getObject();
                            musics = AIUtil.convertJl_musicToMusic(album.getMusicList(), 1);
                        } else if (result.getObject() instanceof List) {
                            List<JL_Music> list = (List<JL_Music>) result.getObject();
                            musics = AIUtil.convertJl_musicToMusic(list, 1);
                        } else {
                            resumePlay();
                            return;
                        }
                        if (musics.isEmpty()) {
                            resumePlay();
                            return;
                        }
                        SpeechRecord sr = new SpeechRecord();
                        sr.setId(Calendar.getInstance().getTimeInMillis());
                        sr.setMusicList(musics);
                        sr.setType(2);
                        sr.setShowLogo(false);
                        // The first track is flagged selected before the record is stored, to
                        // match play(0) below.
                        musics.get(0).setSelected(true);
                        RecordUtil.getInstance().addRecord(sr);
                        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().setData(musics);
                        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().play(0);
                    }
                }
                break;
            case 5:
                // Previous track: mode 1 goes through AiManager, mode 3 ignores the request, and
                // other modes use PlayControlImpl.
                if (mode == 1) {
                    AiManager.getInstance().restorePlayPrev();
                } else if (mode == 3) {

                } else {
                    PlayControlImpl.getInstance().playPre();
                }
                break;
            case 6:
                // Same mode split as the previous-track case.
                if (mode == 1) {
                    AiManager.getInstance().restorePlayNext();
                } else if (mode == 3) {

                } else {
                    PlayControlImpl.getInstance().playNext();
                }
                break;
            case 62:
            case 63:
            case 64:
                // The instruction object is cast to a String and handed to ShortAudioPlayer; a
                // null object plays nothing.
                if (null != result.getInstruction().getObject()) {
                    String text = (String) result.getInstruction().getObject();
                    ShortAudioPlayer.getInstance().play(text);
                }
                break;
            case 56:
            case 80:
                resumePlay();
                break;
            case 19:
                volumeUp();
                resumePlay();
                break;
            case 20:
                volumeDown();
                resumePlay();
                break;
            case 75:
                // Sets volume as a percentage over Bluetooth: 100 here, 0 for code 76, and the
                // object's Integer for code 90.
                setVolumeByPercent(100);
                break;
            case 76:
                setVolumeByPercent(0);
                break;
            case 90:
                setVolumeByPercent((Integer) result.getInstruction().getObject());
                break;
            case 73:
                // Tries to launch the app named by the object. If the launch fails, the same
                // string is spoken under the next speakSeq.
                if (SystemUtil.startAppByName(CommonUtil.getContext(), (String) result.getInstruction().getObject(), true, true)) {
                    resumePlay();
                } else {
                    speakWithRecord((String) result.getInstruction().getObject(), speakSeq++, 0);
                }
                break;
            case 74:
                speakWithRecord((String) result.getInstruction().getObject(), speakSeq++, 0);
                break;
            case 91:
                // A false object sets 50 percent and a true object sets 0.
                setVolumeByPercent(!(Boolean) result.getInstruction().getObject() ? 50 : 0);
                break;
            case 66: {
                callPhone(result.getInstruction());
            }
            break;
            default:
                // Codes not listed only restore the earlier playback state.
                resumePlay();
                break;
        }
    }

    public boolean handlerMusicResult(SpeechAiResult result) {
        return false;
    }

    @Override
    public void handlerNluResult(NluResult result) {
    }

    @Override
    public void onWakeUpSuccess(String isReady) {
    }

    @Override
    public void onWakeUpStop() {
    }

    @Override
    public void onAsrResult(String asrText) {
        Logcat.e(TAG, "-------------------asrText-------------" + asrText);
        // Adds the recognised text to the record list as type 0, with the robot name as user name.
        SpeechRecord sr = new SpeechRecord();
        sr.setType(0);
        sr.setId(Calendar.getInstance().getTimeInMillis());
        sr.setUserName(robotName);
        sr.setText(asrText);
        sr.setTime(Calendar.getInstance().getTimeInMillis());
        RecordUtil.getInstance().addRecord(sr);
    }

    @Override
    public void onAsrFinishError(AISpeechError error) {
        Logcat.w(TAG, "-------------------onAsrFinishError-------------");
        // Stops speech before anything else, and a null error returns at that point. Codes 2336
        // and 1007 speak the engine's own message, an empty message speaks a generic failure text,
        // and any other error speaks an apology that includes the robot name. The notice uses
        // ERROR_NOTIFY_ID, so playback resumes once it has been spoken.
        AiManager.getInstance().tryToStopSpeech(null);
        if (null == error) {
            return;
        }
        int errCode = error.getErrorCode();
        String desc = "";
        String error_message = "识别失败，" + error.toString();
        Logcat.w(TAG, error_message);
        if (errCode == 2336) {
            desc = error.getErrorMessage();
        } else if (errCode == 1007) {
            desc = error.getErrorMessage();
        } else if (TextUtils.isEmpty(error.getErrorMessage())) {
            desc = "语音识别失败";
        } else {
            desc = "对不起，" + robotName + "听不清楚你说什么";
        }
        speakWithRecord(desc, ERROR_NOTIFY_ID, 0);
    }

    @Override
    public void onAsrAudio(byte[] bytes, int i, int i1) {
    }

    @Override
    public void onAsrVolume(int i, int i1) {
    }

    @Override
    public void onAsrResult(AsrResult asrResult) {
        Logcat.e(TAG, "-------------------onAsrResult-------------" + asrResult.toString());
    }

    @Override
    public void onSpeechAiResult(SpeechAiResult speechAiResult) {
        if (null != speechAiResult) {
            // Stored under the current speakSeq, which is the same value speakWithRecord uses as
            // the speak id before the increment. A result with an empty message is stored but not
            // spoken and speakSeq does not advance, so the next result overwrites it.
            speechResults.put(String.valueOf(speakSeq), speechAiResult);
            String text = speechAiResult.getMessage();
            if (!TextUtils.isEmpty(text))
                speakWithRecord(text, speakSeq++, 0);
        }
    }

    @Override
    public void onSpeechStatus(int status, String speakSeq) {
        Debug.e(TAG, "onSpeechStatus v  " + status + "\t speakSeq=" + speakSeq);
        // Status 8234 with a reserved id resumes playback. Any other id runs the result stored
        // under that id, or resumes playback if there is none. The id must be a decimal int string
        // for Integer.valueOf. Status 8233 asks AiManager to push the TTS start.
        if (status == 8234) {
            switch (Integer.valueOf(speakSeq)) {
                case ALARM_SPEAK_ID:
                case ERROR_NOTIFY_ID:
                    resumePlay();
                    break;
                default:
                    SpeechAiResult result = speechResults.get(speakSeq);
                    JL_Log.i(TAG, "-onSpeechStatus- result : " + result);
                    if (null != result) {
                        handlerAiResult(result);
                    } else {
                        resumePlay();
                    }
                    break;
            }
        } else if (status == 8233) {
            AiManager.getInstance().tryToPushStartTtsPlay();
        }
    }

    //先暂停所有音频播放
    public void pauseAudioPlay() {
        // Cancels speech first. wasPlaying is OR-ed in, so a second pause while music is already
        // stopped keeps the earlier true. Example: music plays and the first pause sets it true; a
        // later pause sees isPlay false and it stays true.
        stopTts();
        wasPlaying |= PlayControlImpl.getInstance().isPlay();
        JL_Log.e(TAG, "pauseAudioPlay: isPlay=" + wasPlaying);
        if (wasPlaying) {

            // Tells the play-state callback that playback stopped. The media player below is
            // paused whether or not music was playing.
            PlayControlImpl.getInstance().getControlCallback().onPlayStateChange(false);
        }
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
    }

    /**
     * Restores playback from wasPlaying. Mode 0 uses PlayControlImpl; other modes use AiManager
     * and also notify the play-state callback. wasPlaying is always cleared at the end, so the
     * saved state is used only once.
     */
    public void resumePlay() {
        byte mode = PlayControlImpl.getInstance().getMode();
        JL_Log.e(TAG, "-resumePlay- isPlay : " + wasPlaying);
        if (mode == 0) {
            if (wasPlaying) {
                PlayControlImpl.getInstance().play();
            } else {
                PlayControlImpl.getInstance().pause();
            }
        } else {
            if (wasPlaying) {
                AiManager.getInstance().restorePlay();
            } else {
                AiManager.getInstance().restorPause();
            }
            PlayControlImpl.getInstance().getControlCallback().onPlayStateChange(wasPlaying);
        }
        wasPlaying = false;
    }

    @Override
    public void onSynthesizeProgress(String s, byte[] bytes, int i) {
        Logcat.e("onSynthesizeProgress", "---onSynthesizeProgress---");
    }

    @Override
    public void onSynthesizeStatus(int i, String s) {
    }

    @Override
    public void onSpeechProgress(String s, int i) {
    }

    @Override
    public void onSpeechError(String s, AISpeechError aiSpeechError) {
        // A TTS error only adds a type 1 failure line to the record list; playback is not resumed
        // here.
        SpeechRecord sr = new SpeechRecord();
        sr.setType(1);
        sr.setId(Calendar.getInstance().getTimeInMillis());
        sr.setUserName(robotName);
        sr.setText("语音播放失败");
        sr.setTime(Calendar.getInstance().getTimeInMillis());
        RecordUtil.getInstance().addRecord(sr);
    }

    @Override
    public void onWakeUpAudio(byte[] data, int offset, int length) {
    }

    @Override
    public void onWakeUpError(AISpeechError error) {
    }

    public final void createJlPhone() {
        try {
            // A constructor exception is only printed, and jlPhone then stays null.
            jlPhone = new JL_Phone(CommonUtil.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void callPhone(Instruction ins) {
        String callNumber;
        String callName = (String) ins.getObject();

        // A digits-only name is dialled as given. Otherwise the contact's first number is looked
        // up, and a lookup that returns the name itself counts as not found. An empty number
        // speaks a failure notice under ERROR_NOTIFY_ID; any other number is sent as a Bluetooth
        // call request.
        if (TextUtils.isDigitsOnly(callName)) {
            callNumber = callName;
        } else {
            callNumber = jlPhone.getFirstNumberByName(callName);
            if (callNumber.equalsIgnoreCase(callName)) {
                callNumber = "";
            }
        }
        if (TextUtils.isEmpty(callNumber)) {
            speakWithRecord("拨打电话给" + callName + "失败", ERROR_NOTIFY_ID, 0);
        } else {
            BluetoothClient.getInstance().callPhoneRequest(callNumber);
        }
    }

    public final void setVolumeByPercent(int per) {
        BluetoothClient.getInstance().adjustVolmeByPer(per);
    }

}
