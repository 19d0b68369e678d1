/*
 * Turns a recognised memo command into a stored alarm event and a spoken reply. onHandler walks
 * the command's attributes to fill an AlarmEvent from the event text, execution time and type, and
 * ignores the other attribute names it lists. A positive timestamp sends the event to saveAlarm,
 * which writes it through the shared database and then updates the shared timer task; otherwise
 * the reply asks for a time.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import com.jieli.ai.deepbrain.SpeechAiManager;
import com.jieli.ai.deepbrain.bean.AlarmEvent;
import com.jieli.ai.deepbrain.database.AlarmDBManager;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.CommonAttribute;
import com.jieli.ai.deepbrain.tasks.MyTimerTask;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.SpeechAiResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.CodeUtil;

import java.util.Calendar;
import java.util.List;

public class AlarmHandler implements INluHandler<DomainResult> {

    /**
     * Both are process-wide singletons fetched in the constructor, so every AlarmHandler shares
     * one database manager and one timer task.
     */
    public AlarmDBManager alarmDb;
    public MyTimerTask timerTask;

    public AlarmHandler(Context context) {
        alarmDb = AlarmDBManager.getInstance(context);
        timerTask = MyTimerTask.getInstance();
    }

    /**
     * On success the caller's result flag stays and the event plus instruction 54 are added; an
     * SQLException sets the result to 0, uses the exception's hash code as the result code and
     * swaps in instruction 56.
     */
    public final void saveAlarm(AlarmEvent alarmEvent, SpeechAiResult result, HandlerResultListener listener) {
        try {
            alarmDb.insertAlarm(alarmEvent);
            result.setMessage(SpeechAiManager.getRobotName() + "已为您记录日程");
            result.setObject(alarmEvent);
            result.setInstruction(new Instruction(54, alarmEvent));
        } catch (SQLException e) {
            e.printStackTrace();
            result.setResult(0);
            result.setCode(e.hashCode());
            result.setMessage(CodeUtil.translateCode(60960));
            result.setInstruction(new Instruction(56, alarmEvent));
        } finally {
            listener.onResult(result);
            refreshTimer();
        }
    }

    @Override
    public void onHandler(DomainResult domainResult, final INluHandler.HandlerResultListener listener) {
        SpeechAiResult result = new SpeechAiResult();
        CommandData commandData = (CommandData) domainResult.getObject();
        List<CommonAttribute> attributes = commandData.getCommandAttrs();
        AlarmEvent alarmEvent = new AlarmEvent();
        for (CommonAttribute attribute : attributes) {
            if ("备忘时间".equals(attribute.getAttrName())) {
            } else if ("备忘事件".equals(attribute.getAttrName())) {
                if (!TextUtils.isEmpty(attribute.getAttrValue())) {
                    alarmEvent.setEvent(attribute.getAttrValue());
                } else {
                    // An empty event text falls back to a placeholder; if the attribute is absent
                    // the event text is never set.
                    alarmEvent.setEvent("未知日程");
                }
            } else if ("executeTime".equals(attribute.getAttrName())) {
                // Expects six comma-separated numbers: year, month 1-12, day, 24-hour hour,
                // minute, second. Fewer fields or a non-numeric field throw out of onHandler
                // before the listener is called.
                String[] timeArray = attribute.getAttrValue().split(",");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, Integer.valueOf(timeArray[0]));
                // Calendar months are zero-based, so a month field of 3 becomes 2, which is March.
                calendar.set(Calendar.MONTH, Integer.valueOf(timeArray[1]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(timeArray[2]));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeArray[3]));
                calendar.set(Calendar.MINUTE, Integer.valueOf(timeArray[4]));
                calendar.set(Calendar.SECOND, Integer.valueOf(timeArray[5]));
                calendar.set(Calendar.MILLISECOND, 0);
                alarmEvent.setDate(calendar.getTimeInMillis());
            } else if ("executeTimeParseValid".equals(attribute.getAttrName())) {
            } else if ("executeTimeParseSecond".equals(attribute.getAttrName())) {
            } else if ("eventId".equals(attribute.getAttrName())) {
            } else if ("eventType".equals(attribute.getAttrName())) {
                // A digit-only string beyond int range still makes Integer.valueOf throw.
                if (!TextUtils.isEmpty(attribute.getAttrValue())
                        && TextUtils.isDigitsOnly(attribute.getAttrValue())) {
                    alarmEvent.setType(Integer.valueOf(attribute.getAttrValue()));
                }
            } else if ("action".equals(attribute.getAttrName())) {
            } else if ("isExecute".equals(attribute.getAttrName())) {
            } else if ("isOverDue".equals(attribute.getAttrName())) {
            } else if ("eventContent".equals(attribute.getAttrName())) {
            }
        }
        result.setResult(1);
        result.setType(5);
        // A non-positive date skips both the database and the timer.
        if (alarmEvent.getDate() > 0) {
            saveAlarm(alarmEvent, result, listener);
        } else {
            result.setInstruction(new Instruction(56));
            result.setMessage("你没有指定闹钟时间噢");
            listener.onResult(result);
        }
    }

    public final void refreshTimer() {
        timerTask.update();
    }
}
